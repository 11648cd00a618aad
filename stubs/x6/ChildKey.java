// Stand-in for Firebase Realtime Database's ChildKey (the bundled p6/ code also called it b_2).
package x6;

public class ChildKey {
  public final String a;

  private ChildKey(String key) {
    this.a = key;
  }

  public static ChildKey f(String key) {
    return new ChildKey(key);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ChildKey && ((ChildKey) o).a.equals(a);
  }

  @Override
  public int hashCode() {
    return a.hashCode();
  }

  @Override
  public String toString() {
    return a;
  }
}
