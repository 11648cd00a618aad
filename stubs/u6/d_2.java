// Stand-in for Firebase Realtime Database's DataEvent.
package u6;

import com.google.firebase.database.DataSnapshot;
import p6.h_2;

public class d_2 {
  private final DataSnapshot snapshot;

  public d_2(e_2.a_2 type, h_2 registration, DataSnapshot snapshot, String previousName) {
    this.snapshot = snapshot;
  }

  /** getSnapshot */
  public DataSnapshot c() {
    return snapshot;
  }
}
