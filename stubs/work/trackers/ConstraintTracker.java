// Stand-in for WorkManager's ConstraintTracker: holds the state that was last published.
package work.trackers;

public class ConstraintTracker<T> {
  public volatile T state;
}
