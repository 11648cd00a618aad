/*
 * Wraps one AppMeasurementSdk behind the AnalyticsConnector interface and forwards each call to
 * it. getInstance lazily builds a single process-wide connector and, for the default app,
 * subscribes it to data-collection default changes. Event logging, listener registration and
 * conditional user property writes are first screened through Validators, and input that fails a
 * check is dropped silently or answered with null. Shared state is the static instance and a
 * concurrent map of listeners keyed by origin.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.analytics.connector.internal.CrashReportingListener;
import com.google.firebase.analytics.connector.internal.InAppMessagingListener;
import com.google.firebase.analytics.connector.internal.Validators;

import h7.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of {@link AnalyticsConnector}.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
  /**
   * Double-checked lazy singleton: volatile makes a fully constructed connector visible to threads
   * that read it outside the lock.
   */
  private static volatile AnalyticsConnector instance;

  private final AppMeasurementSdk measurementSdk;

  /**
   * Keyed by origin, holding at most one listener per origin, as enforced in registerAnalyticsConnectorListener.
   */
  final Map<String, Object> listeners;

  private AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
    Preconditions.checkNotNull(appMeasurementSdk);
    measurementSdk = appMeasurementSdk;
    listeners = new ConcurrentHashMap<>();
  }

  /**
   * Returns an instance of {@link AnalyticsConnector}.
   *
   * <p> All incoming parameters cannot be null.
   *
   * @param firebaseApp default {@link FirebaseApp}.
   * @param context {@link Context} that will be used to create {@link AppMeasurementSdk}.
   * @param componentContainer used to subscribe to data collection enabled/disabled events.
   * @return An instance of {@link AnalyticsConnector}.
   */
  @KeepForSdk
  public static AnalyticsConnector getInstance(
      FirebaseApp firebaseApp, Context context, Subscriber componentContainer) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(componentContainer);

    Preconditions.checkNotNull(context.getApplicationContext());
    // The outer check skips locking once the instance exists; the inner check, under the class
    // lock, stops two racing first callers from each building an SDK.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          /** Initialize and Save the defaultApp analytics instance to {@link #instance}. */
          Bundle bundle = new Bundle(1);
          // The subscription and the bundle flag are added only when isDefaultApp() is true. Otherwise the
          // SDK is created with an empty bundle.
          if (firebaseApp.isDefaultApp()) {
            /**
             * Subscribe this connector to data collection default enabled state changes.
             */
            componentContainer.subscribe(
                DataCollectionDefaultChange.class,
                /* directExecutor= */ Runnable::run,
                event -> {
                  // Runs on the publishing thread because the executor is Runnable::run, and takes
                  // the same class lock as getInstance, so it cannot see a half-built instance;
                  // checkNotNull throws if the instance is still null.
                  boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance))
                        .measurementSdk.zza(enabled);
                  }
                });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          // Bundle is the only non-null argument, so for a non-default app the SDK is built with
          // an empty bundle.
          instance =
              new AnalyticsConnectorImpl(
                  zzds.zza(
                          context,
                          null,
                          null,
                          null,
                          bundle)
                      .zzb());
        }
      }
    }
    // Later calls return this first connector whatever FirebaseApp or Context they pass.
    return instance;
  }

  private final boolean hasListener(String origin) {
    // origin must be non-null, since isEmpty would throw; an empty origin always counts as having
    // no listener.
    return !origin.isEmpty()
        && listeners.containsKey(origin)
        && listeners.get(origin) != null;
  }

  @KeepForSdk
  @Override
  public void logEvent(
      String origin,
      String name,
      Bundle params) {
    // A null params becomes an empty Bundle, so the validators and prepareParams always get a
    // bundle to read.
    if (params == null) {
      params = new Bundle();
    }
    // Checks run in order (origin, event name, origin-specific allowance), and the first failure
    // drops the event with no error.
    if (!Validators.isOriginValid(origin)) {
      return;
    }
    if (!Validators.isEventNameValid(name, params)) {
      return;
    }
    if (!Validators.isEventAllowedForOrigin(origin, name, params)) {
      return;
    }
    // prepareParams gets the same bundle that is then logged, so whatever it leaves in params is
    // what the SDK records.
    Validators.prepareParams(origin, name, params);
    measurementSdk.logEvent(origin, name, params);
  }

  @KeepForSdk
  @Override
  public AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnector.AnalyticsConnectorListener callback) {
    Preconditions.checkNotNull(callback);
    if (!Validators.isOriginValid(origin)) {
      return null;
    }
    // A second registration for an origin that already has a listener returns null, which keeps
    // one listener per origin.
    if (hasListener(origin)) {
      return null;
    }

    AppMeasurementSdk appMeasurementSdk = measurementSdk;
    Object listener;

    // Only the origins "fiam" and "clx" get a listener; any other valid origin falls through to
    // null, and nothing is stored.
    if ("fiam".equals(origin)) {
      listener = new InAppMessagingListener(appMeasurementSdk, callback);
    } else if ("clx".equals(origin)) {
      listener = new CrashReportingListener(appMeasurementSdk, callback);
    } else {
      listener = null;
    }

    if (listener != null) {
      listeners.put(origin, listener);
      // The returned handle has no members and holds no reference to the origin or listener.
      return new AnalyticsConnector.AnalyticsConnectorHandle() {
      };
    }

    return null;
  }

  @Override
  @KeepForSdk
  public Map<String, Object> getUserProperties(boolean includeInternalParams) {
    return measurementSdk.getUserProperties(null, null, includeInternalParams);
  }

  @Override
  @KeepForSdk
  public void clearConditionalUserProperty(String origin, String name, Bundle params) {
    // A null name clears without validation; a non-null name must pass isEventNameValid together
    // with params.
    if (name == null || Validators.isEventNameValid(name, params)) {
      measurementSdk.clearConditionalUserProperty(origin, name, params);
    }
  }

  @KeepForSdk
  @Override
  public void setConditionalUserProperty(ConditionalUserProperty conditionalUserProperty) {
    // An invalid property is dropped without error; a valid one is sent as a Bundle built by
    // Validators.toBundle.
    if (!Validators.isValid(conditionalUserProperty)) {
      return;
    }
    measurementSdk.setConditionalUserProperty(Validators.toBundle(conditionalUserProperty));
  }

  @Override
  @KeepForSdk
  public int getMaxUserProperties(String origin) {
    return measurementSdk.getMaxUserProperties(origin);
  }

  @KeepForSdk
  @Override
  public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String clearEventsPrefix) {
    // Each Bundle from the SDK is converted with Validators.fromBundle, and an empty SDK result
    // gives an empty list, not null.
    List<ConditionalUserProperty> conditionalUserProperties = new ArrayList<>();
    for (Bundle conditionalUserProperty :
        measurementSdk.getConditionalUserProperties(origin, clearEventsPrefix)) {
      conditionalUserProperties.add(Validators.fromBundle(conditionalUserProperty));
    }

    return conditionalUserProperties;
  }

}
