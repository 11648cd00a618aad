// Stand-in for Firebase Realtime Database's DataEvent.
package u6;

import com.google.firebase.database.DataSnapshot;
import p6.EventRegistration;

public class DataEvent {
  private final DataSnapshot snapshot;

  /**
   * Only the snapshot is kept; Firebase's DataEvent keeps all four.
   */
  public DataEvent(Event.EventType type, EventRegistration registration, DataSnapshot snapshot, String previousName) {
    this.snapshot = snapshot;
  }

  public DataSnapshot getSnapshot() {
    return snapshot;
  }
}
