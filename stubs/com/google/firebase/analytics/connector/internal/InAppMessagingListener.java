// Stand-in for Firebase Analytics' listener for in-app messaging events; no measurement events are raised here.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.analytics.AnalyticsConnector;

public class InAppMessagingListener {
  public InAppMessagingListener(AppMeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener callback) {
  }
}
