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

  public boolean isAnonymous() {
    return anonymous;
  }

  /** The user keeps its id and is no longer anonymous. */
  public Task<AuthResult> linkWithCredential(AuthCredential credential) {
    anonymous = false;
    return Tasks.forResult(new AuthResult(this));
  }

  public String getUid() {
    return uid;
  }

  /** No profile name is kept. */
  public String getDisplayName() {
    return null;
  }
}
