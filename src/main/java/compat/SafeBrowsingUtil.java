/*
 * Static pass-throughs to the framework safe-browsing API. Each forwards its arguments to one
 * SafeBrowsingResponse or WebView method and returns that method's result unchanged. The class
 * holds no state. SafeBrowsingResponseAdapter calls showInterstitial from here on its framework
 * path.
 */
package compat;

import android.content.Context;
import android.net.Uri;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;

public class SafeBrowsingUtil {
    public static void goBackToSafety(SafeBrowsingResponse response, boolean report) {
        response.backToSafety(report);
    }

    public static Uri getSafeBrowsingPrivacyPolicyUrl() {
        return WebView.getSafeBrowsingPrivacyPolicyUrl();
    }

    public static void proceedResponse(SafeBrowsingResponse response, boolean report) {
        response.proceed(report);
    }

    public static void setSafeBrowsingWhitelist(List<String> sites, ValueCallback<Boolean> callback) {
        WebView.setSafeBrowsingWhitelist(sites, callback);
    }

    public static void showInterstitial(SafeBrowsingResponse response, boolean allowReporting) {
        response.showInterstitial(allowReporting);
    }

    public static void startSafeBrowsing(Context context, ValueCallback<Boolean> callback) {
        WebView.startSafeBrowsing(context, callback);
    }
}
