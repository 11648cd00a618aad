// Stand-in for androidx.webkit's ApiFeature.
package compat;

import android.os.Build;

public abstract class ApiFeature {
  /** A feature that the framework has from API 27 on; no WebView provider here adds features of its own. */
  public static class O_MR1 extends ApiFeature {
    O_MR1() {
    }

    public boolean isSupportedByFramework() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public boolean isSupportedByWebView() {
      return false;
    }
  }
}
