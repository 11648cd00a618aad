// Stand-in for Firebase Realtime Database's InternalHelpers.
package com.google.firebase.database;

import p6.Path;
import p6.Repo;
import x6.Node;

public class InternalHelpers {
  /**
   * ref goes unused here, unlike Firebase.
   */
  public static DataSnapshot createDataSnapshot(DatabaseReference ref, Node node) {
    return new DataSnapshot(node);
  }

  public static DatabaseReference createReference(Repo repo, Path path) {
    return new DatabaseReference(repo, path);
  }
}
