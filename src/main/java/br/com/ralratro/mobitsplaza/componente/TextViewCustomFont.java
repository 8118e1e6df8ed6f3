package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView declared in the layouts for texts drawn with the app font. The font comes from the
 * layout's own text attributes (fontFamily/textAppearance); with none set, the default typeface
 * is kept.
 */
public class TextViewCustomFont extends AppCompatTextView {

	public TextViewCustomFont(Context context) {
		super(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
