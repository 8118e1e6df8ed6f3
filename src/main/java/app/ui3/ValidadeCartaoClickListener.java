/*
 * Opens the card expiry dialog fragment, prefilled with the text currently in the payment screen's
 * expiry field.
 */
package app.ui3;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;

public final
class ValidadeCartaoClickListener implements View.OnClickListener {

    public final PagarTicketEstacionamentoNeposActivity activity;

    public ValidadeCartaoClickListener(PagarTicketEstacionamentoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ValidadeCartaoDialogFragment validadeCartaoDialogFragment = new ValidadeCartaoDialogFragment();
        Bundle data = new Bundle();
        String validade = activity.expiryInput.getText().toString();
        // The field's text, even when empty, goes into the fragment's arguments under its VALIDADE
        // key before show.
        data.putString(ValidadeCartaoDialogFragment.VALIDADE, validade);
        validadeCartaoDialogFragment.setArguments(data);
        // Shown through the activity's support fragment manager with the class name as tag.
        validadeCartaoDialogFragment.show(activity.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
}
