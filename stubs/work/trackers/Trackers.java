// Stand-in for WorkManager's Trackers: one network state tracker per process.
package work.trackers;

import android.content.Context;

import work.executor.TaskExecutor;
import work.state.NetworkState;

public class Trackers {
  private static final Trackers instance = new Trackers();
  private final ConstraintTracker<NetworkState> networkStateTracker = new ConstraintTracker<>();

  /**
   * Both arguments are ignored; WorkManager builds its trackers from them.
   */
  public static Trackers getInstance(Context context, TaskExecutor taskExecutor) {
    return instance;
  }

  public ConstraintTracker<NetworkState> getNetworkStateTracker() {
    return networkStateTracker;
  }
}
