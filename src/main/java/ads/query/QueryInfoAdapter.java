/*
 * Generates ad-signal queries through the ads SDK's QueryInfo.generate. Each call builds a fresh
 * AdRequest from the injected provider and maps the game's format type onto an SDK AdFormat. It
 * then hands the SDK a QueryCallbackAdapter whose listener is a ResultCallbackWrapper around the
 * caller's dispatch group and QueryListener. generateQueryForType looks up the ad unit id from the
 * type and then reuses generateQuery.
 */
package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.DispatchGroup;

import ads.format.AdFormatType;

import ads.callbacks.QueryInfoGenerator;
import ads.callbacks.QueryListener;
import ads.callbacks.ResultCallbackWrapper;

import ads.request.AdRequestProvider;

public class QueryInfoAdapter extends QueryInfoGenerator {
    private AdRequestProvider adRequestProvider;

    public QueryInfoAdapter(AdRequestProvider adRequestProvider) {
        this.adRequestProvider = adRequestProvider;
    }

    @Override
    public void generateQuery(Context context, String adunitId, AdFormatType adType, DispatchGroup dispatchGroup, QueryListener queryListener) {
        AdRequest adRequest = adRequestProvider.create();
        // The ad unit id is captured in the adapter so it reaches onQueryReady together with the
        // generated query.
        QueryCallbackAdapter callback = new QueryCallbackAdapter(adunitId, new ResultCallbackWrapper<>(dispatchGroup, queryListener));
        QueryInfo.generate(context, toAdFormat(adType), adRequest, callback);
    }

    @Override
    public void generateQueryForType(Context context, AdFormatType adType, DispatchGroup dispatchGroup, QueryListener queryListener) {
        generateQuery(context, adUnitIdFor(adType), adType, dispatchGroup, queryListener);
    }

    /**
     * BANNER and REWARDED map directly; every other value, including any added to AdFormatType
     * later, falls through to INTERSTITIAL. A null adType throws NullPointerException at the
     * switch.
     */
    public AdFormat toAdFormat(AdFormatType adType) {
        switch (adType) {
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.INTERSTITIAL;
        }
    }
}
