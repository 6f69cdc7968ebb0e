/*
 * Replacement for the Android-Image-Cropper library (see CropImage): the view of the crop screen.
 * It shows the image fitted to the view with a crop window over it; dragging inside the window
 * moves it, dragging an edge or a corner resizes it. The window starts as the largest centred
 * square and is kept in the image's own pixels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the image fitted and centred, then dims everything outside the crop window. The fit matrix
 * from scale() is rebuilt on each draw and touch, so it follows size changes; touches are mapped
 * back through its inverse into image pixels. At touch-down the code picks which edges or corners
 * are held, or a move, and drag() clamps each change to the image with at least MIN_SIZE pixels a
 * side; getCroppedImage() then cuts that rectangle, so setImageBitmap must come first.
 */
public class CropImageView extends View {
    /** When the lines that split the crop window in thirds are drawn. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private static final int MIN_SIZE = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect crop = new Rect();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touching;
    private boolean left, top, right, bottom, move;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
    }

    /**
     * The first window is the largest centred square in this stub, while the library's default
     * window covers most of the image with a small margin and any aspect ratio.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2, y = (bitmap.getHeight() - side) / 2;
        crop.set(x, y, x + side, y + side);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The crop window, in the image's pixels. */
    public Rect getCropRect() {
        return new Rect(crop);
    }

    /** The part of the image inside the crop window. */
    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /** Fits the image in the view, centred. */
    private float scale() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        scale();
        canvas.drawBitmap(bitmap, matrix, paint);
        RectF window = new RectF(crop);
        matrix.mapRect(window);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        float scale = scale();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / scale;
                boolean inY = y > crop.top - reach && y < crop.bottom + reach;
                boolean inX = x > crop.left - reach && x < crop.right + reach;
                left = inY && Math.abs(x - crop.left) < reach;
                right = inY && !left && Math.abs(x - crop.right) < reach;
                top = inX && Math.abs(y - crop.top) < reach;
                bottom = inX && !top && Math.abs(y - crop.bottom) < reach;
                move = !(left || right || top || bottom) && crop.contains((int) x, (int) y);
                touching = move || left || right || top || bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    drag(Math.round(x - lastX), Math.round(y - lastY));
                }
                break;
            default:
                touching = false;
        }
        if (touching) {
            lastX = x;
            lastY = y;
        }
        invalidate();
        return true;
    }

    /** Moves the window, or the edges held, by (dx, dy) image pixels, inside the image. */
    private void drag(int dx, int dy) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (move) {
            crop.offset(Math.max(-crop.left, Math.min(dx, w - crop.right)), Math.max(-crop.top, Math.min(dy, h - crop.bottom)));
            return;
        }
        if (left) crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - MIN_SIZE));
        if (right) crop.right = Math.min(w, Math.max(crop.right + dx, crop.left + MIN_SIZE));
        if (top) crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - MIN_SIZE));
        if (bottom) crop.bottom = Math.min(h, Math.max(crop.bottom + dy, crop.top + MIN_SIZE));
    }
}
