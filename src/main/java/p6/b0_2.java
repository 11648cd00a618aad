package p6;

import java.util.ArrayList;

/**
 * Supplies a node, either computed on demand at a path or held directly.
 */
abstract class b0_2 {

  public abstract b0_2 a(x6.ChildKey pathSegment);

  public abstract x6.Node b();

  /**
   * Computed on demand: descending only extends the Path index via t, and b() calls a.I with a
   * fresh empty list each time, so nothing is cached.
   */
  public static class a_2 extends b0_2 {

    private final u_2 a;
    private final Path b;

    a_2(u_2 a, Path b) {
      this.a = a;
      this.b = b;
    }

    @Override
    public b0_2 a(x6.ChildKey pathSegment) {
      Path newIndex = b.t(pathSegment);
      return new a_2(a, newIndex);
    }

    @Override
    public x6.Node b() {
      return a.I(b, new ArrayList<>());
    }
  }

  /**
   * Holds a node directly, and descending takes its child via l0.
   */
  public static class b_2 extends b0_2 {

    private final x6.Node a;

    b_2(x6.Node a) {
      this.a = a;
    }

    @Override
    public b0_2 a(x6.ChildKey pathSegment) {
      x6.Node child = a.l0(pathSegment);
      return new b_2(child);
    }

    @Override
    public x6.Node b() {
      return a;
    }
  }
}
