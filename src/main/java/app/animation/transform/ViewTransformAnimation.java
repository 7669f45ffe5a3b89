/*
 * Emulates view transform properties (alpha, pivot, rotation, scale, translation) by installing a
 * zero-duration, fill-after Animation on the view, whose applyTransformation supplies the stored
 * alpha and a matrix built from the stored values. One instance per view is cached in a weak map
 * and reused while it is still the view's animation. Each geometric setter records the old
 * transformed bounds, changes the value, then invalidates the union of old and new bounds on the
 * parent, so the vacated and the newly covered areas both redraw. Scroll and X/Y accessors work
 * directly on the view or on translation relative to its left/top.
 */
package app.animation.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
  /**
   * Parses the SDK string field and compares it with API level 11.
   */
  public static final boolean PRE_HONEYCOMB =
      Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
  /**
   * Views are weak keys, and each value holds only a weak reference back to its view.
   */
  private static final WeakHashMap<View, ViewTransformAnimation> sInstances = new WeakHashMap<>();
  private final Camera camera = new Camera();
  private float alpha = 1;
  private float pivotX, pivotY;
  private boolean pivotSet;
  private float rotationX, rotationY, rotationZ;
  private float scaleX = 1, scaleY = 1;
  private float translationX, translationY;
  /**
   * Holds the bounds from before a change, filled by saveBounds and read by invalidateParent.
   */
  private final RectF tempRect = new RectF();
  private final RectF unionRect = new RectF();
  /**
   * Scratch matrix reused by computeBounds to avoid allocating on each setter call.
   */
  private final Matrix matrix = new Matrix();
  private final WeakReference<View> viewRef;

  /**
   * With zero duration and fill-after, the framework keeps applying the final transformation after
   * the animation ends; setting it as the view's animation is what makes applyTransformation run
   * at all.
   */
  private ViewTransformAnimation(View view) {
    setDuration(0);
    setFillAfter(true);
    view.setAnimation(this);
    viewRef = new WeakReference<>(view);
  }

  /**
   * Maps the view's untransformed rectangle through the transform and shifts it into parent
   * coordinates. Mirroring can flip edges: with w=100, pivot 50 and scaleX -1, x maps 0..100 to
   * 0..-100, then shifts by +100 to 100..0, so left and right are swapped back to 0..100.
   */
  private void computeBounds(RectF rect, View view) {
    rect.set(0, 0, view.getWidth(), view.getHeight());
    Matrix m = matrix;
    // Needed because computeMatrix only overwrites the matrix when rotating; otherwise it composes
    // onto whatever is already there.
    m.reset();
    computeMatrix(m, view);
    m.mapRect(rect);
    rect.offset(view.getLeft(), view.getTop());
    if (rect.right < rect.left) {
      final float f = rect.left;
      rect.left = rect.right;
      rect.right = f;
    }
    if (rect.bottom < rect.top) {
      final float f = rect.top;
      rect.top = rect.bottom;
      rect.bottom = f;
    }
  }

  /**
   * Applies rotation about the pivot, then scale, then translation. The pivot is the view centre
   * until a pivot setter has run.
   */
  private void computeMatrix(Matrix m, View view) {
    final float w = view.getWidth(), h = view.getHeight();
    final float px = pivotSet ? pivotX : w / 2f, py = pivotSet ? pivotY : h / 2f;
    final float rx = rotationX, ry = rotationY, rz = rotationZ;
    if (rx != 0 || ry != 0 || rz != 0) {
      final Camera c = camera;
      c.save();
      c.rotateX(rx);
      c.rotateY(ry);
      c.rotateZ(-rz);
      c.getMatrix(m);
      c.restore();
      // Camera rotates about the origin, so moving the pivot to the origin before and back after
      // centres the rotation on the pivot.
      m.preTranslate(-px, -py);
      m.postTranslate(px, py);
    }
    final float sx = scaleX, sy = scaleY;
    if (sx != 1 || sy != 1) {
      m.postScale(sx, sy);
      // postScale scales about the origin, so this shift keeps the pivot fixed: with w=100, px=50
      // and sx=2, the pivot moves to 100 and is shifted by -(0.5)*(200-100) = -50 back to 50.
      m.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
    }
    m.postTranslate(translationX, translationY);
  }

  public float getAlpha() {
    return alpha;
  }

  public float getPivotX() {
    return pivotX;
  }

  public float getPivotY() {
    return pivotY;
  }

  public float getRotationZ() {
    return rotationZ;
  }

  public float getRotationX() {
    return rotationX;
  }

  public float getRotationY() {
    return rotationY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  public int getScrollX() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollX();
  }

  public int getScrollY() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollY();
  }

  public float getTranslationX() {
    return translationX;
  }

  public float getTranslationY() {
    return translationY;
  }

  /**
   * Absolute x is left plus translation; like the other view-backed getters, this returns 0 once
   * the view has been collected.
   */
  public float getX() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getLeft() + translationX;
  }

  public float getY() {
    final View view = viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getTop() + translationY;
  }

  /**
   * A cached instance is reused only while it is still the view's current animation. If anything
   * replaced that animation, a fresh instance is installed with default transform values.
   */
  public static ViewTransformAnimation getInstance(View view) {
    final WeakHashMap<View, ViewTransformAnimation> instances = sInstances;
    ViewTransformAnimation instance = instances.get(view);
    if (instance == null || instance != view.getAnimation()) {
      instance = new ViewTransformAnimation(view);
      instances.put(view, instance);
    }
    return instance;
  }

  /**
   * Relies on saveBounds having already filled tempRect. Floor and ceil round outward, so
   * partially covered edge pixels are redrawn. Does nothing if the view is gone or detached.
   */
  private void invalidateParent() {
    final View view = viewRef.get();
    if (view == null) return;
    final ViewParent p = view.getParent();
    if (p == null) return;
    final RectF b = unionRect;
    computeBounds(b, view);
    b.union(tempRect);
    ((View) p).invalidate((int) Math.floor(b.left),
        (int) Math.floor(b.top), (int) Math.ceil(b.right), (int) Math.ceil(b.bottom));
  }

  /**
   * Time is ignored because the values are static; each call writes the current alpha and matrix.
   */
  @Override
  protected void applyTransformation(float time, Transformation transformation) {
    final View view = viewRef.get();
    if (view == null) return;
    transformation.setAlpha(alpha);
    computeMatrix(transformation.getMatrix(), view);
  }

  private void saveBounds() {
    final View view = viewRef.get();
    if (view == null) return;
    computeBounds(tempRect, view);
  }

  /**
   * Alpha does not move bounds, so only the view itself is invalidated.
   */
  public void setAlpha(float alpha) {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      final View view = viewRef.get();
      if (view != null) view.invalidate();
    }
  }

  /**
   * The first call proceeds even for an equal value, because it switches off the centre default.
   * That switch covers both axes, so setPivotX(10) alone yields pivot (10, 0), not (10, centre).
   */
  public void setPivotX(float pivotX) {
    if (!pivotSet || this.pivotX != pivotX) {
      saveBounds();
      this.pivotSet = true;
      this.pivotX = pivotX;
      invalidateParent();
    }
  }

  public void setPivotY(float pivotY) {
    if (!pivotSet || this.pivotY != pivotY) {
      saveBounds();
      this.pivotSet = true;
      this.pivotY = pivotY;
      invalidateParent();
    }
  }

  /**
   * Bounds must be saved before the assignment; saving afterwards would make both rectangles the
   * new bounds and leave the old area stale.
   */
  public void setRotationZ(float rotationZ) {
    if (this.rotationZ != rotationZ) {
      saveBounds();
      this.rotationZ = rotationZ;
      invalidateParent();
    }
  }

  public void setRotationX(float rotationX) {
    if (this.rotationX != rotationX) {
      saveBounds();
      this.rotationX = rotationX;
      invalidateParent();
    }
  }

  public void setRotationY(float rotationY) {
    if (this.rotationY != rotationY) {
      saveBounds();
      this.rotationY = rotationY;
      invalidateParent();
    }
  }

  public void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      saveBounds();
      this.scaleX = scaleX;
      invalidateParent();
    }
  }

  public void setScaleY(float scaleY) {
    if (this.scaleY != scaleY) {
      saveBounds();
      this.scaleY = scaleY;
      invalidateParent();
    }
  }

  /**
   * Scrolls the real view and keeps the other axis unchanged.
   */
  public void setScrollX(int value) {
    final View view = viewRef.get();
    if (view == null) return;
    view.scrollTo(value, view.getScrollY());
  }

  public void setScrollY(int value) {
    final View view = viewRef.get();
    if (view == null) return;
    view.scrollTo(view.getScrollX(), value);
  }

  public void setTranslationX(float translationX) {
    if (this.translationX != translationX) {
      saveBounds();
      this.translationX = translationX;
      invalidateParent();
    }
  }

  public void setTranslationY(float translationY) {
    if (this.translationY != translationY) {
      saveBounds();
      this.translationY = translationY;
      invalidateParent();
    }
  }

  /**
   * Converts absolute x to translation: with left=30, x=50 gives translationX 20.
   */
  public void setX(float x) {
    final View view = viewRef.get();
    if (view == null) return;
    setTranslationX(x - view.getLeft());
  }

  public void setY(float y) {
    final View view = viewRef.get();
    if (view == null) return;
    setTranslationY(y - view.getTop());
  }
}
