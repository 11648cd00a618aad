// Stand-in for Firebase Realtime Database's Change: the new value at a location.
package u6;

import x6.Node;

public class c_2 {
  private final Node node;

  public c_2(Node node) {
    this.node = node;
  }

  /** getIndexedNode */
  public Node k() {
    return node;
  }
}
