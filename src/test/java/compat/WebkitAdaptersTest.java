/*
 * Checks two webkit adapters. SafeBrowsingResponseAdapter forwards showInterstitial, with its
 * flag, to the framework response it wraps. JsReplyProxyAdapter.fromInvocationHandler returns the
 * same peer each time it is given the same handler.
 */
package compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.webkit.SafeBrowsingResponse;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebkitAdaptersTest {
  @Test
  public void showInterstitialReachesTheFrameworkResponseAndPeersAreShared() throws Exception {
    List<String> calls = new ArrayList<>();
    // Only showInterstitial records anything, so the calls list shows exactly which framework
    // method the adapter reached and with what flag.
    SafeBrowsingResponse response = new SafeBrowsingResponse() {
      @Override
      public void showInterstitial(boolean allowReporting) {
        calls.add("interstitial " + allowReporting);
      }

      @Override
      public void proceed(boolean report) {
      }

      @Override
      public void backToSafety(boolean report) {
      }
    };
    new SafeBrowsingResponseAdapter(response).showInterstitial(true);
    assertEquals(List.of("interstitial true"), calls);

    Object[] peer = new Object[1];
    // The handler takes args[0] as a Callable that builds the peer, runs it once and keeps the
    // result in a one-element array. Every later invocation returns that stored object, so the
    // assertSame below holds only if both adapter lookups come back through this cached peer.
    InvocationHandler proxy = (p, method, args) -> peer[0] != null ? peer[0] : (peer[0] = ((Callable<?>) args[0]).call());
    assertSame(JsReplyProxyAdapter.fromInvocationHandler(proxy), JsReplyProxyAdapter.fromInvocationHandler(proxy));
  }
}
