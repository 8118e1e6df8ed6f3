/*
 * Draws a green outline on a camera overlay around a detected barcode. ObjectBoxInfo sets
 * detectedObject, and draw turns the barcode's corner points into an axis-aligned box. It then
 * scales the box to view coordinates and mirrors it horizontally for the front camera.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering an object's bounding box within an associated graphic
 * overlay view.
 */
public final class ObjectBoxGraphic extends CsGraphicOverlay.Graphic {
    public static final int[] BOX_COLORS = new int[]{Color.GREEN};   // 框颜色
    /**
     * Shared by all instances; with one entry in BOX_COLORS, (colorIndex + 1) % 1 is always 0, so
     * every box gets that single color.
     */
    public static int colorIndex = 0;

    public Paint boxPaint;   // 框画笔
    public Paint textPaint;  // 框文本画笔
    public volatile Barcode detectedObject;  // 保存帧数据对象

    public ObjectBoxGraphic(CsGraphicOverlay overlay) {
        super(overlay);

        colorIndex = (colorIndex + 1) % BOX_COLORS.length;
        int selectedColor = BOX_COLORS[colorIndex];
        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        float mStrokeWidth = 4.0f;
        boxPaint.setStrokeWidth(mStrokeWidth);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        float mTextSize = 36.0f;
        textPaint.setTextSize(mTextSize);

    }

    @Override
    public final void draw(Canvas canvas) {
        // Read once into a local, so the whole drawing uses one barcode even if the volatile field
        // is replaced meanwhile; null means nothing is drawn.
        Barcode daPoints = detectedObject;
        if (daPoints == null) {
            return;
        }

        // The extremes start at the opposite integer limits so the first corner sets them; with no
        // corner points they stay at those limits and are scaled as they are.
        int left = Integer.MAX_VALUE;   // 最左
        int top = Integer.MAX_VALUE;    // 最上
        int right = Integer.MIN_VALUE;  // 最右
        int bottom = Integer.MIN_VALUE; // 最下

        for (int i = 0; i < daPoints.cornerPoints.length; i++) {
            Point ptPoint = daPoints.cornerPoints[i];
            left = Math.min(left, ptPoint.x);
            right = Math.max(right, ptPoint.x);
            top = Math.min(top, ptPoint.y);
            bottom = Math.max(bottom, ptPoint.y);
        }
        Rect boundingBox = new Rect(left, top, right, bottom);// 原图大小的坐标矩形
        RectF box = new RectF(boundingBox);    // 从原始坐标系转换到画面的矩形坐标系
        // For the front camera x is mirrored: with width 1000 and widthScaleFactor 2, left 100
        // becomes 1000 - 200 = 800, and right 300 becomes 400.
        box.left = (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ?
                overlay.getWidth() - box.left * overlay.widthScaleFactor : box.left * overlay.widthScaleFactor;
        box.top = box.top * overlay.heightScaleFactor;
        box.right = (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ?
                overlay.getWidth() - box.right * overlay.widthScaleFactor : box.right * overlay.widthScaleFactor;
        box.bottom = box.bottom * overlay.heightScaleFactor;

        canvas.drawRect(box, boxPaint);
    }

}
