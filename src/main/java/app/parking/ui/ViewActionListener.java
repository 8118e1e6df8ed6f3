/*
 * View click handler for parking screens, chosen by kind. Kind 0 validates the security code typed
 * into its dialog before handing it on, 1 hides the keyboard and queries a ticket, 2 tracks the
 * event and opens the discount list for the ticket, and any other kind delegates to a static scan
 * handler of a parking fragment.
 */
package app.parking.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.textfield.TextInputLayout;

import app.analytics.ParkingEvent;
import app.analytics.Analytics;

public final class ViewActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public ViewActionListener(int kind, Object obj) { this.kind = kind; this.target = obj; }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CodigoSegurancaDialog codigoSegurancaDialog = (CodigoSegurancaDialog) target;
                // valor is reused as the error text, so it is cleared before validation and ends
                // up holding the message shown.
                codigoSegurancaDialog.valor = "";
                boolean hasError = false;
                // The rule depends on the card brand: empty input is reported as missing, an Amex
                // card needs at least 4 characters and any other brand exactly 3.
                if (codigoSegurancaDialog.codigoSegurancaField.length() != 0) {
                    // The brand match ignores case, so "AMEX" and "amex" both take the Amex rule.
                    if ("Amex".equalsIgnoreCase(codigoSegurancaDialog.bandeira)) {
                        if (codigoSegurancaDialog.codigoSegurancaField.length() < 4) {
                            codigoSegurancaDialog.valor = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_invalido);
                            hasError = true;
                        }
                    } else if (codigoSegurancaDialog.codigoSegurancaField.length() != 3) {
                        codigoSegurancaDialog.valor = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_invalido);
                        hasError = true;
                    }
                } else {
                    codigoSegurancaDialog.valor = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_vazio);
                    hasError = true;
                }
                // On error the dialog stays open with the message on the code field, and the
                // listener is not called.
                if (hasError) {
                    TextInputLayout textInputLayout1 = (TextInputLayout) codigoSegurancaDialog.dialogView.findViewById(R.id.codigo_seguranca_layout);
                    textInputLayout1.setErrorEnabled(true);
                    textInputLayout1.setError(codigoSegurancaDialog.valor);
                    return;
                }
                // The accepted code is stored in the dialog before the listener reads the dialog.
                codigoSegurancaDialog.identificador = codigoSegurancaDialog.codigoSegurancaField.getText().toString();
                // The listener runs before the keyboard is hidden and the dialog dismissed.
                codigoSegurancaDialog.listener.onCodigoSegurancaConfirmado(codigoSegurancaDialog);
                ((InputMethodManager) codigoSegurancaDialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                codigoSegurancaDialog.getDialog().dismiss();
                return;
            }
            case 1: {
                NeposTicketFragment neposTicketFragment = (NeposTicketFragment) target;
                ((InputMethodManager) neposTicketFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                neposTicketFragment.consultTicket();
                return;
            }
            case 2: {
                // Tracks the discount-list view first, then opens the list with the current
                // ticket.
                PagarTicketWPSActivity pagarTicketActivity = (PagarTicketWPSActivity) this.target;
                ParkingEvent formaPagamentoEvent = new ParkingEvent(pagarTicketActivity, "ver_lista_de_itens", R.string.mb_fb_cat_estacionamento);
                formaPagamentoEvent.itemType(R.string.mb_fb_item_tipo_descontos_estacionamento);
                Analytics.trackEvent(pagarTicketActivity, pagarTicketActivity.getString(R.string.mb_ga_pagar_estacionamento), pagarTicketActivity.getString(R.string.mb_ga_exibir_descontos_estacionamento), formaPagamentoEvent);
                Intent intent = new Intent(pagarTicketActivity.getApplicationContext(), ListarPromocoesEstacionamentoWPSActivity.class);
                intent.putExtra("ticket", pagarTicketActivity.ticket);
                // Request code 108 is how the activity recognises the list's result when it
                // returns.
                pagarTicketActivity.startActivityForResult(intent, 108);
                return;
            }
            default:
                // Kinds other than 0, 1 and 2 expect a parking fragment target and pass it, with
                // the clicked view, to its static scan handler.
                EstacionamentoNEPOSFragment.escanearClick((EstacionamentoNEPOSFragment) this.target, view);
                return;
        }
    }

}
