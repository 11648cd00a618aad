// Stand-in for the WebView support library boundary: converts framework webkit objects to and from boundary handlers.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebkitToCompatConverterBoundaryInterface {
  InvocationHandler convertSafeBrowsingResponse(Object response);

  Object convertSafeBrowsingResponse(InvocationHandler response);

  Object convertWebMessagePort(InvocationHandler port);

  InvocationHandler convertWebResourceError(Object error);

  Object convertWebResourceError(InvocationHandler error);
}
