// Stand-in for Firebase Realtime Database's Event with its EventType; only VALUE events are raised here.
package u6;

public interface Event {
  enum EventType {
    VALUE
  }
}
