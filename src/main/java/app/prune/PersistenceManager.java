/*
 * Declares fifteen abstract methods and no behaviour. Their parameters mix Path, Node,
 * CompoundWrite and QuerySpec, plus ChildKey sets and long ids. Results are a list of
 * UserWriteRecord, a CacheNode, or whatever type the Callable passed to the generic method yields.
 */
package app.prune;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import p6.CompoundWrite;
import p6.Path;
import p6.UserWriteRecord;

import u6.CacheNode;
import u6.QuerySpec;

import x6.ChildKey;
import x6.Node;

/**
 * Declares signatures only. The generic method g returns whatever type its Callable produces.
 */
public interface PersistenceManager {
  List<UserWriteRecord> a();

  void b(long id);

  void c(Path path, Node node, long id);

  void d(Path path, CompoundWrite write, long id);

  void e(Path path, CompoundWrite write);

  void f(QuerySpec query, Set<ChildKey> added, Set<ChildKey> removed);

  <T> T g(Callable<T> callable);

  void h(QuerySpec query);

  void i(QuerySpec query);

  void j(QuerySpec query, Set<ChildKey> keys);

  void k(Path path, Node node);

  void l(QuerySpec query);

  void m(QuerySpec query, Node node);

  CacheNode n(QuerySpec query);

  void o(Path path, CompoundWrite write);
}
