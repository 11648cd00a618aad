// Stand-in for Firebase Realtime Database's ChildKey.
package x6;

public class ChildKey {
  public final String key;

  private ChildKey(String key) {
    this.key = key;
  }

  /**
   * Numeric keys stay plain strings here; Firebase's fromString parses them.
   */
  public static ChildKey fromString(String key) {
    return new ChildKey(key);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ChildKey && ((ChildKey) o).key.equals(key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return key;
  }
}
