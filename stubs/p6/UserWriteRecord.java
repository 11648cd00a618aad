// Stand-in for Firebase Realtime Database's UserWriteRecord; app/prune names it only as a type.
package p6;

public class UserWriteRecord {
}
