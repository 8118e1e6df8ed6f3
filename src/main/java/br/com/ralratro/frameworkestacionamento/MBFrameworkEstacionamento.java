/*
 * Starts parking flows for three garage types (WPS, LINKC and NEPOS) from one shared instance.
 * Each public start method checks its callback and garage data, reports the first problem through
 * PlanMappings.notifyError, stores the garage, user code and active type in preferences, records
 * the requested action and starts a ParkmonitRequestTask. When the per-tracking-id block flag is
 * clear, it opens an activity or fills the caller's fragment container at once. When the flag is
 * set, the task's listener clears it on success and performs the recorded action, and on failure
 * may set it again and report an error. The flag lives in SharedPreferences keyed by
 * getTrackingId(), so each start writes the active type and garage before reading it.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.request.PlanMappings;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemLinkc;
import app.parking.model.ParkingTicket;
import app.parking.model.PaymentTransaction;
import app.parking.net.BaseRequestTask;
import app.parking.net.ParkmonitRequestTask;
import app.parking.net.TokenListener;
import app.parking.ui.NeposTicketFragment;
import app.parking.ui.PaymentCallbacks;
import app.parking.ui.PaymentListener;
import app.parking.ui.PixPaymentFragment;
import app.parking.ui.TicketFragment;

import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPreferences;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the state of whichever flow started last. The callback, requested action, fragment target,
 * pending Pix transaction and applied coupon are fields of the single instance. Garage data, user
 * code, active type and the block flag live in SharedPreferences.
 */
public class MBFrameworkEstacionamento {

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static MBFrameworkEstacionamento instance;
    /**
     * The application context supplied by getInstance, used for preferences, string resources and
     * starting activities.
     */
    private final Context context;
    /**
     * Receives validation and block errors. Each start method replaces it, so a later onFailure
     * reports to the callback of the most recent start.
     */
    private Callback callback;
    /**
     * Created once in the constructor and passed to every ParkmonitRequestTask, so all start
     * methods share the same success and failure handling.
     */
    private final TokenListener conexaoListener;
    /**
     * Replaced by each start method; this class does not stop the task it replaces.
     */
    private ParkmonitRequestTask conexaoBloqueioGaragem;

    /**
     * The action onSuccess performs after a block is lifted. It is compared only with the action
     * codes in the branch for the stored active type, so LINKC_ACAO_ABRIR_EXTRATO (4) does nothing
     * while WPS (2) is active.
     */
    private int acaoSolicitada;
    /**
     * Action codes 1 to 7, one per start flow, assigned to acaoSolicitada.
     */
    public static int WPS_ACAO_ABRIR_EXTRATO = 1;
    public static int WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE = 2;
    public static int WPS_ACAO_ABRIR_ESTACIONAMENTO = 3;
    public static int LINKC_ACAO_ABRIR_EXTRATO = 4;
    public static int LINKC_ACAO_ABRIR_ESTACIONAMENTO = 5;
    public static int NEPOS_ACAO_ABRIR_EXTRATO = 6;
    public static int NEPOS_ACAO_ABRIR_ESTACIONAMENTO = 7;
    /**
     * Garage type codes written with EstacionamentoPreferences.setEstacionamentoAtivado and
     * compared in onSuccess and getTrackingId. Some share values with action codes (WPS and
     * WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE are both 2), but the two sets are never compared with
     * each other.
     */
    public static int WPS = 2;
    public static int LINKC = 3;
    public static int NEPOS = 4;
    /**
     * Upper limit for valorMinimoPagamentoComPromoWPS; iniciarWpsCupomOpcional rejects any larger
     * minimum.
     */
    public static int WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM = 100;

    /**
     * Coupon for the current WPS flow. The coupon start methods set it, the coupon-less WPS starts
     * set it to null, the pending Pix flow rebuilds it from the coupon id or clears it, and the
     * statement flow clears it.
     */
    private MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado;
    /**
     * Built by the pending Pix flow and kept so onSuccess can open the same transaction once a
     * block is lifted.
     */
    private PaymentTransaction transacaoPixWPSPendente;

    /**
     * These listeners are only stored and returned in this class; each stays null until its setter
     * is called.
     */
    private MBFrameworkEstacionamentoWPSListener wpsListener;
    private MBFrameworkEstacionamentoNeposListener neposListener;
    private PaymentCallbacks linkcListener;
    private PaymentListener analyticsListener;
    private MBFrameworkEstacionamentoFirebaseListener firebaseListener;

    /**
     * Kept across calls on the singleton. Starts replace the fields when they bring a non-null
     * manager and a non-zero container, and clear them otherwise.
     */
    private FragmentManager fragmentManager;
    private int fragmentContainerView;

    private boolean adicaoCupomAtivado;
    /**
     * Minimum payment for a WPS promotion, set through its setter and checked on each WPS parking
     * start. No start method resets it.
     */
    private int valorMinimoPagamentoComPromoWPS;
    /**
     * Only stored and returned through deveEsconderPoweredBy; false until setEsconderLogoPoweredBy
     * is called.
     */
    private boolean esconderLogoPoweredBy = false;

    /**
     * Private, so getInstance is the only way to build the instance. The listener below reads the
     * instance fields when it runs, so it uses the action and fragment target of the latest start,
     * not those of the start that created the task.
     */
    private MBFrameworkEstacionamento(final Context context) {
        this.context = context;
        this.conexaoListener = new TokenListener() {
            @Override
            public void onSuccess(BaseRequestTask tarefa) {
                // Read before clearing. A set flag means the start method skipped navigation, so
                // this success opens the screen. A clear flag means the screen is already open,
                // and clearing is all that is needed.
                boolean bloqueadaEsperado = isGaragemBloqueada();
                // Clears the flag under the current tracking id, which getTrackingId derives from
                // the stored active type and garage.
                bloqueiaGaragem(false);
                if (bloqueadaEsperado) {
                    // The active type is read again from preferences, so if a newer start switched
                    // the type, the newer type picks the branch.
                    if (EstacionamentoPreferences.getEstacionamentoAtivado(context) == WPS) {
                        if (acaoSolicitada == WPS_ACAO_ABRIR_EXTRATO) {
                            irParaExtratoWPS();
                        } else if (acaoSolicitada == WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE) {
                            // Uses the fragment target from the latest start. A pending Pix start
                            // with a manager and container 42 replaces that container; one with
                            // null or 0 opens EstacionamentoWPSActivity with the transaction.
                            if (fragmentManager != null && fragmentContainerView != 0) {
                                irParaFragmentWPSTransacaoPixPendente(fragmentManager, fragmentContainerView, transacaoPixWPSPendente);
                            } else {
                                irParaTransacaoPixPendente(transacaoPixWPSPendente);
                            }
                        } else if (acaoSolicitada == WPS_ACAO_ABRIR_ESTACIONAMENTO) {
                            // Same choice for the WPS parking screen: TicketFragment in the stored
                            // container, or EstacionamentoWPSActivity when there is no usable
                            // target.
                            if (fragmentManager != null && fragmentContainerView != 0) {
                                irParaFragmentWps(fragmentManager, fragmentContainerView);
                            } else {
                                irParaEstacionamentoWPS();
                            }
                        }
                    } else if (EstacionamentoPreferences.getEstacionamentoAtivado(context) == LINKC) {
                        // LINKC has no fragment path, so both LINKC actions open activities.
                        if (acaoSolicitada == LINKC_ACAO_ABRIR_EXTRATO) {
                            irParaExtratoLinkc();
                        } else if (acaoSolicitada == LINKC_ACAO_ABRIR_ESTACIONAMENTO) {
                            irParaEstacionamentoLinkc();
                        }
                    } else if (EstacionamentoPreferences.getEstacionamentoAtivado(context) == NEPOS) {
                        // The NEPOS statement always opens an activity; only the NEPOS parking
                        // action can use the stored fragment target.
                        if (acaoSolicitada == NEPOS_ACAO_ABRIR_EXTRATO) {
                            irParaExtratoNepos();
                        } else if (acaoSolicitada == NEPOS_ACAO_ABRIR_ESTACIONAMENTO) {
                            if (fragmentManager != null && fragmentContainerView != 0) {
                                irParaFragmentNepos(fragmentManager, fragmentContainerView);
                            } else {
                                irParaEstacionamentoNepos();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(BaseRequestTask tarefa) {
                // Branches on the flag as it stood before this failure.
                if (isGaragemBloqueada()) {
                    // While blocked, a 403 or a status of 0 writes the flag again and reports the
                    // block to the callback. Any other status leaves the flag set and reports
                    // nothing.
                    if (tarefa.getStatusCode() == 403 || tarefa.getStatusCode() == 0) {
                        bloqueiaGaragem(true);
                        // With no callback stored yet, the block is recorded but not reported.
                        if (callback != null) {
                            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Garagem Bloqueada", callback);
                        }
                    }
                } else {
                    // When not blocked, only a 403 sets the flag. The screen the start method
                    // already opened stays open, and the next start for this tracking id waits for
                    // onSuccess before navigating.
                    if (tarefa.getStatusCode() == 403) {
                        bloqueiaGaragem(true);
                    }
                }
            }
        };
    }

    /**
     * Writes the flag to the preference file named by R.string.shared_pref_bloqueio_gragem, under
     * the key from getTrackingId. apply writes to disk asynchronously, but later reads in this
     * process see the new value at once.
     */
    private void bloqueiaGaragem(boolean bloquear) {
        context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE).edit().putBoolean(getTrackingId(), bloquear).apply();
    }

    /**
     * Only the first context's application context is kept. Later calls return the same instance and ignore their
     * argument, so all flows share the callback, the action and the fragment fields.
     */
    public static MBFrameworkEstacionamento getInstance(final Context context) {
        // Checked on every call, even when the instance already exists and the argument would be
        // ignored.
        if (context == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Context não pode ser nulo.");
        }
        if (instance == null) {
            instance = new MBFrameworkEstacionamento(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws for a null callback before any other check; otherwise replaces the shared callback.
     * The WPS wrappers call this first because iniciarWpsCupomOpcional and the validity checks
     * report to this.callback.
     */
    private void iniciarCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }
    }

    /**
     * Shared by the activity and fragment variants of the pending Pix flow. It validates the
     * input, stores the WPS garage, user code and payment methods, and rebuilds a ParkingTicket
     * and PaymentTransaction from the flat arguments. It then records the action and target,
     * starts the block check, and opens PixPaymentFragment or EstacionamentoWPSActivity unless the
     * garage is blocked.
     */
    private void iniciarWPSTransacaoPixPendente(MBGaragemWPS garagemWps, String transactionId, String qrcode, Date departureDateLimit,
                                                Date entryDate, int idPromocaoWps, String idCupomWps, String tituloPromocao, int valorTarifa,
                                                int discountValue, String ticketNumber, String codigoCliente, boolean isAdicaoCupomAtivado,
                                                ArrayList meiosPagamento, Callback callback, FragmentManager fragmentManager, int containerView) {

        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        // The checks stop at the first failure and report one message. Unlike the other WPS
        // starts, this flow accepts an empty user code and rejects only null.
        if (garagemWps == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.", callback);
        } else if (garagemWps.getUrlGateway() == null || garagemWps.getUrlGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemWps.getSenhaGateway() == null || garagemWps.getSenhaGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.", callback);
        } else if (garagemWps.getTrackingId() == null || garagemWps.getTrackingId().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            // Recorded before the block check so onSuccess knows to reopen this transaction.
            acaoSolicitada = WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE;

            // The pending Pix flow clears any plate stored by an earlier WPS start.
            setPlaca(null);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, WPS);
            EstacionamentoPreferences.setGaragemWps(context, garagemWps);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setMeiosPagamento(context, meiosPagamento);

            SharedPreferences preferencias = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            // commit writes synchronously, so isAdicaoCupomAtivado returns the new value from here
            // on, and the file holds it before navigation begins.
            editor.putBoolean("adicao_cupom_ativado", isAdicaoCupomAtivado);
            editor.commit();

            ParkingTicket ticket = new ParkingTicket();
            ticket.ticketNumber = ticketNumber;
            ticket.tariff = valorTarifa;
            // The ticket keeps the net tariff and rebuilds the gross one: for valorTarifa 800 and
            // discountValue 200, tariffWithoutDiscount is 1000.
            ticket.tariffWithoutDiscount = valorTarifa + discountValue;
            ticket.discountValue = discountValue;
            // entryDate is dereferenced here, so this flow needs it to be non-null.
            ticket.setEntryDate(entryDate.getTime());
            ticket.garageId = garagemWps.getGaragemId();

            // Cleared first so a coupon from an earlier flow is never attached to this
            // transaction.
            cupomEstacionamentoWPSAplicado = null;

            // A coupon id takes priority over a plain promotion. With idCupomWps "A1" and
            // idPromocaoWps 5, the ticket gets the promotion returned by
            // getPromocaoDoCupomSeHouver for a coupon with discount id 5. With a null coupon id
            // and 5, it gets a PromocaoEstacionamentoWPS with id 5. With null and 0, it gets no
            // promotion.
            if (idCupomWps != null) {
                MBCupomEstacionamentoWPS cupom = new MBCupomEstacionamentoWPS();
                cupom.setTitulo(tituloPromocao);
                cupom.setIdCupom(idCupomWps);
                cupom.setIdDescontoWps(idPromocaoWps);
                cupomEstacionamentoWPSAplicado = cupom;
                ticket.promotion = cupomEstacionamentoWPSAplicado.getPromocaoDoCupomSeHouver();
            } else if (idPromocaoWps != 0) {
                PromocaoEstacionamentoWPS promo = new PromocaoEstacionamentoWPS();
                promo.setTitulo(tituloPromocao);
                promo.setIdPromocao(idPromocaoWps);
                ticket.promotion = promo;
            }

            PaymentTransaction transaction = new PaymentTransaction();
            transaction.ticket = ticket;
            transaction.qrCodePix = qrcode;
            transaction.transactionId = transactionId;
            transaction.departureDateLimit = departureDateLimit;

            this.transacaoPixWPSPendente = transaction;
            // The fields are replaced when both are usable and cleared otherwise. onSuccess relies
            // on them to choose the fragment over the activity.
            if (fragmentManager != null && containerView != 0) {
                this.fragmentManager = fragmentManager;
                this.fragmentContainerView = containerView;
            } else {
                this.fragmentManager = null;
                this.fragmentContainerView = 0;
            }

            // The numeric WPS garage id is sent as text, together with the tracking id.
            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, String.valueOf(garagemWps.getGaragemId()), garagemWps.getTrackingId());
            conexaoBloqueioGaragem.start();

            // Reads the flag for the garage just stored, since getTrackingId follows the active
            // type written above.
            if (!isGaragemBloqueada()) {
                if (fragmentManager != null && containerView != 0) {
                    irParaFragmentWPSTransacaoPixPendente(fragmentManager, containerView, transaction);
                }else {
                    irParaTransacaoPixPendente(transaction);
                }
            }
        }
    }

    /**
     * Common body of the WPS parking starts. Callers must set the callback first, because every
     * error here goes to this.callback. A null coupon means none is applied; a null manager or 0
     * container means activity mode.
     */
    private void iniciarWpsCupomOpcional(MBGaragemWPS garagemWps, String codigoCliente, MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado,
                                         boolean isAdicaoCupomAtivado, String placaCliente, FragmentManager fragmentManager,
                                         int containerView, ArrayList<MBMeioPagamento> meiosPagamento) {

        // Compared with the statement and pending Pix flows, this one also requires a positive
        // garage id and a non-empty list of payment methods.
        if (garagemWps == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.", callback);
        } else if (garagemWps.getGaragemId() <= 0) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Id garagem está com valor menor que zero.", callback);
        } else if (garagemWps.getUrlGateway() == null || garagemWps.getUrlGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemWps.getSenhaGateway() == null || garagemWps.getSenhaGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.", callback);
        } else if (garagemWps.getTrackingId() == null || garagemWps.getTrackingId().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário deve ser preenchido.", callback);
        } else if (meiosPagamento == null || meiosPagamento.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Informação dos meios de pagamento suportados ausente.", callback);
        } else if (valorMinimoPagamentoComPromoWPS > 0 && valorMinimoPagamentoComPromoWPS > WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo deve ser menor que 1 real.", callback);
        } else {

            // Replaces the applied coupon even with null, so a start without a coupon drops one
            // left by an earlier call.
            this.cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPSAplicado;

            acaoSolicitada = WPS_ACAO_ABRIR_ESTACIONAMENTO;

            if (fragmentManager != null && containerView != 0) {
                this.fragmentManager = fragmentManager;
                this.fragmentContainerView = containerView;
            } else {
                this.fragmentManager = null;
                this.fragmentContainerView = 0;
            }

            // The plate is stored as given, null included.
            EstacionamentoPreferences.setPlaca(context, placaCliente);
            EstacionamentoPreferences.setGaragemWps(context, garagemWps);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, WPS);
            EstacionamentoPreferences.setMeiosPagamento(context, meiosPagamento);

            // Same file and key that isAdicaoCupomAtivado reads; commit makes the write
            // synchronous.
            SharedPreferences preferencias = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putBoolean("adicao_cupom_ativado", isAdicaoCupomAtivado);
            editor.commit();

            // Started after the preferences are written, so getTrackingId, which the listener and
            // the check below use as the flag key, already resolves to this garage.
            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, String.valueOf(garagemWps.getGaragemId()), garagemWps.getTrackingId());
            conexaoBloqueioGaragem.start();

            // When blocked, nothing opens now. The callback hears of the block only if the task
            // then fails with a 403 or a status of 0.
            if (!isGaragemBloqueada()) {
                if (fragmentManager != null && containerView != 0) {
                    irParaFragmentWps(fragmentManager, containerView);
                }else {
                    irParaEstacionamentoWPS();
                }
            }
        }
    }

    /**
     * The context is the application context, so startActivity needs FLAG_ACTIVITY_NEW_TASK.
     * FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top instead of stacking a
     * copy. This method and the next five launchers use the same two flags.
     */
    private void irParaEstacionamentoLinkc() {
        Intent trocaTela = new Intent(context, EstacionamentoLinkcActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    private void irParaEstacionamentoNepos() {
        Intent trocaTela = new Intent(context, EstacionamentoNeposActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    private void irParaEstacionamentoWPS() {
        Intent trocaTela = new Intent(context, EstacionamentoWPSActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    private void irParaExtratoLinkc() {
        Intent trocaTela = new Intent(context, ExtratoLinkcActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    private void irParaExtratoNepos() {
        Intent trocaTela = new Intent(context, ExtratoNeposActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    private void irParaExtratoWPS() {
        Intent trocaTela = new Intent(context, ExtratoWPSActivity.class);
        trocaTela.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(trocaTela);
    }

    /**
     * Reports the first problem it finds, checking for a null manager before a zero container, and
     * returns false so the caller skips the start.
     */
    private boolean isFragmentValido(FragmentManager fragmentManager, int containerView) {
        if (fragmentManager == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. FragmentManager não pode ser null", callback);
            return false;
        } else if (containerView == 0) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. ContainerView não pode ser zero", callback);
            return false;
        } else {
            return true;
        }
    }

    /**
     * replace swaps whatever is in the container for a new NeposTicketFragment with no arguments.
     * commit schedules the transaction rather than running it at once, and throws
     * IllegalStateException if the manager's state has already been saved.
     */
    private void irParaFragmentNepos(FragmentManager fragmentManager, int containerView) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerView, NeposTicketFragment.class, null);
        transaction.commit();
    }

    /**
     * The manager instantiates PixPaymentFragment from its class and hands it args, which hold the
     * transaction under "transacao_pix". putParcelable accepts it because PaymentTransaction is
     * Parcelable.
     */
    private void irParaFragmentWPSTransacaoPixPendente(FragmentManager fragmentManager, int containerView, PaymentTransaction transaction) {
        Fragment fragment =  new PixPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable("transacao_pix", transaction);
        fragment.setArguments(args);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerView, PixPaymentFragment.class, args);
        fragmentTransaction.commit();
    }

    /**
     * Same pattern as the NEPOS fragment, with TicketFragment and no arguments.
     */
    private void irParaFragmentWps(FragmentManager fragmentManager, int containerView) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerView, TicketFragment.class, null);
        transaction.commit();
    }

    private void irParaTransacaoPixPendente(PaymentTransaction transaction) {
        // Unlike the other navigation methods, this one sets only the new-task flag.
        Intent trocaTela = new Intent(context, EstacionamentoWPSActivity.class);
        trocaTela.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the same "transacao_pix" key as the fragment variant, plus abrirTransacaoPendente
        // set to true.
        trocaTela.putExtra("transacao_pix", transaction);
        trocaTela.putExtra("abrirTransacaoPendente", true);
        context.startActivity(trocaTela);
    }

    /**
     * A coupon needs a positive discount id; 0 and negative ids are rejected with a message, and
     * the method returns false.
     */
    private boolean isCupomValido(MBCupomEstacionamentoWPS cupom) {
        if (cupom == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. MBCupomEstacionamentoWPS deve ser preenchido.", callback);
            return false;
        } else if (cupom.getIdDescontoWps() <= 0) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. id do desconto está com valor menor que zero ou igual a zero.", callback);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Defaults to false, so a tracking id that was never flagged counts as unblocked and the start
     * navigates at once.
     */
    private boolean isGaragemBloqueada() {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE).getBoolean(getTrackingId(), false);
    }

    public boolean deveEsconderPoweredBy() {
        return esconderLogoPoweredBy;
    }

    public PaymentListener getAnalyticsListener() {
        return analyticsListener;
    }

    /**
     * Read directly from the "MBFrameworkEstacionamento" file under "id_usuario"; returns null
     * when nothing is stored there.
     */
    public String getCodigoCliente() {
        return context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).getString("id_usuario", null);
    }

    public MBCupomEstacionamentoWPS getCupomEstacionamentoWPSAplicado() {
        return cupomEstacionamentoWPSAplicado;
    }

    public int getEstacionamentoAtivado() {
        return EstacionamentoPreferences.getEstacionamentoAtivado(context);
    }

    public MBFrameworkEstacionamentoFirebaseListener getFirebaseListener() {
        return firebaseListener;
    }

    /**
     * Always returns the WPS garage id, whichever type is active, and 0 when no WPS garage is
     * stored.
     */
    public int getGaragem() {
        if (EstacionamentoPreferences.getGaragemWps(context) != null) {
            return EstacionamentoPreferences.getGaragemWps(context).getGaragemId();
        } else {
            return 0;
        }
    }

    public PaymentCallbacks getLinkcListener() {
        return linkcListener;
    }

    public MBGaragemLinkc getMBGaragemLinkc() {
        return EstacionamentoPreferences.getGaragemLinkc(context);
    }

    public MBGaragemNepos getMBGaragemNepos() {
        return EstacionamentoPreferences.getGaragemNepos(context);
    }

    public MBGaragemWPS getMBGaragemWPS() {
        return EstacionamentoPreferences.getGaragemWps(context);
    }

    public MBFrameworkEstacionamentoNeposListener getNeposListener() {
        return this.neposListener;
    }

    /**
     * Null when no plate is stored; the pending Pix flow stores null through setPlaca.
     */
    public String getPlaca() {
        return context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).getString("placa", null);
    }

    /**
     * Example: with NEPOS active but no NEPOS garage stored, the stored WPS garage's tracking id
     * is used. With no garage stored at all, the result is null.
     */
    public String getTrackingId() {
        // The active type's garage supplies the key for the block flag. Otherwise the lookup
        // order is WPS, then LINKC, then NEPOS.
        int ativado = EstacionamentoPreferences.getEstacionamentoAtivado(context);
        if (ativado == LINKC && EstacionamentoPreferences.getGaragemLinkc(context) != null) {
            return EstacionamentoPreferences.getGaragemLinkc(context).trackingId;
        } else if (ativado == NEPOS && EstacionamentoPreferences.getGaragemNepos(context) != null) {
            return EstacionamentoPreferences.getGaragemNepos(context).getTrackingId();
        } else if (EstacionamentoPreferences.getGaragemWps(context) != null) {
            return EstacionamentoPreferences.getGaragemWps(context).getTrackingId();
        } else if (EstacionamentoPreferences.getGaragemLinkc(context) != null) {
            return EstacionamentoPreferences.getGaragemLinkc(context).trackingId;
        } else if (EstacionamentoPreferences.getGaragemNepos(context) != null) {
            return EstacionamentoPreferences.getGaragemNepos(context).getTrackingId();
        } else {
            return null;
        }
    }

    public int getValorMinimoPagamentoComPromoWPS() {
        return valorMinimoPagamentoComPromoWPS;
    }

    public MBFrameworkEstacionamentoWPSListener getWPSListener() {
        return this.wpsListener;
    }

    /**
     * Fragment variant of the pending Pix flow. The manager and container are not validated here,
     * so a null manager or 0 container falls back to the activity instead of reporting an error.
     */
    public void iniciarFragmentWPSParaExibirTransacao(MBGaragemWPS garagemWps, String transactionId, String qrcode, Date departureDateLimit,
                                                      Date entryDate, int idPromocaoWps, String idCupomWps, String tituloPromocao, int valorTarifa,
                                                      int discountValue, String ticketNumber, String codigoCliente, boolean isAdicaoCupomAtivado,
                                                      ArrayList meiosPagamento, Callback callback, FragmentManager fragmentManager, int containerView) {

        iniciarWPSTransacaoPixPendente(garagemWps, transactionId, qrcode, departureDateLimit, entryDate, idPromocaoWps, idCupomWps,
                tituloPromocao, valorTarifa, discountValue, ticketNumber, codigoCliente, isAdicaoCupomAtivado, meiosPagamento, callback, fragmentManager, containerView);
    }

    /**
     * Sets the callback, then requires a usable fragment target before running the common WPS body
     * with no coupon.
     */
    public void iniciarFragmentWps(MBGaragemWPS garagemWps, String codigoCliente, boolean isAdicaoCupomAtivado, String placaCliente,
                                   Callback callback, FragmentManager fragmentManager, int containerView, ArrayList<MBMeioPagamento> meiosPagamento) {

        iniciarCallback(callback);

        if (isFragmentValido(fragmentManager, containerView)) {
            iniciarWpsCupomOpcional(garagemWps, codigoCliente, null, isAdicaoCupomAtivado, placaCliente, fragmentManager, containerView, meiosPagamento);
        }
    }

    /**
     * Checks the LINKC gateway credentials and tracking id, stores the garage, user code and
     * active type, and opens EstacionamentoLinkcActivity unless the garage is blocked. The
     * fragment fields are left as they were, since LINKC has no fragment path.
     */
    public void iniciarLinkcComGaragem(MBGaragemLinkc garagemLinkc, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemLinkc == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.", callback);
        } else if (garagemLinkc.url == null || garagemLinkc.url.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemLinkc.usuario == null || garagemLinkc.usuario.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.", callback);
        } else if (garagemLinkc.senha == null || garagemLinkc.senha.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.", callback);
        } else if (garagemLinkc.trackingId == null || garagemLinkc.trackingId.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            acaoSolicitada = LINKC_ACAO_ABRIR_ESTACIONAMENTO;

            EstacionamentoPreferences.setGaragemLinkc(context, garagemLinkc);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, LINKC);

            // LINKC sends getIdEstacionamento as the garage identifier, together with the public
            // trackingId field.
            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, garagemLinkc.getIdEstacionamento(), garagemLinkc.trackingId);
            conexaoBloqueioGaragem.start();

            if (!isGaragemBloqueada()) {
                irParaEstacionamentoLinkc();
            }
        }
    }

    /**
     * Same checks and storage as iniciarLinkcComGaragem; only the recorded action and the activity
     * opened differ.
     */
    public void iniciarLinkcParaExibirExtratoComGaragem(MBGaragemLinkc garagemLinkc, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemLinkc == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.", callback);
        } else if (garagemLinkc.url == null || garagemLinkc.url.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemLinkc.usuario == null || garagemLinkc.usuario.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.", callback);
        } else if (garagemLinkc.senha == null || garagemLinkc.senha.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.", callback);
        } else if (garagemLinkc.trackingId == null || garagemLinkc.trackingId.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            acaoSolicitada = LINKC_ACAO_ABRIR_EXTRATO;

            EstacionamentoPreferences.setGaragemLinkc(context, garagemLinkc);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, LINKC);

            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, garagemLinkc.getIdEstacionamento(), garagemLinkc.trackingId);
            conexaoBloqueioGaragem.start();

            if (!isGaragemBloqueada()) {
                irParaExtratoLinkc();
            }
        }
    }

    /**
     * NEPOS validation bounds getLimiteDiasComprovantes to 0 through 1800 inclusive: 0 and 1800
     * pass, while -1 and 1801 are rejected.
     */
    public void iniciarNeposComGaragem(MBGaragemNepos garagemNepos, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemNepos == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.", callback);
        } else if (garagemNepos.getUrlGateway() == null || garagemNepos.getUrlGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemNepos.getIdEstacionamento() == null || garagemNepos.getIdEstacionamento().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.", callback);
        } else if (garagemNepos.getTrackingId() == null || garagemNepos.getTrackingId().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (garagemNepos.getLimiteDiasComprovantes() < 0) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ", callback);
        } else if (garagemNepos.getLimiteDiasComprovantes() > 1800) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            acaoSolicitada = NEPOS_ACAO_ABRIR_ESTACIONAMENTO;
            // Cleared so onSuccess opens the activity even if an earlier fragment start left a
            // container behind.
            this.fragmentManager = null;
            this.fragmentContainerView = 0;

            EstacionamentoPreferences.setGaragemNepos(context, garagemNepos);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, NEPOS);

            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, garagemNepos.getIdEstacionamento(), garagemNepos.getTrackingId());
            conexaoBloqueioGaragem.start();

            if (!isGaragemBloqueada()) {
                irParaEstacionamentoNepos();
            }
        }
    }

    /**
     * Validates the fragment target before the garage, so a missing container is reported even
     * when the garage data is also wrong.
     */
    public void iniciarNeposFragmentComGaragem(MBGaragemNepos garagemNepos, String codigoCliente, Callback callback,
                                               FragmentManager fragmentManager, int containerView) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (isFragmentValido(fragmentManager, containerView)) {

            if (garagemNepos == null) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.", callback);
            } else if (garagemNepos.getUrlGateway() == null || garagemNepos.getUrlGateway().isEmpty()) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
            } else if (garagemNepos.getIdEstacionamento() == null || garagemNepos.getIdEstacionamento().isEmpty()) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.", callback);
            } else if (garagemNepos.getTrackingId() == null || garagemNepos.getTrackingId().isEmpty()) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
            } else if (garagemNepos.getLimiteDiasComprovantes() < 0) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ", callback);
            } else if (garagemNepos.getLimiteDiasComprovantes() > 1800) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ", callback);
            } else if (codigoCliente == null || codigoCliente.isEmpty()) {
                PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
            } else {

                acaoSolicitada = NEPOS_ACAO_ABRIR_ESTACIONAMENTO;

                // isFragmentValido has already passed, so this branch always runs and the fields
                // point at the caller's container.
                if (fragmentManager != null && containerView != 0) {
                    this.fragmentManager = fragmentManager;
                    this.fragmentContainerView = containerView;
                }

                EstacionamentoPreferences.setGaragemNepos(context, garagemNepos);
                EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
                EstacionamentoPreferences.setEstacionamentoAtivado(context, NEPOS);

                conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, garagemNepos.getIdEstacionamento(), garagemNepos.getTrackingId());
                conexaoBloqueioGaragem.start();

                if (!isGaragemBloqueada()) {
                    // Uses the arguments directly; they are the same values just stored in the
                    // fields.
                    irParaFragmentNepos(fragmentManager, containerView);
                }
            }
        }
    }

    /**
     * Statement variant. Unlike the two NEPOS parking starts, it has no day-limit checks, and it
     * leaves the fragment fields untouched because the statement opens only an activity.
     */
    public void iniciarNeposParaAbrirExtrato(MBGaragemNepos garagemNepos, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemNepos == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.", callback);
        } else if (garagemNepos.getUrlGateway() == null || garagemNepos.getUrlGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemNepos.getIdEstacionamento() == null || garagemNepos.getIdEstacionamento().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.", callback);
        } else if (garagemNepos.getTrackingId() == null || garagemNepos.getTrackingId().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            acaoSolicitada = NEPOS_ACAO_ABRIR_EXTRATO;

            EstacionamentoPreferences.setGaragemNepos(context, garagemNepos);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, NEPOS);

            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, garagemNepos.getIdEstacionamento(), garagemNepos.getTrackingId());
            conexaoBloqueioGaragem.start();

            if (!isGaragemBloqueada()) {
                irParaExtratoNepos();
            }
        }
    }

    /**
     * Activity mode without a coupon: passing a null manager and 0 container makes the common body
     * clear the fragment target.
     */
    public void iniciarWPS(MBGaragemWPS garagemWps, String codigoCliente, boolean isAdicaoCupomAtivado, String placaCliente,
                           ArrayList<MBMeioPagamento> meiosPagamento,
                           Callback callback) {

        iniciarCallback(callback);

        iniciarWpsCupomOpcional(garagemWps, codigoCliente, null, isAdicaoCupomAtivado, placaCliente, null, 0, meiosPagamento);
    }

    /**
     * Coupon variant: the coupon must have a positive discount id before any garage check runs.
     */
    public void iniciarWPS(MBGaragemWPS garagemWps, String codigoCliente, MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado,
                           boolean isAdicaoCupomAtivado, String placaCliente, ArrayList<MBMeioPagamento> meiosPagamento,
                           Callback callback) {

        iniciarCallback(callback);

        if (isCupomValido(cupomEstacionamentoWPSAplicado)) {
            iniciarWpsCupomOpcional(garagemWps, codigoCliente, cupomEstacionamentoWPSAplicado, isAdicaoCupomAtivado, placaCliente, null, 0, meiosPagamento);
        }
    }

    /**
     * Checks the coupon, then the fragment target. The && stops at the first failure, so exactly
     * one message is reported.
     */
    public void iniciarFragmentWps(MBGaragemWPS garagemWps, String codigoCliente, MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado,
                                   boolean isAdicaoCupomAtivado, String placaCliente, Callback callback, FragmentManager fragmentManager,
                                   int containerView, ArrayList<MBMeioPagamento> meiosPagamento) {

        iniciarCallback(callback);

        if (isCupomValido(cupomEstacionamentoWPSAplicado) && isFragmentValido(fragmentManager, containerView)) {
            iniciarWpsCupomOpcional(garagemWps, codigoCliente, cupomEstacionamentoWPSAplicado, isAdicaoCupomAtivado, placaCliente, fragmentManager, containerView, meiosPagamento);
        }
    }

    /**
     * Skips the garage id and payment method checks of the parking start. It drops any applied
     * coupon and opens ExtratoWPSActivity unless the garage is blocked, and leaves the fragment
     * fields untouched.
     */
    public void iniciarWPSParaExibirExtrato(MBGaragemWPS garagemWps, String codigoCliente, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        } else {
            this.callback = callback;
        }

        if (garagemWps == null) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.", callback);
        } else if (garagemWps.getUrlGateway() == null || garagemWps.getUrlGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.", callback);
        } else if (garagemWps.getSenhaGateway() == null || garagemWps.getSenhaGateway().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.", callback);
        } else if (garagemWps.getTrackingId() == null || garagemWps.getTrackingId().isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.", callback);
        } else if (codigoCliente == null || codigoCliente.isEmpty()) {
            PlanMappings.notifyError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.", callback);
        } else {

            EstacionamentoPreferences.setGaragemWps(context, garagemWps);
            EstacionamentoPreferences.setIdUsuario(context, codigoCliente);
            EstacionamentoPreferences.setEstacionamentoAtivado(context, WPS);

            cupomEstacionamentoWPSAplicado = null;

            acaoSolicitada = WPS_ACAO_ABRIR_EXTRATO;

            conexaoBloqueioGaragem = new ParkmonitRequestTask(context, conexaoListener, String.valueOf(garagemWps.getGaragemId()), garagemWps.getTrackingId());
            conexaoBloqueioGaragem.start();

            if (!isGaragemBloqueada()) {
                irParaExtratoWPS();
            }
        }
    }

    /**
     * Activity variant of the pending Pix flow; it passes a null manager and 0 container.
     */
    public void iniciarWPSParaExibirTransacao(MBGaragemWPS garagemWps, String transactionId, String qrcode, Date departureDateLimit,
                                              Date entryDate, int idPromocaoWps, String idCupomWps, String tituloPromocao, int valorTarifa,
                                              int discountValue, String ticketNumber, String codigoCliente, boolean isAdicaoCupomAtivado,
                                              ArrayList meiosPagamento, Callback callback) {

        iniciarWPSTransacaoPixPendente(garagemWps, transactionId, qrcode, departureDateLimit, entryDate, idPromocaoWps, idCupomWps,
                tituloPromocao, valorTarifa, discountValue, ticketNumber, codigoCliente, isAdicaoCupomAtivado, meiosPagamento, callback, null, 0);
    }

    /**
     * False until a WPS start stores a value under this key.
     */
    public boolean isAdicaoCupomAtivado() {
        return context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).getBoolean("adicao_cupom_ativado", false);
    }

    /**
     * Empties the LINKC token and sets its expiry to 0 in the shared file. apply writes
     * asynchronously, so true means the edit was queued, not that it reached disk; false only if
     * building or applying the edit threw.
     */
    public boolean limparTokenLinkc() {
        boolean resultado = false;
        try {
            context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit().putString("linkc_token", "").putLong("linkc_token_exp", 0L).apply();
            resultado = true;
        } catch (Exception ignored) {

        }
        return resultado;
    }

    public void setAnalyticsListener(PaymentListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * Lets callers replace or clear the applied coupon outside a start call; the next WPS start
     * overwrites it again.
     */
    public void setCupomEstacionamentoWPSAplicado(MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado) {
        this.cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPSAplicado;
    }

    public void setEsconderLogoPoweredBy(boolean esconderLogoPoweredBy) {
        this.esconderLogoPoweredBy = esconderLogoPoweredBy;
    }

    public void setFirebaseListener(MBFrameworkEstacionamentoFirebaseListener firebaseListener) {
        this.firebaseListener = firebaseListener;
    }

    public void setLinkcListener(PaymentCallbacks linkcListener) {
        this.linkcListener = linkcListener;
    }

    public void setNeposListener(MBFrameworkEstacionamentoNeposListener neposListener) {
        this.neposListener = neposListener;
    }

    /**
     * Delegates to EstacionamentoPreferences; getPlaca reads the "placa" key of the
     * "MBFrameworkEstacionamento" file directly.
     */
    public void setPlaca(String placa) {
        EstacionamentoPreferences.setPlaca(this.context, placa);
    }

    /**
     * Not validated here; iniciarWpsCupomOpcional checks the value on the next WPS parking start,
     * so set it before that call.
     */
    public void setValorMinimoPagamentoComPromoWPS(int valorMinimoPagamentoComPromoWPS) {
        this.valorMinimoPagamentoComPromoWPS = valorMinimoPagamentoComPromoWPS;
    }

    public void setWpsListener(MBFrameworkEstacionamentoWPSListener wpsListener) {
        this.wpsListener = wpsListener;
    }
}
