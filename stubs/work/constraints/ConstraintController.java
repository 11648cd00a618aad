// Stand-in for WorkManager's ConstraintController: decides from its tracker's state whether a piece of work must wait.
package work.constraints;

import work.model.WorkSpec;
import work.trackers.ConstraintTracker;

public abstract class ConstraintController<T> {
  private final ConstraintTracker<T> tracker;

  ConstraintController(ConstraintTracker<T> tracker) {
    this.tracker = tracker;
  }

  abstract boolean hasConstraint(WorkSpec workSpec);

  /** True while the work must wait. */
  abstract boolean isConstrained(T state);

  /** Work that this controller governs waits while the tracker's state says so. */
  public boolean isWorkSpecConstrained(WorkSpec workSpec) {
    T state = tracker.state;
    return hasConstraint(workSpec) && state != null && isConstrained(state);
  }
}
