// Stand-in for Firebase components' Subscriber, with the publishing side of their event bus.
package h7;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Subscriber {
  private final List<Object[]> subscriptions = new ArrayList<>();

  public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    subscriptions.add(new Object[] {type, executor, handler});
  }

  /** publish: each handler of the event's type gets it on its executor */
  @SuppressWarnings("unchecked")
  public <T> void publish(Event<T> event) {
    for (Object[] s : subscriptions) {
      if (s[0] == event.type) {
        ((Executor) s[1]).execute(() -> ((EventHandler<T>) s[2]).handle(event));
      }
    }
  }
}
