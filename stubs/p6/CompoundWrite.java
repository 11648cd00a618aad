// Stand-in for Firebase Realtime Database's CompoundWrite; app/prune names it only as a type.
package p6;

public class CompoundWrite {
}
