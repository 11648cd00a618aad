// Stand-in for androidx.webkit's BoundaryInterfaceReflectionUtil.
package na;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class BoundaryInterfaceReflectionUtil {
  /** A proxy of the boundary interface whose calls go to the handler. */
  public static <T> T castToSuppLibClass(Class<T> type, InvocationHandler handler) {
    return handler == null ? null : type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }
}
