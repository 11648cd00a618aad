// Stand-in for WorkManager's Constraints: here only the network that the work needs.
package androidx.work;

public class Constraints {
  private final NetworkType requiredNetworkType;

  public Constraints(NetworkType requiredNetworkType) {
    this.requiredNetworkType = requiredNetworkType;
  }

  public NetworkType getRequiredNetworkType() {
    return requiredNetworkType;
  }
}
