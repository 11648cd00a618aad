/*
 * Wraps a WebkitToCompatConverterBoundaryInterface and converts framework webkit objects to and
 * from InvocationHandler form. SafeBrowsingResponse and WebResourceError convert both ways, while
 * WebMessagePort has only the to direction. Each to method casts the Object the boundary returns
 * to the framework type, so a mismatched result fails with ClassCastException at the call.
 */
package compat;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class BoundaryConverter {
  private final WebkitToCompatConverterBoundaryInterface boundary;

  public BoundaryConverter(WebkitToCompatConverterBoundaryInterface boundary) {
    this.boundary = boundary;
  }

  public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler invocationHandler) {
    return (SafeBrowsingResponse) boundary.convertSafeBrowsingResponse(invocationHandler);
  }

  public InvocationHandler fromSafeBrowsingResponse(SafeBrowsingResponse response) {
    return this.boundary.convertSafeBrowsingResponse(response);
  }

  public WebMessagePort toWebMessagePort(InvocationHandler invocationHandler) {
    return (WebMessagePort) boundary.convertWebMessagePort(invocationHandler);
  }

  public WebResourceError toWebResourceError(InvocationHandler invocationHandler) {
    return (WebResourceError) boundary.convertWebResourceError(invocationHandler);
  }

  public InvocationHandler fromWebResourceError(WebResourceError error) {
    return boundary.convertWebResourceError(error);
  }
}
