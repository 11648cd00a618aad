// Stand-in for Firebase Realtime Database's ValueEventListener.
package events;

public interface DataChangeListener {
  void onDataChange(com.google.firebase.database.DataSnapshot snapshot);

  void onCancelled(DataError error);
}
