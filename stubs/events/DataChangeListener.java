// Stand-in for Firebase Realtime Database's ValueEventListener (the bundled p6/ code calls it k6.g_2).
package events;

public interface DataChangeListener {
  void onDataChange(com.google.firebase.database.DataSnapshot snapshot);

  void onCancelled(DataError error);
}
