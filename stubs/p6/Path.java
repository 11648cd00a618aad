// Stand-in for Firebase Realtime Database's Path.
package p6;

import java.util.ArrayList;
import java.util.List;

import x6.ChildKey;

public class Path {
  /**
   * Public and mutable, unlike Firebase's immutable Path.
   */
  public final List<ChildKey> keys = new ArrayList<>();

  public Path(String path) {
    for (String key : path.split("/")) {
      if (!key.isEmpty()) {
        keys.add(ChildKey.fromString(key));
      }
    }
  }

  public static Path getEmptyPath() {
    return new Path("");
  }

  public Path child(ChildKey key) {
    Path child = new Path("");
    child.keys.addAll(keys);
    child.keys.add(key);
    return child;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Path && ((Path) o).keys.equals(keys);
  }

  @Override
  public int hashCode() {
    return keys.hashCode();
  }
}
