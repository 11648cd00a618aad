// Stand-in for Firebase Analytics' listener for crash reporting events; no measurement events are raised here.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.analytics.AnalyticsConnector;

public class CrashReportingListener {
  public CrashReportingListener(AppMeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener callback) {
  }
}
