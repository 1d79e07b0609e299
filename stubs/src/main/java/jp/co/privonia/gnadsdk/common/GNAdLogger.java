// Stand-in for the GNAd SDK's logger: writes to android.util.Log at or above its priority.
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.util.Log;

public class GNAdLogger {
  private static final GNAdLogger INSTANCE = new GNAdLogger("GNAdSDK", Log.INFO);

  private final int priority;

  /** The shared logger, which logs from INFO on. */
  public static GNAdLogger getInstance() {
    return INSTANCE;
  }

  /** Each call names its own tag; the one given here names the owner only. */
  public GNAdLogger(String tag, int priority) {
    this.priority = priority;
  }

  /** The stand-in reads no settings from the manifest. */
  public void setManifestMetaData(Context context) {
  }

  public void i(String tag, String message) {
    if (Log.INFO >= priority) {
      Log.i(tag, message);
    }
  }

  public void w(String tag, String message) {
    if (Log.WARN >= priority) {
      Log.w(tag, message);
    }
  }

  public void e(String tag, String message) {
    if (Log.ERROR >= priority) {
      Log.e(tag, message);
    }
  }
}
