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

  public FirebaseUser getCurrentUser() {
    return user;
  }

  /** A new anonymous user with a fresh id. */
  public Task<AuthResult> signInAnonymously() {
    return signIn(new FirebaseUser(UUID.randomUUID().toString(), true));
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    return signIn(new FirebaseUser(credential.uid, false));
  }

  public void signOut() {
    user = null;
  }

  private Task<AuthResult> signIn(FirebaseUser signedIn) {
    user = signedIn;
    return Tasks.forResult(new AuthResult(signedIn));
  }
}
