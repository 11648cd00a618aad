// Stand-in for Firebase Realtime Database's persistence TrackedQuery; app/prune names it only as a type.
package app.prune;

public class TrackedQuery {
}
