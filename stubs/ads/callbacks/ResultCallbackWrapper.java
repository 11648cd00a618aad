// Stand-in for the Unity Ads SCAR adapter's signal callback: hands each result on to the QueryListener.
package ads.callbacks;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.DispatchGroup;

public class ResultCallbackWrapper<T> implements QueryResultListener {
  private final QueryListener listener;

  public ResultCallbackWrapper(DispatchGroup group, QueryListener listener) {
    this.listener = listener;
  }

  @Override
  public void onQueryReady(String adUnitId, String query, QueryInfo info) {
    listener.onQuery(adUnitId, query);
  }

  @Override
  public void onFailure(String message) {
    listener.onFailure(message);
  }
}
