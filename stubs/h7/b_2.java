// Stand-in for Firebase components' EventHandler.
package h7;

public interface b_2<T> {
  void a(a_2<T> event);
}
