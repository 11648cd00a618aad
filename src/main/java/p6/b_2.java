package p6;

/**
 * Constants used in Database
 */
public class b_2 {

  /**
   * Built once when the class loads and shared by all users.
   */
  public static final x6.b_2 a = x6.b_2.f(".info");
  public static final x6.b_2 b = x6.b_2.f("serverTimeOffset");
  public static final x6.b_2 c = x6.b_2.f("authenticated");
  public static final x6.b_2 d = x6.b_2.f("connected");
}
