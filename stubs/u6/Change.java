// Stand-in for Firebase Realtime Database's Change: the new value at a location.
package u6;

import x6.Node;

public class Change {
  private final Node node;

  public Change(Node node) {
    this.node = node;
  }

  public Node getIndexedNode() {
    return node;
  }
}
