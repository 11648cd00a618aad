// Stand-in for Firebase Realtime Database's persistence CachePolicy.
package app.prune;

public interface CachePolicy {
  /** shouldPrune(cacheSize, prunableQueries) */
  boolean a(long size, long count);

  /** percentOfQueriesToPruneAtOnce */
  float b();

  /** maxPrunableQueriesToKeep */
  long c();

  /** shouldCheckCacheSize(serverUpdatesSinceLastCheck) */
  boolean d(long count);
}
