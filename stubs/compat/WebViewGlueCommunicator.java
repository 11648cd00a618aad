// Stand-in for androidx.webkit's WebViewGlueCommunicator: no WebView provider here offers a converter.
package compat;

public class WebViewGlueCommunicator {
  public static BoundaryConverter getCompatConverter() {
    throw WebViewFeatureInternal.getUnsupportedOperationException();
  }
}
