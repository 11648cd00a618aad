/*
 * Adapts a JsReplyProxyBoundaryInterface to o1.JavaScriptReplyProxy. An adapter is built directly
 * or obtained from an InvocationHandler through the boundary's peer mechanism.
 */
package compat;

import java.lang.reflect.InvocationHandler;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public class JsReplyProxyAdapter extends o1.JavaScriptReplyProxy {
  private JsReplyProxyBoundaryInterface boundary;

  public JsReplyProxyAdapter(JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface) {
    boundary = jsReplyProxyBoundaryInterface;
  }

  /**
   * The handler is first cast to the boundary interface. getOrCreatePeer receives a Callable that
   * builds a new adapter around that interface. The peer it returns is cast to
   * JsReplyProxyAdapter, so a peer of another type fails with ClassCastException.
   */
  public static JsReplyProxyAdapter fromInvocationHandler(InvocationHandler invocationHandler) {
    JsReplyProxyBoundaryInterface boundaryInterface = na.BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface.class, invocationHandler);

    JsReplyProxyAdapter adapter = (JsReplyProxyAdapter) boundaryInterface.getOrCreatePeer(
        new Callable<Object>() {
          @Override
          public Object call() throws Exception {
            return new JsReplyProxyAdapter(boundaryInterface);
          }
        }
    );
    return adapter;
  }
}
