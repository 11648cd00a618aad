// Stand-in for the measurement SDK's AppMeasurementSdk: keeps events and conditional user properties in memory.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {
  /** "origin/name" of each event logged while data collection was on. */
  public final List<String> events = new ArrayList<>();
  private final List<Bundle> conditionalUserProperties = new ArrayList<>();
  private boolean collecting;

  public AppMeasurementSdk(boolean collecting) {
    this.collecting = collecting;
  }

  /** setDataCollectionEnabled */
  public void zza(boolean enabled) {
    collecting = enabled;
  }

  public void logEvent(String origin, String name, Bundle params) {
    if (collecting) {
      // Params are dropped here; the real SDK logs them with the event.
      events.add(origin + "/" + name);
    }
  }

  /**
   * Always an empty map here; the real SDK returns the user properties it has set.
   */
  public Map<String, Object> getUserProperties(String origin, String name, boolean includeInternal) {
    return new HashMap<>();
  }

  public void clearConditionalUserProperty(String origin, String name, Bundle params) {
    conditionalUserProperties.removeIf(p -> java.util.Objects.equals(name, p.getString("name")));
  }

  public void setConditionalUserProperty(Bundle property) {
    conditionalUserProperties.add(property);
  }

  public int getMaxUserProperties(String origin) {
    return 25;
  }

  public List<Bundle> getConditionalUserProperties(String origin, String namePrefix) {
    List<Bundle> found = new ArrayList<>();
    for (Bundle p : conditionalUserProperties) {
      if (String.valueOf(p.getString("name")).startsWith(namePrefix == null ? "" : namePrefix)) {
        found.add(p);
      }
    }
    return found;
  }
}
