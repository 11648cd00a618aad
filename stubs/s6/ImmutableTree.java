// Stand-in for Firebase Realtime Database's ImmutableTree: a value per node and children by ChildKey; changes return new trees.
package s6;

import java.util.HashMap;
import java.util.Map;

import p6.Path;
import x6.ChildKey;

public class ImmutableTree<T> {
  private final T value;
  private final Map<ChildKey, ImmutableTree<T>> children;

  public interface TreeVisitor<T, R> {
    R a(Path path, T value, R accum);
  }

  public ImmutableTree(T value) {
    this(value, new HashMap<>());
  }

  private ImmutableTree(T value, Map<ChildKey, ImmutableTree<T>> children) {
    this.value = value;
    this.children = children;
  }

  /** emptyInstance */
  public static <T> ImmutableTree<T> e() {
    return new ImmutableTree<>(null);
  }

  public T getValue() {
    return value;
  }

  /** getChild, or null */
  public ImmutableTree<T> u(ChildKey key) {
    return children.get(key);
  }

  /** set: the value at path, keeping what lies below it */
  public ImmutableTree<T> B(Path path, T newValue) {
    ImmutableTree<T> node = this;
    for (ChildKey key : path.keys) {
      node = node == null ? null : node.u(key);
    }
    return C(path, new ImmutableTree<>(newValue, node == null ? new HashMap<>() : node.children));
  }

  /** setTree: replaces the subtree at path */
  public ImmutableTree<T> C(Path path, ImmutableTree<T> tree) {
    return setTree(path, 0, tree);
  }

  private ImmutableTree<T> setTree(Path path, int i, ImmutableTree<T> tree) {
    if (i == path.keys.size()) {
      return tree;
    }
    ChildKey key = path.keys.get(i);
    ImmutableTree<T> child = children.containsKey(key) ? children.get(key) : e();
    Map<ChildKey, ImmutableTree<T>> newChildren = new HashMap<>(children);
    newChildren.put(key, child.setTree(path, i + 1, tree));
    return new ImmutableTree<>(value, newChildren);
  }

  /** fold: visits each node holding a value, children before their parent */
  public <R> R o(R accum, TreeVisitor<? super T, R> visitor) {
    return fold(Path.getEmptyPath(), accum, visitor);
  }

  private <R> R fold(Path path, R accum, TreeVisitor<? super T, R> visitor) {
    for (Map.Entry<ChildKey, ImmutableTree<T>> child : children.entrySet()) {
      accum = child.getValue().fold(path.child(child.getKey()), accum, visitor);
    }
    return value == null ? accum : visitor.a(path, value, accum);
  }

  /** findRootMostMatchingPath: the shortest prefix of path whose value matches, or null */
  public Path A(Path path, Predicate<? super T> predicate) {
    ImmutableTree<T> node = this;
    Path found = Path.getEmptyPath();
    for (int i = 0; ; i++) {
      if (node.value != null && predicate.a(node.value)) {
        return found;
      }
      if (i == path.keys.size() || (node = node.u(path.keys.get(i))) == null) {
        return null;
      }
      found = found.child(path.keys.get(i));
    }
  }

  /** containsMatchingValue */
  public boolean d(Predicate<? super T> predicate) {
    if (value != null && predicate.a(value)) {
      return true;
    }
    for (ImmutableTree<T> child : children.values()) {
      if (child.d(predicate)) {
        return true;
      }
    }
    return false;
  }

  /** leafMostValue: the value nearest the end of path on the way down */
  public T w(Path path) {
    T found = value;
    ImmutableTree<T> node = this;
    for (ChildKey key : path.keys) {
      node = node.u(key);
      if (node == null) {
        break;
      }
      if (node.value != null) {
        found = node.value;
      }
    }
    return found;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImmutableTree && java.util.Objects.equals(((ImmutableTree<?>) o).value, value)
        && ((ImmutableTree<?>) o).children.equals(children);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(value, children);
  }

  @Override
  public String toString() {
    return "{" + value + "," + children + "}";
  }
}
