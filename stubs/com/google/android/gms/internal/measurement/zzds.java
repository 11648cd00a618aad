// Stand-in for the measurement SDK's client: one per process, made on first use.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzds {
  private static zzds instance;
  private final AppMeasurementSdk sdk;

  private zzds(Bundle options) {
    sdk = new AppMeasurementSdk(options.getBoolean("dataCollectionDefaultEnabled", true));
  }

  /**
   * Here only options is read; the real client also uses the context and ids.
   */
  public static synchronized zzds zza(Context context, String origin, String name, String id, Bundle options) {
    if (instance == null) {
      instance = new zzds(options);
    }
    return instance;
  }

  public AppMeasurementSdk zzb() {
    return sdk;
  }
}
