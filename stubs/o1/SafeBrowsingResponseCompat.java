// Stand-in for androidx.webkit's SafeBrowsingResponseCompat.
package o1;

public abstract class SafeBrowsingResponseCompat {
  public abstract void showInterstitial(boolean allowReporting);
}
