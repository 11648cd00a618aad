// Stand-in for the Unity Ads SCAR adapter's signals collector base.
package ads.callbacks;

import android.content.Context;

import com.unity3d.scar.adapter.common.DispatchGroup;

import ads.format.AdFormatType;

public abstract class QueryInfoGenerator {
  public abstract void generateQuery(Context context, String adUnitId, AdFormatType adType, DispatchGroup group, QueryListener listener);

  public abstract void generateQueryForType(Context context, AdFormatType adType, DispatchGroup group, QueryListener listener);

  /** The ad unit whose signals stand for a format: here named after the format. */
  public String adUnitIdFor(AdFormatType adType) {
    return adType.name().toLowerCase();
  }
}
