/*
 * Static pass-throughs that read the current WebView package, a WebView's chrome client and view
 * client, and the safe browsing flag of a WebSettings, and that set that flag. No state is kept.
 */
package compat;

import android.content.pm.PackageInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtil {
  public static PackageInfo getCurrentPackage() {
    return WebView.getCurrentWebViewPackage();
  }

  public static boolean isSafeBrowsingEnabled(WebSettings webSettings) {
    return webSettings.getSafeBrowsingEnabled();
  }

  public static WebChromeClient getWebChromeClient(WebView webView) {
    return webView.getWebChromeClient();
  }

  public static WebViewClient getWebViewClient(WebView webView) {
    return webView.getWebViewClient();
  }

  public static void setSafeBrowsingEnabled(WebSettings webSettings, boolean enabled) {
    webSettings.setSafeBrowsingEnabled(enabled);
  }
}
