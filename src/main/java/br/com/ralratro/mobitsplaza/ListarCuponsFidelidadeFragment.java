/*
 * Shows loyalty coupons in a plain list, reusing the ListView, adapter and click handling from
 * ListarCuponsFragment. onActivityCreated starts a CouponListRequest with the account cookie while
 * the progress layout replaces the list. On success the coupon list becomes a new adapter through
 * getCuponsAdapter, and listar binds it. A -401 error shows a session-expired dialog and logs out;
 * other errors show a Snackbar. The request is cancelled in onDestroyView.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CouponListRequest;
import app.api.request.RequestListener;
import app.model2.Coupon;
import app.navigation.AccountPrefs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarCuponsFidelidadeFragment extends ListarCuponsFragment implements RequestListener {

    private RelativeLayout progressBarLayout;
    private CouponListRequest conexao;
    private ArrayList<Coupon> listaDeCupons;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.lista_cupons_fidelidade_frag, container, false);

        // Assigns the inherited field so the parent's listar can bind the adapter once the coupons
        // arrive.
        lista = view.findViewById(android.R.id.list);
        lista.setScrollingCacheEnabled(false);
        progressBarLayout = view.findViewById(R.id.cupons_fidelidade_progressbar);

        // Tracked once per view creation rather than on resume.
        Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_cupons_fidelidade));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listaDeCupons = new ArrayList<>();
        baixarCuponsFidelidade();
    }

    private void baixarCuponsFidelidade() {
        mostrarCarregando();
        // The fragment is the RequestListener, so the callbacks below receive this request.
        conexao = new CouponListRequest(this, AccountPrefs.getCookie(getActivity()));
        conexao.start();
    }

    private void esconderCarregando(){
        progressBarLayout.setVisibility(View.GONE);
        lista.setVisibility(View.VISIBLE);
    }

    public void mostrarCarregando(){
        progressBarLayout.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
    }


    @Override
    public void conexaoRetornouComSucesso(ApiTask conexao) {

        // getActivity is not null-checked here, unlike the finishing check.
        if (this.getActivity().isFinishing()){
            // Se a activity está finalizando, então não faz nada
            return;
        }

        esconderCarregando();


        // The result is cast directly to a coupon list. An empty list hides the ListView again
        // after esconderCarregando made it visible.
        listaDeCupons = (ArrayList<Coupon>) conexao.getResult();

        if (listaDeCupons.size() > 0){
            lista.setVisibility(View.VISIBLE);
        } else{
            lista.setVisibility(View.GONE);
        }

        // Uses the parent's veioDaLoja and escondeLoja flags, which stay false unless arguments or
        // a subclass set them.
        adapter = getCuponsAdapter(listaDeCupons);

        listar();

    }

    @Override
    public void conexaoRetornouComErro(final ApiTask conexao) {
        if (this.getActivity().isFinishing()){
            // Se a activity está finalizando, então não faz nada
            return;
        }

        esconderCarregando();
        // The list stays hidden after an error, overriding the visibility set by
        // esconderCarregando.
        lista.setVisibility(View.GONE);

        // -401 marks an expired session. The non-cancelable dialog leaves only OK, which calls
        // irParaInicio, while the logout below runs immediately.
        if(conexao.error.getCode() == -401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    irParaInicio(getContext());
                }
            });
            builder.setCancelable(false);
            builder.show();

            // Ao sair o logout deve ser feito, pois a sessão deu erro
            AccountPrefs.logout(requireContext());

        } else{
            // Other errors only show a short message, and the list stays hidden.
            Snackbar.make(requireView(), R.string.nao_possivel_obter_cupons_fidelidade, Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroyView() {
        // Cancelling keeps the callbacks from reaching a destroyed view, and clearing the field
        // avoids a second cancel.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        super.onDestroyView();
    }
}
