/*
 * Prune policy with a byte limit from the constructor and a fixed query count of 1000: size checks
 * start past 1000 entries, and each prune takes 0.2 of the queries at once.
 */
package app.prune;

public class LRUCachePolicy implements CachePolicy {

  public final long maxSizeBytes;

  public LRUCachePolicy(long limit) {
    this.maxSizeBytes = limit;
  }

  /**
   * True once size exceeds the constructor limit or count exceeds 1000.
   */
  @Override
  public boolean shouldPrune(long size, long count) {
    return size > maxSizeBytes || count > 1000;
  }

  @Override
  public float getPercentOfQueriesToPruneAtOnce() {
    return 0.2f;
  }

  @Override
  public long getMaxNumberOfQueriesToKeep() {
    return 1000;
  }

  @Override
  public boolean shouldCheckCacheSize(long count) {
    return count > 1000;
  }
}
