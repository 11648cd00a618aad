// Stand-in for Firebase Realtime Database's QuerySpec: a path with the default query.
package u6;

import p6.Path;

public class QuerySpec {
  private final Path path;

  public QuerySpec(Path path) {
    this.path = path;
  }

  public Path getPath() {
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
