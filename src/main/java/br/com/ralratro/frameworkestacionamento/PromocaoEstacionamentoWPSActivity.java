/*
 * Shows the details of a parking promotion for a ticket and hands the ticket back to the calling
 * screen when the discount is applied. onCreate reads the promotion and the ticket from the
 * launching Intent and links the promotion into the ticket. It then hosts PromocaoDetalhesFragment
 * with both objects as arguments. The fragment calls back through aplicarDesconto, which returns
 * the ticket with RESULT_OK and finishes. A back press returns RESULT_CANCELED instead.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.parking.model.ParkingTicket;
import app.parking.ui.BaseActivity;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class PromocaoEstacionamentoWPSActivity extends BaseActivity implements PromocaoDetalhesFragment.FuncoesPromocaoListener {

    public PromocaoEstacionamentoWPS promocao;
    public ParkingTicket ticket;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_promocao_estacionamento);

        setupToolbar(R.string.mb_actionbar_desconto);

        Intent i = getIntent();

        if (i != null) {

            promocao = i.getParcelableExtra("promocaoEstacionamento");
            ticket = i.getParcelableExtra("ticket");

            // The promotion is attached before the ticket goes into the fragment arguments, so the
            // ticket the fragment receives already carries it.
            if (ticket != null)
                ticket.promotion = promocao;

            // Without a promotion no fragment is added, and the details container stays empty.
            if (promocao != null) {

                Fragment detalhesFrag = new PromocaoDetalhesFragment();

                Bundle animBundle = new Bundle();
                animBundle.putParcelable("promocaoEstacionamento", promocao);
                animBundle.putParcelable("ticket", ticket);

                detalhesFrag.setArguments(animBundle);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                int containerId = R.id.promocoes_estacionamento_detalhes_frag;
                // With a null tag the fragment can only be found again by its container id.
                String tag = null;

                transaction.replace(containerId, detalhesFrag, tag);

                transaction.commit();
            }
        }
    }

    @Override
    public final void onBackPressed() {

        // The result is set before super, so the caller sees RESULT_CANCELED when the back press
        // closes the screen.
        setResult(RESULT_CANCELED);

        super.onBackPressed();
    }

    /**
     * The details fragment calls this through FuncoesPromocaoListener. The ticket is returned
     * under the same "ticket" key this screen was launched with.
     */
    @Override
    public final void aplicarDesconto(ParkingTicket ticket) {
        Intent resultado = new Intent();
        resultado.putExtra("ticket", ticket);
        setResult(RESULT_OK, resultado);
        finish();
    }
}
