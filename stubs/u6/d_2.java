// Stand-in for Firebase Realtime Database's DataEvent.
package u6;

import com.google.firebase.database.a_2;
import p6.h_2;

public class d_2 {
  private final a_2 snapshot;

  public d_2(e_2.a_2 type, h_2 registration, a_2 snapshot, String previousName) {
    this.snapshot = snapshot;
  }

  /** getSnapshot */
  public a_2 c() {
    return snapshot;
  }
}
