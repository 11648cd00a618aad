package p6;

import com.google.firebase.database.InternalHelpers;

import u6.Change;
import u6.DataEvent;

/**
 * EventRegistration that implements listening to changes in the data at a location
 */
public class ValueEventRegistration extends EventRegistration {

  private final Repo repo;
  private final events.DataChangeListener eventListener;
  private final u6.QuerySpec spec;

  public ValueEventRegistration(Repo repo, events.DataChangeListener eventListener, u6.QuerySpec spec) {
    this.repo = repo;
    this.eventListener = eventListener;
    this.spec = spec;
  }

  @Override
  public EventRegistration clone(u6.QuerySpec newQuery) {
    // The copy keeps the repo and listener and swaps only the query spec.
    return new ValueEventRegistration(repo, eventListener, newQuery);
  }

  @Override
  public DataEvent createEvent(Change change, u6.QuerySpec query) {
    com.google.firebase.database.DataSnapshot snapshot =
        InternalHelpers.createDataSnapshot(
            InternalHelpers.createReference(repo, query.getPath()),
            change.getIndexedNode());
    return new DataEvent(u6.Event.EventType.VALUE, this, snapshot, null);
  }

  @Override
  public void fireCancelEvent(final events.DataError error) {
    eventListener.onCancelled(error);
  }

  @Override
  public void fireEvent(DataEvent eventData) {
    // When isZombied() is true, onDataChange is not called.
    if (isZombied()) {
      return;
    }
    eventListener.onDataChange(eventData.getSnapshot());
  }

  @Override
  public u6.QuerySpec getQuerySpec() {
    return spec;
  }

  @Override
  public boolean equals(Object o) {
    // equals compares listener, repo and spec. hashCode mixes the same three in the same order,
    // so equal registrations hash alike.
    if (o instanceof ValueEventRegistration) {
      ValueEventRegistration that = (ValueEventRegistration) o;
      return that.eventListener.equals(eventListener)
          && that.repo.equals(repo)
          && that.spec.equals(spec);
    }
    return false;
  }

  @Override
  public boolean isSameListener(EventRegistration other) {
    // Matches on the listener alone, so registrations with a different repo or spec still match
    // here, unlike equals.
    return other instanceof ValueEventRegistration && ((ValueEventRegistration) other).eventListener.equals(eventListener);
  }

  @Override
  public int hashCode() {
    int result = eventListener.hashCode();
    result = 31 * result + repo.hashCode();
    result = 31 * result + spec.hashCode();
    return result;
  }

  @Override
  public boolean respondsTo(u6.Event.EventType eventType) {
    // Only VALUE events are accepted.
    return eventType == u6.Event.EventType.VALUE;
  }

  @Override
  public String toString() {
    return "ValueEventRegistration";
  }
}
