package p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import events.DataChangeListener;
import events.DataError;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import u6.QuerySpec;
import x6.ChildKey;

public class ValueEventRegistrationTest {
  static class Recorder implements DataChangeListener {
    final List<Object> got = new ArrayList<>();

    @Override
    public void onDataChange(DataSnapshot snapshot) {
      got.add(snapshot);
    }

    @Override
    public void onCancelled(DataError error) {
      got.add(error);
    }
  }

  public static class Setting {
    public int LastLevel;
    public long Coin;
  }

  @Test
  public void valueEventReachesTheListener() {
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("settings/u1");
    ref.updateChildren(Collections.singletonMap("/LastLevel", 12));
    ref.updateChildren(Collections.singletonMap("/Coin", 30));
    Recorder listener = new Recorder();
    ref.addListenerForSingleValueEvent(listener);
    Setting setting = ((DataSnapshot) listener.got.get(0)).getValue(Setting.class);
    assertEquals(12, setting.LastLevel);
    assertEquals(30, setting.Coin);
  }

  @Test
  public void cancelReachesTheErrorPathAndCopiesMatchOnTheListener() {
    Recorder listener = new Recorder();
    ValueEventRegistration registration = new ValueEventRegistration(new m_2(), listener, new QuerySpec(new Path("a")));
    DataError error = new DataError("Permission denied", null);
    registration.c(error);
    assertEquals(Collections.singletonList(error), listener.got);
    h_2 copy = registration.a(new QuerySpec(new Path("b")));
    assertTrue(registration.f(copy));
    assertFalse(registration.equals(copy));
  }

  @Test
  public void deferredAndHeldValueProvidersReachTheSameChild() {
    m_2 repo = new m_2();
    repo.a.write(new Path("a/b"), 5L);
    b0_2 deferred = new b0_2.a_2(repo.a, Path.y()).a(ChildKey.f("a"));
    b0_2 held = new b0_2.b_2(deferred.b()).a(ChildKey.f("b"));
    assertEquals(5L, held.b().a);
    assertEquals(5L, deferred.a(ChildKey.f("b")).b().a);
  }
}
