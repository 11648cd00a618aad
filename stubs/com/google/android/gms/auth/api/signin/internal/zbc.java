// Stand-in for play-services-auth's loader that waits for the API clients to sign in; none connects here, so it finishes at once.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

final class zbc extends Loader<Void> {
  zbc(Context context, Set<GoogleApiClient> clients) {
    super(context);
  }

  @Override
  protected void onStartLoading() {
    deliverResult(null);
  }
}
