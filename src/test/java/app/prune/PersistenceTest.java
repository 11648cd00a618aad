/*
 * Checks two pruning helpers: the limits of an LRU cache policy, and a prune forest that records
 * which paths are pruned and which are kept.
 */
package app.prune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import p6.Path;
import x6.ChildKey;

public class PersistenceTest {
  @Test
  public void cachePolicyPrunesPastItsLimits() {
    LRUCachePolicy policy = new LRUCachePolicy(100);
    // The assertions pin both limits as inclusive: 100 and 1000 do not prune, while 101 in the
    // first argument or 1001 in the second does.
    assertFalse(policy.shouldPrune(100, 1000));
    assertTrue(policy.shouldPrune(101, 0));
    assertTrue(policy.shouldPrune(0, 1001));
    assertFalse(policy.shouldCheckCacheSize(1000));
    // The size check is asked for only above 1000.
    assertTrue(policy.shouldCheckCacheSize(1001));
  }

  @Test
  public void pruneForestKeepsAndPrunesByPath() {
    // Prunes "a" and then keeps "a/b" inside it, so descendants of "a" are pruned unless they lie
    // under "a/b".
    PruneForest forest = new PruneForest().prune(new Path("a")).keep(new Path("a/b"));
    assertTrue(forest.prunesAnything());
    assertTrue(forest.shouldPruneUnkeptDescendants(new Path("a/c")));
    assertTrue(forest.shouldKeep(new Path("a/b/x")));
    assertFalse(forest.shouldKeep(new Path("z")) || forest.shouldPruneUnkeptDescendants(new Path("z")));
    // The child forest for "a" sees paths relative to it, so "c" there stands for "a/c".
    assertTrue(forest.child(ChildKey.fromString("a")).shouldPruneUnkeptDescendants(new Path("c")));
    List<Path> kept = forest.foldKeptNodes(new ArrayList<>(), (path, value, list) -> {
      list.add(path);
      return list;
    });
    // The fold visits only kept nodes, and here yields just "a/b".
    assertEquals(Collections.singletonList(new Path("a/b")), kept);
    // Pruning a path inside a kept subtree is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> forest.prune(new Path("a/b/x")));
  }
}
