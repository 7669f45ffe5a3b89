/*
 * SurfaceView that animates automatic page turning. A thread started in surfaceCreated loops every
 * sleepInterval ms. While not paused, it draws the current page with the next page revealed from
 * the top down to scrollOffset, then advances scrollOffset by distanceSpeed. Once the offset
 * passes the view height, the next page becomes current and the listener's getAutoNextBitmap is
 * called; the host is expected to supply setNextView and restart with startAutoTurnPage. Touch
 * handling on the UI thread pauses the animation, drags the offset, or shows the dialog, and it
 * shares paused, scrollOffset and the bitmaps with the drawing thread.
 */
package com.dorrezo.reader.widget.autoread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.BitmapUtils2;
import com.dorrezo.reader.utils.DensityUtils2;

public class AutoTurnPageSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener {
	Context context;
	Paint paint;
	Canvas canvas;
	Bitmap curBitmap, nextBitmap;
	Bitmap shadowBitmap;
	float scrollOffset;
	private int speed;
	public boolean touchEnabled = true;
	int sleepInterval;
	float distanceSpeed;
	private float speedFactor;
	boolean longPressed = false;

	int viewWidth, viewHeight;
	SurfaceHolder surfaceHolder;
	GestureDetector gestureDetector;
	boolean running = false;
	AutoTurnPageListener listener;
	public boolean paused = true;

	final String tag = getClass().getSimpleName().toLowerCase();

	public AutoTurnPageSurfaceView(Context context) {
		super(context);
		scrollOffset = 0.0f;
		speed = 50;
		sleepInterval = 8;
		init(context);
	}

	public AutoTurnPageSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollOffset = 0.0f;
		speed = 50;
		sleepInterval = 8;
		init(context);
	}

	public static Bitmap tileBitmap(int w, Bitmap b) {
		// Ceiling division gives the tile count needed to cover w, e.g. w=1080 with a 100px tile
		// gives (1080+99)/100 = 11 tiles; the last one is cut off at the result's edge.
		int no = (w + b.getWidth() - 1) / b.getWidth();
		Bitmap result = Bitmap.createBitmap(w, b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (int loop = 0; loop < no; loop++) {
			canvas.drawBitmap(b, loop * b.getWidth(), 0f, null);
		}
		return result;
	}

	private void init(Context context) {
		this.context = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setLongClickable(true);
		paint = new Paint();
		gestureDetector = new GestureDetector(this);
		// Maps speed 0..100 to a factor of 9..1; speed 50 gives 1 + 8*0.5 = 5, and a smaller
		// factor means faster scrolling.
		speedFactor = 1 + 8 * ((100f - speed) / 100f);
	}

	/**
	 * draw current page, shadow and next page
	 */
	private void drawFrame() {
		Canvas canvas = surfaceHolder.lockCanvas(null);
		if (canvas == null) {
			return;
		}
		clearCanvas(canvas);
		if (curBitmap != null && !curBitmap.isRecycled()) {
			canvas.drawBitmap(curBitmap, 0, 0, null);
		}
		// Centres the shadow strip on the boundary line at scrollOffset.
		canvas.drawBitmap(shadowBitmap, 0, (int) scrollOffset
				- shadowBitmap.getHeight() / 2, null);
		// The next page is drawn only above scrollOffset, so it covers the current page and the
		// upper half of the shadow, leaving the lower half of the shadow visible over the current
		// page.
		canvas.clipRect(0, 0, viewWidth, (int) scrollOffset);
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			canvas.drawBitmap(nextBitmap, 0, 0, null);
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	public void clearCanvas(Canvas c) {
		// CLEAR wipes the whole surface to transparent; the shared paint is set back to SRC
		// afterwards.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (c != null)
			c.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public void recycleBitmaps() {
		if (curBitmap != null && !curBitmap.isRecycled()) {
			curBitmap.recycle();
			curBitmap = null;
		}
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			nextBitmap.recycle();
			nextBitmap = null;
		}
	}

	public void drawCurrentPage() {
		Canvas canvas = surfaceHolder.lockCanvas(null);
		if (canvas == null) {
			return;
		}
		clearCanvas(canvas);
		if (curBitmap != null && !curBitmap.isRecycled()) {
			canvas.drawBitmap(curBitmap, 0, 0, null);
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	public void startAutoTurnPage() {
		paused = false;
		Log.e(tag,
				"surfaceview---startAutoTurnPage" + System.currentTimeMillis());
	}

	public void stopAutoTurnPage() {
		paused = true;
	}

	public int getSpeed() {
		return speed;
	}

	public boolean onDown(MotionEvent e) {
		// Any touch stops the animation; ACTION_UP decides whether it resumes.
		paused = true;
		longPressed = false;
		return true;
	}

	public void onLongPress(MotionEvent e) {
		longPressed = true;

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		longPressed = true;
		// distanceY is positive when the finger moves up, so dragging down increases the offset,
		// which is clamped to 0..viewHeight.
		scrollOffset += -distanceY;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		} else if (scrollOffset > viewHeight) {
			scrollOffset = viewHeight;
		}
		drawFrame();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		Bitmap zigzag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.auto_turn_page_surface_view_shadow);
		shadowBitmap = tileBitmap(w, zigzag);
		// Pixels per frame, chosen so that one page takes about 1500*speedFactor ms, e.g. 8 /
		// (1500*5) * 1600 ≈ 1.71px per 8ms frame, about 7.5s per page at speed 50.
		distanceSpeed = (sleepInterval / (1500 * speedFactor))
				* ((float) viewHeight);
		Log.e(tag, "++onSizeChanged()----distanceSpeed:" + distanceSpeed);
		Log.e(tag, "----viewWidth:" + viewWidth + ";viewHeight:" + viewHeight);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			// Checked before the detector sees this event. After a drag or long press the
			// animation resumes, while a plain tap leaves it paused and shows the dialog.
			paused = !longPressed;
			show();
		}
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void show() {
		if (paused) {
			// Requires the listener to be set before the user taps.
			listener.showAutoTurnPageDialog();
		}
	}

	public void run() {
		while (running) {
			if (paused) {
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// Without a usable next page the loop idles paused until the host supplies one and
			// unpauses.
			if (nextBitmap == null || nextBitmap.isRecycled()) {
				paused = true;
				if (listener != null) {
					listener.getAutoNextBitmap();
				}
			} else {
				// The page is finished: the next page, scaled to the view, becomes current.
				// nextBitmap is recycled but kept, so a later resume without setNextView hits the
				// isRecycled check above and asks again.
				if (scrollOffset > viewHeight) {
					scrollOffset = 0;
					curBitmap = BitmapUtils2.scaleBitmapExact(nextBitmap,
							viewWidth, viewHeight);
					nextBitmap.recycle();
					paused = true;
					listener.getAutoNextBitmap();
				} else {
					drawFrame();
					scrollOffset += distanceSpeed;
				}
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adjust the speed
	 * 
	 * @param speed
	 *            speed value
	 */
	public void setAutoReadSpped(int speed) {
		this.speed = speed;
		// Same formula as onSizeChanged; before layout viewHeight is 0, so distanceSpeed stays 0
		// until onSizeChanged recomputes it.
		speedFactor = 1 + 8 * ((100f - speed) / 100f);
		distanceSpeed = (sleepInterval / (1500 * speedFactor)) * viewHeight;
		Log.e(tag, "++setAutoReadSpped()----distanceSpeed:" + distanceSpeed);
	}

	public void setAutoTurnPageSurfaceViewListener(
			AutoTurnPageListener listener) {
		this.listener = listener;
	}

	public void setCurBitmap(Bitmap curBitmap) {
		this.curBitmap = curBitmap;
	}

	public void setCurView(View curView) {
		if (curBitmap != null && !curBitmap.isRecycled()) {
			canvas = null;
			curBitmap.recycle();
			curBitmap = null;
		}
		// Renders the given view into a screen-sized RGB_565 bitmap that becomes the current page.
		curBitmap = Bitmap.createBitmap(
				DensityUtils2.getScreenWidth(getContext()),
				DensityUtils2.getScreenHeight(getContext()), Bitmap.Config.RGB_565);
		canvas = new Canvas(curBitmap);
		curView.draw(canvas);
	}

	public void setNextView(Bitmap nextView) {
		// viewWidth and viewHeight are 0 until onSizeChanged has run, so the scale target depends
		// on layout having happened.
		nextBitmap = BitmapUtils2.scaleBitmapExact(nextView, viewWidth,
				viewHeight);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e(tag, "surfaceview---surfaceChanged" + System.currentTimeMillis());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(tag, "surfaceview---surfaceCreated" + System.currentTimeMillis());
		// Set before the thread starts so its loop runs; the listener must already be set here.
		running = true;
		listener.showAutoTurnPageView();
		new Thread((Runnable) AutoTurnPageSurfaceView.this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(tag,
				"surfaceview---surfaceDestroyed" + System.currentTimeMillis());
		// The drawing thread leaves its loop at the next check of running, after at most one sleep
		// and frame.
		running = false;
	}
}
