package p6;

import java.util.ArrayList;

/**
 * Supplies a node, either computed on demand at a path or held directly.
 */
abstract class ValueProvider {

  public abstract ValueProvider getImmediateChild(x6.ChildKey pathSegment);

  public abstract x6.Node node();

  /**
   * Computed on demand: descending only extends the Path via child, and node() calls
   * syncTree.calcCompleteEventCache with a fresh empty list each time, so nothing is cached.
   */
  public static class DeferredValueProvider extends ValueProvider {

    private final SyncTree syncTree;
    private final Path path;

    DeferredValueProvider(SyncTree syncTree, Path path) {
      this.syncTree = syncTree;
      this.path = path;
    }

    @Override
    public ValueProvider getImmediateChild(x6.ChildKey pathSegment) {
      Path newPath = path.child(pathSegment);
      return new DeferredValueProvider(syncTree, newPath);
    }

    @Override
    public x6.Node node() {
      return syncTree.calcCompleteEventCache(path, new ArrayList<>());
    }
  }

  /**
   * Holds a node directly, and descending takes its child via getImmediateChild.
   */
  public static class ExistingValueProvider extends ValueProvider {

    private final x6.Node node;

    ExistingValueProvider(x6.Node node) {
      this.node = node;
    }

    @Override
    public ValueProvider getImmediateChild(x6.ChildKey pathSegment) {
      x6.Node child = node.getImmediateChild(pathSegment);
      return new ExistingValueProvider(child);
    }

    @Override
    public x6.Node node() {
      return node;
    }
  }
}
