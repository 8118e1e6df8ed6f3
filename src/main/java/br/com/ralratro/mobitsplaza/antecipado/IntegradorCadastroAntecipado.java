/*
 * Runs an early-registration flow for the current account. iniciar either starts the registration
 * request right away, or first opens the account screen and resumes in onActivityResult. The
 * request posts to the subclass's getUrl with the stored cookie while a progress dialog is shown.
 * On success the returned Customer is saved, and a parameter map built from credentials, branding
 * resources, user data and support texts is handed to IntegradorAntecipado; on failure an alert
 * shows the server message. Subclasses supply the credentials, campaign, URL and screen index, and
 * the host activity must forward onActivityResult and onDestroy.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.api.request.ApiTask;
import app.api.request.ClientRegisterRequest;
import app.api.request.RequestListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.ui3.BaseActivity;
import app.ui3.ConfirmDialogClickListener2;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.model2.Customer;

import app.navigation.AccountPrefs;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

abstract public class IntegradorCadastroAntecipado implements RequestListener {
    /**
     * Ids accepted by getIntegradorCadastroAntecipado; only 2 and 3 are tested there, so 1 and any
     * unknown id both yield the promotion variant.
     */
    public static final int ANTECIPADO_PROMOCAO = 1;
    public static final int ANTECIPADO_FIDELIDADE = 2;
    public static final int ANTECIPADO_IRIS = 3;
    public static final String TAG = "IntegradorCadastroAntec";
    public final BaseActivity activity;
    /**
     * Set by exibirCarregando and dismissed by esconderCarregando; it stays null until the first
     * request starts.
     */
    private ProgressDialog carregando;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private ClientRegisterRequest conexao;

    public IntegradorCadastroAntecipado(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: integradorID 3 returns the Iris variant, while 1, 0 or 99 all fall to the final
     * branch.
     */
    public static IntegradorCadastroAntecipado getIntegradorCadastroAntecipado(BaseActivity activity, int integradorID) {
        if (integradorID == ANTECIPADO_FIDELIDADE) {
            return new IntegradorCadastroAntecipadoFidelidade(activity);
        } else if (integradorID == ANTECIPADO_IRIS) {
            return new IntegradorCadastroAntecipadoIris(activity);
        } else {
            return new IntegradorCadastroAntecipadoPromocao(activity);
        }
    }

    private void exibirCarregando() {
        carregando = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        carregando.show();
    }

    private void iniciarAntecipado() {
        exibirCarregando();
        // The session cookie and the current time go with the request, and this object is the
        // listener that receives conexaoRetornouComSucesso or conexaoRetornouComErro.
        this.conexao = new ClientRegisterRequest(this, AccountPrefs.getCookie(activity), getUrl(), System.currentTimeMillis());
        conexao.start();
    }

    /**
     * Only an expired session (-401) logs the user out; for any other error the click just closes
     * the dialog.
     */
    private void handleErroDialogClick(boolean hasSessionExpired, DialogInterface dialog, int id) {
        if (hasSessionExpired) {
            AccountPrefs.logout(activity);
        }
    }

    /**
     * Returns either an empty list or one address. City, neighborhood, type, street, number and
     * zip must all be non-empty, while state and complement are copied unchecked. Example: type
     * "Rua" and street "das Flores" become the address "Rua das Flores".
     */
    private List<Map<String, Object>> listaAddresses(Customer c) {
        List<Map<String, Object>> list = new ArrayList<>();

        if (!c.getCity().isEmpty() && !c.getNeighborhood().isEmpty() && !c.getAddressType().isEmpty() && !c.getStreet().isEmpty() && !c.getNumber().isEmpty() && !c.getZipCode().isEmpty()) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("zipCode", c.getZipCode());
            map1.put("country", "Brasil");
            map1.put("state", c.getState());
            map1.put("city", c.getCity());
            map1.put("neighborhood", c.getNeighborhood());
            map1.put("address", c.getAddressType() + " " + c.getStreet());
            map1.put("number", c.getNumber());
            map1.put("complement", c.getComplement());
            map1.put("isOptIn", true);
            list.add(map1);
        }
        return list;
    }

    /**
     * Always returns exactly one entry, even when the stored email is empty.
     */
    private List<Map<String, Object>> listaEmails(Customer c) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("email", c.getEmail());
        map.put("isOptIn", true);
        list.add(map);
        return list;
    }

    /**
     * Area code and number are joined without a separator, so ddd "11" and phone "987654321" give
     * "11987654321"; if either is empty the list is empty.
     */
    private List<Map<String, Object>> listaTelefones(Customer c) {
        List<Map<String, Object>> list = new ArrayList<>();

        if (!c.getPhone().isEmpty() && !c.getDdd().isEmpty()) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("phoneNumber", c.getDdd() + c.getPhone());
            map1.put("isOptIn", true);
            list.add(map1);
        }

        return list;
    }

    private Map<String, Object> mapaSac() {
        Map<String, Object> map = new HashMap<>();
        map.put("title", activity.getString(R.string.ralsavan_sac_title));
        map.put("content", activity.getString(R.string.ralsavan_sac_content));
        map.put("email", activity.getString(R.string.ralsavan_sac_email));
        map.put("phone1", activity.getString(R.string.ralsavan_sac_phone_1));
        map.put("phone1caption", activity.getString(R.string.ralsavan_sac_phone_1_caption));
        map.put("phone2", activity.getString(R.string.ralsavan_sac_phone_2));
        map.put("phone2caption", activity.getString(R.string.ralsavan_sac_phone_2_caption));
        return map;
    }


    @Override
    public void conexaoRetornouComErro(ApiTask conexao) {
        // The progress dialog is dismissed first so it does not stay over the error alert.
        esconderCarregando();

        // código -401 indica sessão expirada
        boolean hasSessionExpired = (conexao.error.getCodigo() == -401);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.actionbar_aviso)
                .setMessage(conexao.error.getMensagem())
                .setPositiveButton(R.string.ok, new ConfirmDialogClickListener2(this, hasSessionExpired, 1))
                .create()
                .show();
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask conexao) {
        esconderCarregando();

        ((Customer) conexao.getResult()).save(activity);

        // The customer from the response is saved before mapaParams runs, and mapaParams reads the
        // user data from a new Customer(activity).
        try {
            IntegradorAntecipado.iniciarRalsavan(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // A missing or renamed target in IntegradorAntecipado ends here: the error is logged
            // and a short snackbar is shown instead of the exception propagating.
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void esconderCarregando() {
        if (carregando != null) {
            carregando.dismiss();
        }
    }

    /**
     * When logged out, the account screen opens with request code 4000 and escolherFonte as
     * "index_tela". The request runs only after that screen returns RESULT_OK through
     * onActivityResult.
     */
    public void iniciar() {
        if (AccountPrefs.isLoggedIn(activity)) {
            iniciarAntecipado();
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", escolherFonte());
            activity.startActivityForResult(intent, 4000);
        }
    }

    /**
     * The SuppressLint allows color resource ids to be passed to getString. The app id, secret and
     * campaign come from subclass getters, and the campaign may be null.
     */
    @SuppressLint("ResourceType")
    public Map<String, Object> mapaParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", getAppId());
        map.put("secret", getAppSecret());
        map.put("campaignId", getCampaignID());
        map.put("appName", activity.getString(R.string.app_name));
        map.put("appLogo", "http://maven.ralsavan.com/assets/logo.svg");
        map.put("appBrand", "http://maven.ralsavan.com/assets/brand.svg");
        map.put("accentColor", activity.getString(R.color.cor_accent_ralsavan));
        map.put("accentForegroundColor", activity.getString(R.color.branco));
        map.put("user", mapaUser());
        map.put("sac", mapaSac());
        return map;
    }

    public Map<String, Object> mapaUser() {
        Map<String, Object> map = new HashMap<>();


        // Name, CPF and the optional "rg" are read from this Customer; a JSONException while
        // reading rg is ignored and leaves it empty.
        Customer c = new Customer(activity);

        map.put("name", c.getName());
        map.put("documentNumber", c.getCpf());

        String rg = "";
        try {
            if (!c.data.isNull("rg")) {
                rg = c.data.getString("rg");
            }
        } catch (JSONException e) {
        }

        map.put("otherDocument", rg);

        // Gender becomes 1 or 2 for the two listed choices, an empty string for prefer-not-to-say,
        // and null for anything else.
        if (c.getGenderRes() == R.string.cadastro_masculino) {
            map.put("gender", 1);
        } else if (c.getGenderRes() == R.string.cadastro_feminino) {
            map.put("gender", 2);
        } else if (c.getGenderRes() == R.string.cadastro_prefiro_nao_informar) {
            map.put("gender", "");
        } else {
            map.put("gender", null);
        }

        // The birth date is cut at fixed positions, so "25/12/1990" gives day 25, month 12, year
        // 1990. A string shorter than ten characters throws StringIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        String data = c.getBirthDate();
        map.put("day", Integer.parseInt(data.substring(0, 2)));
        map.put("month", Integer.parseInt(data.substring(3, 5)));
        map.put("year", Integer.parseInt(data.substring(6, 10)));


        map.put("phones", listaTelefones(c));
        map.put("emails", listaEmails(c));
        map.put("addresses", listaAddresses(c));

        return map;
    }

    /**
     * Must be called by the host activity; other request codes or results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            iniciarAntecipado();
        }
    }

    /**
     * Must be called from the host activity's onDestroy to close the dialog and cancel a pending
     * request; conexao is null if no request was ever started.
     */
    public void onDestroy() {
        esconderCarregando();

        if (conexao != null) {
            conexao.cancelRequest();
        }
    }

    // chamado pelo listener do botão do diálogo de erro
    public static void onErroDialogClick(IntegradorCadastroAntecipado integrador, boolean hasSessionExpired, DialogInterface dialog, int id) {
        integrador.handleErroDialogClick(hasSessionExpired, dialog, id);
    }

    /**
     * mapaParams uses the app id, secret and campaign, iniciarAntecipado uses getUrl, and iniciar
     * uses escolherFonte.
     */
    public abstract String getAppId();

    public abstract String getAppSecret();

    public abstract String getCampaignID();

    public abstract String getUrl();

    public abstract int escolherFonte();
}
