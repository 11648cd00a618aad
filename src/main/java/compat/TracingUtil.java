/*
 * Static pass-throughs to framework tracing and WebView methods. They get the TracingController,
 * report whether it is tracing, stop it into an OutputStream on an Executor, and read the WebView
 * class loader and looper. They also set the WebView data directory suffix.
 */
package compat;

import android.os.Looper;
import android.webkit.TracingConfig;
import android.webkit.TracingController;
import android.webkit.WebView;

import java.io.OutputStream;
import java.util.concurrent.Executor;

public class TracingUtil {
  public static TracingController getTracingController() {
    return TracingController.getInstance();
  }

  public static ClassLoader getWebViewClassLoader() {
    return WebView.getWebViewClassLoader();
  }

  public static Looper getWebViewLooper(WebView webView) {
    return webView.getWebViewLooper();
  }

  public static boolean isTracing(TracingController tracingController) {
    return tracingController.isTracing();
  }

  /**
   * The suffix is a process-wide framework setting, so it takes effect only before the first
   * WebView in the process is created.
   */
  public static void setDataDirectorySuffix(String dataDirectorySuffix) {
    WebView.setDataDirectorySuffix(dataDirectorySuffix);
  }

  public static void configureTracing(TracingController tracingController, o1.TracingConfig tracingConfig) {
    // The builder is never used; this always fails with a NullPointerException.
    new TracingConfig.Builder();
    throw null;
  }

  public static boolean stopTracing(TracingController tracingController, OutputStream outputStream, Executor executor) {
    return tracingController.stop(outputStream, executor);
  }
}
