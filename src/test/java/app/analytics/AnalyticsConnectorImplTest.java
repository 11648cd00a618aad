/*
 * Checks the analytics connector's event filter and its listener registration: events reach the
 * measurement SDK only after a data-collection change is published, events with an empty origin or
 * name are dropped, and registering a second listener for the same origin or one for an origin not
 * accepted returns null.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.DataCollectionDefaultChange;
import h7.Event;
import h7.Subscriber;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
  @Test
  public void logsValidEventsWhileCollectingAndKeepsOneListenerPerOrigin() {
    Subscriber components = new Subscriber();
    AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(new FirebaseApp(true, false), RuntimeEnvironment.getApplication(), components);
    // The test reads this SDK's events list to see what the connector logged.
    AppMeasurementSdk sdk = zzds.zza(null, null, null, null, null).zzb();
    // Logged before the data-collection change is published; the assertion shows it is not
    // recorded.
    connector.logEvent("fiam", "off", null);
    // Published through the same Subscriber handed to getInstance, which is how the connector
    // hears of the change.
    components.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
    connector.logEvent("fiam", "on", null);
    // An empty origin and an empty event name must both be dropped.
    connector.logEvent("", "no_origin", null);
    connector.logEvent("clx", "", null);
    // Recorded events read "origin/name"; only the event logged after the change is there.
    assertEquals(Arrays.asList("fiam/on"), sdk.events);
    AnalyticsConnector.AnalyticsConnectorListener callback = new AnalyticsConnector.AnalyticsConnectorListener() {};
    assertNotNull(connector.registerAnalyticsConnectorListener("fiam", callback));
    // A second registration for the same origin is refused with null.
    assertNull(connector.registerAnalyticsConnectorListener("fiam", callback));
    // An origin the connector does not accept is refused even with no listener held for it.
    assertNull(connector.registerAnalyticsConnectorListener("other", callback));
    assertNotNull(connector.registerAnalyticsConnectorListener("clx", callback));
  }
}
