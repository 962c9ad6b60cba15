/*
 * Drawable that paints a bitmap inside a circle whose diameter is the given size. The bitmap is
 * scaled so its shorter side spans that size, and the circle sits at the top-left of the bounds.
 * It reports the size as its intrinsic width and height and hands alpha and colour filter on to
 * its paint.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A picture cut to a circle of the given diameter in pixels. */
public class CircleAvatarDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CircleAvatarDrawable(Bitmap bitmap, int size) {
        this.size = size;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Scaling by the shorter side keeps the circle covered: a 200×100 bitmap with size 50 gets
        // scale 0.5 and becomes 100×50, so its height just spans the 50-pixel circle.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getBounds().left + size / 2f, getBounds().top + size / 2f, size / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
