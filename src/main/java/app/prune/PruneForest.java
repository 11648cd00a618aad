package app.prune;

import p6.Path;

import s6.ImmutableTree;
import s6.Predicate;

import x6.ChildKey;

/**
 * Immutable map from paths to booleans, where TRUE marks a pruned entry and FALSE a kept one.
 * Every change returns a new instance.
 */
public class PruneForest {
  private static final Predicate<Boolean> b = new Predicate<Boolean>() {
    @Override
    public boolean a(Boolean value) {
      return !value;
    }
  };

  private static final Predicate<Boolean> c = new Predicate<Boolean>() {
    @Override
    public boolean a(Boolean value) {
      return value;
    }
  };

  private static final ImmutableTree<Boolean> d = new ImmutableTree<>(Boolean.TRUE);
  private static final ImmutableTree<Boolean> e = new ImmutableTree<>(Boolean.FALSE);

  private final ImmutableTree<Boolean> a;

  public PruneForest() {
    this.a = ImmutableTree.e();
  }

  /**
   * A child without its own value inherits this node's value, so a pruned or kept ancestor still
   * applies below it.
   */
  public PruneForest a(ChildKey key) {
    ImmutableTree<Boolean> child = a.u(key);
    if (child == null) {
      child = new ImmutableTree<>(a.getValue());
    } else if (child.getValue() == null && a.getValue() != null) {
      child = child.B(Path.getEmptyPath(), a.getValue());
    }
    return new PruneForest(child);
  }

  /**
   * Visits only kept (FALSE) entries and passes null to the visitor instead of the value.
   */
  public <T> T b(T initial, final ImmutableTree.TreeVisitor<Void, T> visitor) {
    return a.o(initial, new ImmutableTree.TreeVisitor<Boolean, T>() {
      @Override
      public T a(Path key, Boolean value, T accum) {
        if (!value) {
          return visitor.a(key, null, accum);
        }
        return accum;
      }
    });

  }

  /**
   * Returns this unchanged when a kept entry already matches the path. Otherwise the path is
   * marked FALSE.
   */
  public PruneForest c(Path path) {
    if (a.A(path, b) != null) {
      return this;
    }
    ImmutableTree<Boolean> newTree = a.C(path, e);
    return new PruneForest(newTree);
  }

  /**
   * Throws if a kept entry matches the path, and returns this if a pruned one already does.
   * Otherwise the path is marked TRUE.
   */
  public PruneForest d(Path path) {
    if (a.A(path, b) != null) {
      throw new IllegalArgumentException("Can't prune path that was kept previously!");
    }
    if (a.A(path, c) != null) {
      return this;
    }
    ImmutableTree<Boolean> newTree = a.C(path, d);
    return new PruneForest(newTree);
  }

  public boolean e() {
    return a.d(c);
  }

  /**
   * True only for an explicit FALSE at the path. A null lookup counts as neither kept nor pruned.
   */
  public boolean f(Path path) {
    Boolean val = a.w(path);
    return val != null && !val;
  }

  public boolean g(Path path) {
    Boolean val = a.w(path);
    return val != null && val;
  }

  @Override
  public int hashCode() {
    return a.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PruneForest)) {
      return false;
    }
    PruneForest other = (PruneForest) obj;
    if (!a.equals(other.a)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return String.format("{PruneForest:%s}", a.toString());
  }

  private PruneForest(ImmutableTree<Boolean> tree) {
    this.a = tree;
  }
}
