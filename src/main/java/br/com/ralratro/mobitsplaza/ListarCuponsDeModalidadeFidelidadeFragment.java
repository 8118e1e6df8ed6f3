/*
 * Shows loyalty benefit coupons grouped by modality. When the activity is created, it shows the
 * progress layout and starts a CouponModalityRequest with the account cookie. The success callback
 * reads the modality list and the client's modality from the result map. With exactly one
 * modality, its coupons or an empty state are shown directly. With several, a carousel is built;
 * the first selection is the client's modality, or else the first one, and each selection redraws
 * the subtitle and coupon list. A -401 error logs out behind a session-expired dialog, and the
 * pending request is cancelled when the view is destroyed.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CouponModalityRequest;
import app.api.request.RequestListener;
import app.model2.ClientModality;
import app.model2.Coupon;
import app.model2.CouponModality;
import app.navigation.AccountPrefs;
import app.navigation.RecyclerItemClickListener;
import app.shopping.lists.CouponListAdapter2;
import app.shopping.lists.LoyaltyModalityAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.analytics.Analytics;

public class ListarCuponsDeModalidadeFidelidadeFragment extends RalratroPlazaFragment implements RequestListener {

    /**
     * Kept so onDestroyView can cancel a request still in flight.
     */
    private CouponModalityRequest conexao;
    /**
     * Starts empty in onActivityCreated and is replaced by the server list on success. That list
     * may be null when the result map lacks the key.
     */
    private ArrayList<CouponModality> modalidades;
    /**
     * Only assigned in criarCarrosselModalidades, and the runnables posted by
     * tratarSelecionouModalidade dereference it. A modality can therefore only be selected after
     * the carousel exists.
     */
    private LoyaltyModalityAdapter modalidadesAdapter;
    /**
     * May be null after a load, so every caller checks it before reading modality or message.
     */
    private ClientModality modalidadeCliente;
    private RecyclerView cuponsModalidadeRecyclerView;
    private RecyclerView modalidadesRecycleView;
    private RelativeLayout progressBarLayout;
    private LinearLayout layoutAviso;
    private LinearLayout semCuponsLayoutWrapper;
    private LinearLayout modalidadesLayout;
    private TextView textoAviso;
    private TextView subtituloModalidade;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.lista_cupons_beneficios_fidelidade_frag, container, false);

        progressBarLayout = view.findViewById(R.id.cupons_beneficios_fidelidade_progressbar);
        layoutAviso = view.findViewById(R.id.cupons_beneficios_fidelidade_layout_aviso);
        textoAviso = view.findViewById(R.id.cupons_beneficios_fidelidade_texto_aviso);
        modalidadesRecycleView = view.findViewById(R.id.modalidades_recycle_view);
        cuponsModalidadeRecyclerView = view.findViewById(R.id.cupons_modalidades_recycler_view);
        semCuponsLayoutWrapper = view.findViewById(R.id.sem_cupom_layout_wrapper);
        subtituloModalidade = view.findViewById(R.id.subtitulo_modalidade);
        modalidadesLayout = view.findViewById(R.id.modalidades_layout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        modalidades = new ArrayList<>();
        baixarCuponsBeneficiosFidelidade();
    }

    private void baixarCuponsBeneficiosFidelidade() {
        mostrarCarregando();
        // The fragment is its own RequestListener, so the answer arrives in
        // conexaoRetornouComSucesso or conexaoRetornouComErro.
        conexao = new CouponModalityRequest(this, AccountPrefs.getCookie(getActivity()));
        conexao.start();
    }

    private void esconderCarregando(){
        progressBarLayout.setVisibility(View.GONE);
    }

    private void exibirAviso(){
        textoAviso.setText(modalidadeCliente.message);
        layoutAviso.setVisibility(View.VISIBLE);
    }

    private void esconderAviso(){
        layoutAviso.setVisibility(View.GONE);
    }

    private void exibirLayoutSemCupons(){
        cuponsModalidadeRecyclerView.setVisibility(View.GONE);
        semCuponsLayoutWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole modalities section as well, then falls through to the same empty-coupons
     * state.
     */
    private void exibirLayoutSemModalidades(){
        modalidadesLayout.setVisibility(View.GONE);
        exibirLayoutSemCupons();
    }

    /**
     * Scans for the first modality whose id equals the client's modality, ignoring case. For
     * example, ids ["x","y"] with client modality "Y" select index 1. With no match or no client
     * modality, index 0 is selected, and an empty list selects nothing.
     */
    private void irParaPosicaoDoCliente() {
        for(int i = 0; i < modalidades.size(); i++){
            if ((modalidadeCliente != null && modalidadeCliente.modality != null && modalidadeCliente.modality.equalsIgnoreCase(modalidades.get(i).id))) {
                tratarSelecionouModalidade(i);
                return;
            }
        }
        // Sem modalidade do cliente na lista, seleciona a primeira
        if (!modalidades.isEmpty()) {
            tratarSelecionouModalidade(0);
        }
    }

    /**
     * Unlocked means the ids match, ignoring case. A null modality or a null client modality gives
     * false.
     */
    private boolean isModalidadeDesbloqueada(CouponModality modality){
        return this.modalidadeCliente != null && modality != null && modality.id.equalsIgnoreCase(this.modalidadeCliente.modality);
    }

    private void mostrarCarregando(){
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The notice appears only for a non-null, non-empty message; otherwise it is hidden.
     */
    private void tratarAvisoModalidadeCliente(){
        if (modalidadeCliente != null && modalidadeCliente.message != null && !modalidadeCliente.message.isEmpty())
            exibirAviso();
        else
            esconderAviso();
    }

    /**
     * With one modality there is no carousel. If it has coupons, they are listed, and the subtitle
     * is set only when there is a description. If it has no coupons but has a description, the
     * subtitle is shown, the carousel is hidden and the empty layout appears. If it has neither,
     * the whole modalities section is hidden. Two or more modalities build the carousel.
     */
    private void tratarExibicaoCuponsEModalidade(){
        if (modalidades.size() == 1){
            if (modalidades.get(0).coupons != null && !modalidades.get(0).coupons.isEmpty()) {
                criarListaDeCuponsModalidades(modalidades.get(0).coupons, isModalidadeDesbloqueada(modalidades.get(0)));
                if (modalidades.get(0).description != null && !modalidades.get(0).description.isEmpty()) {
                    subtituloModalidade.setText(modalidades.get(0).description);
                    subtituloModalidade.setVisibility(View.VISIBLE);
                }
            } else {
                if (modalidades.get(0).description != null && !modalidades.get(0).description.isEmpty()) {
                    subtituloModalidade.setText(modalidades.get(0).description);
                    subtituloModalidade.setVisibility(View.VISIBLE);
                    modalidadesRecycleView.setVisibility(View.GONE);
                    exibirLayoutSemCupons();
                }
                else{
                    exibirLayoutSemModalidades();
                }
            }
        } else {
            criarCarrosselModalidades();
        }
    }

    /**
     * Runs on every carousel selection. The subtitle is hidden when the description is empty, and
     * the empty layout is hidden before a non-empty coupon list is drawn, so nothing from the
     * previous selection remains.
     */
    private void tratarExibicaoModalidade(CouponModality modality){
        if (modality.description != null && !modality.description.isEmpty()) {
            subtituloModalidade.setText(modality.description);
            subtituloModalidade.setVisibility(View.VISIBLE);
        } else{
            subtituloModalidade.setVisibility(View.GONE);
        }

        if (modality.coupons != null && !modality.coupons.isEmpty()){
            semCuponsLayoutWrapper.setVisibility(View.GONE);
            criarListaDeCuponsModalidades(modality.coupons, isModalidadeDesbloqueada(modality));
        } else {
            exibirLayoutSemCupons();
        }
    }

    private void tratarSelecionouModalidade(int position){
         // The position comes from the carousel adapter and indexes the same modalidades list that
         // adapter received.
         CouponModality selectedModality = modalidades.get(position);

        // Firebase
        Bundle params = new Bundle();
        // Both values pass through truncarFirebase before being logged under the "filtrar_lista"
        // event.
        params.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_fidelidade)));
        params.putString("item_nome", truncarFirebase(selectedModality.name));

        getmFirebaseAnalytics().logEvent("filtrar_lista", params);

        // Both runnables go through the carousel's message queue and run in posting order. The
        // first one scrolls and refreshes the adapter; the second records selectedPosition and
        // renders the coupons.
        modalidadesRecycleView.post(new Runnable() {
            @Override
            public void run() {
                modalidadesRecycleView.smoothScrollToPosition(position);
                modalidadesAdapter.notifyDataSetChanged();
            }
        });

        modalidadesRecycleView.post(new Runnable() {
            @Override
            public void run() {
                // Confirmar alteração na UI
                modalidadesAdapter.selectedPosition = position;
                // Renderizar cupons e descricao modalidade
                tratarExibicaoModalidade(selectedModality);
            }
        });
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask conexao) {
        // The callback can arrive after the fragment has left its activity, so views are left
        // alone in that case.
        if (this.getActivity() == null || this.getActivity().isFinishing()){
            // Se não tem activity ou está finalizando a activity, então não faz nada
            return;
        }

        esconderCarregando();

        Map<String, Object> resultadoMap = new HashMap<>();

        // The result is expected to be a map keyed by "cupons_modalidade" and
        // "modalidade_cliente". The HashMap allocated above is discarded.
        resultadoMap = (Map<String, Object>) conexao.getResult();

        // This instance is replaced on the next lines by the map value, which can be null.
        modalidadeCliente = new ClientModality();

        modalidades = (ArrayList) resultadoMap.get("cupons_modalidade");
        modalidadeCliente = (ClientModality) resultadoMap.get("modalidade_cliente");

        // A null or empty list hides the modalities section and shows the no-coupons layout.
        if (modalidades != null && modalidades.size() > 0) {
            tratarExibicaoCuponsEModalidade();
        } else{
            exibirLayoutSemModalidades();
        }

        // Evaluated after either branch, so the notice can appear even when there are no
        // modalities.
        tratarAvisoModalidadeCliente();
    }

    @Override
    public void conexaoRetornouComErro(final ApiTask conexao) {
        if (this.requireActivity().isFinishing()){
            // Se a activity está finalizando, então não faz nada
            return;
        }

        esconderCarregando();

        // -401 marks an expired session. The dialog cannot be cancelled, so only OK dismisses it
        // and leads to irParaInicio. The logout below happens as soon as the dialog is shown, not
        // when OK is tapped.
        if(conexao.error.getCode() == -401) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        irParaInicio(requireContext());
                    }
                });
                builder.setCancelable(false);
                builder.show();

                // Ao sair o logout deve ser feito, pois a sessão deu erro
                AccountPrefs.logout(requireContext());

        } else{
            // Any other error simply shows the empty coupons state, with no message.
            exibirLayoutSemCupons();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the callbacks from reaching views that are being destroyed. The field
        // is cleared so the request is not cancelled twice.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not once per view.
        Analytics.trackScreen(getActivity(), requireActivity().getApplication().getString(R.string.ga_cupons_fidelidade));
    }

    /**
     * Called from tratarExibicaoCuponsEModalidade only when there are two or more modalities. Each
     * call adds another item touch listener to the RecyclerView.
     */
    public void criarCarrosselModalidades(){
        modalidadesRecycleView.setVisibility(View.VISIBLE);
        modalidadesRecycleView.setLayoutManager(new CustomLinearLayoutManager(requireContext()));
        // Taps report the adapter position, which then goes through the same selection path as the
        // initial positioning.
        modalidadesRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), (view, position) -> selecionarModalidadeCarrossel(view, position)));
        modalidadesAdapter = getModalidadesAdapter(requireContext(), modalidades, modalidadeCliente);
        modalidadesRecycleView.setAdapter(modalidadesAdapter);

        irParaPosicaoDoCliente();
    }

    private void selecionarModalidadeCarrossel(View view, int position){
        tratarSelecionouModalidade(position);
    }

    /**
     * Each selection builds a new adapter that replaces the previous one. isUnlocked tells the
     * adapter whether this modality matches the client's.
     */
    public void criarListaDeCuponsModalidades(ArrayList<Coupon> cupons, boolean isUnlocked){
        cuponsModalidadeRecyclerView.setVisibility(View.VISIBLE);

        CouponListAdapter2 cupomModalidadeAdapter = getCuponsDeModalidadesAdapter(requireContext(), cupons, isUnlocked, getListaCuponsModalidadesAdapterInterface());
        cuponsModalidadeRecyclerView.setAdapter(cupomModalidadeAdapter);
    }

    public LoyaltyModalityAdapter getModalidadesAdapter(Context context, ArrayList<CouponModality> modalities, ClientModality modality) {
        return new LoyaltyModalityAdapter(context, modalities, modality);
    }

    public CouponListAdapter2 getCuponsDeModalidadesAdapter(Context context, ArrayList<Coupon> cupons, boolean isUnlocked, CouponListAdapter2.OnCouponSelectedListener listener){
        return new CouponListAdapter2(context, cupons, isUnlocked, listener);
    }

    public CouponListAdapter2.OnCouponSelectedListener getListaCuponsModalidadesAdapterInterface(){
        // An empty anonymous subclass whose only content is the reference to this fragment.
        return new CouponSelectedListener(this) {
        };
    }

    /**
     * Listener given to the modality coupon adapter. CouponListAdapter2's CouponClickListener reads
     * the fragment from it to log the selection and open the coupon.
     */
    public static class CouponSelectedListener implements CouponListAdapter2.OnCouponSelectedListener {
        /**
         * The adapter keeps this listener, and with it a reference to the fragment, for as long as
         * the adapter lives.
         */
        public final ListarCuponsDeModalidadeFidelidadeFragment fragment;

        public CouponSelectedListener(ListarCuponsDeModalidadeFidelidadeFragment fragment) {
            this.fragment = fragment;
        }
    }
}
