// Stand-in for the WebView support library boundary of a Safe Browsing response.
package org.chromium.support_lib_boundary;

public interface SafeBrowsingResponseBoundaryInterface {
  void showInterstitial(boolean allowReporting);
}
