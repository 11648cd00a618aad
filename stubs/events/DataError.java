// Stand-in for Firebase Realtime Database's DatabaseError.
package events;

/**
 * Unlike Firebase's DatabaseError, this carries no error code.
 */
public class DataError {
  private final String message;
  private final String details;

  public DataError(String message, String details) {
    this.message = message;
    this.details = details;
  }

  public String getMessage() {
    return message;
  }

  public String getDetails() {
    return details;
  }
}
