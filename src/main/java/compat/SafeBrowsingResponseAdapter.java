/*
 * Holds a safe-browsing response in one of two forms, a boundary interface or a framework
 * SafeBrowsingResponse. Each constructor sets one form, and the other is built lazily through the
 * compat converter the first time it is needed. showInterstitial uses the framework form when the
 * feature reports framework support and the boundary form otherwise.
 */
package compat;

import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;

public class SafeBrowsingResponseAdapter extends o1.SafeBrowsingResponseCompat {
  private SafeBrowsingResponseBoundaryInterface boundary;
  private SafeBrowsingResponse response;

  /**
   * Converts the framework response to an InvocationHandler, casts it to the boundary interface
   * and caches it. showInterstitial calls this only on its WebView path.
   */
  private SafeBrowsingResponseBoundaryInterface getBoundary() {
    if (boundary == null) {
      boundary = na.BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class,
              WebViewGlueCommunicator.getCompatConverter().fromSafeBrowsingResponse(response));
    }
    return boundary;
  }

  /**
   * Works in the opposite direction to getBoundary. It takes the handler behind the boundary
   * proxy, has the converter build the framework response, and caches that response after the
   * first call.
   */
  private SafeBrowsingResponse getResponse() {
    if (response == null) {
      response = WebViewGlueCommunicator.getCompatConverter().toSafeBrowsingResponse(Proxy.getInvocationHandler(boundary));
    }
    return response;
  }

  public SafeBrowsingResponseAdapter(InvocationHandler invocationHandler) {
    boundary = na.BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class, invocationHandler);
  }

  // Constructor using Response
  public SafeBrowsingResponseAdapter(SafeBrowsingResponse safeBrowsingResponse) {
    response = safeBrowsingResponse;
  }

  @Override
  public void showInterstitial(boolean allowReporting) {
      ApiFeature.O_MR1 feature = WebViewFeatureInternal.SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL;
      // isSupportedByFramework() picks the framework path. Otherwise isSupportedByWebView() must hold,
      // or getUnsupportedOperationException() is thrown before anything is shown.
      if (feature.isSupportedByFramework()) {
          SafeBrowsingUtil.showInterstitial(getResponse(), allowReporting);
      } else {
          if (!feature.isSupportedByWebView()) {
              throw WebViewFeatureInternal.getUnsupportedOperationException();
          }
          getBoundary().showInterstitial(allowReporting);
      }
  }
}
