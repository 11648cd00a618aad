// Stand-in for Firebase Realtime Database's EventRegistration.
package p6;

import events.DataError;
import u6.QuerySpec;
import u6.c_2;
import u6.d_2;
import u6.e_2;

public abstract class h_2 {
  public abstract h_2 a(QuerySpec spec);

  public abstract d_2 b(c_2 change, QuerySpec spec);

  public abstract void c(DataError error);

  public abstract void d(d_2 event);

  public abstract QuerySpec e();

  public abstract boolean f(h_2 other);

  public abstract boolean i(e_2.a_2 type);

  /** isZombied: registrations are never removed here, so none is a zombie. */
  public boolean h() {
    return false;
  }
}
