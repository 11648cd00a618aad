// Stand-in for Firebase Analytics' listener for crash reporting events; no measurement events are raised here.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.analytics.AnalyticsConnector;

public class f_2 {
  public f_2(AppMeasurementSdk sdk, AnalyticsConnector.ListenerCallback callback) {
  }
}
