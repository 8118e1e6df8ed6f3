/*
 * Click handler on the sign-up screen that hides the soft keyboard and then shows a new
 * DatePickerFragment dialog.
 */
package app.ui3;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.DatePickerFragment;

public final class DatePickerClickListener implements View.OnClickListener
{
	public final CadastroContaActivity activity;
	
	public DatePickerClickListener(CadastroContaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The clicked view's window token tells the input manager which window's keyboard to
		// close, and flag 0 asks for no special hiding options.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		DatePickerFragment dialogo = new DatePickerFragment();
		// Each click creates a fresh fragment, and the datePicker tag lets the fragment manager
		// find it again.
		dialogo.show(activity.getSupportFragmentManager(), "datePicker");
	}
}
