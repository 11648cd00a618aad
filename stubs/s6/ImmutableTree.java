// Stand-in for Firebase Realtime Database's ImmutableTree: a value per node and children by ChildKey; changes return new trees.
package s6;

import java.util.HashMap;
import java.util.Map;

import p6.Path;
import x6.ChildKey;

public class ImmutableTree<T> {
  private final T value;
  /**
   * A HashMap, so fold visits siblings in no fixed order, whereas Firebase keeps children sorted
   * by key.
   */
  private final Map<ChildKey, ImmutableTree<T>> children;

  public interface TreeVisitor<T, R> {
    R onNodeValue(Path path, T value, R accum);
  }

  public ImmutableTree(T value) {
    this(value, new HashMap<>());
  }

  private ImmutableTree(T value, Map<ChildKey, ImmutableTree<T>> children) {
    this.value = value;
    this.children = children;
  }

  public static <T> ImmutableTree<T> emptyInstance() {
    return new ImmutableTree<>(null);
  }

  public T getValue() {
    return value;
  }

  /** null when there is no such child */
  public ImmutableTree<T> getChild(ChildKey key) {
    return children.get(key);
  }

  /** The value at path, keeping what lies below it */
  public ImmutableTree<T> set(Path path, T newValue) {
    ImmutableTree<T> node = this;
    for (ChildKey key : path.keys) {
      node = node == null ? null : node.getChild(key);
    }
    return setTree(path, new ImmutableTree<>(newValue, node == null ? new HashMap<>() : node.children));
  }

  /** Replaces the subtree at path */
  public ImmutableTree<T> setTree(Path path, ImmutableTree<T> tree) {
    return setTree(path, 0, tree);
  }

  private ImmutableTree<T> setTree(Path path, int i, ImmutableTree<T> tree) {
    if (i == path.keys.size()) {
      return tree;
    }
    ChildKey key = path.keys.get(i);
    ImmutableTree<T> child = children.containsKey(key) ? children.get(key) : emptyInstance();
    Map<ChildKey, ImmutableTree<T>> newChildren = new HashMap<>(children);
    // An empty result is still stored as a child here, where Firebase removes it, so such a tree
    // no longer equals one without that child.
    newChildren.put(key, child.setTree(path, i + 1, tree));
    return new ImmutableTree<>(value, newChildren);
  }

  /** Visits each node holding a value, children before their parent */
  public <R> R fold(R accum, TreeVisitor<? super T, R> visitor) {
    return fold(Path.getEmptyPath(), accum, visitor);
  }

  private <R> R fold(Path path, R accum, TreeVisitor<? super T, R> visitor) {
    for (Map.Entry<ChildKey, ImmutableTree<T>> child : children.entrySet()) {
      accum = child.getValue().fold(path.child(child.getKey()), accum, visitor);
    }
    return value == null ? accum : visitor.onNodeValue(path, value, accum);
  }

  /** The shortest prefix of path whose value matches, or null */
  public Path findRootMostMatchingPath(Path path, Predicate<? super T> predicate) {
    ImmutableTree<T> node = this;
    Path found = Path.getEmptyPath();
    for (int i = 0; ; i++) {
      if (node.value != null && predicate.evaluate(node.value)) {
        return found;
      }
      if (i == path.keys.size() || (node = node.getChild(path.keys.get(i))) == null) {
        return null;
      }
      found = found.child(path.keys.get(i));
    }
  }

  public boolean containsMatchingValue(Predicate<? super T> predicate) {
    if (value != null && predicate.evaluate(value)) {
      return true;
    }
    for (ImmutableTree<T> child : children.values()) {
      if (child.containsMatchingValue(predicate)) {
        return true;
      }
    }
    return false;
  }

  /** The value nearest the end of path on the way down */
  public T leafMostValue(Path path) {
    T found = value;
    ImmutableTree<T> node = this;
    for (ChildKey key : path.keys) {
      node = node.getChild(key);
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
