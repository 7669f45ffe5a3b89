/*
 * Sets a view's alpha: before Honeycomb through the per-view transform animation, otherwise
 * through the view's own setAlpha.
 */
package app.animation.compat;

import android.view.View;

import app.animation.transform.ViewTransformAnimation;

public final class ViewAlphaCompat {
  public static void setAlpha(View view, float alpha) {
    if (ViewTransformAnimation.PRE_HONEYCOMB) {
      ViewTransformAnimation.getInstance(view).setAlpha(alpha);
    } else {
      LegacyAlpha.setAlpha(view, alpha);
    }
  }

  private static final class LegacyAlpha {
    static void setAlpha(View view, float alpha) {
      view.setAlpha(alpha);
    }
  }
}
