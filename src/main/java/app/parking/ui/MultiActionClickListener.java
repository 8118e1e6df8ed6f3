/*
 * View click handler shared by several parking screens and chosen by kind. Kind 0 hides the
 * keyboard and closes a security-code dialog, 1 tracks and starts a ticket barcode scan, 2 checks
 * that both card-expiry fields are filled before handing the dialog to its listener, and any other
 * kind cancels a loading dialog.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.textfield.TextInputLayout;

import app.analytics.Analytics;
import br.com.ralratro.mbleitornf.LoadingDialog;
import app.analytics.ParkingEvent;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Typed as a context-menu listener so fragments and dialog fragments fit; onClick casts it to
     * the class for its kind.
     */
    public final View.OnCreateContextMenuListener target;
    /**
     * Unlike the other listeners here, the target comes before the kind in this constructor.
     */
    public MultiActionClickListener(View.OnCreateContextMenuListener ui3Context, int kind) {
        this.kind = kind;
        this.target = ui3Context;
    }
    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind == 0) {
            // The keyboard is hidden through the dialog's activity before the dialog is dismissed.
            CodigoSegurancaDialog customDialog = (CodigoSegurancaDialog) target;
            ((InputMethodManager) customDialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            customDialog.getDialog().dismiss();
        } else if (kind == 1) {
            TicketFragment ticketFragment = (TicketFragment) target;
            ((InputMethodManager) ticketFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            // The scan is tracked as an "escanear_item" event with the ticket item type before the
            // scanner starts.
            ParkingEvent scanEvent = new ParkingEvent(ticketFragment.requireContext(), "escanear_item", R.string.mb_fb_cat_estacionamento);
            scanEvent.itemType(R.string.mb_fb_item_tipo_ticket);
            Analytics.trackEvent(ticketFragment.requireContext(), ticketFragment.getString(R.string.mb_ga_estacionamento), ticketFragment.getString(R.string.mb_ga_escanear_codigo_barras), scanEvent);
            // The format value is handed to BarcodeActivity unchanged; its result comes back
            // through the fragment's onBarcodeScanned.
            ticketFragment.escanearCodigoBarras(1423);
        } else if (kind == 2) {
            ValidadeCartaoDialog validadeDialog = (ValidadeCartaoDialog) target;
            // Cleared first, so a stale message from an earlier click is not kept when both fields
            // are now filled.
            validadeDialog.validade = "";
            boolean hasError = false;
            // Both fields are checked on every click, so both errors can show at once; if both are
            // empty, validade ends up holding the year message.
            if (validadeDialog.monthField.getText().length() == 0) {
                validadeDialog.validade = validadeDialog.getString(R.string.mb_mes_vazio);
                TextInputLayout mesLayout = (TextInputLayout) validadeDialog.dialogView.findViewById(R.id.validade_cartao_mes_layout);
                mesLayout.setErrorEnabled(true);
                mesLayout.setError(validadeDialog.validade);
                hasError = true;
            }
            // Marks the year field with its error message when that field is empty, independently
            // of the month check.
            if (validadeDialog.yearField.getText().length() == 0) {
                validadeDialog.validade = validadeDialog.getString(R.string.mb_ano_vazio);
                TextInputLayout anoLayout = (TextInputLayout) validadeDialog.dialogView.findViewById(R.id.validade_cartao_ano_layout);
                anoLayout.setErrorEnabled(true);
                anoLayout.setError(validadeDialog.validade);
                hasError = true;
            }
            // The listener runs before the dismissal and sees the dialog while it is still
            // showing; with any empty field the dialog stays open with its errors.
            if (!hasError) {
                validadeDialog.listener.onValidadeSelected(validadeDialog);
                validadeDialog.getDialog().dismiss();
            }
        } else {
            LoadingDialog loadingDialog = (LoadingDialog) target;
            loadingDialog.cancel();
        }
    }
}
