/*
 * Parking screen that shows TicketConsultFragment inside the base layout's container.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.TicketConsultFragment;

public class EstacionamentoLinkcActivity extends EstacionamentoActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation; after recreation the FragmentManager restores the existing
        // fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(R.id.mb_estacionamento_container_frag, TicketConsultFragment.class, null);
            ft.commit();
        }
    }

}
