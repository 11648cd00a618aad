package p6;

/**
 * Constants used in Database
 */
public class b_2 {

  /**
   * Built once when the class loads and shared by all users.
   */
  public static final x6.ChildKey a = x6.ChildKey.f(".info");
  public static final x6.ChildKey b = x6.ChildKey.f("serverTimeOffset");
  public static final x6.ChildKey c = x6.ChildKey.f("authenticated");
  public static final x6.ChildKey d = x6.ChildKey.f("connected");
}
