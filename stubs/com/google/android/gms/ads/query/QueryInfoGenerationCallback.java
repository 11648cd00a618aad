// Stand-in for the Google Mobile Ads SDK's QueryInfoGenerationCallback.
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
  public abstract void onSuccess(QueryInfo info);

  public abstract void onFailure(String message);
}
