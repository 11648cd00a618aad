// Stand-in for androidx.webkit's SafeBrowsingResponseCompat.
package o1;

public abstract class b_2 {
  /** showInterstitial */
  public abstract void a(boolean allowReporting);
}
