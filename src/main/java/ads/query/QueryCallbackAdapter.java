/*
 * Adapts the ads SDK's query-generation callback to a QueryResultListener. Failures pass the SDK
 * message through unchanged. Successes forward the ad unit id stored at construction, the query
 * string and the full QueryInfo.
 */
package ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import ads.callbacks.QueryResultListener;

public class QueryCallbackAdapter extends QueryInfoGenerationCallback {
    private QueryResultListener listener;
    private String adUnitId;

    public QueryCallbackAdapter(String adUnitId, QueryResultListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onFailure(String message) {
        listener.onFailure(message);
    }

    @Override
    public void onSuccess(QueryInfo info) {
        listener.onQueryReady(adUnitId, info.getQuery(), info);
    }
}
