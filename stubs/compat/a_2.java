// Stand-in for androidx.webkit's ApiFeature.
package compat;

import android.os.Build;

public abstract class a_2 {
  /** A feature that the framework has from an API level on; no WebView provider here adds features of its own. */
  public static class f_2 extends a_2 {
    private final int sdk;

    f_2(int sdk) {
      this.sdk = sdk;
    }

    /** isSupportedByFramework */
    public boolean b() {
      return Build.VERSION.SDK_INT >= sdk;
    }

    /** isSupportedByWebView */
    public boolean c() {
      return false;
    }
  }
}
