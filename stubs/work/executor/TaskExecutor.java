// Stand-in for WorkManager's TaskExecutor; the controllers only hand it on.
package work.executor;

public interface TaskExecutor {
}
