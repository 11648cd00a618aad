// Stand-in for Firebase components' EventHandler.
package h7;

public interface EventHandler<T> {
  void handle(Event<T> event);
}
