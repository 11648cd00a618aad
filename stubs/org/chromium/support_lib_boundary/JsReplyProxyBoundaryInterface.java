// Stand-in for the WebView support library boundary of a JavaScript reply proxy.
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface JsReplyProxyBoundaryInterface {
  /** The object kept beside this proxy, made by the callable the first time. */
  Object getOrCreatePeer(Callable<Object> creator);
}
