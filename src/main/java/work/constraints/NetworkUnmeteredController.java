/*
 * Work constraint for specs that need an UNMETERED network, and from API 30 also
 * TEMPORARILY_UNMETERED; both kinds are judged by the same test. Work waits while the network is
 * disconnected or metered. isConstrained itself has no API-level branch.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import work.state.NetworkState;

import work.trackers.Trackers;

import work.model.WorkSpec;

import work.executor.TaskExecutor;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED ||
                (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(NetworkState networkState) {
        // Example: a connected but metered network returns true, so the work stays blocked.
        return !networkState.isConnected() || networkState.isMetered();
    }
}
