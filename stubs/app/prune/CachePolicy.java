// Stand-in for Firebase Realtime Database's persistence CachePolicy.
package app.prune;

public interface CachePolicy {
  boolean shouldPrune(long cacheSize, long prunableQueries);

  float getPercentOfQueriesToPruneAtOnce();

  long getMaxNumberOfQueriesToKeep();

  boolean shouldCheckCacheSize(long serverUpdatesSinceLastCheck);
}
