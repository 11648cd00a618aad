// Stand-in for the ad network's SDK, which the project does not name: a rewarded video is always ready and reports
// watched, an interstitial reports closed at once, and the banner shows nothing.
package ads;

public class AdNetwork {
  public static boolean isRewardedReady() {
    return true;
  }

  public static void showRewarded(Runnable onWatched) {
    onWatched.run();
  }

  public static void showInterstitial(Runnable onClosed) {
    onClosed.run();
  }

  public static void setBannerVisible(boolean visible) {
  }
}
