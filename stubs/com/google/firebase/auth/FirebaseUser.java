// Stand-in for Firebase Auth's FirebaseUser.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
  private final String uid;
  private boolean anonymous;

  FirebaseUser(String uid, boolean anonymous) {
    this.uid = uid;
    this.anonymous = anonymous;
  }

  /** isAnonymous */
  public boolean U0() {
    return anonymous;
  }

  /** linkWithCredential: the user keeps its id and is no longer anonymous. */
  public Task<AuthResult> V0(AuthCredential credential) {
    anonymous = false;
    return Tasks.forResult(new AuthResult(this));
  }

  /** getUid */
  public String T0() {
    return uid;
  }

  /** No profile name is kept. */
  public String getDisplayName() {
    return null;
  }
}
