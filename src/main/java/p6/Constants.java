/*
 * Fixed child keys built once from strings and shared as static constants: the .info key and the
 * serverTimeOffset, authenticated and connected keys.
 */
package p6;

/**
 * Constants used in Database
 */
public class Constants {

  public static final x6.ChildKey DOT_INFO = x6.ChildKey.fromString(".info");
  public static final x6.ChildKey DOT_INFO_SERVERTIME_OFFSET = x6.ChildKey.fromString("serverTimeOffset");
  public static final x6.ChildKey DOT_INFO_AUTHENTICATED = x6.ChildKey.fromString("authenticated");
  public static final x6.ChildKey DOT_INFO_CONNECTED = x6.ChildKey.fromString("connected");
}
