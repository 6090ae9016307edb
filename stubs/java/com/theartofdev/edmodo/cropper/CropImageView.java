/*
 * Stand-in for the edmodo Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which is not served:
 * shows an image with a crop window that the user moves by dragging inside it, resizes by dragging a corner, and,
 * with multi-touch on, scales with two fingers; the part outside is dimmed, and guidelines split the window in thirds.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    /**
     * Only ON exists here, while the library also has OFF and ON_TOUCH. A null value, as when the
     * builder set no guidelines, draws none in this stub, where the library's default shows them
     * on touch.
     */
    public enum Guidelines {
        ON
    }

    private static final float TOUCH_SLOP_DP = 24, MIN_SIZE = 16;

    private final Paint frame = new Paint(), dim = new Paint();
    private Bitmap bitmap;
    private final RectF window = new RectF();   // in bitmap pixels
    private final RectF shown = new RectF();    // where the bitmap is drawn
    private Guidelines guidelines;
    private boolean multiTouchEnabled;
    private float lastX, lastY, lastSpan;
    private int corner = -1;                    // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, 4 move

    /**
     * Only this constructor exists, so the view cannot be inflated from a layout, unlike the
     * library's view, which also has a constructor taking an AttributeSet.
     */
    public CropImageView(Context context) {
        super(context);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dim.setColor(0x88000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float inset = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        window.set(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);
        placeImage();
        invalidate();
    }

    private void placeImage() {
        if (bitmap == null) return;
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = new Rect();
        window.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private float scale() {
        return shown.width() / bitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = scale();
        canvas.drawBitmap(bitmap, null, shown, null);
        RectF f = new RectF(shown.left + window.left * s, shown.top + window.top * s,
                shown.left + window.right * s, shown.top + window.bottom * s);
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, dim);
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, dim);
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, dim);
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, dim);
        canvas.drawRect(f, frame);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(f.left + f.width() * i / 3, f.top, f.left + f.width() * i / 3, f.bottom, frame);
                canvas.drawLine(f.left, f.top + f.height() * i / 3, f.right, f.top + f.height() * i / 3, frame);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || shown.isEmpty()) return false;
        float s = scale();
        float x = (event.getX() - shown.left) / s, y = (event.getY() - shown.top) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(x, y, TOUCH_SLOP_DP * getResources().getDisplayMetrics().density / s);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && multiTouchEnabled) {
                    float span = span(event);
                    if (lastSpan > 0) scaleWindow(span / lastSpan);
                    lastSpan = span;
                } else if (corner == 4) {
                    window.offset(clamp(x - lastX, -window.left, bitmap.getWidth() - window.right),
                            clamp(y - lastY, -window.top, bitmap.getHeight() - window.bottom));
                } else if (corner >= 0) {
                    dragCorner(clamp(x, 0, bitmap.getWidth()), clamp(y, 0, bitmap.getHeight()));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Only the four corners and the inside can be grabbed, unlike the library, whose crop window
     * also resizes from its sides.
     */
    private int cornerAt(float x, float y, float slop) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < 4; i++)
            if (Math.abs(x - corners[i][0]) < slop && Math.abs(y - corners[i][1]) < slop) return i;
        return window.contains(x, y) ? 4 : -1;
    }

    private void dragCorner(float x, float y) {
        if (corner == 0 || corner == 3) window.left = Math.min(x, window.right - MIN_SIZE);
        else window.right = Math.max(x, window.left + MIN_SIZE);
        if (corner == 0 || corner == 1) window.top = Math.min(y, window.bottom - MIN_SIZE);
        else window.bottom = Math.max(y, window.top + MIN_SIZE);
    }

    private void scaleWindow(float factor) {
        float w = clamp(window.width() * factor, MIN_SIZE, bitmap.getWidth());
        float h = clamp(window.height() * factor, MIN_SIZE, bitmap.getHeight());
        float left = clamp(window.centerX() - w / 2, 0, bitmap.getWidth() - w);
        float top = clamp(window.centerY() - h / 2, 0, bitmap.getHeight() - h);
        window.set(left, top, left + w, top + h);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
