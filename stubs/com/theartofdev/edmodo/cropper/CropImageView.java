package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the cropper library's CropImageView: shows the image with the crop rectangle (and
 * its guidelines when ON); a drag sets the rectangle from where the finger goes down to where it
 * is lifted, in the image's pixels. The whole image until a drag.
 */
public class CropImageView extends ImageView {
    public enum Guidelines { OFF, ON }

    private final Paint paint = new Paint();
    Guidelines guidelines;
    private Bitmap bitmap;
    private Rect crop;
    private Point down;

    public CropImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        crop = new Rect(0, 0, bm.getWidth(), bm.getHeight());
    }

    Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /** The touch point in the image's pixels, kept inside the image. */
    private Point toImage(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return new Point(Math.max(0, Math.min(bitmap.getWidth(), Math.round(point[0]))),
                Math.max(0, Math.min(bitmap.getHeight(), Math.round(point[1]))));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            down = toImage(event);
        } else {
            Point at = toImage(event);
            Rect rect = new Rect(down.x, down.y, at.x, at.y);
            rect.sort();
            if (!rect.isEmpty()) {
                crop = rect;
                invalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF(crop);
        getImageMatrix().mapRect(rect);
        canvas.drawRect(rect, paint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = rect.left + rect.width() * i / 3;
                float y = rect.top + rect.height() * i / 3;
                canvas.drawLine(x, rect.top, x, rect.bottom, paint);
                canvas.drawLine(rect.left, y, rect.right, y, paint);
            }
        }
    }
}
