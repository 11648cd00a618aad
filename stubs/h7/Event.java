// Stand-in for Firebase components' Event: a payload of a type.
package h7;

public class Event<T> {
  final Class<T> type;
  private final T payload;

  public Event(Class<T> type, T payload) {
    this.type = type;
    this.payload = payload;
  }

  public T getPayload() {
    return payload;
  }
}
