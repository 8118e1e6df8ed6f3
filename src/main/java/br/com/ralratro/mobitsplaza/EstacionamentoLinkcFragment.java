/*
 * Lets the user look up a Linkc parking ticket by typing or scanning it, then opens the payment
 * screen with the result. A lookup comes from the consult button, or from a scan through
 * pagarTicketLeitor, and goes through pagar. pagar checks that the code has at least 8 characters,
 * shows a blocking progress dialog and starts a ProfileRequest and a ParkingStayRequest. Both
 * answer through conexaoRetornouComSucesso or conexaoRetornouComErro, which tell them apart by
 * type: the profile result is saved, while the ticket result closes the dialog and launches
 * PagarTicketLinkcActivity. onDestroy cancels whichever requests are still held.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MetricsRequest;
import app.api.request.ParkingStayRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.model2.Customer;
import app.model2.ParkingTicket2;
import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public class EstacionamentoLinkcFragment extends EstacionamentoFragment implements RequestListener {
	/**
	 * Built from the context in onCreateView; its uuid tags both metrics requests sent after a
	 * lookup.
	 */
	private Customer cliente;
	private EditText codBarra;
	private ParkingStayRequest conexaoConsultarTicketLinkc;
	private ProfileRequest conexaoObterConta;
	private ProgressDialog carregando;

	/**
	 * Cria layout para pagamento
	 */
	private void criarLayoutParaPagamento(View view1) {
		codBarra = view1.findViewById(R.id.estacionamento_numero_ticket);
		codBarra.setText(codBarraString);
		// Caps input at 13 characters; together with verificarTicketValido, a typed code must be 8
		// to 13 characters long.
		codBarra.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13)});
		
		Button scanner = view1.findViewById(R.id.estacionamento_scanner_ticket);
		
		scanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1711 is passed through unchanged as the scanner's BarcodeFormat extra.
				escanearCodigoBarras(1711);
			}
		});
		
		Button consultar = view1.findViewById(R.id.estacionamento_consultar_ticket);
		consultar.setOnClickListener(this::consultarTicket);
	}
	
	/**
	 * Realiza a consulta do ticket com base no número digitado
	 *
	 * @param v
	 */
	private void consultarTicket(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item", bundle);
	
		pagar();
	}

	private void pagar() {
		// An invalid code stops here after verificarTicketValido has shown its own message, so no
		// dialog or request is started.
		if(verificarTicketValido(codBarra.getText().toString())){
			carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
			carregando.setCancelable(false);
		
			conexaoObterConta = new ProfileRequest(this, AccountPrefs.getCookie(getContext()));
			conexaoObterConta.start();
			// The ticket lookup is started right after the profile request, without waiting for
			// its answer.
			conexaoConsultarTicketLinkc = new ParkingStayRequest(this, requireActivity().getApplication(), codBarra.getText().toString());
			conexaoConsultarTicketLinkc.start();

		}
	}

	/**
	 * Completa o ticket com zeros à esquerda se tiver menos de 8 dígitos
	 */
	private void verificarECorrigirTicketIncompleto(){
		// Example: a scanned "4521" is 4 short of 8, so 4 zeros are prepended, giving "00004521";
		// codes of 8 or more characters are left unchanged.
		if (codBarraString.length() < 8) {
			int zerosRestantes = 8 - codBarraString.length();
			char[] zeros = new char[zerosRestantes];
			for (int i = 0; i < zeros.length; i++) {
				zeros[i] = '0';
			}
			codBarraString = new String(zeros).concat(codBarraString);
		}
	}
	
	/**
	 * Executado se houver erros durante uma chamada de conexão. É o método do {@link RequestListener}
	 */
	@Override
	public void conexaoRetornouComErro(ApiTask req) {
		
		// The dialog is closed on any error, whichever request failed.
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		if(req instanceof ProfileRequest){
			// A -401 on the profile means the session expired: the pending ticket lookup is
			// cancelled, the user is logged out, and the dialog's OK sends them to the start
			// screen.
			if(req.error.getCodigo() == -401) {
				(conexaoConsultarTicketLinkc).cancelRequest();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.aviso).setMessage(R.string.erro_sessao_expirada).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								irParaInicio(getContext());
							}
						});
				builder.setCancelable(false);
				builder.show();
				AccountPrefs.logout(getActivity());
			}
		}else if (req instanceof ParkingStayRequest) {
			String mensagem = getString(R.string.erro_conexao_consultar_ticket);
			// A -404 from the ticket lookup switches to the not-found message; every other code
			// keeps the generic one, and the chosen text is also logged to analytics.
			if(req.error.getCodigo() == -404){
				mensagem = getString(R.string.erro_conexao_ticket_nao_encontrado);
			}

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("mensagem", truncarFirebase(mensagem));
			bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
			getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

			if(conexaoConsultarTicketLinkc != null) {
				MetricsRequest attempt = new MetricsRequest(req, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
				attempt.failed = true;
				attempt.errorLabel = req.error.getMensagem();
				attempt.start();
			}

			AppVersionChecker.registerErrorFromFragment(this);
			Snackbar.make(requireView(),  mensagem, Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Executado se a chamada ao servidor foi realizada com sucesso. É o método do {@link RequestListener}
	 *
	 * @param req
	 */
	@Override
	public void conexaoRetornouComSucesso(ApiTask req) {
		if (req instanceof ProfileRequest) {
			// The profile answer only refreshes the stored customer; it neither closes the dialog
			// nor opens a screen, which is left to the ticket answer.
			Customer customer = (Customer) (req).getResult();
			customer.save(getContext());
		}else {
			if (carregando.isShowing()) {
				carregando.dismiss();
			}
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
			getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

			// Anything that is not a ProfileRequest is treated as the ticket lookup, and its
			// result is cast to ParkingTicket2.
			ParkingTicket2 ticket = (ParkingTicket2) (req).getResult();

			if(conexaoConsultarTicketLinkc != null) {
				MetricsRequest attempt = new MetricsRequest(req, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
				attempt.start();
			}

			// The Activity class is resolved through screenFactory instead of naming
			// PagarTicketLinkcActivity directly.
			Intent i = new Intent(requireContext().getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(PagarTicketLinkcActivity.class).getClass());
			i.putExtra("ticketLinkc", ticket);
			startActivity(i);

			// Clears both codBarraString and the field, so coming back to this screen starts with
			// an empty form.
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
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState) {

		View view1 = inflater.inflate(R.layout.estacionamento_linkc_frag, container, false);
		
		cliente = new Customer(requireContext());
		
		criarLayoutParaPagamento(view1);
		
		return view1;
	}
	
	/**
	 * Ao cancelar
	 */
	@Override
	public void onDestroy() {
		// Cancels both in-flight requests and closes the dialog before the fragment goes away.
		if (conexaoConsultarTicketLinkc != null) {
			conexaoConsultarTicketLinkc.cancelRequest();
			conexaoConsultarTicketLinkc = null;
		}
		if (conexaoObterConta != null) {
			conexaoObterConta.cancelRequest();
			conexaoObterConta = null;
		}
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	    super.onDestroy();
	}
	
	@Override
	public void pagarTicketLeitor() {
		// An empty or null scan skips padding, and pagar then validates whatever is already in the
		// field.
		if(codBarraString != null && codBarraString.length() > 0){
			verificarECorrigirTicketIncompleto();
			codBarra.setText(codBarraString);
		}
		pagar();
	}
	
	/**
	 * Validações
	 * @param cartao
	 */
	public boolean verificarTicketValido(String cartao) {
		// Only the length is checked; e.g. "1234567" fails and shows a message with 8 as its
		// argument, while "12345678" passes.
		if(cartao.length() < 8){
			Snackbar.make(requireView(), getString(R.string.numero_ticket_incorreto_linkc, 8), Snackbar.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// chamado pelo listener compartilhado de app.parking.ui
	public static void consultarTicketClick(EstacionamentoLinkcFragment fragment, View view) {
		// Runs the same analytics log and pagar path as the consult button.
		fragment.consultarTicket(view);
	}

}
