// Stand-in for WorkManager's NetworkState: what the network tracker last saw.
package work.state;

/**
 * Unlike WorkManager's NetworkState, this stub overrides neither equals nor hashCode, so two
 * states with the same flags are not equal.
 */
public class NetworkState {
  private final boolean connected;
  private final boolean validated;
  private final boolean metered;
  private final boolean notRoaming;

  public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
    this.connected = connected;
    this.validated = validated;
    this.metered = metered;
    this.notRoaming = notRoaming;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isValidated() {
    return validated;
  }

  public boolean isMetered() {
    return metered;
  }

  public boolean isNotRoaming() {
    return notRoaming;
  }
}
