// Stand-in for Firebase Realtime Database's utilities Predicate.
package s6;

public interface Predicate<T> {
  boolean evaluate(T value);
}
