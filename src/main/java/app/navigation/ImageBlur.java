/*
 * Returns a blurred, downscaled copy of a bitmap using RenderScript's intrinsic Gaussian blur, and
 * destroys every RenderScript object it created before returning.
 */
package app.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class ImageBlur {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // The output is 40% of the input size, so 1000x500 becomes 400x200. A side that rounds to
        // 0, such as width 1 (0.4 rounds to 0), makes the method return null.
        int round = Math.round(((float) bitmap.getWidth()) * 0.4f);
        int round2 = Math.round(((float) bitmap.getHeight()) * 0.4f);
        if (round == 0 || round2 == 0) {
            return null;
        }
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, round, round2, false);
        Bitmap createBitmap = Bitmap.createBitmap(createScaledBitmap);
        RenderScript create = RenderScript.create(context, RenderScript.ContextType.NORMAL, 2);
        ScriptIntrinsicBlur create2 = ScriptIntrinsicBlur.create(create, Element.U8_4(create));
        Allocation createFromBitmap = Allocation.createFromBitmap(create, createScaledBitmap);
        Allocation createFromBitmap2 = Allocation.createFromBitmap(create, createBitmap);
        // The radius scales with screen density and is capped at 25, the intrinsic's maximum:
        // density 2 gives 24, and density 3 gives 36, clamped to 25.
        float f = context.getResources().getDisplayMetrics().density * 12.0f;
        create2.setRadius(f > 25.0f ? 25.0f : f);
        create2.setInput(createFromBitmap);
        create2.forEach(createFromBitmap2);
        createFromBitmap2.copyTo(createBitmap);
        createFromBitmap.destroy();
        createFromBitmap2.destroy();
        create2.destroy();
        create.destroy();
        return createBitmap;
    }
}
