// Stand-in for Firebase Realtime Database's Node (the bundled p6/ code also called it n_2): a leaf value, a Map of children, or null.
package x6;

import java.util.Map;

public class Node {
  public final Object a;

  public Node(Object value) {
    this.a = value;
  }

  /** getImmediateChild */
  public Node l0(ChildKey key) {
    return new Node(a instanceof Map ? ((Map<?, ?>) a).get(key.a) : null);
  }
}
