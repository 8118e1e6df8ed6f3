/*
 * Home screen activity that, on creation, sends first-time users to migration or account
 * instruction screens, opens a password-change screen when the stored customer asks for it, and
 * runs the beacon offer checks (location permissions, Bluetooth, distance to the mall,
 * data-sharing consent). It also hosts a search action view. DestaquesActivityTimer writes
 * currentQuery as the user types, and an Enter key press sends that text as a SearchRequest whose
 * callbacks fill resultsList. onActivityResult ties launched screens back in: request code 1 is a
 * return from a search result, and codes 3000 to 3002 continue the onboarding and beacon steps.
 * The public search fields are read and written by DestaquesActivityTimer as well as by this
 * class.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.SearchRequest;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Customer;
import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.OptionGroup;
import app.model2.OptionItem;
import app.model2.Promotion;
import app.model2.InstrucaoItem;
import app.model2.Store2;
import app.model2.Offer;

import app.navigation.AccountPrefs;
import app.navigation.AlertDialogs;

import app.ui3.AppSettingsClickListener;
import app.ui3.BaseActivity;
import app.ui3.BluetoothEnableClickListener;
import app.ui3.DialogCloseListener;
import app.ui3.DialogDismissListener;
import br.com.ralratro.mobitsplaza.MigrationInstructionsActivity;
import app.ui3.ShowKeyboardRunnable;

import app.shopping.lists.SearchResultsAdapter;

import app.beacon4.BeaconPrefs;

import app.checkout.CheckoutHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.Analytics;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

/**
 * Implements RequestListener so SearchRequest reports back through conexaoRetornouComSucesso or
 * conexaoRetornouComErro.
 */
public class DestaquesActivity extends BaseActivity implements RequestListener {
    /**
     * Built in onCreate from this context; an id other than 0 is treated as a signed-in customer.
     */
    public Customer customer;

    public SharedPreferences prefs;
    /**
     * onResume collapses the search view when this is true and then sets it back to true. A
     * request-code-1 result of RESULT_OK clears it first, so returning OK from a result screen
     * keeps the search open.
     */
    public boolean returnedFromActivity;
    /**
     * Read once from BeaconPrefs in onCreate; it gates every beacon step in onCreate and onResume.
     */
    public boolean beaconAvailable;
    /**
     * Taken from the "veioDePush" intent extra; when true, onCreate logs an "abrir_notificacao"
     * event.
     */
    public boolean veioDePush;

    public MenuItem searchMenuItem;
    public SearchView searchView;
    /**
     * Reference to this activity for the anonymous listeners and for SearchRequest and
     * AccountPrefs calls made inside them.
     */
    public DestaquesActivity self;
    public RelativeLayout searchLayout;
    public SearchResultsAdapter adapter;
    /**
     * Emptied before each search and replaced by the request's result list on success.
     */
    public ArrayList<OptionGroup> results;
    public ListView resultsList;
    public TextView noResultsText;
    public ProgressBar progressSpinner;
    public LinearLayout avisoPesquisa;
    /**
     * currentQuery holds the latest typed text. submittedQuery holds the last text sent. Enter
     * sends only when the two differ ignoring case, and both go back to "" when the search view
     * collapses.
     */
    public String currentQuery;
    public String submittedQuery;
    /**
     * At most one search is kept: the previous request is cancelled before a new one starts, and
     * again in onDestroy.
     */
    public SearchRequest searchRequest;

    /**
     * Resets the search screen before a new request: no items, no adapter, no no-results text or
     * hint, and a visible spinner that stays until a callback hides it.
     */
    public static void clearResults(DestaquesActivity self) {
        self.results.clear();
        self.resultsList.setAdapter(null);
        self.noResultsText.setVisibility(View.GONE);
        self.progressSpinner.setVisibility(View.VISIBLE);
        self.avisoPesquisa.setVisibility(View.GONE);
    }

    /**
     * Has the View-parameter signature used by layout click handlers. The intent targets the
     * runtime class of the instance screenFactory creates, so the factory decides the concrete
     * screen; the same pattern is used for every launch below.
     */
    public void irParaShopping(View view) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ShoppingActivity.class).getClass());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is used for every screen opened from a search result; see returnedFromActivity.
        if (requestCode == 1) {
            returnedFromActivity = true;

            if (resultCode == RESULT_OK) {
                returnedFromActivity = false;
            }
        }
        else if (requestCode == 3000) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
                startActivityForResult(intent, 4000);
            }
            else if (resultCode == RESULT_CANCELED) {
                SharedPreferences.Editor prefsEditor = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
                prefsEditor.putBoolean("primeiroAcesso", false);
                prefsEditor.commit();
            }
        }
        else if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                SharedPreferences prefs = getSharedPreferences("fidelidade", Context.MODE_PRIVATE);

                String cookie = prefs.getString("cookie_fidelidade", "");

                AccountPrefs.saveLogin(this, cookie);
            }

            // The cookie is removed whatever the result, so the first-access check in onCreate no
            // longer routes to migration because of it. commit() writes synchronously.
            SharedPreferences.Editor prefsEditor = getSharedPreferences("fidelidade", Context.MODE_PRIVATE).edit();
            prefsEditor.remove("cookie_fidelidade");
            prefsEditor.commit();
        }
        else if (requestCode == 3002) {
            if (resultCode == RESULT_OK) {
                checkFullLabRequirements();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Search state is set up before anything else so the query listener and the Enter handler
        // never see null strings or a null list.
        results = new ArrayList<OptionGroup>();
        submittedQuery = "";
        currentQuery = "";
        self = this;

        // Check for notification (come from push)
        String textoNotificacao = "";
        Intent startingIntent = getIntent();

        if (startingIntent != null) {

            textoNotificacao = startingIntent.getStringExtra("textoNotificacao");
            String urlExternoNotificacao = startingIntent.getStringExtra("urlExternoNotificacao");
            boolean abreUrlExterno = startingIntent.getBooleanExtra("abreUrlExterno", false);

            // The external URL is opened right away when the flag is set, before the rest of
            // onCreate runs.
            if (abreUrlExterno) {
                openUrl(urlExternoNotificacao);
            }

            veioDePush = startingIntent.getBooleanExtra("veioDePush", false);
        }

        beaconAvailable = BeaconPrefs.isBeaconFeatureAvailable(this);
        boolean gatilhadoPorAlertaFullLab = startingIntent.getBooleanExtra("notificacaoBluetoothFullLab", false);

        prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // Defaults to true when unset, so a fresh install goes through the routing below.
        boolean primeiroAcesso = prefs.getBoolean("primeiroAcesso", true);

        // Order of routing: a non-empty "fidelidade" cookie opens InstrucoesMigracaoActivity;
        // otherwise a stored "cliente_ntk" object opens MigrationInstructionsActivity; both use
        // code 3001. With neither, the account instructions open under code 3000.
        if (primeiroAcesso) {
            SharedPreferences migracaoParaDestaquesPrefs = getSharedPreferences("fidelidade", Context.MODE_PRIVATE);
            String cookie = migracaoParaDestaquesPrefs.getString("cookie_fidelidade", "");

            if (!cookie.equalsIgnoreCase("")) {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(InstrucoesMigracaoActivity.class).getClass());
                startActivityForResult(intent, 3001);
            }
            else {
                SharedPreferences migracaoParaNTKPrefs = getSharedPreferences("cliente_ntk", Context.MODE_PRIVATE);
                String cookie_ntk = migracaoParaNTKPrefs.getString("cliente_ntk_objeto", "");

                if (!cookie_ntk.equalsIgnoreCase("")) {
                    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(MigrationInstructionsActivity.class).getClass());
                    startActivityForResult(intent, 3001);
                }
                else {
                    // Pages come from four parallel typed arrays, and the count follows the
                    // background colour array. For example, four colours give items with indice 0
                    // to 3; a shorter sibling array yields 0 from getResourceId for the missing
                    // positions.
                    ArrayList<InstrucaoItem> instrucoes = new ArrayList<InstrucaoItem>();

                    TypedArray imagens = getResources().obtainTypedArray(R.array.conta_instrucoes_imagens);
                    TypedArray titulos = getResources().obtainTypedArray(R.array.conta_instrucoes_titulos);
                    TypedArray descricoes = getResources().obtainTypedArray(R.array.conta_instrucoes_descricoes);
                    TypedArray coresBackground = getResources().obtainTypedArray(R.array.conta_instrucoes_cor_fundo);

                    for (int i = 0; i < coresBackground.length(); i++) {
                        InstrucaoItem instrucao = new InstrucaoItem();
                        instrucao.indice = i;
                        instrucao.imagem = imagens.getResourceId(i, 0);
                        instrucao.titulo = titulos.getResourceId(i, 0);
                        instrucao.descricao = descricoes.getResourceId(i, 0);
                        instrucao.corFundo = coresBackground.getResourceId(i, 0);
                        instrucao.mostraCancelar = true;
                        instrucoes.add(instrucao);
                    }

                    // The typed arrays are recycled once every resource id has been copied into
                    // the items.
                    imagens.recycle();
                    titulos.recycle();
                    descricoes.recycle();
                    coresBackground.recycle();

                    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(InstrucoesContaActivity.class).getClass());
                    intent.putExtra("instrucoes", instrucoes);

                    startActivityForResult(intent, 3000);
                }
            }
        }

        customer = new Customer(this);

        // Only a customer with a non-zero id gets an analytics user id and the password check.
        if (customer.getId() != 0) {
            String uuid = customer.getUuid();
            // Sets the analytics user id
            FirebaseAnalytics measurement = analytics;
            measurement.setUserId(uuid);

            // Checar se tem que atualizar a senha
            boolean atualizarSenha = false;
            // A missing or non-boolean "troca_senha" leaves atualizarSenha false, so no password
            // screen opens.
            try {
                atualizarSenha = customer.data.getBoolean("troca_senha");
            } catch (JSONException e) {}
            if (atualizarSenha) {
                Intent mudarSenhaIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TrocarSenhaContaActivity.class).getClass());
                startActivity(mudarSenhaIntent);
            }
        }

        // When opened from the Bluetooth alert extra, the checks run directly. Otherwise the alert
        // dialog is shown unless MOSTRAR_ALERTA_FULLLAB is false or MAIS_TARDE_ALERTA equals
        // today's date; in both of those cases the checks run instead.
        if (beaconAvailable) {
            if (gatilhadoPorAlertaFullLab) {
                checkFullLabRequirements();
            } else {
                boolean mostrarAlertaFullLab = prefs.getBoolean("MOSTRAR_ALERTA_FULLLAB", true);

                if (mostrarAlertaFullLab) {
                    String diaMaisTarde = prefs.getString("MAIS_TARDE_ALERTA", "");

                    Date data = new Date();
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    String dataFormatada = dateFormat.format(data);

                    // The match is string equality on DateFormat.getDateInstance() output for the
                    // current day. A stored value from an earlier day, or in any other format,
                    // does not match, so the dialog shows.
                    if (!diaMaisTarde.equals(dataFormatada)) {
                        FragmentManager fm = getSupportFragmentManager();
                        AlertaFullLabDialogFragment alertDialog = new AlertaFullLabDialogFragment();
                        alertDialog.show(fm, "ALERTA_FULLLAB_TAG");
                    } else {
                        checkFullLabRequirements();
                    }
                } else
                    checkFullLabRequirements();
            }
        }

        // Logs the notification text together with the notification category, each passed through
        // truncateText.
        if (veioDePush) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
            params.putString("mensagem", truncateText(textoNotificacao));
            analytics.logEvent("abrir_notificacao", params);
        }
    }

    /**
     * Uses only the last known GPS fix; with no fix the result is false. The mall coordinates and
     * radius are parsed from string resources, and distanceTo returns metres. For example, a
     * radius of "500" and a fix 320 m away gives true. A malformed resource number throws
     * NumberFormatException.
     */
    public final boolean isNearShopping() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (myLocation != null) {
            Location target = new Location("");
            target.setLatitude(Double.valueOf(getString(R.string.latitude_shopping)));
            target.setLongitude(Double.valueOf(getString(R.string.longitude_shopping)));

            if (myLocation.distanceTo(target) < Float.valueOf(getString(R.string.raio_geofence))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only after the user has accepted offers. Steps, in order: location permissions (fine,
     * plus background on Android Q and above) are requested under code 1 if missing, and
     * onRequestPermissionsResult calls back here. Bluetooth must be on, or a dialog shows and the
     * method stops. The fix must be near the mall to start monitoring. Finally, the consent screen
     * opens if data sharing was neither accepted nor cancelled for this customer.
     */
    public final void checkFullLabRequirements() {
        if (BeaconPrefs.hasAcceptedOffers(this)) {
            // O usuário autorizou receber ofertas locais
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                // Order matters: onRequestPermissionsResult reads index 0 as fine location and
                // index 1 as background location.
                String[] neededPermission;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    neededPermission = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
                } else {
                    neededPermission = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
                }

                requestPermissions(neededPermission, 1);
            } else {
                // Verificar se o bluetooth está ativado
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();

                // Returns after showing the dialog, so monitoring and consent wait until this
                // method runs again.
                if (!isBluetoothEnabled) {
                    AlertDialog.Builder builderBluetooth = new AlertDialog.Builder(this);
                    builderBluetooth.setTitle(R.string.fulllab_titulo_dialog_bluetooth);
                    builderBluetooth.setMessage(R.string.fulllab_mensagem_dialog_bluetooth);
                    builderBluetooth.setPositiveButton(R.string.ativar, new BluetoothEnableClickListener(this));
                    builderBluetooth.setNegativeButton(getString(R.string.cancelar), new DialogDismissListener());
                    Dialog adBluetooth = builderBluetooth.create();
                    adBluetooth.setCanceledOnTouchOutside(false);
                    adBluetooth.show();
                    return;
                }

                boolean isNearShopping = isNearShopping();

                if (isNearShopping) {
                    RalratroPlazaApplication app = (RalratroPlazaApplication) getApplication();
                    app.startBeaconMonitoring();

                    boolean aceitouCompartilharDadosFullLab = BeaconPrefs.hasAcceptedFullLabData(this);

                    if (!aceitouCompartilharDadosFullLab) {
                        // The customer id comes from the JSON in the "cliente" preferences;
                        // unparsable JSON or a missing id leaves 0.
                        SharedPreferences clientePrefs = getSharedPreferences("cliente", MODE_PRIVATE);
                        String clienteObjetoString = clientePrefs.getString("cliente_objeto", "");
                        JSONObject cliente;

                        try {
                            cliente = new JSONObject(clienteObjetoString);
                        } catch (JSONException e) {
                            cliente = new JSONObject();
                        }

                        int id = 0;

                        try {
                            id = cliente.getInt("id");
                        } catch (JSONException e) { }

                        // Preferences file named after the id, so id 42 reads file "42" and id 0
                        // reads file "0".
                        SharedPreferences cliPrefs = getSharedPreferences(String.valueOf(id), Context.MODE_PRIVATE);
                        boolean cancelouAutorizacaoDadosFullLab = cliPrefs.getBoolean("cancelouAutorizacaoDadosFullLab", false);

                        if (!cancelouAutorizacaoDadosFullLab) {
                            Intent intervencaoFullLabIntent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(IntervencaoFullLabActivity.class).getClass());
                            startActivity(intervencaoFullLabIntent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Only an instance of the subclass br.com.ralratro.mobitsplaza.app.DestaquesActivity gets
        // the search UI; for any other instance only the superclass menu is built. The search
        // views must exist in that subclass's layout.
        if (this instanceof br.com.ralratro.mobitsplaza.app.DestaquesActivity) {
            searchLayout = (RelativeLayout) findViewById(R.id.relative_pesquisa_inteligente);
            resultsList = (ListView) findViewById(R.id.lista_pesquisa_inteligente);
            noResultsText = (TextView) findViewById(R.id.busca_sem_resultado);
            progressSpinner = (ProgressBar) findViewById(R.id.pesquisa_progress_spinner);
            avisoPesquisa = (LinearLayout) findViewById(R.id.aviso_pesquisa_inteligente);

            getMenuInflater().inflate(R.menu.menu_bt_buscar, menu);
            searchMenuItem = menu.findItem(R.id.menu_bt_busca);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQueryHint(getString(R.string.busca_hint));
            searchView.setInputType( InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
            searchView.setIconifiedByDefault(true);

            // Text changes go to DestaquesActivityTimer, which updates currentQuery and delays the
            // refresh.
            SearchView.OnQueryTextListener searchListener = new DestaquesActivityTimer(this);
            searchView.setOnQueryTextListener(searchListener);
            // Any Enter event is consumed, but work happens only on ACTION_UP so one press sends
            // once. The keyboard hides, and a request goes out only when the text differs ignoring
            // case from submittedQuery; for example, "Cinema" after "cinema" is not resent. The
            // previous request is cancelled before the new one is created.
            searchView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                            if (!currentQuery.equalsIgnoreCase(submittedQuery)) {

                                submittedQuery = currentQuery;

                                clearResults(self);

                                if (searchRequest != null) {
                                    searchRequest.cancelRequest();
                                }

                                String cookie = AccountPrefs.getCookie(self);
                                searchRequest = new SearchRequest(self, submittedQuery, cookie);
                                searchRequest.start();
                            }
                        }

                        return true;
                    }

                    return false;
                }

            });
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {

                    // Show keyboard after expand
                    searchView.postDelayed(new ShowKeyboardRunnable(self), 500);

                    searchLayout.setVisibility(View.VISIBLE);
                    avisoPesquisa.setVisibility(View.VISIBLE);

                    // Returning true from both handlers lets the item expand and collapse.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

                    searchView.onActionViewCollapsed();
                    // Clearing both queries lets the same text be sent again after the search is
                    // reopened.
                    submittedQuery = "";
                    currentQuery = "";
                    searchLayout.setVisibility(View.GONE);

                    // Hide keyboard after collapse
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // On the first resume searchMenuItem is still null, so nothing collapses. Each later
        // resume collapses the search unless a code-1 OK result cleared the flag.
        if (this instanceof br.com.ralratro.mobitsplaza.app.DestaquesActivity) {
            if (searchMenuItem != null) {
                if (returnedFromActivity) {
                    searchMenuItem.collapseActionView();
                }

                returnedFromActivity = true;
            }
        }

        // Restarts monitoring silently, only when every condition already holds: offers accepted,
        // permissions granted (background only on Q and above), near the mall and Bluetooth on.
        // Unlike checkFullLabRequirements, it never prompts.
        if (beaconAvailable) {
            boolean temLocalizacao = BeaconPrefs.hasAcceptedOffers(this);

            if (temLocalizacao) {
                boolean permissaoLiberada = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);

                if (permissaoLiberada) {
                    boolean isNearShopping = isNearShopping();

                    if (isNearShopping) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();

                        if (isBluetoothEnabled) {
                            RalratroPlazaApplication app = (RalratroPlazaApplication) getApplication();
                            app.startBeaconMonitoring();
                        }
                    }
                }
            }
        }

        // Screen tracking runs on every resume, whatever happened above.
        String tracking_screen_home = getApplication().getString(R.string.ga_tela_inicial);
        Analytics.trackScreen(this, tracking_screen_home);
    }

    @Override
    public final void onDestroy() {

        // Cancels any search still in progress and drops the reference before teardown.
        if (searchRequest != null) {
            searchRequest.cancelRequest();
            searchRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 1 comes from checkFullLabRequirements. Success needs the first result granted,
            // plus the second when present. Before Q there is one result, so the length-below-2
            // test passes; an empty array, as in an interrupted request, counts as denied.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Calling back in moves the flow on to the Bluetooth and distance steps.
                    checkFullLabRequirements();
                } else {
                    // On denial the dialog offers the app settings screen; the beacon flow stops
                    // here.
                    AlertDialog.Builder builderLocalizacao = new AlertDialog.Builder(this);
                    builderLocalizacao.setMessage(getString(R.string.fulllab_alerta_permissao_localizacao_negada));
                    builderLocalizacao.setNegativeButton(R.string.abrir_configuracoes, new AppSettingsClickListener(this));
                    builderLocalizacao.setPositiveButton(getString(R.string.ok), new DialogCloseListener());
                    final Dialog adLocalizacao = builderLocalizacao.create();
                    adLocalizacao.setCanceledOnTouchOutside(false);
                    adLocalizacao.show();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask request) {

        if (request instanceof SearchRequest) {
            // The list is replaced by the request's result, and a new adapter is built for each
            // response.
            results.clear();
            results = (ArrayList<OptionGroup>) request.getResult();
            Bundle params = null;

            // Both branches log "buscar_conteudo_concluido" with the term, differing only in the
            // "sucesso" value; an empty list also shows the no-results text.
            if (results.size() > 0) {
                // GA: Sucesso
                params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_busca_inteligente)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                params.putString("termo", truncateText(submittedQuery));
                analytics.logEvent("buscar_conteudo_concluido", params);

                noResultsText.setVisibility(View.GONE);
            }
            else {
                // GA: Falha
                params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_busca_inteligente)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                params.putString("termo", truncateText(submittedQuery));
                analytics.logEvent("buscar_conteudo_concluido", params);

                noResultsText.setVisibility(View.VISIBLE);
            }

            adapter = new SearchResultsAdapter(getBaseContext(), results);

            resultsList.setAdapter(adapter);
            // The spinner shown by clearResults is hidden once the list is set.
            progressSpinner.setVisibility(View.GONE);

            // Each tap logs the item and then opens a screen chosen by the runtime type of its
            // data. Null data opens the services list. Every launch uses code 1 so
            // onActivityResult can keep the search open. A data type not listed opens nothing
            // after logging.
            resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OptionItem selectedItem = (OptionItem) adapter.getItem(position);

                    Bundle params = new Bundle();
                    params.putString("categoria", truncateText(getString(R.string.ga_busca_inteligente)));
                    params.putString("item_tipo", truncateText(selectedItem.description));
                    params.putString("item_id", truncateText(selectedItem.value));

                    params.putString("termo", truncateText(submittedQuery));
                    analytics.logEvent("selecionar_item_na_lista", params);

                    Object selectedObject = selectedItem.data;

                    if (selectedObject == null) {
                        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarServicosDoShoppingActivity.class).getClass());
                        intent.putExtra("veioDaBuscaInteligente", true);
                        startActivityForResult(intent, 1);
                    }
                    else {
                        if (selectedObject instanceof Event) {
                            Event selectedEvent = (Event) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
                            intent.putExtra("evento", selectedEvent);

                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Movie) {
                            Movie selectedMovie = (Movie) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FilmeActivity.class).getClass());
                            intent.putExtra("filme", selectedMovie);

                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Store2) {
                            Store2 selectedStore = (Store2) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass());
                            intent.putExtra("loja", selectedStore);

                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Offer) {
                            Offer oferta = (Offer) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(GaleriaFotosOfertaActivity.class).getClass());
                            intent.putExtra("oferta", oferta);
                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Promotion) {
                            Promotion promotion = (Promotion) selectedObject;

                            Intent intent = null;

                            // For easyPromo, CheckoutHelper builds the intent from the promotion
                            // source, the cookie and the cpf from the stored "cliente" JSON. The
                            // cpf stays "" when it is missing, null or unparsable.
                            if (promotion.easyPromo) {
                                SharedPreferences clientePrefs = getSharedPreferences("cliente", Context.MODE_PRIVATE);
                                String clienteStr = clientePrefs.getString("cliente_objeto", "");
                                JSONObject cliente;

                                try {
                                    cliente = new JSONObject(clienteStr);
                                } catch (JSONException e) {
                                    cliente = new JSONObject();
                                }

                                String cookie = AccountPrefs.getCookie(self);
                                String cpf = "";

                                try {
                                    if (!cliente.isNull("cpf")) {
                                        cpf = cliente.getString("cpf");
                                    }
                                } catch (JSONException e) {}

                                intent = CheckoutHelper.buildIntent(self, promotion.source, cookie, cpf);
                            }

                            // PromocaoActivity is the fallback when the promotion is not easyPromo
                            // or CheckoutHelper returns null.
                            if (intent == null) {
                                intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass());
                                intent.putExtra("promocao", promotion);
                            }

                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Espetaculo){
                            Espetaculo espetaculo = (Espetaculo) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(EspetaculoActivity.class).getClass());
                            intent.putExtra("espetaculo", espetaculo);
                            startActivityForResult(intent, 1);
                        }
                        else if (selectedObject instanceof Coupon){
                            Coupon cupom = (Coupon) selectedObject;

                            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
                            intent.putExtra("cupom", cupom);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask request) {

        // Every search failure ends the spinner, shows the no-results text and shows the
        // no-internet message.
        if (request instanceof SearchRequest) {
            progressSpinner.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
            AlertDialogs.showErrorDialog(this, R.string.mensagem_sem_internet);
        }
    }
}
