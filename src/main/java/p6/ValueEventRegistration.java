package p6;

import com.google.firebase.database.InternalHelpers;

import u6.c_2;
import u6.d_2;

/**
 * EventRegistration that implements listening to changes in the data at a location
 */
public class ValueEventRegistration extends h_2 {

  private final m_2 d;
  private final events.DataChangeListener e;
  private final u6.QuerySpec f;

  public ValueEventRegistration(m_2 query, events.DataChangeListener listener, u6.QuerySpec path) {
    this.d = query;
    this.e = listener;
    this.f = path;
  }

  @Override
  public h_2 a(u6.QuerySpec newPath) {
    // The copy keeps the query and listener and swaps only the path.
    return new ValueEventRegistration(d, e, newPath);
  }

  @Override
  public d_2 b(c_2 change, u6.QuerySpec eventPath) {
    com.google.firebase.database.DataSnapshot snapshot =
        InternalHelpers.createDataSnapshot(
            InternalHelpers.createReference(d, eventPath.e()),
            change.k());
    return new d_2(u6.e_2.a_2.VALUE, this, snapshot, null);
  }

  @Override
  public void c(final events.DataError error) {
    e.onCancelled(error);
  }

  @Override
  public void d(d_2 eventData) {
    // When h() is true, onDataChange is not called.
    if (h()) {
      return;
    }
    e.onDataChange(eventData.c());
  }

  @Override
  public u6.QuerySpec e() {
    return f;
  }

  @Override
  public boolean equals(Object o) {
    // equals compares listener, query and path. hashCode mixes the same three in the same order,
    // so equal registrations hash alike.
    if (o instanceof ValueEventRegistration) {
      ValueEventRegistration that = (ValueEventRegistration) o;
      return that.e.equals(e)
          && that.d.equals(d)
          && that.f.equals(f);
    }
    return false;
  }

  @Override
  public boolean f(h_2 other) {
    // Matches on the listener alone, so registrations with a different query or path still match
    // here, unlike equals.
    return other instanceof ValueEventRegistration && ((ValueEventRegistration) other).e.equals(e);
  }

  @Override
  public int hashCode() {
    int result = e.hashCode();
    result = 31 * result + d.hashCode();
    result = 31 * result + f.hashCode();
    return result;
  }

  @Override
  public boolean i(u6.e_2.a_2 eventType) {
    // Only VALUE events are accepted.
    return eventType == u6.e_2.a_2.VALUE;
  }

  @Override
  public String toString() {
    return "ValueEventRegistration";
  }
}
