/*
 * Text view that shortens its text to fit maxLines and appends "..." itself instead of using the
 * platform's ellipsize. Each outside text change stores the full text and marks it pending. The
 * next onDraw measures it with a StaticLayout at the view's current inner width, cuts it at word
 * boundaries and shows the result without recording it as new text. Listeners are told when the
 * shortened state flips. setMaxLines and setLineSpacing keep copies of their values so the
 * measuring layout matches the view.
 */
package app.navigation2;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class EllipsizingTextView extends AppCompatTextView
{
    private static final String ELLIPSIS = "...";

    public final ArrayList<OnEllipsizeChangeListener> listeners = new ArrayList<>();
    /**
     * Whether the text shown now is shortened; listeners are called only when this value changes.
     */
    public boolean ellipsized;

    /**
     * -1 means no limit; the constructor maps TextView's Integer.MAX_VALUE default to -1.
     */
    public int maxLines;
    public float lineSpacingMultiplier;
    public float lineSpacingExtra;

    /**
     * Full text last set from outside; each shortening starts again from this, never from the cut
     * text on screen.
     */
    public String originalText;
    public boolean textPending;
    /**
     * Set while onDraw installs the shortened text, so onTextChanged does not replace originalText
     * with it.
     */
    public boolean suppressTextChange;

    public EllipsizingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int limit = super.getMaxLines();
        this.maxLines = limit == Integer.MAX_VALUE ? -1 : limit;
        this.lineSpacingMultiplier = this.getLineSpacingMultiplier();
        this.lineSpacingExtra = this.getLineSpacingExtra();
    }

    /**
     * Left empty so calls from outside have no effect; onDraw also clears the platform setting
     * before measuring.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where)
    {
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        // The new line limit needs a fresh measurement on the next draw.
        this.textPending = true;
    }

    @Override
    public int getMaxLines()
    {
        return this.maxLines;
    }

    @Override
    public final void setLineSpacing(float add, float mult)
    {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);
        if (!this.suppressTextChange)
        {
            this.originalText = text.toString();
            this.textPending = true;
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        if (this.textPending)
        {
            super.setEllipsize((TextUtils.TruncateAt) null);
            int maxLineCount = this.getMaxLines();
            boolean ellipsize;
            String ellipsized = this.originalText;
            Layout layout;
            // A layout is built only when a limit exists; text that fits within it is shown
            // unchanged.
            if (maxLineCount != -1 && (layout = this.buildLayout(ellipsized)).getLineCount() > maxLineCount)
            {
                // cut at the end of the last allowed line, then drop whole words until the text with the ellipsis fits
                String shortened = this.originalText.substring(0, layout.getLineEnd(maxLineCount - 1)).trim();
                while (this.buildLayout(shortened + ELLIPSIS).getLineCount() > maxLineCount)
                {
                    // 32 is the space character; a cut with no space left ends the loop, so one
                    // long word can still exceed the limit.
                    int lastSpace = shortened.lastIndexOf(32);
                    if (lastSpace == -1) {
                        break;
                    }

                    shortened = shortened.substring(0, lastSpace);
                }

                ellipsized = shortened + ELLIPSIS;
                ellipsize = true;
            }
            else
                ellipsize = false;

            if (!ellipsized.equals(this.getText()))
                try {
                    // setText runs onTextChanged, so the flag keeps originalText whole; finally
                    // clears it even if setText throws.
                    this.suppressTextChange = true;
                    this.setText(ellipsized);
                } finally {
                    this.suppressTextChange = false;
                }

            this.textPending = false;
            if (ellipsize != this.ellipsized) {
                this.ellipsized = ellipsize;
                for (OnEllipsizeChangeListener listener : this.listeners)
                    listener.onEllipsizeChanged();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Measures with the view's paint, its width minus horizontal padding, and the stored line
     * spacing, without extra font padding.
     */
    public final StaticLayout buildLayout(String text) {
        return new StaticLayout(text, this.getPaint(), this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    /**
     * Tells users of the view when its text starts or stops being shortened; register by adding to
     * listeners.
     */
    public interface OnEllipsizeChangeListener {
        void onEllipsizeChanged();
    }
}
