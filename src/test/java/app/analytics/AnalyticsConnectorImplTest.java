package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.b_2;
import h7.a_2;
import h7.d_2;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
  @Test
  public void logsValidEventsWhileCollectingAndKeepsOneListenerPerOrigin() {
    d_2 components = new d_2();
    AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(new FirebaseApp(true, false), RuntimeEnvironment.getApplication(), components);
    AppMeasurementSdk sdk = zzds.zza(null, null, null, null, null).zzb();
    connector.a("fiam", "off", null);
    components.publish(new a_2<>(b_2.class, new b_2(true)));
    connector.a("fiam", "on", null);
    connector.a("", "no_origin", null);
    connector.a("clx", "", null);
    assertEquals(Arrays.asList("fiam/on"), sdk.events);
    AnalyticsConnector.ListenerCallback callback = new AnalyticsConnector.ListenerCallback() {};
    assertNotNull(connector.b("fiam", callback));
    assertNull(connector.b("fiam", callback));
    assertNull(connector.b("other", callback));
    assertNotNull(connector.b("clx", callback));
  }
}
