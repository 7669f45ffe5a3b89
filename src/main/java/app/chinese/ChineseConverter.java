package app.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Simplified/Traditional Chinese conversion through opencc4j (Maven Central).
 */
public final class ChineseConverter {
  /** toSimplified false turns Simplified text into Traditional, true the other way. */
  public static String convert(String text, boolean toSimplified) {
    if (text == null || text.isEmpty()) {
      return text;
    }
    return toSimplified ? ZhConverterUtil.toSimple(text) : ZhConverterUtil.toTraditional(text);
  }
}
