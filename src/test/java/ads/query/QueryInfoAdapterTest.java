/*
 * Checks the query adapters: the listener records each query as "unit=query" and each failure as
 * "failed: message", and the test compares that list in call order.
 */
package ads.query;

import static org.junit.Assert.assertEquals;

import ads.callbacks.QueryListener;
import ads.callbacks.ResultCallbackWrapper;
import ads.format.AdFormatType;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.DispatchGroup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class QueryInfoAdapterTest {
  @Test
  public void mapsFormatsAndHandsQueriesOn() {
    List<String> got = new ArrayList<>();
    QueryListener listener = new QueryListener() {
      @Override
      public void onQuery(String adUnitId, String query) {
        got.add(adUnitId + "=" + query);
      }

      @Override
      public void onFailure(String message) {
        got.add("failed: " + message);
      }
    };
    // AdRequest::new is passed to the adapter as its source of ad requests.
    QueryInfoAdapter adapter = new QueryInfoAdapter(AdRequest::new);
    // The context is null; the assertion below expects this query reported under the ad unit
    // "rewarded" with the query "REWARDED".
    adapter.generateQueryForType(null, AdFormatType.REWARDED, new DispatchGroup(), listener);
    adapter.generateQuery(null, "unit", AdFormatType.INTERSTITIAL, new DispatchGroup(), listener);
    // A failure through the callback wrapper must reach the listener with its message unchanged.
    new QueryCallbackAdapter("unit", new ResultCallbackWrapper<>(new DispatchGroup(), listener)).onFailure("no fill");
    assertEquals(Arrays.asList("rewarded=REWARDED", "unit=INTERSTITIAL", "failed: no fill"), got);
    // The banner format type must map to the SDK's banner format.
    assertEquals(AdFormat.BANNER, adapter.toAdFormat(AdFormatType.BANNER));
  }
}
