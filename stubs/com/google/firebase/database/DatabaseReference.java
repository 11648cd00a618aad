// Stand-in for Firebase Realtime Database's DatabaseReference.
package com.google.firebase.database;

import java.util.Map;

import p6.Path;
import p6.Repo;
import x6.ChildKey;

public class DatabaseReference extends Query {
  DatabaseReference(Repo repo, Path path) {
    super(repo, path);
  }

  /** Each key is a path below this location; a null value deletes it. */
  public void updateChildren(Map<String, Object> update) {
    for (Map.Entry<String, Object> entry : update.entrySet()) {
      Path target = path;
      for (ChildKey key : new Path(entry.getKey()).keys) {
        target = target.child(key);
      }
      repo.syncTree.write(target, entry.getValue());
    }
  }
}
