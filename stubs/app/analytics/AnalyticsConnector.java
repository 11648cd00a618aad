// Stand-in for Firebase Analytics' AnalyticsConnector interface.
package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsConnector {
  /** logEvent */
  void a(String origin, String name, Bundle params);

  /** registerAnalyticsConnectorListener */
  Listener b(String origin, ListenerCallback callback);

  /** getUserProperties */
  Map<String, Object> c(boolean includeInternal);

  void clearConditionalUserProperty(String origin, String name, Bundle params);

  /** setConditionalUserProperty */
  void d(ConditionalUserProperty property);

  /** getMaxUserProperties */
  int e(String origin);

  /** getConditionalUserProperties */
  List<ConditionalUserProperty> f(String origin, String namePrefix);

  interface Listener {
  }

  interface ListenerCallback {
  }

  class ConditionalUserProperty {
    public String origin;
    public String name;
  }
}
