// Stand-in for the Google Mobile Ads SDK's QueryInfo: no ad service here, so the query only names the format.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {
  private final String query;

  QueryInfo(String query) {
    this.query = query;
  }

  public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
    callback.onSuccess(new QueryInfo(format.name()));
  }

  public String getQuery() {
    return query;
  }
}
