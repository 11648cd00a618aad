// Stand-in for the Unity Ads SCAR adapter's signals listener.
package ads.callbacks;

public interface QueryListener {
  void onQuery(String adUnitId, String query);

  void onFailure(String message);
}
