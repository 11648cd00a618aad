// Stand-in for the Unity Ads SCAR adapter's ad format type.
package ads.format;

public enum AdFormatType {
  BANNER, INTERSTITIAL, REWARDED
}
