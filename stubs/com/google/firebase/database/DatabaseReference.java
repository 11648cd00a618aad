// Stand-in for Firebase Realtime Database's DatabaseReference.
package com.google.firebase.database;

import java.util.Map;

import p6.Path;
import p6.m_2;
import x6.ChildKey;

public class DatabaseReference extends Query {
  DatabaseReference(m_2 repo, Path path) {
    super(repo, path);
  }

  /** Each key is a path below this location; a null value deletes it. */
  public void updateChildren(Map<String, Object> update) {
    for (Map.Entry<String, Object> entry : update.entrySet()) {
      Path target = path;
      for (ChildKey key : new Path(entry.getKey()).a) {
        target = target.t(key);
      }
      repo.a.write(target, entry.getValue());
    }
  }
}
