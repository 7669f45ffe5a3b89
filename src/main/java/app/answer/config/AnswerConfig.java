/*
 * Creates a singleton eagerly; construction reads the stored app id and initialises
 * ChannelManager, and setAppId writes the id to preferences.
 */
package app.answer.config;

import info.calvalio.wkanswerlibrary.uitls.PrefsHelper;

public class AnswerConfig {
  private final static AnswerConfig sInstance = new AnswerConfig();

  private AnswerConfig() {
    PrefsHelper.getString("appid", "");
    ChannelManager.init();
  }

  public static AnswerConfig getInstance() {
    return sInstance;
  }

  public void setAppId(String appId) {
    PrefsHelper.putString("appid", appId);
  }
}
