/*
 * Click handler on the card recharge screen that opens ValidadeCartaoDialogFragment. It passes the
 * expiry text shown in the activity's validade view as the fragment's VALIDADE argument.
 */
package app.ui3;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.RecarregarCartaoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;

public final class ValidadeCartaoClickListener2 implements View.OnClickListener {
    public final RecarregarCartaoEstacionamentoActivity activity;
    public ValidadeCartaoClickListener2(RecarregarCartaoEstacionamentoActivity recarregarCartaoEstacionamentoActivity) {
        this.activity = recarregarCartaoEstacionamentoActivity;
    }
    @Override
    public void onClick(View view) {
        RecarregarCartaoEstacionamentoActivity recarregarCartaoEstacionamentoActivity = this.activity;
        ValidadeCartaoDialogFragment validadeCartaoDialogFragment = new ValidadeCartaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ValidadeCartaoDialogFragment.VALIDADE, recarregarCartaoEstacionamentoActivity.validade.getText().toString());
        // Arguments are set before show, so the fragment can read them when it is created and when
        // the fragment manager recreates it.
        validadeCartaoDialogFragment.setArguments(bundle);
        // The tag names the fragment in the support fragment manager, so it can be found again by
        // that tag.
        validadeCartaoDialogFragment.show(recarregarCartaoEstacionamentoActivity.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
}
