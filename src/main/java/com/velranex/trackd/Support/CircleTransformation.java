/*
 * Picasso transformation that crops the bitmap to its centred square, fills a circle with that
 * square through a clamped shader, and draws a 6-pixel white anti-aliased ring on the edge. The
 * source is recycled in every case, so callers must not reuse it.
 */
package com.velranex.trackd.Support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
    private static final int STROKE_WIDTH = 6;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets centre the crop: a 300x200 source gives size 200, x = 50, y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap output = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(STROKE_WIDTH);
        paint2.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The radius shrinks by half the stroke (6 / 2 = 3) because the stroke is centred on the
        // path; this keeps the whole ring inside the bitmap.
        canvas.drawCircle(r, r, r - STROKE_WIDTH / 2, paint2);
        squaredBitmap.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circleTransformation()";
    }
}
