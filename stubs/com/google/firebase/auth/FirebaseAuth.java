// Stand-in for Firebase Auth's FirebaseAuth: one signed-in user at a time, kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
  private static final FirebaseAuth instance = new FirebaseAuth();
  private FirebaseUser user;

  public static FirebaseAuth getInstance() {
    return instance;
  }

  /** getCurrentUser */
  public FirebaseUser d() {
    return user;
  }

  /** signInAnonymously: a new anonymous user with a fresh id. */
  public Task<AuthResult> j() {
    return signIn(new FirebaseUser(UUID.randomUUID().toString(), true));
  }

  /** signInWithCredential */
  public Task<AuthResult> k(AuthCredential credential) {
    return signIn(new FirebaseUser(credential.uid, false));
  }

  /** signOut */
  public void l() {
    user = null;
  }

  private Task<AuthResult> signIn(FirebaseUser signedIn) {
    user = signedIn;
    return Tasks.forResult(new AuthResult(signedIn));
  }
}
