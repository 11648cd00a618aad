/*
 * Work constraint for specs that require a NOT_ROAMING network, fed by the shared network-state
 * tracker. On API 24 and above, work waits unless the network is connected and not roaming. Below
 * API 24 the roaming test is skipped, a debug line is logged on every evaluation, and any
 * connection satisfies the constraint.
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

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.isConnected();
        }

        // Example: a connected network that is roaming still returns true, keeping the work
        // waiting.
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
