/*
 * Lists loyalty benefits fetched from the server, but only when the
 * beneficios_fidelidade_habilitado bool resource is true. onCreateView inflates the list and the
 * spinner layout. onActivityCreated, which the framework calls after it, starts a
 * BenefitsListRequest with the session cookie while the spinner shows. The callbacks do nothing
 * once the activity is gone or finishing. Success fills a BenefitsAdapter and hides the list when
 * it is empty; a -401 logs out and offers a return to the start screen; other errors show a
 * snackbar. onDestroyView cancels the request.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.BenefitsListRequest;
import app.api.request.RequestListener;
import app.navigation.AccountPrefs;
import app.navigation.Section;
import app.shopping.lists.BenefitsAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;
import androidx.appcompat.app.AlertDialog;

public class BeneficiosFidelidadeFragment extends RalratroPlazaFragment implements RequestListener {
    /**
     * Held so onDestroyView can cancel a download that is still running.
     */
    private BenefitsListRequest request;
    private ListView listView;
    private ArrayList<Section> listaDeBeneficios;
    private RelativeLayout progressBarLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listaDeBeneficios = new ArrayList<Section>();

        // When the resource is false, nothing is requested and the views keep the state they had
        // when inflated.
        if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
            baixarBeneficios();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lista_beneficios_frag, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        progressBarLayout = (RelativeLayout)v.findViewById(R.id.beneficios_fidelidade_progressbar);

        return v;
    }

    private void baixarBeneficios() {
        // Needs the views from onCreateView, which the fragment lifecycle has already run by this
        // point.
        mostrarCarregando();
        request = new BenefitsListRequest(this, AccountPrefs.getCookie(getActivity()));
        request.start();
    }

    private void mostrarCarregando() {
        progressBarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void esconderCarregando() {
        progressBarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        // The response can arrive after the user has left, so the activity is checked before any
        // view or dialog is touched.
        if (getActivity() != null && !getActivity().isFinishing()) {
            esconderCarregando();
            // esconderCarregando has just shown the list, so it is hidden again to keep an error
            // from showing a stale or empty list.
            listView.setVisibility(View.GONE);

            if (task.error.getCode() == -401) {//Session expired
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok, this::goToStart);
                builder.setCancelable(false);
                builder.show();

                // The logout happens right away; the dialog's OK button only leads back to the
                // start screen through goToStart.
                AccountPrefs.logout(requireContext());
            } else {
                Snackbar.make(requireView(), R.string.nao_possivel_obter_beneficios_fidelidade, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            esconderCarregando();

            // The request's result must be an ArrayList of Section for this cast and the size()
            // call that follows.
            listaDeBeneficios = (ArrayList<Section>) task.getResult();

            // With no benefits the list stays hidden, but the adapter is still set.
            if (listaDeBeneficios.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }

            BenefitsAdapter adapter = new BenefitsAdapter(getActivity(), listaDeBeneficios);
            listView.setAdapter(adapter);
        }
    }

    private void goToStart(DialogInterface dialog, int id) {
        irParaInicio(getContext());
    }

    @Override
    public void onDestroyView() {
        // Cancels the request when the views are destroyed and clears the reference.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_beneficios_fidelidade));
    }
}
