// Stand-in for Firebase components' Subscriber, with the publishing side of their event bus.
package h7;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class d_2 {
  private final List<Object[]> subscriptions = new ArrayList<>();

  /** subscribe */
  public <T> void a(Class<T> type, Executor executor, b_2<? super T> handler) {
    subscriptions.add(new Object[] {type, executor, handler});
  }

  /** publish: each handler of the event's type gets it on its executor */
  @SuppressWarnings("unchecked")
  public <T> void publish(a_2<T> event) {
    for (Object[] s : subscriptions) {
      if (s[0] == event.type) {
        ((Executor) s[1]).execute(() -> ((b_2<T>) s[2]).a(event));
      }
    }
  }
}
