// Stand-in for play-services-auth's SignInHubActivity: takes the sign-in result and hands it back once its loader has finished.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.loader.content.Loader;

public class SignInHubActivity extends Activity {
  private int resultCode;
  private Intent resultData;

  static int resultCodeOf(SignInHubActivity activity) {
    return activity.resultCode;
  }

  static Intent resultDataOf(SignInHubActivity activity) {
    return activity.resultData;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.resultData = data;
    SignInLoaderCallbacks callbacks = new SignInLoaderCallbacks(this, null);
    // The loader is started directly here, not through the activity's LoaderManager as in
    // play-services-auth.
    Loader<Void> loader = callbacks.onCreateLoader(0, null);
    loader.registerListener(0, callbacks::onLoadFinished);
    loader.startLoading();
  }
}
