/*
 * Connects the app's parking payment flow to an external parking integration library. It calls the
 * library's static-style entry points on Integrador through reflection and passes dynamic proxies
 * for the library's callback and listener interfaces. The constructor reads fixed settings from
 * resources and the client uuid from the "cliente" preferences. loadSavedTransaction then fills
 * the transaction fields from a preferences file named from that uuid and the establishment id.
 * onConnectionReady chooses between the statement screen, launching the parking activity, or first
 * warning about a pending Pix payment, and showFragment either resumes the saved Pix transaction
 * or opens a new payment. WpsListenerHandler writes and clears the same saved-transaction file and
 * sets paymentDone.
 */
package app.payment;

import app.model2.Coupon2;
import app.model2.ConfigManager;
import app.parking.ui.PaymentListener;
import app.ui3.BaseActivity;
import app.util.DateFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;

public final class ParkingFramework extends PaymentHandler {
    /**
     * Connection settings read once from resources in the constructor and passed unchanged to
     * every Integrador call.
     */
    public final String apiKey;
    public final String baseUrl;
    public final boolean cardPaymentEnabled;
    /**
     * Re-read from the stored client JSON in onConnectionReady; it is an empty string when no JSON
     * or no "uuid" key is stored.
     */
    public String clientUuid;
    /**
     * Set from ConfigManager in the two startPayment paths and forced to false in
     * startPaymentWithCallback. Sent to the library as a boolean flag.
     */
    public boolean couponEmitted;
    public String couponId;
    public String couponName;
    public Date entryDate;
    /**
     * Epoch milliseconds loaded from the saved transaction. When nothing is saved, this is 0, so
     * entryDate becomes the epoch (1970-01-01 UTC).
     */
    public Long entryTime = 0L;
    public Date exitDate;
    public Long exitTime = 0L;
    public int discountValue;
    /**
     * Assigned only in the constructor, always as an empty string, and passed as the plate
     * argument to the library.
     */
    public final String plate;
    /**
     * Set to true by WpsListenerHandler on payment success, and to false on payment error and
     * before the parking activity is launched.
     */
    public boolean paymentDone = false;
    public int paymentValue;
    public final String parkmonitId;
    public final boolean pixPaymentEnabled;
    /**
     * Mirrors the saved "transacao_pendente_status" flag. It is only current after
     * loadSavedTransaction runs, which is why callers reload before reading it.
     */
    public boolean pixPending;
    public int promotionId;
    public String qrCode;
    public final String shoppingNickname;
    public String ticketNumber;
    public String transactionId;
    /**
     * Besides being sent to the library, this value is appended to the saved-transaction
     * preferences name, so each establishment keeps its own saved transaction.
     */
    public final Integer wpsEstablishmentId;
    public final Integer wpsApiKeyId;

    @Override
    public final boolean usesNepos() {
        return true;
    }

    public ParkingFramework(BaseActivity baseActivity) {
        super(baseActivity);
        this.wpsEstablishmentId = Integer.valueOf(baseActivity.getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps));
        this.baseUrl = baseActivity.getString(R.string.base_url_estacionamento);
        this.apiKey = baseActivity.getString(R.string.estacionamento_api_key);
        this.parkmonitId = baseActivity.getString(R.string.id_parkmonit);
        // Parsing the default "" throws JSONException, so an absent client object falls back to an
        // empty JSONObject, and the uuid then stays "".
        SharedPreferences clientPrefs = baseActivity.getSharedPreferences("cliente", 0);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String uuid = "";
        try {
            uuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // no uuid stored: keep it empty
        }
        this.clientUuid = uuid;
        this.shoppingNickname = baseActivity.getString(R.string.apelido_shopping);
        this.wpsApiKeyId = Integer.valueOf(baseActivity.getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps_apikey));
        this.cardPaymentEnabled = baseActivity.getResources().getBoolean(R.bool.meio_pagamento_estacionamento_cartao);
        this.pixPaymentEnabled = baseActivity.getResources().getBoolean(R.bool.meio_pagamento_estacionamento_pix);
        // The plate is fixed as empty here and never changed, because the field is final.
        this.plate = "";
        // Runs last because the preferences name it builds needs wpsEstablishmentId, which is
        // assigned above.
        loadSavedTransaction();
    }

    /**
     * Static helper that takes the instance explicitly. The success flag selects the localized yes
     * or no string stored under "sucesso".
     */
    public static void sendAnalyticsEvent(ParkingFramework parkingFramework, String eventName, boolean success, String ticket, String couponId) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", parkingFramework.activity.getString(R.string.ga_estacionamento));
        bundle.putString("sucesso", parkingFramework.activity.getString(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        bundle.putString("ticket", ticket);
        bundle.putString("id_cupom", couponId);
        parkingFramework.activity.analytics.logEvent(eventName, bundle);
    }

    @Override
    public final void startPayment(BaseActivity baseActivity) {
        // Creates the shared ConfigManager lazily so that hasIssuedCoupon can be read even if
        // nothing has created it yet.
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager(baseActivity);
        }
        this.couponEmitted = ConfigManager.instance.hasIssuedCoupon();
        // Sets couponEmitted before the base class continues the flow.
        super.startPayment(baseActivity);
    }

    @Override
    public final void startPaymentWithoutDialog(BaseActivity baseActivity) {
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager(baseActivity);
        }
        this.couponEmitted = ConfigManager.instance.hasIssuedCoupon();
        super.startPaymentWithoutDialog(baseActivity);
    }

    @Override
    public final void startPaymentWithCallback(final BaseActivity activity, final Coupon2 coupon2) {
        // The callback path never treats the coupon as already issued, and passes connected=false
        // to the base class's executeConnection.
        this.couponEmitted = false;
        executeConnection(activity, false, coupon2);
    }

    @Override
    public final void onConnectionReady(final BaseActivity activity, final boolean connected, final Coupon2 coupon2) {
        // Re-reads the uuid on each call so that a client stored after construction is used for
        // the library calls below.
        SharedPreferences clientPrefs = activity.getSharedPreferences("cliente", 0);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String uuid = "";
        try {
            uuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // no uuid stored: keep it empty
        }
        this.clientUuid = uuid;
        try {
            if (connected) {
                // The connected case opens the statement screen and ignores the coupon.
                abrirExtrato(activity, this.baseUrl, this.apiKey, this.wpsApiKeyId, this.parkmonitId, this.shoppingNickname, this.wpsEstablishmentId, this.clientUuid);
            } else {
                loadSavedTransaction();
                // Launches directly unless a Pix payment is pending and a coupon is given. For
                // example, pending with a null coupon launches directly, while pending with a
                // coupon shows the warning dialog first.
                if (!this.pixPending || coupon2 == null) {
                    // Cleared before the new payment screen starts, so isPaymentDone reports false
                    // until the handler sees a success.
                    this.paymentDone = false;
                    // The target class comes from the screen factory's instance, so the intent
                    // opens whatever subclass the factory returns.
                    Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FrameworkEstacionamentoFragmentActivity.class).getClass());
                    intent.putExtra("CupomEmitido", coupon2);
                    // Reloaded just before the extra is written, so the flag passed on reflects
                    // the latest saved state.
                    loadSavedTransaction();
                    intent.putExtra("PagamentoPixPendente", this.pixPending);
                    activity.startActivityForResult(intent, 2000);
                    // Closes the calling screen only when it is an EstacionamentoActivity that is
                    // not already finishing.
                    if (!activity.isFinishing() && (activity instanceof EstacionamentoActivity)) {
                        activity.finish();
                    }
                } else {
                    // A pending Pix transaction is shown before the coupon can be used
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(R.string.erro_abrir_framework_pendente_com_cupom);
                    dialog.setMessage(R.string.erro_abrir_framework_pendente_com_cupom_descricao);
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FrameworkEstacionamentoFragmentActivity.class).getClass());
                            intent.putExtra("CupomEmitido", coupon2);
                            ParkingFramework parkingFramework = ParkingFramework.this;
                            // Reloads when OK is clicked, because the saved state may have changed
                            // while the dialog was open.
                            parkingFramework.loadSavedTransaction();
                            intent.putExtra("PagamentoPixPendente", parkingFramework.pixPending);
                            activity.startActivityForResult(intent, 2000);
                            if (!activity.isFinishing() && (activity instanceof EstacionamentoActivity)) {
                                activity.finish();
                            }
                        }
                    };
                    dialog.setPositiveButton(android.R.string.ok, okListener);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } catch (RuntimeException e) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
            errorDialog.setTitle(R.string.erro);
            errorDialog.setMessage(R.string.erro_cupom_invalido);
            errorDialog.setPositiveButton(android.R.string.ok, null);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    @Override
    public final void showFragment(Activity activity, Coupon2 coupon2, androidx.fragment.app.FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", this.activity.getString(R.string.ga_estacionamento));
        bundle.putString("aplicativo", "framework estacionamento");
        bundle.putString("item", this.activity.getString(R.string.ga_cupom));
        bundle.putString("id_cupom", this.couponId);
        Context context = this.activity;
        // Loads before logging so that "transacao_pix_pendente" reports the current saved state.
        loadSavedTransaction();
        bundle.putString("transacao_pix_pendente", context.getString(this.pixPending ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        loadSavedTransaction();
        // A pending Pix transaction is resumed with its saved values instead of starting a new
        // payment. The early return skips the coupon and proxy setup below.
        if (this.pixPending) {
            exibirTransacaoWps(activity, this.baseUrl, this.apiKey, this.wpsApiKeyId, this.parkmonitId, this.shoppingNickname, this.wpsEstablishmentId, this.plate, this.transactionId, this.qrCode, this.exitDate, this.entryDate, this.promotionId, this.couponId, this.couponName, this.paymentValue, this.discountValue, this.ticketNumber, this.clientUuid, this.couponEmitted, this.cardPaymentEnabled, this.pixPaymentEnabled, fragmentManager, R.id.framework_estacionamento_fragment_container);
            return;
        }
        try {
            // A new set of proxies is created per call; the callback is built with
            // paymentFlow=true.
            Object callback = createCallbackProxy(activity, true);
            Object firebaseListener = createFirebaseListenerProxy();
            Object paymentListener = createPaymentListenerProxy();
            Object wpsListener = createWpsListenerProxy();
            // The coupon class is loaded by name because its Class object is needed both in the
            // method signature and to build the coupon instance.
            Class<?> couponClass = Class.forName("br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS");
            Object couponObject = buildCouponObject(couponClass, coupon2);
            // The lookup needs the exact 19 parameter types, including Boolean.TYPE for the
            // primitive flags. Any mismatch ends in a caught exception that is only printed, and
            // no screen opens.
            Integrador.class.getMethod("abrirWps", new Class[]{androidx.appcompat.app.AppCompatActivity.class, String.class, String.class, Integer.class, String.class, String.class, Integer.class, String.class, Boolean.TYPE, String.class, couponClass, Boolean.TYPE, Boolean.TYPE, androidx.fragment.app.FragmentManager.class, Integer.class, Callback.class, MBFrameworkEstacionamentoFirebaseListener.class, PaymentListener.class, MBFrameworkEstacionamentoWPSListener.class}).invoke(Integrador.class, new Object[]{activity, this.baseUrl, this.apiKey, this.wpsApiKeyId, this.parkmonitId, this.shoppingNickname, this.wpsEstablishmentId, this.clientUuid, Boolean.valueOf(this.couponEmitted), this.plate, couponObject, Boolean.valueOf(this.cardPaymentEnabled), Boolean.valueOf(this.pixPaymentEnabled), fragmentManager, Integer.valueOf(R.id.framework_estacionamento_fragment_container), callback, firebaseListener, paymentListener, wpsListener});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
        } catch (InstantiationException e5) {
            e5.printStackTrace();
        }
    }

    @Override
    public final boolean isPaymentDone() {
        return this.paymentDone;
    }

    /**
     * paymentFlow is true from showFragment and exibirTransacaoWps and false from abrirExtrato.
     * WpsOpenCallback receives it along with this instance.
     */
    public final Object createCallbackProxy(Activity activity, boolean paymentFlow) {
        Class cls = Callback.class;
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new WpsOpenCallback(activity, this, paymentFlow));
    }

    /**
     * Every PaymentListener call goes to a new AnalyticsLoggerAlt.
     */
    public final Object createPaymentListenerProxy() {
        Class cls = PaymentListener.class;
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new AnalyticsLoggerAlt());
    }

    /**
     * A null coupon yields null, which is passed as the library's coupon argument. Otherwise the
     * class must have an accessible no-argument constructor for newInstance.
     */
    public final Object buildCouponObject(Class<?> cls, Coupon2 coupon2) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (coupon2 == null) {
            return null;
        }
        Object newInstance = cls.newInstance();
        cls.getMethod("setIdCupom", new Class[]{String.class}).invoke(newInstance, new Object[]{String.valueOf(coupon2.id)});
        // The expiration date is turned into text with the pattern stored in the
        // formato_data_cupom_emitido resource.
        cls.getMethod("setDataFim", new Class[]{String.class}).invoke(newInstance, new Object[]{DateFormatter.format(coupon2.expirationDate, this.activity.getString(R.string.formato_data_cupom_emitido))});
        // Title, description, discount id and image are set only when the inner coupon is present.
        // Otherwise the object carries only the id and end date.
        if (coupon2.coupon != null) {
            cls.getMethod("setTitulo", new Class[]{String.class}).invoke(newInstance, new Object[]{coupon2.coupon.title});
            cls.getMethod("setDescricao", new Class[]{String.class}).invoke(newInstance, new Object[]{coupon2.coupon.description});
            // wpsDiscountId must be a decimal integer string, such as "42" becoming 42. Anything
            // else makes parseInt throw NumberFormatException.
            cls.getMethod("setIdDescontoWps", new Class[]{Integer.TYPE}).invoke(newInstance, new Object[]{Integer.valueOf(Integer.parseInt(coupon2.coupon.wpsDiscountId))});
            StringBuilder sb = new StringBuilder();
            // The image URL is the app base URL followed by the coupon's relative path.
            sb.append(RalratroPlazaApplication.getBaseUrl());
            sb.append(coupon2.coupon.imageUrl);
            cls.getMethod("setUrlImagem", new Class[]{String.class}).invoke(newInstance, new Object[]{sb.toString()});
        }
        return newInstance;
    }

    public final Object createFirebaseListenerProxy() {
        Class cls = MBFrameworkEstacionamentoFirebaseListener.class;
        // The invocation handler comes from the base class's firebaseListener().
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, firebaseListener());
    }

    public final Object createWpsListenerProxy() {
        Class cls = MBFrameworkEstacionamentoWPSListener.class;
        // The handler keeps this instance, so listener calls update this object's paymentDone and
        // pixPending fields and its saved transaction.
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new WpsListenerHandler(this));
    }

    /**
     * Resumes a saved Pix transaction through Integrador's iniciarWPSParaExibirTransacao with 28
     * arguments in a fixed order. Reflection failures are only printed.
     */
    public final void exibirTransacaoWps(Activity activity, String baseUrl, String apiKey, Integer wpsApiKeyId, String parkmonitId, String shoppingNickname, Integer establishmentId, String plate, String transactionId, String qrCode, Date exitDate, Date entryDate, Integer promotionId, String couponId, String couponName, Integer paymentValue, Integer discountValue, String ticketNumber, String clientUuid, boolean couponEmitted, boolean cardEnabled, boolean pixEnabled, androidx.fragment.app.FragmentManager fragmentManager, Integer containerId) {
        try {
            // The proxies are built inline, so each resume gets a fresh callback with
            // paymentFlow=true.
            Class.forName("br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador").getMethod("iniciarWPSParaExibirTransacao", new Class[]{androidx.appcompat.app.AppCompatActivity.class, String.class, String.class, Integer.class, String.class, String.class, Integer.class, String.class, String.class, String.class, Date.class, Date.class, Integer.class, String.class, String.class, Integer.class, Integer.class, String.class, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Callback.class, MBFrameworkEstacionamentoFirebaseListener.class, PaymentListener.class, MBFrameworkEstacionamentoWPSListener.class, androidx.fragment.app.FragmentManager.class, Integer.class}).invoke(Integrador.class, new Object[]{activity, baseUrl, apiKey, wpsApiKeyId, parkmonitId, shoppingNickname, establishmentId, plate, transactionId, qrCode, exitDate, entryDate, promotionId, couponId, couponName, paymentValue, discountValue, ticketNumber, clientUuid, Boolean.valueOf(couponEmitted), Boolean.valueOf(cardEnabled), Boolean.valueOf(pixEnabled), createCallbackProxy(activity, true), createFirebaseListenerProxy(), createPaymentListenerProxy(), createWpsListenerProxy(), fragmentManager, containerId});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Opens the statement screen through abrirExtratoWps. establishmentId arrives as an int and is
     * boxed to match the Integer parameter type.
     */
    public final void abrirExtrato(androidx.appcompat.app.AppCompatActivity activity, String baseUrl, String apiKey, Integer wpsApiKeyId, String parkmonitId, String shoppingNickname, int establishmentId, String clientUuid) {
        try {
            // The callback here is built with paymentFlow=false, unlike the payment entry points.
            Class.forName("br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador").getMethod("abrirExtratoWps", new Class[]{androidx.appcompat.app.AppCompatActivity.class, String.class, String.class, Integer.class, String.class, String.class, Integer.class, String.class, Callback.class, MBFrameworkEstacionamentoFirebaseListener.class, PaymentListener.class, MBFrameworkEstacionamentoWPSListener.class}).invoke(Integrador.class, new Object[]{activity, baseUrl, apiKey, wpsApiKeyId, parkmonitId, shoppingNickname, Integer.valueOf(establishmentId), clientUuid, createCallbackProxy(activity, false), createFirebaseListenerProxy(), createPaymentListenerProxy(), createWpsListenerProxy()});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (ClassNotFoundException e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Fills the transaction fields from the saved-transaction preferences.
     */
    public final void loadSavedTransaction() {
        SharedPreferences clientPrefs = this.activity.getSharedPreferences("cliente", 0);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String uuid = "";
        try {
            uuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // no uuid stored: the key uses an empty one
        }
        // The file name is "transacao_salva" followed by the uuid and the establishment id. For
        // example, uuid "u1" and id 7 give "transacao_salvau17", and a missing uuid gives
        // "transacao_salva7".
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences(new StringBuilder("transacao_salva").append(uuid).append(this.wpsEstablishmentId).toString(), 0);
        // Missing keys fall back to "" for strings, 0 for numbers and false for the pending flag,
        // so an empty file reads as "no pending Pix".
        this.ticketNumber = sharedPreferences.getString("numeroTicket", "");
        this.transactionId = sharedPreferences.getString("idTransacao", "");
        this.qrCode = sharedPreferences.getString("qrCodePix", "");
        this.promotionId = sharedPreferences.getInt("idPromocao", 0);
        this.paymentValue = sharedPreferences.getInt("valorPagamento", 0);
        this.discountValue = sharedPreferences.getInt("valorDesconto", 0);
        this.couponName = sharedPreferences.getString("nomeCupomOuPromo", "");
        this.couponId = sharedPreferences.getString("idCupom", "");
        this.entryTime = Long.valueOf(sharedPreferences.getLong("dataHoraEntrada", 0));
        this.exitTime = Long.valueOf(sharedPreferences.getLong("dataHoraSaida", 0));
        // Both Date fields are rebuilt from the stored milliseconds on every load, so they stay
        // consistent with entryTime and exitTime.
        this.entryDate = new Date(this.entryTime.longValue());
        this.exitDate = new Date(this.exitTime.longValue());
        this.pixPending = sharedPreferences.getBoolean("transacao_pendente_status", false);
    }

    /**
     * Only resets the pending flag, in memory and in the file. The other saved keys are left in
     * place, and the payment-success path of WpsListenerHandler removes them separately.
     */
    public final void clearSavedTransaction() {
        SharedPreferences clientPrefs = this.activity.getSharedPreferences("cliente", 0);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String uuid = "";
        try {
            uuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // no uuid stored: the key uses an empty one
        }
        SharedPreferences.Editor edit = this.activity.getSharedPreferences(new StringBuilder("transacao_salva").append(uuid).append(this.wpsEstablishmentId).toString(), 0).edit();
        this.pixPending = false;
        edit.putBoolean("transacao_pendente_status", this.pixPending);
        // apply writes asynchronously, but the in-memory field is already false, so later reads
        // through this instance agree.
        edit.apply();
    }
}
