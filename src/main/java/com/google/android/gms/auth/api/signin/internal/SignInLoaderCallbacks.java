/*
 * Bridges a loader to SignInHubActivity: onCreateLoader builds a zbc over the set from
 * GoogleApiClient.getAllClients(), and when that loader finishes, onLoadFinished hands the
 * activity's stored result code and data back as its result and closes it.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Loader callbacks bound to SignInHubActivity activity. accessMarker is ignored.
 */
final class SignInLoaderCallbacks implements LoaderManager.LoaderCallbacks<Void> {
    final SignInHubActivity activity;

    SignInLoaderCallbacks(SignInHubActivity activity, zbv accessMarker) {
        this.activity = activity;
    }

    @Override
    public final void onLoadFinished(Loader<Void> loader, Void data) {
        // Sets the result from SignInHubActivity.resultCodeOf and resultDataOf, then closes the activity.
        this.activity.setResult(SignInHubActivity.resultCodeOf(this.activity), SignInHubActivity.resultDataOf(this.activity));
        // finish must follow setResult, since a result set after the activity starts finishing may
        // not reach the caller.
        this.activity.finish();
    }

    @Override
    public final Loader<Void> onCreateLoader(int id, Bundle bundle) {
        return new zbc(this.activity, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
    }
}
