// Stand-in for WorkManager's Logger: writes to the Android log.
package androidx.work;

import android.util.Log;

public class Logger {
  private static final Logger instance = new Logger();

  public static String tagWithPrefix(String tag) {
    return "WM-" + tag;
  }

  public static Logger get() {
    return instance;
  }

  public void debug(String tag, String message) {
    Log.d(tag, message);
  }
}
