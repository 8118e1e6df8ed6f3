package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button declared in the layouts for buttons drawn with the app font. The font comes from the
 * layout's own text attributes (fontFamily/textAppearance); with none set, the default typeface
 * is kept.
 */
public class ButtonCustomFont extends AppCompatButton {

	public ButtonCustomFont(Context context) {
		super(context);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
