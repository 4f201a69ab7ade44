package com.velranex.trackd.Support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to draw on with a finger. The drawing is kept on a bitmap, which can be preset with a
 * picture (setSignatureBitmap) to draw over, and read back (getSignatureBitmap).
 */
public class TrakdSignature extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private Bitmap pending;

    public TrakdSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap old = bitmap;
            newCanvas(w, h);
            if (pending != null) {
                drawScaled(pending);
                pending = null;
            } else if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    private void newCanvas(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    private void drawScaled(Bitmap picture) {
        canvas.drawBitmap(picture, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (canvas == null) {
                    newCanvas(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
                }
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Wipes the pad to white. */
    public void clear() {
        path.reset();
        pending = null;
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** Shows a picture on the pad, scaled to it, to draw over. */
    public void setSignatureBitmap(Bitmap picture) {
        path.reset();
        if (canvas == null) {
            pending = picture;
        } else {
            canvas.drawColor(Color.WHITE);
            drawScaled(picture);
        }
        invalidate();
    }

    /** The pad's picture with everything drawn on it. */
    public Bitmap getSignatureBitmap() {
        if (bitmap == null) {
            if (pending != null && (getWidth() == 0 || getHeight() == 0)) {
                return pending.copy(Bitmap.Config.ARGB_8888, false);
            }
            newCanvas(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
            if (pending != null) {
                drawScaled(pending);
                pending = null;
            }
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
