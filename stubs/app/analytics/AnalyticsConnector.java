// Stand-in for Firebase Analytics' AnalyticsConnector interface.
package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsConnector {
  void logEvent(String origin, String name, Bundle params);

  AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener callback);

  Map<String, Object> getUserProperties(boolean includeInternal);

  void clearConditionalUserProperty(String origin, String name, Bundle params);

  void setConditionalUserProperty(ConditionalUserProperty property);

  int getMaxUserProperties(String origin);

  List<ConditionalUserProperty> getConditionalUserProperties(String origin, String namePrefix);

  interface AnalyticsConnectorHandle {
  }

  interface AnalyticsConnectorListener {
  }

  /**
   * Only origin and name here; Firebase's class also holds the value, trigger and timeout fields.
   */
  class ConditionalUserProperty {
    public String origin;
    public String name;
  }
}
