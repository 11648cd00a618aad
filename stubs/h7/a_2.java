// Stand-in for Firebase components' Event: a payload of a type.
package h7;

public class a_2<T> {
  final Class<T> type;
  private final T payload;

  public a_2(Class<T> type, T payload) {
    this.type = type;
    this.payload = payload;
  }

  /** getPayload */
  public T a() {
    return payload;
  }
}
