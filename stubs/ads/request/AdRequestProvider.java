// Stand-in for the Unity Ads SCAR adapter's AdRequest factory.
package ads.request;

import com.google.android.gms.ads.AdRequest;

public interface AdRequestProvider {
  AdRequest create();
}
