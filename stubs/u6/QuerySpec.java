// Stand-in for Firebase Realtime Database's QuerySpec (the bundled p6/ code also called it i_2): a path with the default query.
package u6;

import p6.Path;

public class QuerySpec {
  private final Path path;

  public QuerySpec(Path path) {
    this.path = path;
  }

  /** getPath */
  public Path e() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QuerySpec && ((QuerySpec) o).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
