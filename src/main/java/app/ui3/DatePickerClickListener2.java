/*
 * On click, hides the soft keyboard and then opens a date picker dialog fragment over the
 * account-completion activity.
 */
package app.ui3;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.DatePickerFragment;

public final
class DatePickerClickListener2 implements View.OnClickListener {

    public final CompletarCadastroContaActivity activity;

    public DatePickerClickListener2(CompletarCadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The clicked view's window token tells the input method which window's keyboard to close;
        // flag 0 asks for no special hiding behavior.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getSupportFragmentManager(), "datePicker");
    }
}
