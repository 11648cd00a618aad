/*
 * Runs each network constraint controller against fixed network states: waits writes a state into
 * the tracker from Trackers.getInstance, then asks whether a WorkSpec needing a given NetworkType
 * is constrained, true meaning the work is held back.
 */
package work.constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import work.model.WorkSpec;
import work.state.NetworkState;
import work.trackers.Trackers;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllersTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private boolean waits(ConstraintController<NetworkState> controller, NetworkType type, NetworkState state) {
    // Overwritten before every check, so each assert sees only the state it passes, whatever
    // earlier asserts wrote.
    Trackers.getInstance(context, null).getNetworkStateTracker().state = state;
    return controller.isWorkSpecConstrained(new WorkSpec(new Constraints(type)));
  }

  @Test
  public void eachControllerHoldsWorkBackOnTheWrongNetwork() {
    // Each state differs from home in its flags: offline clears the first two, unvalidated the
    // second, metered sets the third, roaming clears the fourth.
    NetworkState offline = new NetworkState(false, false, false, true);
    NetworkState unvalidated = new NetworkState(true, false, false, true);
    NetworkState home = new NetworkState(true, true, false, true);
    NetworkState metered = new NetworkState(true, true, true, true);
    NetworkState roaming = new NetworkState(true, true, false, false);
    NetworkConnectedController connected = new NetworkConnectedController(context, null);
    assertTrue(waits(connected, NetworkType.CONNECTED, offline));
    assertTrue(waits(connected, NetworkType.CONNECTED, unvalidated));
    assertFalse(waits(connected, NetworkType.CONNECTED, home));
    // The connected controller does not hold back a METERED spec, even offline.
    assertFalse(waits(connected, NetworkType.METERED, offline));
    NetworkMeteredController meteredController = new NetworkMeteredController(context, null);
    assertTrue(waits(meteredController, NetworkType.METERED, home));
    assertFalse(waits(meteredController, NetworkType.METERED, metered));
    NetworkNotRoamingController notRoaming = new NetworkNotRoamingController(context, null);
    assertTrue(waits(notRoaming, NetworkType.NOT_ROAMING, roaming));
    assertFalse(waits(notRoaming, NetworkType.NOT_ROAMING, home));
    NetworkUnmeteredController unmetered = new NetworkUnmeteredController(context, null);
    // TEMPORARILY_UNMETERED work on a metered network is held back by the same controller as
    // UNMETERED work.
    assertTrue(waits(unmetered, NetworkType.TEMPORARILY_UNMETERED, metered));
    assertTrue(waits(unmetered, NetworkType.UNMETERED, offline));
    // Roaming alone does not hold back UNMETERED work.
    assertFalse(waits(unmetered, NetworkType.UNMETERED, roaming));
  }
}
