// Stand-in for Firebase Realtime Database's Node: a leaf value, a Map of children, or null.
package x6;

import java.util.Map;

public class Node {
  public final Object value;

  public Node(Object value) {
    this.value = value;
  }

  public Node getImmediateChild(ChildKey key) {
    return new Node(value instanceof Map ? ((Map<?, ?>) value).get(key.key) : null);
  }
}
