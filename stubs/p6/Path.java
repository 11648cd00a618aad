// Stand-in for Firebase Realtime Database's Path (the bundled p6/ code also called it k_2).
package p6;

import java.util.ArrayList;
import java.util.List;

import x6.ChildKey;

public class Path {
  public final List<ChildKey> a = new ArrayList<>();

  public Path(String path) {
    for (String key : path.split("/")) {
      if (!key.isEmpty()) {
        a.add(ChildKey.f(key));
      }
    }
  }

  /** The empty path. */
  public static Path y() {
    return new Path("");
  }

  /** child */
  public Path t(ChildKey key) {
    Path child = new Path("");
    child.a.addAll(a);
    child.a.add(key);
    return child;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Path && ((Path) o).a.equals(a);
  }

  @Override
  public int hashCode() {
    return a.hashCode();
  }
}
