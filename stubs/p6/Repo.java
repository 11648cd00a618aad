// Stand-in for Firebase Realtime Database's Repo: owns the in-memory tree.
package p6;

public class Repo {
  public final SyncTree syncTree = new SyncTree();
}
