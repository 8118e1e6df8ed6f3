/*
 * Maps an animation fraction through a table of samples that subclasses supply through the
 * constructor, clamping the ends to exactly 0 and 1.
 */
package interpolation;

import android.view.animation.Interpolator;

// Interpolates linearly between evenly spaced samples.
public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] fArr) {
        this.values = fArr;
        // The spacing between samples; 5 samples give 0.25. The table needs at least two entries,
        // since one entry divides by zero.
        this.step = 1.0f / ((float) (fArr.length - 1));
    }

    @Override
    public final float getInterpolation(float f2) {
        // The ends return exactly 1 and 0 whatever the first and last samples hold.
        if (f2 >= 1.0f) {
            return 1.0f;
        }
        if (f2 <= 0.0f) {
            return 0.0f;
        }
        float[] fArr = this.values;
        // Selects the segment, capped at length - 2 so that min + 1 stays in range.
        int min = Math.min((int) (((float) (fArr.length - 1)) * f2), fArr.length - 2);
        float f3 = this.step;
        float[] fArr2 = this.values;
        float f4 = fArr2[min];
        // Worked example: with samples {0, 0.5, 0.8, 1}, step is 1/3 and f = 0.5 gives segment 1;
        // the local position (0.5 - 1/3) / (1/3) = 0.5 yields 0.5 + 0.5 * 0.3 = 0.65.
        return ((f2 - (((float) min) * f3)) / f3 * (fArr2[min + 1] - f4)) + f4;
    }
}
