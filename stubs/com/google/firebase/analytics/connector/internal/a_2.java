// Stand-in for Firebase Analytics' connector validators: names must be non-empty; properties go to and from bundles.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsConnector.ConditionalUserProperty;

public class a_2 {
  /** isOriginValid */
  public static boolean j(String origin) {
    return origin != null && !origin.isEmpty();
  }

  /** isEventNameValid */
  public static boolean e(String name, Bundle params) {
    return name != null && !name.isEmpty();
  }

  /** isEventAllowedForOrigin */
  public static boolean g(String origin, String name, Bundle params) {
    return true;
  }

  /** prepares the params of an event; nothing to add here */
  public static void d(String origin, String name, Bundle params) {
  }

  /** isValid */
  public static boolean h(ConditionalUserProperty property) {
    return property != null && j(property.origin) && e(property.name, null);
  }

  public static Bundle a(ConditionalUserProperty property) {
    Bundle bundle = new Bundle();
    bundle.putString("origin", property.origin);
    bundle.putString("name", property.name);
    return bundle;
  }

  public static ConditionalUserProperty c(Bundle bundle) {
    ConditionalUserProperty property = new ConditionalUserProperty();
    property.origin = bundle.getString("origin");
    property.name = bundle.getString("name");
    return property;
  }
}
