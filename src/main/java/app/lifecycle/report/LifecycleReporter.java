/*
 * Gates lifecycle callbacks (process kill, activity pause and resume, start with configuration) on
 * a static enabled flag; when it is set, each callback forwards a fixed label to logEvent.
 */
package app.lifecycle.report;

import android.content.Context;

public class LifecycleReporter {

  /**
   * Defaults to false, so every callback returns immediately until this is set.
   */
  public static boolean sEnabled;

  private static boolean isDisabled() {
    return !sEnabled;
  }


  public static void onKillProcess(Context context) {
    if (isDisabled()) return;
    logEvent("killProcess()");
  }

  public static void onActivityPause(Context context) {
    if (isDisabled()) return;
    logEvent("onActivityPause()");
  }

  public static void onActivityResume(Context context) {
    if (isDisabled()) return;
    logEvent("onActivityResume()");
  }

  public static void startWithConfigure(Context context, String key, String value) {
    if (isDisabled()) return;
    logEvent("startWithConfigure()");
  }

  private static void logEvent(String s){
  }
}
