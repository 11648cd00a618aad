// Stand-in for androidx.webkit's WebViewGlueCommunicator: no WebView provider here offers a converter.
package compat;

public class g0_2 {
  public static BoundaryConverter c() {
    throw f0_2.a();
  }
}
