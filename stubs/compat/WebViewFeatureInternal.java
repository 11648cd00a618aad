// Stand-in for androidx.webkit's WebViewFeatureInternal.
package compat;

public class WebViewFeatureInternal {
  /** In the framework from API 27 */
  public static final ApiFeature.O_MR1 SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL = new ApiFeature.O_MR1();

  public static UnsupportedOperationException getUnsupportedOperationException() {
    return new UnsupportedOperationException("Not supported by the framework or the WebView");
  }
}
