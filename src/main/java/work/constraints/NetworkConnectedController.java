/*
 * Work constraint for specs that require a CONNECTED network, fed by the shared network-state
 * tracker. From API 26 on, the network must be both connected and validated. Below API 26, a
 * connection alone lifts the constraint.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import work.state.NetworkState;

import work.trackers.Trackers;

import work.model.WorkSpec;

import work.executor.TaskExecutor;

public class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    /**
     * Returning true keeps the work waiting.
     */
    @Override
    boolean isConstrained(NetworkState networkState) {
        if (Build.VERSION.SDK_INT >= 26) {
            return !networkState.isConnected() || !networkState.isValidated();
        } else {
            return !networkState.isConnected();
        }
    }
}
