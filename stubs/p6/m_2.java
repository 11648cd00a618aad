// Stand-in for Firebase Realtime Database's Repo: owns the in-memory tree.
package p6;

public class m_2 {
  public final u_2 a = new u_2();
}
