// Stand-in for Firebase Realtime Database's SyncTree: the in-memory tree of nested HashMaps and leaf values.
package p6;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x6.ChildKey;
import x6.Node;

public class SyncTree {
  private Object root;

  /** Every write is applied at once, so there are no pending writes to leave out. */
  public Node calcCompleteEventCache(Path path, List<Long> excludeWriteIds) {
    Node node = new Node(root);
    for (ChildKey key : path.keys) {
      node = node.getImmediateChild(key);
    }
    return node;
  }

  /** Sets the value at path; maps on the way are copied, so snapshots already taken keep their values. */
  public synchronized void write(Path path, Object value) {
    root = with(root, path.keys, 0, value);
  }

  @SuppressWarnings("unchecked")
  private static Object with(Object node, List<ChildKey> keys, int i, Object value) {
    if (i == keys.size()) {
      return value;
    }
    Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
    Object child = with(map.get(keys.get(i).key), keys, i + 1, value);
    if (child == null) {
      map.remove(keys.get(i).key);
    } else {
      map.put(keys.get(i).key, child);
    }
    return map.isEmpty() ? null : map;
  }
}
