// Stand-in for Firebase Analytics' connector validators: names must be non-empty; properties go to and from bundles.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsConnector.ConditionalUserProperty;

public class Validators {
  /**
   * Any non-empty origin passes here; Firebase accepts only its listed origins.
   */
  public static boolean isOriginValid(String origin) {
    return origin != null && !origin.isEmpty();
  }

  public static boolean isEventNameValid(String name, Bundle params) {
    return name != null && !name.isEmpty();
  }

  /**
   * Always true here; Firebase limits which events each origin may log.
   */
  public static boolean isEventAllowedForOrigin(String origin, String name, Bundle params) {
    return true;
  }

  /** Nothing to add here. */
  public static void prepareParams(String origin, String name, Bundle params) {
  }

  public static boolean isValid(ConditionalUserProperty property) {
    return property != null && isOriginValid(property.origin) && isEventNameValid(property.name, null);
  }

  public static Bundle toBundle(ConditionalUserProperty property) {
    Bundle bundle = new Bundle();
    bundle.putString("origin", property.origin);
    bundle.putString("name", property.name);
    return bundle;
  }

  public static ConditionalUserProperty fromBundle(Bundle bundle) {
    ConditionalUserProperty property = new ConditionalUserProperty();
    property.origin = bundle.getString("origin");
    property.name = bundle.getString("name");
    return property;
  }
}
