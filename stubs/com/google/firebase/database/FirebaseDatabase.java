// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory database per process.
package com.google.firebase.database;

import p6.Path;
import p6.Repo;

public class FirebaseDatabase {
  private static final FirebaseDatabase instance = new FirebaseDatabase();
  private final Repo repo = new Repo();

  public static FirebaseDatabase getInstance() {
    return instance;
  }

  /** The tree lives in memory, so there is nothing to persist. */
  public void setPersistenceEnabled(boolean enabled) {
  }

  /** A slash-separated path from the root. */
  public DatabaseReference getReference(String path) {
    return InternalHelpers.createReference(repo, new Path(path));
  }
}
