// Stand-in for the Google Mobile Ads SDK's AdRequest; ads/query only builds and hands it on.
package com.google.android.gms.ads;

public class AdRequest {
}
