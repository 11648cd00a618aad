// Stand-in for androidx.webkit's WebViewFeatureInternal.
package compat;

public class f0_2 {
  /** SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL, in the framework from API 27 */
  public static final a_2.f_2 z = new a_2.f_2(27);

  public static RuntimeException a() {
    return new UnsupportedOperationException("Not supported by the framework or the WebView");
  }
}
