package compat;

import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;

/**
 * Built from either a boundary handler or a framework response. The other side is derived lazily
 * on first use and then cached.
 */
public class SafeBrowsingResponseAdapter extends o1.b_2 {
  private SafeBrowsingResponseBoundaryInterface boundary;
  private SafeBrowsingResponse response;

  private SafeBrowsingResponseBoundaryInterface getBoundary() {
    if (boundary == null) {
      boundary = na.a_2.a(SafeBrowsingResponseBoundaryInterface.class,
              g0_2.c().fromSafeBrowsingResponse(response));
    }
    return boundary;
  }

  /**
   * Reached with a null response only after the handler constructor, which sets boundary.
   */
  private SafeBrowsingResponse getResponse() {
    if (response == null) {
      response = g0_2.c().toSafeBrowsingResponse(Proxy.getInvocationHandler(boundary));
    }
    return response;
  }

  public SafeBrowsingResponseAdapter(InvocationHandler invocationHandler) {
    boundary = na.a_2.a(SafeBrowsingResponseBoundaryInterface.class, invocationHandler);
  }

  // Constructor using Response
  public SafeBrowsingResponseAdapter(SafeBrowsingResponse safeBrowsingResponse) {
    response = safeBrowsingResponse;
  }

  @Override
  public void a(boolean allowReporting) {
      a_2.f_2 feature = f0_2.z;
      // b() picks the framework path. Otherwise c() must hold, or f0_2.a() is thrown before
      // anything is shown.
      if (feature.b()) {
          SafeBrowsingUtil.showInterstitial(getResponse(), allowReporting);
      } else {
          if (!feature.c()) {
              throw f0_2.a();
          }
          getBoundary().showInterstitial(allowReporting);
      }
  }
}
