package app.prune;

public class c_2 implements CachePolicy {

  public final long a;

  public c_2(long limit) {
    this.a = limit;
  }

  /**
   * True once size exceeds the constructor limit or count exceeds 1000.
   */
  @Override
  public boolean a(long size, long count) {
    return size > a || count > 1000;
  }

  @Override
  public float b() {
    return 0.2f;
  }

  @Override
  public long c() {
    return 1000;
  }

  @Override
  public boolean d(long count) {
    return count > 1000;
  }
}
