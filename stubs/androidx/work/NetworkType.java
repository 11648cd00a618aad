// Stand-in for WorkManager's NetworkType: the network that a piece of work needs.
package androidx.work;

public enum NetworkType {
  CONNECTED, UNMETERED, NOT_ROAMING, METERED, TEMPORARILY_UNMETERED
}
