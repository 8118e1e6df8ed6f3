/*
 * Parking screen that shows TicketFragment and, when launched with a pending PIX transaction,
 * immediately opens PagarTicketPixWPSActivity. If that payment screen returns RESULT_CANCELED,
 * this screen closes as well.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.activity.result.contract.ActivityResultContracts;
import app.parking.model.PaymentTransaction;
import app.parking.ui.TicketFragment;

public class EstacionamentoWPSActivity extends EstacionamentoActivity {

    /**
     * Registered only when the intent carries extras; otherwise it stays null.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(R.id.mb_estacionamento_container_frag, TicketFragment.class, null);
            ft.commit();
        }
        
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Registered during onCreate, before the activity is started, as the Activity Result
            // API requires.
            resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled payment closes this screen too; any other result leaves
                            // it open.
                            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                                finish();
                            }
                        }
                    });

            PaymentTransaction transacaoPIX = getIntent().getExtras().getParcelable("transacao_pix");
            // Launches once per task: skipped on recreation, and only when the flag is true and a
            // transaction is present. All of this intent's extras are forwarded.
            if (savedInstanceState == null && getIntent().getExtras().getBoolean("abrirTransacaoPendente", false) && transacaoPIX != null) {
                Intent iPagamentoPix = new Intent(this, PagarTicketPixWPSActivity.class);
                iPagamentoPix.putExtras(getIntent());
                resultLauncher.launch(iPagamentoPix);
            }
        
        }

    }

}
