package com.ixvalio.camera_scanner.helpers.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics (the boxes of the barcodes found) over the camera preview. The preview tells it the camera's preview
 * size and facing, from which each graphic scales its frame coordinates to this view.
 */
public class CsGraphicOverlay<T extends CsGraphicOverlay.Graphic> extends View {

    /** One thing drawn on the overlay, in preview-frame coordinates. */
    public abstract static class Graphic {
        public final CsGraphicOverlay overlay;

        public Graphic(CsGraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    public final Object lock = new Object();
    public final List<T> graphics = new ArrayList<>();
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public float widthScaleFactor = 1.0f;
    public float heightScaleFactor = 1.0f;
    private int previewWidth;
    private int previewHeight;

    public CsGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The size and facing of the camera preview the graphics' coordinates refer to. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth > 0 && previewHeight > 0) {
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
