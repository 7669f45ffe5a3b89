/*
 * Draws a hue and shade palette with two draggable thumbs, each holding an HSV colour, and reports
 * drags to a listener. onDraw paints the palette and places each thumb with toPoint, storing its
 * bounds in hueRect or svRect. onTouchEvent hit-tests those stored bounds on ACTION_DOWN, then
 * handleTouch converts each finger position back through pointToHsv into the grabbed thumb's HSV
 * fields. Because hit testing reads rectangles set during drawing, a thumb can be grabbed only
 * after an onDraw has placed it. setTColor and setBColor set colours from outside and redraw
 * without calling the listener.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorrezo.reader.R;

public class ColorPickerView extends View {

    /**
     * Bitmap for the top thumb; its width and height also size both hit rectangles.
     */
    Bitmap hueThumb;
    int thumbWidth;
    int thumbHeight;
    Bitmap svThumb;
    /**
     * Bounds of the top thumb as last drawn, in view pixels; onTouchEvent tests the down point
     * against it.
     */
    RectF hueRect=new RectF();
    /**
     * Bounds of the bottom thumb as last drawn, sized by the top thumb's bitmap rather than
     * svThumb.
     */
    RectF svRect=new RectF();
    LinearGradient shadeGradient;
    private Paint huePaint;

    /**
     * Start colours: the top thumb sits at the right edge (hue 360) and the bottom one at mid
     * width (hue 180). Both sit on the vertical midline, since s=1 and v=1 map to half the height.
     */
    private float topHue=360f,topSaturation=1f,topValue=1f,bottomHue=180f,bottomSaturation=1f,bottomValue=1f;
    /**
     * Where the current gesture went down; null between gestures, which makes handleTouch ignore
     * events.
     */
    private Point touchPoint=null;
    // -1: no thumb dragged, 1: top thumb, 2: bottom thumb
    private int dragRegion=-1;

    public ColorPickerView(Context context) {
        this(context,null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public ColorPickerView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
     /**
      * Builds 361 fully saturated, full-value colours for hues 0 to 360, so the horizontal
      * gradient runs from red back to red; rebuilt on every draw.
      */
     private int[] buildHueColors() {
        int[] hue = new int[361];

        int count = 0;
        for (int t = 0; t <= 360; t++) {
            hue[count] = Color.HSVToColor(new float[]{t,1f,1f});
            count++;
        }
        return hue;
    }
    private void drawBottomThumb(Canvas canvas){
        Point p=toPoint(bottomHue,bottomSaturation,bottomValue);
        // Centres the thumb bitmap on the mapped point, e.g. a 40x40 thumb at (360,100) spans
        // 340..380 across and 80..120 down.
        svRect.left=p.x-(thumbWidth/2);
        svRect.top=p.y-(thumbHeight/2);
        svRect.right=svRect.left+thumbWidth;
        svRect.bottom=svRect.top+thumbHeight;

        canvas.drawBitmap(svThumb,svRect.left,svRect.top,new Paint());
    }

    private void drawPalette(Canvas canvas){
        // Spans from the left and top padding to the full width and height, while the thumb
        // mapping uses the ranges 0..width and 0..height.
        RectF rect=new RectF(getPaddingLeft(),getPaddingTop(),getWidth(),getHeight());
        LinearGradient gradient = new LinearGradient(
                rect.left, rect.top, rect.right, rect.top, buildHueColors(), null,
                Shader.TileMode.CLAMP);

        huePaint.setShader(gradient);
        canvas.drawRect(rect, huePaint);

        // Overlay fading from white at the top, to clear at the middle, to black at the bottom.
        // This matches pointToHsv: the top half lowers saturation and the bottom half lowers
        // value.
        shadeGradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK},
                null,
                Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(shadeGradient);
        canvas.drawRect(rect, paint);
    }

    private void drawTopThumb(Canvas canvas){
        Point p=toPoint(topHue,topSaturation,topValue);
        hueRect.left=p.x-(thumbWidth/2);
        hueRect.top=p.y-(thumbHeight/2);
        hueRect.right=hueRect.left+thumbWidth;
        hueRect.bottom=hueRect.top+thumbHeight;
        canvas.drawBitmap(hueThumb,hueRect.left,hueRect.top,new Paint());
    }

    /**
     * Inverse of pointToHsv. Hue scales across the width; a colour with s at least 1 is placed in
     * the bottom half by its value, otherwise in the top half by its saturation. With width 720
     * and height 400, (180, 0.5, 1) gives (360, 100) and (180, 1, 0.5) gives (360, 300).
     */
    private Point toPoint(float h, float s, float v) {

        Point p = new Point();

        p.x = (int)(h * (getWidth() / 360f));

        if (s >= 1f) {
            p.y = (int)(getHeight() - (v * (getHeight() / 2)));
        } else {
            p.y = (int)(s * (getHeight() / 2));
        }
        return p;
    }
    private  void init() {
        huePaint=new Paint();

        hueThumb= BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_color_panel);
        svThumb= BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_color_thumb);
        thumbWidth=hueThumb.getWidth();
        thumbHeight=hueThumb.getHeight();
    }

    /**
     * Returns true when the event changed a thumb colour. Whichever thumb the down point hit stays
     * grabbed through every later move, even when the finger leaves its bounds.
     */
    private  boolean handleTouch(MotionEvent event) {
        if (touchPoint == null) {
            return false;
        } else {

            int x = touchPoint.x;
            int y = touchPoint.y;
            float[] result;
            if (dragRegion == -1) {
                // The top thumb is tested first, so where both thumbs overlap the top one is
                // grabbed.
                if (hueRect.contains(x, y)) {
                    dragRegion = 1;
                    result=pointToHsv(event.getX(),event.getY());
                    topHue=result[0];
                    topSaturation=result[1];
                    topValue=result[2];
                    return true;
                } else if (svRect.contains(x, y)) {
                    dragRegion = 2;
                    result=pointToHsv(event.getX(),event.getY());
                    bottomHue=result[0];
                    bottomSaturation=result[1];
                    bottomValue=result[2];
                    return true;
                } else {
                    // A down outside both thumbs changes nothing, and onTouchEvent falls back to
                    // the View default handling.
                    return false;
                }
            }

            if (dragRegion == 1) {

               result=pointToHsv(event.getX(),event.getY());
                topHue=result[0];
                topSaturation=result[1];
                topValue=result[2];
                return true;
            } else if (dragRegion == 2) {
             result=pointToHsv(event.getX(),event.getY());
                bottomHue=result[0];
                bottomSaturation=result[1];
                bottomValue=result[2];
                return true;
            }
            return false;
        }
    }
    /**
     * Clamps the point to the view, then maps x to hue 0..360 and y to saturation in the top half
     * or value in the bottom half. E.g. with width 720 and height 400, (360, 300) gives h 180, s
     * 1, v 0.5.
     */
    private float[] pointToHsv(float x,float y){
        float[] result=new  float[3];
        if(x<=0) x=0;
        else if(x>=getWidth()) x=getWidth();

        if(y<=0) y=0;
        else if(y>=getHeight()) y=getHeight();

        result[0]=360f/(getWidth()) * x;
        // The midline belongs to the top half, giving s 1 and v 1 there.
        if(y<=getHeight()/2){
            result[1]=1f * y/((getHeight()/2f));
            result[2]=1f;
        }else{
            result[1]=1f;
            result[2]=1f * (getHeight()-y)/((getHeight()/2f));
        }
        Log.d("ColorPickerView","h:"+result[0]+";s:"+result[1]+";v:"+result[2]);
        return result;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("ColorPickerView","width:"+this.getWidth()+";height:"+getHeight());
        drawPalette(canvas);
        drawTopThumb(canvas);
        drawBottomThumb(canvas);
    }

    /**
     * Receives the changed thumb's colour as an ARGB int, its HSV triple, and 1 for the top thumb
     * or 2 for the bottom one.
     */
    public interface  OnColorChangedListener{
         void onColorChanged(int color, float[] hsv, int position);
    }
    OnColorChangedListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result=false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchPoint = new Point((int)event.getX(), (int)event.getY());
                result = handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before handleTouch, so a release returns false: it neither notifies the
                // listener nor consumes the event here.
                touchPoint = null;
                dragRegion = -1;
                result = handleTouch(event);
                break;
            default:
                break;
        }
        if (result) {
           if(listener!=null){
               // Defaults to the top thumb's colour and is replaced by the bottom one only while
               // the bottom thumb is being dragged.
               int color = Color.HSVToColor(new float[]{topHue, topSaturation, topValue});
               float[] hsv=new float[]{topHue, topSaturation,topValue};
               if(dragRegion==2){
                   color = Color.HSVToColor(new float[]{bottomHue, bottomSaturation,bottomValue});
                   hsv=new float[]{bottomHue, bottomSaturation,bottomValue};
               }
               listener.onColorChanged(color,hsv,dragRegion);
           }
            // Redraw so the thumbs move and their hit rectangles follow the new positions.
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Expects an array of at least three values: hue, saturation, value.
     */
    public void setBColor(float[] hsv){
        this.bottomHue = hsv[0];
        this.bottomSaturation = hsv[1];
        this.bottomValue = hsv[2];
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener){
        this.listener=listener;

    }
    public void setTColor(float[] color){
        topHue=color[0];
        topSaturation=color[1];
        topValue=color[2];
        invalidate();
    }

}
