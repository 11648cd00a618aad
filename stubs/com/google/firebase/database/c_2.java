// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory database per process.
package com.google.firebase.database;

import p6.Path;
import p6.m_2;

public class c_2 {
  private static final c_2 instance = new c_2();
  private final m_2 repo = new m_2();

  public static c_2 c() {
    return instance;
  }

  /** setPersistenceEnabled: the tree lives in memory, so there is nothing to persist. */
  public void h(boolean enabled) {
  }

  /** getReference: a slash-separated path from the root. */
  public b_2 f(String path) {
    return e_2.c(repo, new Path(path));
  }
}
