/*
 * Holds a camera's zoom ratio range together with the current ratio and its linear zoom, which
 * start out only through initialize.
 */
package app.tasks2;

public final class ZoomRatioState {
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public float zoomRatio;
    public float linearZoom;

    public ZoomRatioState(float minZoomRatio, float maxZoomRatio) {
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    // starts at a zoom ratio of 1.0 and derives the matching linear zoom
    public void initialize() {
        // Ratio 1.0 must lie within the range, or IllegalArgumentException is thrown.
        if (1.0f < this.minZoomRatio || 1.0f > this.maxZoomRatio) {
            throw new IllegalArgumentException("Requested zoomRatio " + 1.0f + " is not within valid range [" + this.maxZoomRatio + " , " + this.minZoomRatio + "]");
        } else {
            this.zoomRatio = 1.0f;
            float f = this.minZoomRatio;
            float f2 = this.maxZoomRatio;
            // A single-value range, or 1.0 at either end, is settled without dividing: 0 for a
            // single value or at the minimum, 1 at the maximum.
            if (f == f2) {
                this.linearZoom = 0.0f;
            } else if (1.0f == f) {
                this.linearZoom = 0.0f;
            } else if (1.0f == f2) {
                this.linearZoom = 1.0f;
            } else {
                // linearZoom = (1/1 − 1/min) / (1/max − 1/min), which interpolates on the
                // reciprocal of the ratio.
                float ratioDiff = 1.0f / f;
                // For min 0.5 and max 8, 1/min is 2, so linearZoom = (1 − 2) / (0.125 − 2) =
                // 0.533, a little over halfway.
                this.linearZoom = (1.0f - ratioDiff) / ((1.0f / f2) - ratioDiff);
            }
        }
    }
}
