/*
 * Exercises the p6 database layer. A single-value listener must receive a snapshot that maps onto
 * a plain class. A registration must route cancel errors to onCancelled, and its clone at another
 * path must keep the listener while being unequal. Deferred and held value providers must reach
 * the same written child.
 */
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
  /**
   * Snapshots and errors go into one list in arrival order, so a test can tell which callback ran
   * and how often.
   */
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

  /**
   * The public field names match the child keys written below, which is what
   * getValue(Setting.class) maps by.
   */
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
    // got.get(0) is read right after registering. So the single-value event must be delivered
    // before addListenerForSingleValueEvent returns, with both earlier updates merged into it.
    ref.addListenerForSingleValueEvent(listener);
    Setting setting = ((DataSnapshot) listener.got.get(0)).getValue(Setting.class);
    assertEquals(12, setting.LastLevel);
    assertEquals(30, setting.Coin);
  }

  @Test
  public void cancelReachesTheErrorPathAndCopiesMatchOnTheListener() {
    Recorder listener = new Recorder();
    ValueEventRegistration registration = new ValueEventRegistration(new Repo(), listener, new QuerySpec(new Path("a")));
    DataError error = new DataError("Permission denied", null);
    registration.fireCancelEvent(error);
    // The error goes only to onCancelled. onDataChange adds nothing.
    assertEquals(Collections.singletonList(error), listener.got);
    // The clone at path "b" shares the listener, so isSameListener holds. It still differs from
    // the original under equals.
    EventRegistration copy = registration.clone(new QuerySpec(new Path("b")));
    assertTrue(registration.isSameListener(copy));
    assertFalse(registration.equals(copy));
  }

  @Test
  public void deferredAndHeldValueProvidersReachTheSameChild() {
    Repo repo = new Repo();
    repo.syncTree.write(new Path("a/b"), 5L);
    // The deferred provider starts at the root and steps to "a". The held provider wraps that node
    // and steps to "b". Both paths must reach the 5 written at a/b.
    ValueProvider deferred = new ValueProvider.DeferredValueProvider(repo.syncTree, Path.getEmptyPath())
        .getImmediateChild(ChildKey.fromString("a"));
    ValueProvider held = new ValueProvider.ExistingValueProvider(deferred.node())
        .getImmediateChild(ChildKey.fromString("b"));
    assertEquals(5L, held.node().value);
    assertEquals(5L, deferred.getImmediateChild(ChildKey.fromString("b")).node().value);
  }
}
