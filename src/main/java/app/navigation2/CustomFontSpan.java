/*
 * Text span that measures and draws its text in a font loaded from the app's assets under
 * "fontes/", and adds subpixel positioning to the paint. Loaded typefaces go into a static cache
 * of 12 entries keyed by file name, so spans for the same font share one Typeface.
 */
package app.navigation2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class CustomFontSpan extends MetricAffectingSpan
{
    /**
     * Shared by all instances; adding a thirteenth font drops the least recently used one.
     */
    public static androidx.collection.LruCache<String, Typeface> typefaceCache = new androidx.collection.LruCache<>(12);

    public Typeface typeface;

    public CustomFontSpan(Context context, String typefaceName)
    {
        this.typeface = typefaceCache.get(typefaceName);
        if (this.typeface == null)
        {
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fontes/%s", typefaceName));

            typefaceCache.put(typefaceName, this.typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p)
    {
        // Measuring and drawing set the same typeface and flag, so measured widths match the drawn
        // text.
        p.setTypeface(this.typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setTypeface(this.typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
