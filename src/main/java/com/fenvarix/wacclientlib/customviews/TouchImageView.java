/*
 * Image view with pinch zoom between 1 and maxZoom and one-finger panning while zoomed, drawn
 * through the image matrix. The gesture handlers only change zoom, left and top; updateMatrix then
 * fits the drawable to the view, applies the zoom, and clamps the offsets so the image stays
 * centered when smaller than the view and never shows a gap at an edge when larger.
 */
package com.fenvarix.wacclientlib.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float left, top;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to the range 1 to maxZoom, so pinching never shrinks the
                // image below its fitted size.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // Keeps the point under the fingers in place.
                left = detector.getFocusX() - (detector.getFocusX() - left) * newZoom / zoom;
                top = detector.getFocusY() - (detector.getFocusY() - top) * newZoom / zoom;
                zoom = newZoom;
                updateMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed; updateMatrix then recenters it.
        zoom = 1f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // After a finger lifts, the pan goes on from a finger that stays down.
            int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && zoom > 1f) {
            left += event.getX() - lastX;
            top += event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
            updateMatrix();
        }
        // Every event is consumed, so the view receives the whole gesture sequence.
        return true;
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        // Skipped until the view has been measured and holds a drawable with a positive intrinsic
        // size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) return;
        // Example: a 1000×500 view and a 500×500 drawable give fit = min(2, 1) = 1; at zoom 1, w
        // is 500, so left becomes (1000 − 500) / 2 = 250.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        float w = d.getIntrinsicWidth() * fit * zoom, h = d.getIntrinsicHeight() * fit * zoom;
        // When the image is wider than the view, left is held between width − w and 0, so neither
        // edge can move inside the view.
        left = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, left));
        top = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, top));
        Matrix m = new Matrix();
        m.setScale(fit * zoom, fit * zoom);
        m.postTranslate(left, top);
        setImageMatrix(m);
    }
}
