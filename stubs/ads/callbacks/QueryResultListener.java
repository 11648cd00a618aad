// Stand-in for the Unity Ads SCAR adapter's signal listener.
package ads.callbacks;

import com.google.android.gms.ads.query.QueryInfo;

public interface QueryResultListener {
  void onQueryReady(String adUnitId, String query, QueryInfo info);

  void onFailure(String message);
}
