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
    c_2 policy = new c_2(100);
    assertFalse(policy.a(100, 1000));
    assertTrue(policy.a(101, 0));
    assertTrue(policy.a(0, 1001));
    assertFalse(policy.d(1000));
    assertTrue(policy.d(1001));
  }

  @Test
  public void pruneForestKeepsAndPrunesByPath() {
    PruneForest forest = new PruneForest().d(new Path("a")).c(new Path("a/b"));
    assertTrue(forest.e());
    assertTrue(forest.g(new Path("a/c")));
    assertTrue(forest.f(new Path("a/b/x")));
    assertFalse(forest.f(new Path("z")) || forest.g(new Path("z")));
    assertTrue(forest.a(ChildKey.fromString("a")).g(new Path("c")));
    List<Path> kept = forest.b(new ArrayList<>(), (path, value, list) -> {
      list.add(path);
      return list;
    });
    assertEquals(Collections.singletonList(new Path("a/b")), kept);
    assertThrows(IllegalArgumentException.class, () -> forest.d(new Path("a/b/x")));
  }
}
