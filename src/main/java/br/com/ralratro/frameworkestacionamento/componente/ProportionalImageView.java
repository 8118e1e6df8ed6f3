/*
 * Image view that sizes itself to keep its drawable's aspect ratio. measureByHeight chooses
 * whether the width or the height comes from the measure spec, and the other side is scaled from
 * the drawable's intrinsic size.
 */
package br.com.ralratro.frameworkestacionamento.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class ProportionalImageView extends AppCompatImageView {
   // When true the width follows the measured height, otherwise the height follows the width.
   public boolean measureByHeight = false;

   public ProportionalImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ProportionalImageView);
      // Reads the first attribute of the ProportionalImageView styleable, defaulting to false when
      // it is absent; recycle then releases the TypedArray.
      this.measureByHeight = t.getBoolean(0, false);
      t.recycle();
   }

   @Override
   public final void onMeasure(int w, int h) {
      Drawable d = this.getDrawable();
      if (d != null) {
         try {
            int width;
            int height;
            if (this.measureByHeight) {
               height = MeasureSpec.getSize(h);
               width = d.getIntrinsicWidth() * height / d.getIntrinsicHeight();
            } else {
               width = MeasureSpec.getSize(w);
               // Integer math: a 200x100 drawable in a width spec of 300 gives a height of
               // 100*300/200 = 150.
               height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            }

            this.setMeasuredDimension(width, height);
         } catch (ArithmeticException e) {
            super.onMeasure(w, h);
         }

      } else {
         super.onMeasure(w, h);
      }
   }
}
