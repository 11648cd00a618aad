/*
 * Work constraint for specs that require a METERED network, fed by the shared network-state
 * tracker. On API 26 and above, work waits unless the network is connected and metered. Below API
 * 26 the metered test is skipped, a debug line is logged on every evaluation, and any connection
 * satisfies the constraint.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import work.state.NetworkState;

import work.trackers.Trackers;

import work.model.WorkSpec;

import work.executor.TaskExecutor;

public class NetworkMeteredController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        }

        // Example: an unmetered network that is connected still returns true, so the work keeps
        // waiting.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
