/*
 * Shows a Pix payment for a parking ticket (the code to copy, the ticket number, the entry date
 * and the amount due) and polls the payments request every five seconds for the transaction's
 * status. onCreateView reads the transaction from the arguments, binds the views that
 * CopyPixCodeListener changes and starts polling. onPause stops the timer, onResume records the
 * screen and restarts it, and onDestroy cancels both the timer and any pending request. Each poll
 * result reaches onSuccess. "CANCELLED" reports an error and ends the activity after an alert,
 * "PAID_AND_SYNC" reports success and opens the receipt, and any other status or an empty list
 * leaves polling running.
 */
package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.analytics.ParkingEvent;

import app.api.request.PlanMappings;
import app.parking.model.ExtratoItem;
import app.parking.model.ParkingTicket;
import app.parking.model.PaymentTransaction;
import app.parking.net.BaseRequestTask;
import app.parking.net.PagamentosEfetuadosRequest;
import app.parking.net.TokenListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketPixWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento.PaymentType;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

import app.analytics.Analytics;
import androidx.appcompat.app.AlertDialog;
import app.util.DateFormatter;
import app.analytics.ParkingEvents;

public class PixPaymentFragment extends Fragment implements TokenListener {


	/**
	 * These views are public because CopyPixCodeListener switches them to the processing state.
	 */
	public ImageView pixIconView;
	public ProgressBar progressBar;
	public EditText pixCodeField;
	public TextView statusText;
	public TextView statusDetailText;
	public ImageView poweredByView;
	/**
	 * Not null only while a poll request is in flight. Both callbacks clear it so that the next
	 * timer tick can send another request.
	 */
	public PagamentosEfetuadosRequest pixPaymentTask;
	public ControleValorAPagarView valorAPagarView;
	public PaymentTransaction pixTransaction;
	/**
	 * Taken from pixTransaction.ticket in onCreateView; onSuccess and onResume use it.
	 */
	public ParkingTicket ticket;
	/**
	 * Created on the first call to restartPolling and reused after that.
	 */
	public CountDownTimer pollTimer;
	/**
	 * Equal to Activity.RESULT_CANCELED, which is also 0; it is used when the payment is
	 * cancelled.
	 */
	private static final int RESULT_NONE = 0x0;
	/**
	 * Read from the "erroAoApplicarDesconto" argument and passed to the amount view when the
	 * coupon state is shown.
	 */
	public boolean discountError;


	@Override
	public void onSuccess(BaseRequestTask task) {
		PaymentType paymentType = PaymentType.MBTipoPagamentoPix;
		// Cleared before the visibility check, so a result that is ignored still frees the slot
		// for the next poll.
		pixPaymentTask = null;

		// Ignore results while the activity's exit dialog is showing
		boolean currentVisible = true;
		if (requireActivity() instanceof PagarTicketPixWPSActivity) {
			PagarTicketPixWPSActivity currentActivity = (PagarTicketPixWPSActivity) requireActivity();
			if (currentActivity.exitDialog != null && currentActivity.exitDialog.isShowing()) {
				currentVisible = false;
			}
		}

		if (!currentVisible) {
			return;
		}

		// Only the first item of the returned list decides the outcome; an empty list changes
		// nothing.
		ArrayList<ExtratoItem> paymentsInfo = (ArrayList<ExtratoItem>) task.result;

		if (!paymentsInfo.isEmpty()) {

			final ExtratoItem item = paymentsInfo.get(0);

			if (item.status.equals("CANCELLED")) {
				// Stopping the timer means the restart chain in onFinish sends no further polls.
				if (pollTimer != null) {
					pollTimer.cancel();
				}
				if (MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener() != null) {

					MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();

					MBFrameworkEstacionamento.getInstance(requireContext())
							.getWPSListener()
							.erroAoRealizarPagamento(
									ticket.ticketNumber,
									getString(R.string.mb_erro_conexao_pix),
									cupomEstacionamentoWPS != null ? cupomEstacionamentoWPS.getIdCupom() : null,
									MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
									MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(),
									paymentType);
				}
				// The coupon is cleared only after the listener has received its id, so the
				// listener still sees the coupon that was applied.
				MBFrameworkEstacionamento.getInstance(requireContext()).setCupomEstacionamentoWPSAplicado(null);

				AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
				builder.setTitle(R.string.mb_atencao);
				builder.setMessage(R.string.mb_erro_conexao_pix);
				// The alert cannot be dismissed, so the OK button is the only way out of this
				// screen.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.mb_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.putExtra("recibo", item);
						i.putExtra("transacao_pix", pixTransaction);
						// The activity ends with result 0 and carries the receipt item and the
						// transaction as extras.
						getActivity().setResult(RESULT_NONE, i);
						getActivity().finish();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
			else if (item.status.equals("PAID_AND_SYNC")) {
				if (pollTimer != null) {
					pollTimer.cancel();
				}

				if (MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener() != null) {

					MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento
							.getInstance(requireContext())
							.getCupomEstacionamentoWPSAplicado();

					String couponId = cupomEstacionamentoWPS != null ?
							cupomEstacionamentoWPS.getIdCupom() :
							null;

					// The amount reported is tariff minus paidTariff; for example, a tariff of 10
					// with 4 already paid reports 6. The departure limit is sent as null when the
					// transaction has none.
					MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener()
							.sucessoAoRealizarPagamento(
									pixTransaction.departureDateLimit != null ?
											DateFormatter.format(pixTransaction.departureDateLimit) :
											null,
									ticket.ticketNumber,
									DateFormatter.format(item.dataPago),
									ticket.tariff - ticket.paidTariff,
									ticket.discountValue,
									null,
									null,
									pixTransaction.transactionId,
									"",
									String.valueOf(ticket.garageId),
									ticket.promotion != null ?
											ticket.promotion.getIdPromocao() :
											0,
									couponId,
									MBFrameworkEstacionamento
											.getInstance(requireContext())
											.getPlaca(),
									MBFrameworkEstacionamento
											.getInstance(requireContext())
											.getValorMinimoPagamentoComPromoWPS(),
									paymentType
							);
				}
				// On this path the coupon is not cleared, so the event still carries the id of the
				// applied coupon.
				ParkingEvent event = ParkingEvents.pixPayment(
						MBFrameworkEstacionamento
								.getInstance(requireContext())
								.getValorMinimoPagamentoComPromoWPS(),
						requireContext(),
						ticket.ticketNumber,
						ticket.promotion != null ?
								String.valueOf(ticket.promotion.getIdPromocao()) :
								null,
						MBFrameworkEstacionamento
								.getInstance(requireContext())
								.getCupomEstacionamentoWPSAplicado() != null ?
								MBFrameworkEstacionamento
										.getInstance(requireContext())
										.getCupomEstacionamentoWPSAplicado()
										.getIdCupom() :
								null,
						MBFrameworkEstacionamento
								.getInstance(requireContext())
								.getPlaca()
				);

				Analytics.trackEvent(
						requireContext(),
						getString(R.string.mb_ga_pagar_estacionamento),
						getString(R.string.mb_ga_pagamento_pix_realizado_com_sucesso),
						null,
						"" + ticket.ticketNumber,
						MBFrameworkEstacionamento
								.getInstance(requireContext())
								.getPlaca(),
						ticket.promotion != null ?
								PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) :
								null,
						event
				);

				Intent i = new Intent(requireContext(), ReciboWPSActivity.class);
				i.putExtra("recibo", item);
				i.putExtra("sucesso", true);
				if (pixTransaction.departureDateLimit != null) {
					// The departure limit is passed as its getTime() value, and only when it is
					// present.
					i.putExtra("saida_ate", pixTransaction.departureDateLimit.getTime());
				}
				startActivity(i);
				// The receipt activity is started before this activity finishes with RESULT_OK.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}

		}
	}

	@Override
	public void onFailure(BaseRequestTask task) {
		String msg = getString(R.string.mb_erro_conexao_pix);
		pixPaymentTask = null;

		// Ignore results while the activity's exit dialog is showing
		boolean currentVisible = true;
		if (requireActivity() instanceof PagarTicketPixWPSActivity) {
			PagarTicketPixWPSActivity currentActivity = (PagarTicketPixWPSActivity) requireActivity();
			if (currentActivity.exitDialog != null && currentActivity.exitDialog.isShowing()) {
				currentVisible = false;
			}
		}

		if (!currentVisible) {
			return;
		}

		// A non-empty server message replaces the default text, which is only logged. Nothing is
		// shown to the user, and polling goes on with the next timer cycle.
		if (!task.exception.getMessageText().equalsIgnoreCase("")) {
			msg = task.exception.getMessageText();
		}

		Log.e("MBFrameworkEstac", msg);
	}

	public void restartPolling() {
		if (pollTimer == null) {
			// The timer runs 5000 ms with a 1000 ms tick. onTick does nothing, so the timer only
			// serves as a five-second delay before onFinish.
			pollTimer = new CountDownTimer(5000, 1000L) {
				@Override
				public void onTick(long l) {

				}

				@Override
				public void onFinish() {
					// A new request goes out every 5 seconds only once the previous one has
					// answered. At most one is in flight, so onDestroy can cancel it.
					if (pixPaymentTask == null) {
						pixPaymentTask = new PagamentosEfetuadosRequest(
								requireContext(),
								PixPaymentFragment.this,
								MBFrameworkEstacionamento.getInstance(requireContext())
										.getCodigoCliente(),
								pixTransaction.transactionId);
						pixPaymentTask.start();
					}

					// Calling itself from onFinish restarts the same timer, which forms a loop
					// that ends only when the timer is cancelled in onPause, onDestroy or on a
					// final status.
					restartPolling();
				}
			};
		} else {
			// Cancelling before start resets the countdown when polling is restarted while it is
			// running, for example when onResume follows onCreateView.
			pollTimer.cancel();
		}

		pollTimer.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.mb_pagar_ticket_estacionamento_pix_frag, container, false);

		Bundle args = getArguments();
		// Without arguments, a transaction or a ticket, no views are bound and polling never
		// starts.
		if (args != null) {
			pixTransaction = args.getParcelable("transacao_pix");
			discountError = args.getBoolean("erroAoAplicarDesconto", false);

			if (pixTransaction != null && pixTransaction.ticket != null) {
				ticket = pixTransaction.ticket;

				pixIconView = root.findViewById(R.id.mb_ico_pagamento_pix);
				progressBar = root.findViewById(R.id.mb_progress_pagamento_pix);
				statusText = root.findViewById(R.id.status_pagamento_pix);
				statusDetailText = root.findViewById(R.id.detalhe_status_pagamento_pix);

				pixCodeField = root.findViewById(R.id.pagamento_codigo_pix);

				Button copyBtn = root.findViewById(R.id.pagamento_botao_copiar_codigo_pix);
				copyBtn.setOnClickListener(new CopyPixCodeListener(this));

				valorAPagarView = root.findViewById(R.id.valor_a_pagar_view);
				poweredByView = root.findViewById(R.id.poweredbyView);

				if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
					poweredByView.setVisibility(View.GONE);
				}

				pixCodeField.setText(pixTransaction.qrCodePix);

				if (ticket.ticketNumber != null) {
					TextView ticketNumber = root.findViewById(R.id.pagamento_numero_ticket);
					ticketNumber.setText(ticket.ticketNumber);
				}

				if (ticket.entryDate != null) {
					TextView enterDate = root.findViewById(R.id.pagamento_entrada_ticket);
					enterDate.setText(DateFormatter.format(ticket.entryDate));
				}

				// The tariff view is used only when a minimum is set, the amount due is above 0
				// and below that minimum, and a coupon or promotion is present. For example, with
				// a minimum of 5, a tariff of 10 and 7 paid, 3 is due, so a promotion selects
				// updateTariffView; with 6 due, updateCouponState is used.
				if (MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS() > 0 &&
						(ticket.tariff - ticket.paidTariff) > 0 && (ticket.tariff - ticket.paidTariff) < MBFrameworkEstacionamento
						.getInstance(requireContext())
						.getValorMinimoPagamentoComPromoWPS() &&
						(MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null || ticket.promotion != null)) {

					valorAPagarView.updateTariffView(ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado());
				} else {
					valorAPagarView.updateCouponState(ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado(), discountError);
				}

				// Adding or removing a coupon is not offered on this screen.
				valorAPagarView.setAllowCouponVisible(false);
				valorAPagarView.removeCouponLayout.setVisibility(View.GONE);

				// The first poll goes out five seconds after the view is created.
				restartPolling();
			}
		}

		return root;
	}

	@Override
	public void onDestroy() {
		if (pollTimer != null) {
			pollTimer.cancel();
		}

		if (pixPaymentTask != null) {
			pixPaymentTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only the timer is stopped here; a request already in flight is not cancelled, so its
		// callback can still arrive while the fragment is paused.
		if (pollTimer != null) {
			pollTimer.cancel();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This uses the same guard as onCreateView, so polling resumes only when a transaction
		// with a ticket was loaded.
		if (pixTransaction != null && pixTransaction.ticket != null) {
			Analytics.trackScreen(
					requireContext(),
					getString(R.string.mb_ga_pagar_estacionamento_pix),
					getString(R.string.mb_fb_sw_pagar_estacionamento_pix),
					ticket.ticketNumber,
					MBFrameworkEstacionamento
							.getInstance(requireContext())
							.getPlaca());
			this.restartPolling();
		}
	}

}
