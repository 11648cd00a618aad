/*
 * Storage contract of twenty-one abstract methods, with no behaviour of its own. Only pruneCache,
 * which takes a Path and a PruneForest, has a descriptive name. Parameters mix Path, Node,
 * CompoundWrite, long ids and ChildKey sets. Results include write records, tracked queries,
 * ChildKey sets, a Node and a long.
 */
package app.prune;

import java.util.List;
import java.util.Set;

import p6.CompoundWrite;
import p6.Path;
import p6.UserWriteRecord;

import x6.ChildKey;
import x6.Node;

/**
 * Operations keyed by Path, a long id or TrackedQuery. Implementations define all behaviour.
 */
public interface PersistenceStorageEngine {
  void B();

  void C();

  List<UserWriteRecord> a();

  void b(long id);

  void c(Path path, Node node, long id);

  void d(Path path, CompoundWrite write, long id);

  void e(long id);

  Set<ChildKey> f(Set<Long> ids);

  void g(long id);

  void h(Path path, Node node);

  long i();

  void pruneCache(Path path, PruneForest forest);

  Set<ChildKey> k(long id);

  void l(Path path, CompoundWrite write);

  Node m(Path path);

  void n(Path path, Node node);

  void o(long id, Set<ChildKey> keys);

  List<TrackedQuery> p();

  void q(long id, Set<ChildKey> added, Set<ChildKey> removed);

  void r(TrackedQuery query);

  void y();
}
