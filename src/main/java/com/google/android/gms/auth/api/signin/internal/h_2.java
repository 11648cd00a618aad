package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Loader callbacks bound to SignInHubActivity a. accessMarker is ignored.
 */
final class h_2 implements LoaderManager.LoaderCallbacks<Void> {
    final SignInHubActivity a;

    h_2(SignInHubActivity activity, zbv accessMarker) {
        this.a = activity;
    }

    @Override
    public final void onLoadFinished(Loader<Void> loader, Void data) {
        // Sets the result from SignInHubActivity.t and u, then closes the activity.
        this.a.setResult(SignInHubActivity.t(this.a), SignInHubActivity.u(this.a));
        this.a.finish();
    }

    @Override
    public final Loader<Void> onCreateLoader(int id, Bundle bundle) {
        // The loader spans all GoogleApiClient instances.
        return new zbc(this.a, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
    }
}
