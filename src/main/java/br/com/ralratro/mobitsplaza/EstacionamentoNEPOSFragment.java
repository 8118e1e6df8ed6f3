/*
 * Looks up a NEPOS parking ticket from a typed or scanned number and opens the NEPOS payment
 * screen with the result. The scan option is shown only when the host activity's metadata allows
 * it. pagar rejects an empty field, logs the attempt and calls iniciarConexaoConsultarTicket. That
 * method shows a blocking dialog and starts a ProfileRequest and a NeposParkingRequest carrying
 * the customer's NEPOS code and token. The profile answer can abort the lookup when the customer's
 * term is inactive, and the ticket answer launches PagarTicketEstacionamentoNeposActivity. Static
 * helpers expose the private handlers.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MetricsRequest;
import app.api.request.NeposParkingRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.model2.Customer;
import app.model2.ParkingTicket3;
import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public class EstacionamentoNEPOSFragment extends EstacionamentoFragment implements RequestListener {
	private Customer cliente;
	private EditText codBarra;
	private NeposParkingRequest conexaoConsultarTicket;
	private ProfileRequest conexaoObterConta;
	private ProgressDialog carregando;
	/**
	 * Whether the scan button is shown; read from activity metadata in onCreateView before the
	 * layout is built.
	 */
	private boolean escanear;
	
	/**
	 * Cria layout para pagamento
	 */
	private void criarLayoutParaPagamento(View view) {
		codBarra = view.findViewById(R.id.estacionamento_nepos_numero_ticket);
		codBarra.setText(codBarraString);
		
		Button consultar = view.findViewById(R.id.estacionamento_nepos_consultar_ticket);
		consultar.setOnClickListener(this::acionarPagamento);
		
		// Without scanning, the scanner block is hidden and no scan listener is attached.
		if(!escanear) {
			LinearLayout scanner = view.findViewById(R.id.estacionamento_nepos_layout_escanear);
			scanner.setVisibility(View.GONE);
			return;
		}
		
		LinearLayout scanner = view.findViewById(R.id.estacionamento_nepos_layout_escanear);
		scanner.setVisibility(View.VISIBLE);
		
		Button scannerButton = view.findViewById(R.id.estacionamento_nepos_scanner_ticket);
		
		scannerButton.setOnClickListener(this::acionarEscaneamento);
	}

	private void iniciarConexaoConsultarTicket() {
		carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
		carregando.setCancelable(false);
		
		conexaoObterConta = new ProfileRequest(this, AccountPrefs.getCookie(getActivity())); 
		conexaoObterConta.start();
		conexaoConsultarTicket = new NeposParkingRequest(this);
		conexaoConsultarTicket.userId = cliente.getNeposCode();
		conexaoConsultarTicket.token = cliente.getNeposToken();
		// Example for captureType below: scan "123" and leave it, and captureType is 0. Edit it to
		// "124", or type a number with no scan (codBarraString null or empty), and it is 1.
		conexaoConsultarTicket.cardNumber = codBarra.getText().toString();
		// 1 quando o número digitado difere do código lido pelo scanner
		conexaoConsultarTicket.captureType = !codBarra.getText().toString().equalsIgnoreCase(codBarraString) ? 1 : 0;
		
		conexaoConsultarTicket.start();
	}

	/**
	 * Volta para o início após a sessão expirar
	 */
	private void voltarParaInicio(DialogInterface dialog, int which) {
		irParaInicio(getActivity());
	}

	/**
	 * Fecha a tela após o compartilhamento ser revogado
	 */
	private void fecharTela(DialogInterface dialog, int which) {
		requireActivity().finish();
	}

	/**
	 * Realiza a consulta do ticket se o ticket for válido.
	 */
	private void acionarPagamento(View ignore) {
		pagar();
	}

	/**
	 * Solicita o escaneamento do ticket
	 */
	private void acionarEscaneamento(View ignore) {
		escanearCodigoBarras(2031);
	}

	/**
	 * Remove caracteres não numéricos do código lido
	 */
	private void removerNaoNumericos(){
		// Example: "12-34 A" becomes "1234"; a code with no digits becomes empty, and the user is
		// told the ticket is invalid.
		codBarraString = codBarraString.replaceAll("[^0-9]", "");
		if(codBarraString.isEmpty()){
			Snackbar.make(getView(), R.string.ticket_invalido_nepos, Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Executado se houver erros durante uma chamada de conexão. É o método do {@link RequestListener}
	 */
	@Override
	public void conexaoRetornouComErro(ApiTask req) {
		// Callbacks arriving after the fragment is detached are dropped.
		if (getContext() == null) {
			return;
		}

		if (carregando.isShowing()) {
			carregando.dismiss();
		}
		// A -401 is handled the same way whichever request returned it: the ticket lookup is
		// cancelled, the user is logged out, and OK returns to the start screen.
		if (req.error.getCodigo() == -401) {
			(conexaoConsultarTicket).cancelRequest();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.aviso).setMessage(R.string.erro_sessao_expirada).setPositiveButton(
					android.R.string.ok,
					this::voltarParaInicio);
			builder.setCancelable(false);
			builder.show();
			AccountPrefs.logout(getActivity());
		} else {
			String mensagem = getString(R.string.erro_conexao_consultar_ticket);

			// A -422 shows the server's own message, falling back to a generic text when that
			// message is empty; other codes use the generic lookup error.
			if(req.error.getCodigo() == -422){
				mensagem = req.error.getMensagem();

				if(req.error.getMensagem().equalsIgnoreCase("")){
					mensagem = getString(R.string.erro_conexao_consulta);
				}
			}

			Snackbar.make(getView(), mensagem, Snackbar.LENGTH_SHORT).show();
		}

		// A metrics record flagged as failed, with the server's message as its label, is sent
		// while a ticket request is held.
		if(conexaoConsultarTicket != null) {
			MetricsRequest attempt = new MetricsRequest(req, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
			attempt.failed = true;
			attempt.errorLabel = req.error.getMensagem();
			attempt.start();
		}

		AppVersionChecker.registerErrorFromFragment(this);

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		// The analytics event records the server's message, not the text shown to the user.
		bundle.putString("mensagem", truncarFirebase(req.error.getMensagem()));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);
	}

	/**
	 * Executado se a chamada ao servidor foi realizada com sucesso. É o método do {@link RequestListener}
	 */
	@Override
	public void conexaoRetornouComSucesso(ApiTask req) {
		if(getContext() == null){
			return;
		}

		if (req instanceof ProfileRequest) {
			Customer customer = (Customer) (req).getResult();
			customer.save(requireContext());

			// When the customer's term is not active, both requests are cancelled, and the
			// dialog's OK closes the activity.
			if(!customer.isTermActive()){
				AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
				builder.setTitle(R.string.erro).setMessage(R.string.erro_compartilhamento_revogado).setPositiveButton(
						android.R.string.ok, this::fecharTela);
				builder.setCancelable(false);
				builder.show();

				conexaoObterConta.cancelRequest();
				conexaoConsultarTicket.cancelRequest();
			}
		}else {
			if (carregando.isShowing()) {
				carregando.dismiss();
			}

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
			getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

			ParkingTicket3 ticket = (ParkingTicket3) (req).getResult();
			// The ticket's number is set from the field before the ticket is passed on.
			ticket.number = codBarra.getText().toString();

			if(conexaoConsultarTicket != null) {
				MetricsRequest attempt = new MetricsRequest(req, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
				attempt.start();
			}

			Intent i = new Intent(getActivity()
					.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(PagarTicketEstacionamentoNeposActivity.class).getClass());

			i.putExtra("ticketNEPOS", ticket);
			// Started from the host activity with code 2001, so the result is delivered to the
			// activity.
			getActivity().startActivityForResult(i, 2001);

			limparCampos();
		}
	}

	/**
	 * Limpa os campos do formulário
	 */
	@Override
	public void limparCampos() {
		super.limparCampos();
		codBarra.setText("");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.estacionamento_nepos_frag, container, false);
		cliente = new Customer(getActivity());
		try {
			ActivityInfo activityInfo = getActivity().getPackageManager().getActivityInfo(
					getActivity().getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			// A missing key means true; any failure, such as absent metadata, also leaves scanning
			// enabled.
			escanear = (boolean) activityInfo.metaData.getBoolean("ESCANEAR_DISPONIVEL", true);
		}catch (Exception e){
			escanear = true;
		}

		criarLayoutParaPagamento(view);

		return view;
	}

	/**
	 * Ao cancelar
	 */
	@Override
	public void onDestroy() {
		if(conexaoConsultarTicket != null) {
			conexaoConsultarTicket.cancelRequest();
			conexaoConsultarTicket = null;
		}
		if (conexaoObterConta != null) {
			conexaoObterConta.cancelRequest();
			conexaoObterConta = null;
		}
		// The dialog is dismissed whenever one was created, whether or not it is showing.
		if (carregando != null)
			carregando.dismiss();

		super.onDestroy();
	}


	/**
	 * Chama conexão de consulta do ticket, que será consultado pelo servidor
	 */
	public void pagar() {
		// Stops on an empty field; verificarTicketValido has already shown the message.
		if(!verificarTicketValido(codBarra.getText().toString())){
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item", bundle);

		iniciarConexaoConsultarTicket();
	}
	
	@Override
	public void pagarTicketLeitor() {
		// A scan is cleaned to digits before it fills the field; if nothing is left, the field is
		// cleared and no lookup starts. An empty scan leaves the field as typed and goes straight
		// to pagar.
		if(codBarraString != null && codBarraString.length() > 0){
			removerNaoNumericos();
			codBarra.setText(codBarraString);
			if(codBarraString.isEmpty()){
				return;
			}
		}

		pagar();
	}
	/**
	 * Validações
	 * @param cartao
	 */
	public boolean verificarTicketValido(String cartao) {
		// Only emptiness is checked; unlike the Linkc screen, there is no minimum length.
		if(cartao.length() == 0){
			Snackbar.make(getView(), R.string.numero_ticket_vazio, Snackbar.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// chamados pelos listeners compartilhados de app.parking.ui
	public static void handleParkingClick(EstacionamentoNEPOSFragment fragment, View view) {
		fragment.acionarPagamento(view);
	}

	public static void escanearClick(EstacionamentoNEPOSFragment fragment, View view) {
		fragment.acionarEscaneamento(view);
	}

	/**
	 * Runs the same handler as the OK button of the session-expired dialog.
	 */
	public static void onSessaoExpiradaOk(EstacionamentoNEPOSFragment fragment, DialogInterface dialog, int which) {
		fragment.voltarParaInicio(dialog, which);
	}

	/**
	 * Runs the same handler as the OK button of the revoked-sharing dialog, which finishes the
	 * activity.
	 */
	public static void onFinalizarOk(EstacionamentoNEPOSFragment fragment, DialogInterface dialog, int which) {
		fragment.fecharTela(dialog, which);
	}

}
