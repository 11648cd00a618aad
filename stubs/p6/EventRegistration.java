// Stand-in for Firebase Realtime Database's EventRegistration.
package p6;

import events.DataError;
import u6.QuerySpec;
import u6.Change;
import u6.DataEvent;
import u6.Event;

public abstract class EventRegistration {
  public abstract EventRegistration clone(QuerySpec spec);

  public abstract DataEvent createEvent(Change change, QuerySpec spec);

  public abstract void fireCancelEvent(DataError error);

  public abstract void fireEvent(DataEvent event);

  public abstract QuerySpec getQuerySpec();

  public abstract boolean isSameListener(EventRegistration other);

  public abstract boolean respondsTo(Event.EventType type);

  /** Registrations are never removed here, so none is a zombie. */
  public boolean isZombied() {
    return false;
  }
}
