package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.navigation.DateSource;
import app.ui3.SpinnerDatePickerDialog;

/**
 * Birth date picker of the account forms (CadastroContaActivity, CompletarCadastroContaActivity,
 * EditarContaActivity). The host activity is the DateSource: the picker opens on its calendar, no
 * earlier than its getMinBirthDate bound, and a chosen date is written back as dd/MM/yyyy through
 * setLabel once the host's isValid accepts it.
 */
public class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateSource source = (DateSource) requireActivity();
        Calendar calendar = source.getCalendar();

        SpinnerDatePickerDialog dialog = new SpinnerDatePickerDialog(
                new ContextThemeWrapper(requireActivity(), android.R.style.Theme_Holo_Light_Dialog),
                this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(source.getMinBirthDate().getTime());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        DateSource source = (DateSource) getActivity();
        if (source == null) {
            return;
        }
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, month, dayOfMonth);
        String label = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(chosen.getTime());
        // The host shows its own message when the date is refused (e.g. under 18).
        if (source.isValid(label)) {
            source.setLabel(label);
        }
    }
}
