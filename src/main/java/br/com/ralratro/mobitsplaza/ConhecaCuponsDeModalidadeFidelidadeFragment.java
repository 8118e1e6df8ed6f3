/*
 * Shows the coupons of the loyalty modalities: onViewCreated resets the state and starts a
 * CouponModalityRequest with the saved cookie while the progress layout is visible. On success,
 * the "cupons_modalidade" list from the result map replaces modalidades. A single modality with
 * coupons shows those coupons directly. Two or more appear in a carousel, and choosing one fills
 * the coupon list below. On error, the loading, modality and empty-coupon layouts are all hidden,
 * and onDestroyView cancels any pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.CustomLinearLayoutManager;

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

import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConhecaCuponsDeModalidadeFidelidadeFragment extends RalratroPlazaFragment implements RequestListener {

	private TextView conhecaBeneficios;
	private RecyclerView modalidadesRecycleView;
	private RecyclerView cuponsModalidadeRecyclerView;
	/**
	 * Holds selectedPosition, which tratarSelecionouModalidade updates.
	 */
	private LoyaltyModalityAdapter modalidadesAdapter;
	private ArrayList<CouponModality> modalidades;
	private CouponModalityRequest conexao;
	private LinearLayout semCuponsLayoutWrapper;
	private TextView subtituloModalidade;
	private LinearLayout modalidadesLayout;
	private RelativeLayout progressBarLayout;
	/**
	 * A freshly built ClientModality handed to the carousel adapter; nothing in this class fills
	 * it.
	 */
	private ClientModality modalidadeCliente;

	private void baixarCuponsBeneficiosFidelidade() {
		mostrarCarregando();
		conexao = new CouponModalityRequest(this, AccountPrefs.getCookie(requireContext()));
		conexao.start();
	}

	private void esconderCarregando() {
		progressBarLayout.setVisibility(View.GONE);
	}

	private void exibirLayoutSemCupons() {
		cuponsModalidadeRecyclerView.setVisibility(View.GONE);
		semCuponsLayoutWrapper.setVisibility(View.VISIBLE);
	}

	private void exibirLayoutSemModalidades() {
		modalidadesLayout.setVisibility(View.GONE);
		semCuponsLayoutWrapper.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.GONE);
	}

	private void mostrarCarregando() {
		progressBarLayout.setVisibility(View.VISIBLE);
	}

	private void onModalidadeClicked(View v, int position) {
		tratarSelecionouModalidade(position);
	}

	private void tratarExibicaoCuponsEModalidade() {
		// Only called with a non-empty list, so the else branch means two or more modalities. A
		// single modality without coupons changes nothing on screen.
		if (modalidades.size() == 1) {
			if (modalidades.get(0).coupons != null && !modalidades.get(0).coupons.isEmpty()) {
				conhecaBeneficios.setVisibility(View.VISIBLE);
				modalidadesRecycleView.setVisibility(View.GONE);
				criarListaDeCuponsModalidades(modalidades.get(0).coupons);
			}
		} else {
			conhecaBeneficios.setVisibility(View.VISIBLE);
			criarCarrosselModalidades();
		}
	}

	private void tratarExibicaoModalidade(CouponModality modalidade) {
		// The subtitle is hidden whichever modality is chosen. The empty-coupon panel appears only
		// when the chosen modality has no coupons.
		subtituloModalidade.setVisibility(View.GONE);

		if (modalidade.coupons != null && !modalidade.coupons.isEmpty()) {
			semCuponsLayoutWrapper.setVisibility(View.GONE);
			criarListaDeCuponsModalidades(modalidade.coupons);
		} else {
			exibirLayoutSemCupons();
		}
	}

	/**
	 * Logs the filter event with the modality name, then posts two runnables to the carousel's
	 * message queue. They run after any pending layout, in the order posted: first scroll and
	 * redraw, then record the selection and show that modality's coupons.
	 */
	private void tratarSelecionouModalidade(int position) {
		final CouponModality modalidade = modalidades.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom_fidelidade)));
		bundle.putString("item_nome", truncarFirebase(modalidade.name));
		getmFirebaseAnalytics().logEvent("filtrar_lista", bundle);

		modalidadesRecycleView.post(new Runnable() {
			public void run() {
				modalidadesRecycleView.smoothScrollToPosition(position);
				modalidadesAdapter.notifyDataSetChanged();
			}
		});

		modalidadesRecycleView.post(new Runnable() {
			@Override
			public void run() {
				modalidadesAdapter.selectedPosition = position;
				tratarExibicaoModalidade(modalidade);
			}
		});
	}

	@Override
	public void conexaoRetornouComErro(ApiTask apiTask) {
		esconderCarregando();
		exibirLayoutSemModalidades();
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask apiTask) {
		// The answer can arrive after the activity has gone or is finishing; the views are then
		// left alone.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		esconderCarregando();
		Map<String, Object> map = new HashMap<>();
		ArrayList<CouponModality> response;
		map = (Map<String, Object>) apiTask.getResult();
		// The result is a map holding the list under "cupons_modalidade". A null or empty list
		// only hides the loading layout.
		response = (ArrayList<CouponModality>) map.get("cupons_modalidade");

		modalidades = response;
		if (response != null && response.size() > 0) {
			tratarExibicaoCuponsEModalidade();
		}
	}

	/**
	 * Ends by selecting position 0, so the first modality's coupons show without a tap.
	 */
	public void criarCarrosselModalidades() {
		modalidadesRecycleView.setVisibility(View.VISIBLE);
		modalidadesRecycleView.setLayoutManager(new CustomLinearLayoutManager(this.requireContext()));
		modalidadesRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this.requireContext(),
				(view, position) -> onModalidadeClicked(view, position)));
		modalidadesAdapter = getModalidadesAdapter(requireContext(), modalidades, modalidadeCliente);
		modalidadesRecycleView.setAdapter(modalidadesAdapter);
		tratarSelecionouModalidade(0);
	}

	public void criarListaDeCuponsModalidades(ArrayList<Coupon> cupons) {
		cuponsModalidadeRecyclerView.setVisibility(View.VISIBLE);
		CouponListAdapter2 cuponsDeModalidadesAdapter = getCuponsDeModalidadesAdapter(requireContext(), cupons);
		cuponsModalidadeRecyclerView.setAdapter(cuponsDeModalidadesAdapter);
	}

	/**
	 * Despite the parameter name, this takes the coupon list of one modality.
	 */
	public CouponListAdapter2 getCuponsDeModalidadesAdapter(Context context, ArrayList<Coupon> modalidades) {
		return new CouponListAdapter2(context, modalidades, false, null);
	}

	public LoyaltyModalityAdapter getModalidadesAdapter(Context context, ArrayList<CouponModality> modalidades, ClientModality modalidadeCliente) {
		return new LoyaltyModalityAdapter(context, modalidades, modalidadeCliente);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conheca_cupons_beneficios_fidelidade_frag, container, false);

		progressBarLayout = view.findViewById(R.id.cupons_beneficios_fidelidade_progressbar);
		conhecaBeneficios = view.findViewById(R.id.titulo_conheca_os_beneficios);
		modalidadesRecycleView = view.findViewById(R.id.modalidades_recycle_view);
		cuponsModalidadeRecyclerView = view.findViewById(R.id.cupons_modalidades_recycler_view);
		semCuponsLayoutWrapper = view.findViewById(R.id.sem_cupom_layout_wrapper);
		subtituloModalidade = view.findViewById(R.id.subtitulo_modalidade);
		modalidadesLayout = view.findViewById(R.id.modalidades_layout);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancels the request together with the view, because the callbacks touch views bound in
		// onCreateView.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_conheca_fidelidade));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has bound the views, which mostrarCarregando needs when the
		// download starts.
		modalidades = new ArrayList<>();
		modalidadeCliente = new ClientModality();

		baixarCuponsBeneficiosFidelidade();
	}
}
