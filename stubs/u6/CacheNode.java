// Stand-in for Firebase Realtime Database's CacheNode; app/prune names it only as a type.
package u6;

public class CacheNode {
}
