/*
 * Records per path whether a subtree is to be kept (false) or pruned (true), in an immutable
 * Boolean tree. keep and prune either return this or a new instance built with setTree, so a
 * PruneForest is never modified after construction and can be shared. child walks one key down and
 * carries the parent's marker into a child that has none. shouldKeep and
 * shouldPruneUnkeptDescendants read the leaf-most marker found along a path.
 */
package app.prune;

import p6.Path;

import s6.ImmutableTree;
import s6.Predicate;

import x6.ChildKey;

public class PruneForest {
  /**
   * Matches false markers, that is kept nodes; PRUNE_PREDICATE below matches true ones.
   */
  private static final Predicate<Boolean> KEEP_PREDICATE = new Predicate<Boolean>() {
    @Override
    public boolean evaluate(Boolean value) {
      return !value;
    }
  };

  private static final Predicate<Boolean> PRUNE_PREDICATE = new Predicate<Boolean>() {
    @Override
    public boolean evaluate(Boolean value) {
      return value;
    }
  };

  /**
   * Single-node subtrees that prune and keep graft at a path.
   */
  private static final ImmutableTree<Boolean> PRUNE_TREE = new ImmutableTree<>(Boolean.TRUE);
  private static final ImmutableTree<Boolean> KEEP_TREE = new ImmutableTree<>(Boolean.FALSE);

  private final ImmutableTree<Boolean> pruneForest;

  public PruneForest() {
    this.pruneForest = ImmutableTree.emptyInstance();
  }

  public PruneForest child(ChildKey key) {
    ImmutableTree<Boolean> child = pruneForest.getChild(key);
    // With no node for key, the child is a lone node holding the parent's marker, so a pruned
    // parent yields a pruned child.
    if (child == null) {
      child = new ImmutableTree<>(pruneForest.getValue());
    } else if (child.getValue() == null && pruneForest.getValue() != null) {
      child = child.set(Path.getEmptyPath(), pruneForest.getValue());
    }
    return new PruneForest(child);
  }

  public <T> T foldKeptNodes(T initial, final ImmutableTree.TreeVisitor<Void, T> visitor) {
    return pruneForest.fold(initial, new ImmutableTree.TreeVisitor<Boolean, T>() {
      @Override
      public T onNodeValue(Path key, Boolean value, T accum) {
        // Only kept (false) nodes reach the visitor, with null as the value; other nodes pass
        // accum through unchanged.
        if (!value) {
          return visitor.onNodeValue(key, null, accum);
        }
        return accum;
      }
    });

  }

  public PruneForest keep(Path path) {
    // A kept match already found on path makes the call a no-op.
    if (pruneForest.findRootMostMatchingPath(path, KEEP_PREDICATE) != null) {
      return this;
    }
    ImmutableTree<Boolean> newTree = pruneForest.setTree(path, KEEP_TREE);
    return new PruneForest(newTree);
  }

  public PruneForest prune(Path path) {
    // Keep wins over prune: a path with a kept match cannot be pruned afterward, and an existing
    // prune match makes the call a no-op.
    if (pruneForest.findRootMostMatchingPath(path, KEEP_PREDICATE) != null) {
      throw new IllegalArgumentException("Can't prune path that was kept previously!");
    }
    if (pruneForest.findRootMostMatchingPath(path, PRUNE_PREDICATE) != null) {
      return this;
    }
    ImmutableTree<Boolean> newTree = pruneForest.setTree(path, PRUNE_TREE);
    return new PruneForest(newTree);
  }

  public boolean prunesAnything() {
    return pruneForest.containsMatchingValue(PRUNE_PREDICATE);
  }

  public boolean shouldKeep(Path path) {
    Boolean val = pruneForest.leafMostValue(path);
    // A path with no marker gives null, which counts as neither keep nor prune here or in
    // shouldPruneUnkeptDescendants.
    return val != null && !val;
  }

  public boolean shouldPruneUnkeptDescendants(Path path) {
    Boolean val = pruneForest.leafMostValue(path);
    return val != null && val;
  }

  @Override
  public int hashCode() {
    return pruneForest.hashCode();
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
    if (!pruneForest.equals(other.pruneForest)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return String.format("{PruneForest:%s}", pruneForest.toString());
  }

  private PruneForest(ImmutableTree<Boolean> tree) {
    this.pruneForest = tree;
  }
}
