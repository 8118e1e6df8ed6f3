/*
 * Runs the launch screen. It optionally animates the logo, fetches the remote configuration and,
 * for a logged-in user, the profile. Entry is then gated on a version dialog, acceptance of the
 * terms, a writable local database, at least 100,000,000 free bytes and a location and
 * notification permission flow. Control moves through asynchronous callbacks: the config result
 * reaches conexaoRetornouComSucesso or conexaoRetornouComErro, which lead to
 * openTermoIfNotAccepted and checkStartupRequirements. Those, directly or through
 * onRequestPermissionsResult, end in registerPushToken and proceedToMainScreen.
 * proceedToMainScreen turns a dynamic link or web intent into intents stacked in the shared
 * navigator, starts them and finishes the activity.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.api.request.ApiTask;
import app.api.request.GeneralConfigRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

import br.com.ralratro.mobitsplaza.db.FavoriteSpot;
import br.com.ralratro.mobitsplaza.db.StoreDbHelper;
import br.com.ralratro.mobitsplaza.db.StoreDao;

import app.parking.ui.ClickDispatcher;
import app.parking.ui.DialogActionListener2;

import app.model2.ConfigManager;
import app.model2.Coupon;
import app.model2.Customer;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.Promotion;

import network.HttpPoster;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ui3.BaseActivity;
import app.ui3.SplashAnimationListener;
import app.ui3.SplashCloseListener;
import app.ui3.SplashExitListener;
import app.ui3.SplashFinishListener;
import app.ui3.SplashRetryListener;
import app.ui3.StoreLinkClickListener;
import app.ui3.SwitchDialogListener;

import app.navigation.AccountPrefs;
import app.navigation.GeofenceManager;
import app.navigation.IntentHelper;

/**
 * Esta classe exibe a logo do app, e enquanto isso verifica as condições necessárias
 * para a utilização do app (Banco de Dados e Memória) e trata uma intent com um deep link.
 * Depois de verificar as condições necessárias, a primeira tela do app é exibida
 */
public class SplashActivity extends BaseActivity implements RequestListener {

    public static final int INITIAL_STATE = 0;
    /**
     * Set to true when a dynamic link arrives or the launch intent carries an action and data.
     * proceedToMainScreen resets it, and its complete listener reads it to choose between starting
     * the whole navigator stack and only the main screen.
     */
    public boolean deepLinkHandled;

    /**
     * Stays null until the config request succeeds; its "versao" object then supplies the
     * recommended version and the texts of the version dialog.
     */
    public ConfigManager versionConfig; //Armazena as configurações remotas do app obtidas do servidor
    /**
     * Read from the veioDePushLocalizacao extra in onCreate. It is true when this launch came from
     * the background-location notification, and it suppresses several branches of
     * checkStartupRequirements so the same notification or dialog is not offered again.
     */
    public boolean cameFromLocationPush;

    /**
     * Back stack used for the final navigation: the main screen is added first and any deep-link
     * destination after it, so leaving the destination returns to the main screen.
     */
    public TaskStackBuilder navigator;

    public SplashActivity() {
        // proceedToMainScreen replaces this builder with a new one, so only intents added after
        // that call are ever started.
        navigator = TaskStackBuilder.create(SplashActivity.this);
    }

    /**
     * Returns true when a logged-in user has not accepted the terms and the terms screen was
     * started, telling the caller to stop. The flow then continues in onActivityResult under
     * request code 6. Returns false when startup may go on, including for users who are not logged
     * in.
     */
    public final boolean openTermoIfNotAccepted() {
        if (AccountPrefs.isLoggedIn(SplashActivity.this)) {
            final SharedPreferences clientPreference = getSharedPreferences("cliente",
                    Activity.MODE_PRIVATE);

            JSONObject clienteObj;
            try {
                // A missing "cliente_objeto" yields an empty string, which JSONObject rejects; the
                // catch below substitutes an empty object, so the terms then count as not
                // accepted.
                clienteObj = new JSONObject(
                        clientPreference.getString("cliente_objeto", "")
                );
            } catch (JSONException e) {
                clienteObj = new JSONObject();
            }

            boolean termoAceito;
            try {
                // A missing or non-boolean "termo_aceito" also counts as not accepted, which opens
                // the terms screen.
                termoAceito = clienteObj.getBoolean("termo_aceito");
            } catch (JSONException e) {
                termoAceito = false;
            }

            if (!termoAceito) {
                // The screen class comes from the application's screen factory; only the class of
                // the created object is used to build the intent.
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
                intent.putExtra("aceitar_termo", true);
                // Request code 6 is the one matched in onActivityResult; the true return below
                // makes the caller skip checkStartupRequirements until that result arrives.
                startActivityForResult(intent, 6);

                return true;
            }
        }

        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the terms result (code 6) is handled; any other request code falls through with no
        // effect.
        switch(requestCode) {
            case 6: {
                // Any result other than RESULT_OK, including the user backing out, counts as
                // refusal and logs the user out.
                if (resultCode != Activity.RESULT_OK) {
                    // usuário não aceitou o termo, então deve ser feito o logout
                    AccountPrefs.logout(SplashActivity.this);
                }
                // Startup resumes whether or not the terms were accepted; this path calls
                // checkStartupRequirements directly and does not run the terms check again.
                checkStartupRequirements();
                break;
            }
        }
    }

    /**
     * Esta função é chamada quando a Activity é chamada pela primeira vez, e executa as ações: inicia a animação
     * na logo do app, conecta ao servidor do MP, migra o cartão salvo por versões anteriores e cria o canal
     * de notificação de localização.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // force light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //Inicia animação de logo
        boolean iniciouAnimacao = false;

        final String nomeAnimacao = "animation_logo_splash";
        // getIdentifier returns 0 when no anim resource of this name exists, which skips the
        // animation and starts the requests below right away.
        final int resourceIdAnimacao = getResources().getIdentifier(nomeAnimacao, "anim", getPackageName());

        if (resourceIdAnimacao > 0) {
            Animation animation = AnimationUtils.loadAnimation(this, resourceIdAnimacao);

            final int resourceIdView = getResources().getIdentifier("logo_splash", "id", getPackageName());
            final View logoSplashView = findViewById(resourceIdView);
            if (logoSplashView != null) {
                // The animation only counts as started when the logo view exists too; otherwise
                // startup continues as if there were no animation.
                iniciouAnimacao = true;
                logoSplashView.startAnimation(animation);
                // When the animation runs, the requests in the block below are skipped here and
                // what follows is left to SplashAnimationListener.
                animation.setAnimationListener(new SplashAnimationListener(this));
            }
        }

        if (!iniciouAnimacao) {
            if (AccountPrefs.isLoggedIn(SplashActivity.this)) {

                // The profile request is only made for a logged-in user. Its success saves the
                // Customer, and its failure can log the user out (see the connection callbacks).
                cardConnection = new ProfileRequest(SplashActivity.this, AccountPrefs.getCookie(this));
                cardConnection.start();

                /**
                 * Caso exista um cartão salvo por versões anteriores, ele é movido para as
                 * preferências do cliente logado
                 */

                SharedPreferences cartaoPreferences = getSharedPreferences("CARTAO", Activity.MODE_PRIVATE);
                // A card kept in the legacy shared "CARTAO" preferences is moved to a per-customer
                // file. An empty encrypted value means there is nothing to move.
                String arqCriptografado = cartaoPreferences.getString("CARTAOCRIPTOGRAFADO", "");

                if (!arqCriptografado.isEmpty()) {
                    final String arqMascarado = cartaoPreferences.getString("CARTAOMASCARADO", "");
                    final String hashBandeiraCartao = cartaoPreferences.getString("BANDEIRACARTAO", "");

                    SharedPreferences.Editor cartaoPreferencesEditor = cartaoPreferences.edit();
                    // The legacy file is cleared before the copy, so the card leaves it even when
                    // the customer file already holds one and nothing is copied.
                    cartaoPreferencesEditor.clear().apply();

                    final SharedPreferences clientPreference = getSharedPreferences("cliente", Activity.MODE_PRIVATE);
                    JSONObject clienteObj;
                    try {
                        clienteObj = new JSONObject(clientPreference.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        clienteObj = new JSONObject();
                    }

                    // A customer without "uuid" keeps the empty string, so the target file becomes
                    // "CARTAOWPS"; with uuid "abc" it is "CARTAOWPSabc".
                    String clienteUuid = "";
                    try {
                        clienteUuid = clienteObj.getString("uuid");
                    } catch (JSONException e) {
                        // cliente sem uuid
                    }

                    String nomePreferenciasCartao = new StringBuilder().append("CARTAOWPS").append(clienteUuid).toString();
                    cartaoPreferences = getSharedPreferences(nomePreferenciasCartao, Activity.MODE_PRIVATE);

                    final String cartaoCriptografado = cartaoPreferences.getString("CARTAOCRIPTOGRAFADO", "");

                    // The copy happens only when the customer file has no encrypted card, so a
                    // card already stored there is never overwritten.
                    if (cartaoCriptografado.isEmpty()) {
                        final SharedPreferences.Editor cartaoPreferencesEditor2 = cartaoPreferences.edit();
                        cartaoPreferencesEditor2.putString("CARTAOCRIPTOGRAFADO", arqCriptografado);
                        cartaoPreferencesEditor2.putString("CARTAOMASCARADO", arqMascarado);
                        cartaoPreferencesEditor2.putString("BANDEIRACARTAO", hashBandeiraCartao);
                        cartaoPreferencesEditor2.apply();
                    }
                }
            }

            // The config request starts for every user, logged in or not. Its callback drives the
            // rest of startup: the version dialog, the terms check and checkStartupRequirements.
            configConnection = new GeneralConfigRequest(SplashActivity.this, AccountPrefs.getCookie(this));
            configConnection.start();
        }

        final Intent startupIntent = getIntent();
        if (startupIntent != null) {
            cameFromLocationPush = startupIntent.getBooleanExtra("veioDePushLocalizacao", false);
            // SDK above Q means Android 11 or later. The answer arrives in
            // onRequestPermissionsResult under code 2, which can call proceedToMainScreen without
            // going through checkStartupRequirements.
            if (cameFromLocationPush && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                requestPermissions(new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, 2);
            }
        }

        CharSequence channelAndroid_name = getString(R.string.channel_nome_notificacao_push_localizacao);
        String channelAndroid_description = getString(R.string.channel_descricao_notificacao_push_localizacao);

        // The channel id must match the one showBackgroundLocationNotification posts to. Creating
        // a channel that already exists leaves the user's settings for it in place.
        NotificationChannel notificationChannel_android = new NotificationChannel(getString(R.string.channel_id_notificacao_push_localizacao), channelAndroid_name, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel_android.setDescription(channelAndroid_description);
        NotificationManager notificationManager_android = getSystemService(NotificationManager.class);
        notificationManager_android.createNotificationChannel(notificationChannel_android);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes: 1 is fine plus coarse location, 2 is background location, and a grant
        // under 3 leads to a request under 1.
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as when the request is interrupted, leaves startup
                // waiting with nothing shown.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Only on Android 11 or later is the background-location notification
                        // posted after the foreground grant, and the app then goes on to the main
                        // screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            showBackgroundLocationNotification();
                        }
                        registerPushToken();
                        proceedToMainScreen();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                        // When isLocationPermissionPermanentlyDenied returns false, the dialog is
                        // shown and both the asked-before flag and the don't-ask flag are stored.
                        // When it returns true, only the dialog is shown.
                        if (!isLocationPermissionPermanentlyDenied()) {
                            //negou permanentemente - não pedir novamente
                            showPermissionDeniedDialog();

                            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE);
                            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                            sharedPreferencesEditor.putBoolean("pediuPermissaoLocalizacaoAnteriormente", true);
                            // commit writes synchronously, so the value is already stored when a
                            // later checkStartupRequirements reads
                            // pediuPermissaoLocalizacaoAnteriormente.
                            sharedPreferencesEditor.commit();

                            saveDontAskLocationAgain(true);
                        } else {
                            //negou, ainda pode ser pedida novamente
                            showPermissionDeniedDialog();
                        }
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0) {
                    // This case decides by the current permission state from checkSelfPermission,
                    // not by grantResults, so foreground location is checked as well.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        registerPushToken();
                        proceedToMainScreen();
                    } else {
                        // With background refused, a denied fine location shows the dialog. A
                        // granted fine location lets startup go on without background access.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                            // When it returns true only the dialog is shown. When it returns false
                            // the don't-ask flag is also stored, which sends later launches down
                            // the flag branch of checkStartupRequirements.
                            if (isLocationPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            } else {
                                showPermissionDeniedDialog();
                                saveDontAskLocationAgain(true);
                            }
                        } else {
                            registerPushToken();
                            proceedToMainScreen();
                        }
                    }
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After a grant under code 3, fine and coarse location are requested under
                        // code 1, so the flow continues in the case 1 branch.
                        requestPermissions(new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 1);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // A refusal here ends the chain with the dialog and the don't-ask flag,
                        // without requesting location.
                        showPermissionDeniedDialog();
                        saveDontAskLocationAgain(true);
                    }
                }
                break;
            }
        }
    }

    // Retorna true quando o sistema ainda indica que a justificativa das permissões deve ser exibida
    public final boolean isLocationPermissionPermanentlyDenied() {
        // The result is true only when every permission checked at this API level reports that a
        // rationale should be shown: fine, coarse and background from S, fine and background from
        // Q, fine alone below. For example, on S with rationale for fine and coarse but not for
        // background, the result is false.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else if (currentApiVersion >= Build.VERSION_CODES.Q) {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public final void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // From Android 13, a missing notification permission selects the combined title and
        // message. Otherwise the text depends only on whether the level is S or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            builder.setTitle(R.string.titulo_permissoes_negadas);
            builder.setMessage(getString(R.string.mensagem_permissao_localizacao_e_notificacao_negada, getString(R.string.nome_extenso_shopping)));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setTitle(R.string.titulo_permissao_localizacao_exata_negada);
            builder.setMessage(getString(R.string.mensagem_permissao_localizacao_negada, getString(R.string.nome_extenso_shopping)));
        } else {
            builder.setTitle(R.string.titulo_permissao_localizacao_negada);
            builder.setMessage(getString(R.string.mensagem_permissao_localizacao_negada, getString(R.string.nome_extenso_shopping)));
        }

        // The dialog cannot be cancelled, so it closes only through OK, which hands control to
        // DialogActionListener2 with 3.
        builder.setPositiveButton(R.string.ok, new DialogActionListener2(3, this));
        builder.setCancelable(false);
        builder.show();
    }

    public final void showBackgroundLocationNotification() {
        // The notification is posted only while the system reports that a background-location
        // rationale should be shown; otherwise the method returns without posting.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping the notification reopens this activity with veioDePushLocalizacao set. That
        // makes onCreate request background location and keeps checkStartupRequirements from
        // offering the notification again.
        intent.putExtra("veioDePushLocalizacao", true);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK together with CLEAR_TASK starts SplashActivity in a cleared task, so the
        // screens left from the earlier launch are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // From Android 12 a PendingIntent must state its mutability; this one is immutable, and
        // request code 0 with these extras identifies it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.channel_id_notificacao_push_localizacao))
            .setSmallIcon(2131231264)
            .setContentTitle(getString(R.string.titulo_uso_localizacao_background))
            .setContentText(String.format(getString(R.string.mensagem_uso_localizacao_background), getString(R.string.nome_extenso_shopping)))
            .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(String.format(getString(R.string.mensagem_uso_localizacao_background), getString(R.string.nome_extenso_shopping))))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            // Set the intent that will fire when the user taps the notification
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);

        // Id 5 is fixed, so posting again replaces the earlier notification instead of adding a
        // second one.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // notificationId is a unique integer your app uses to identify the
        // notification. For example, to cancel the notification, you can pass its ID
        // number to NotificationManager.cancel().
        notificationManager.notify(5, builder.build());
    }

    public final void showLocationUsageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        // This dialog cannot be cancelled either. Its positive button goes to SwitchDialogListener
        // with 2 and its negative button to ClickDispatcher with 5; checkStartupRequirements
        // returns after showing it, so navigation waits for those listeners.
        builder.setTitle(R.string.titulo_uso_localizacao);

        // From Android 13, if notifications are not yet allowed, the message asks for both
        // location and notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            builder.setMessage(getString(R.string.mensagem_uso_localizacao_e_notificacao, getString(R.string.nome_extenso_shopping)));
        } else {
            builder.setMessage(getString(R.string.mensagem_uso_localizacao, getString(R.string.nome_extenso_shopping)));
        }

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alerta_uso_localizacao_ativar, new SwitchDialogListener(2, SplashActivity.this));
        builder.setNegativeButton(R.string.mais_tarde, new ClickDispatcher(5, SplashActivity.this));
        builder.show();
    }

    public final void proceedToMainScreen() {
        // The flag is reset so that a value from an earlier call cannot make the complete listener
        // start a stale stack.
        deepLinkHandled = false;
        // A fresh builder ensures that only intents added during this call are started.
        navigator = TaskStackBuilder.create(SplashActivity.this);

        //Chama a tela principal
        final Intent destaquesIntent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
        // CLEAR_TOP with SINGLE_TOP reuses a main screen already in the task instead of stacking a
        // new one.
        destaquesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The main screen is added first, so it sits under any deep-link destination the listeners
        // append.
        navigator.addNextIntent(destaquesIntent);

        // The lookup is asynchronous; nothing below navigates until the complete listener runs.
        Task<PendingDynamicLinkData> intentTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());

        intentTask.addOnSuccessListener(SplashActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Null data means the launch intent carried no dynamic link; then only the
                // web-intent check in the complete listener can set deepLinkHandled.
                if (pendingDynamicLinkData != null) {
                    deepLinkHandled = true;

                    final SharedPreferences defaultPref = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor defaultEditor = defaultPref.edit();
                    // Any deep link marks first access as done, using apply because nothing here
                    // reads the value back.
                    defaultEditor.putBoolean("primeiroAcesso", false);
                    defaultEditor.apply();

                    final Uri linkData = pendingDynamicLinkData.getLink();

                    // "t" selects the destination. For example, t=filme&ccv=42 makes
                    // openFilmeDeepLink append FilmeActivity with key 42. An unknown or empty type
                    // appends nothing, but deepLinkHandled stays true, so the navigator starts
                    // only the main screen.
                    final String tipo = linkData.getQueryParameter("t");

                    if (tipo != null && !tipo.isEmpty()) {
                        switch (tipo) {
                            case "promo": {
                                openPromocaoDeepLink(linkData);
                                break;
                            }
                            case "evento": {
                                openEventoDeepLink(linkData);
                                break;
                            }
                            case "filme": {
                                openFilmeDeepLink(linkData);
                                break;
                            }
                            case "espetaculo": {
                                openEspetaculoDeepLink(linkData);
                                break;
                            }
                            case "cupom": {
                                openCupomDeepLink(linkData);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Failures are ignored; the complete listener still runs and falls back to the web-intent
        // check and the main screen.
        intentTask.addOnFailureListener(SplashActivity.this, new FailureListener());

        intentTask.addOnCompleteListener(SplashActivity.this, new OnCompleteListener<PendingDynamicLinkData>() {
            @Override
            public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                //Verifica se este aplicativo está sendo chamado por uma página WEB
                final Intent intent = getIntent();

                // A launch intent with both an action and data is treated as a web deep link and
                // sets the flag, whether or not the dynamic-link listener already did.
                if (intent.getAction() != null && intent.getData() != null) {
                    deepLinkHandled = true;

                    //Predefine deeplink (quando vier de uma página da WEB, com os dados necessários
                    final Uri deeplink = intent.getData();

                    final String tipo = deeplink.getQueryParameter("t");
                    final String url = deeplink.getQueryParameter("url");
                    final String openLinkIn = deeplink.getQueryParameter("modo");
                    final boolean temURL = (url != null && !url.isEmpty()); //Armazena se o banner possui uma URL a ser aberta quando ele é clicado
                    final boolean temTipo = (tipo != null && !tipo.isEmpty()); //Armazena se a URL esta associada a um outro conteudo interno (note, evento, etc)

                    final SharedPreferences defaultPref = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor defaultEditor = defaultPref.edit();
                    defaultEditor.putBoolean("primeiroAcesso", false);
                    defaultEditor.apply();

                    //Exibe o site (ou navegador do celular)
                    if (temURL && !temTipo) {
                        // This branch runs only for a "url" without a "t"; when both are present
                        // the type branch handles the link and the url is ignored.
                        try {
                            final Uri siteUri = Uri.parse(url);
                            if (isWebUri(siteUri)) {
                                // modo=browser, in any case, opens the link through ACTION_VIEW in
                                // another app; any other or missing value shows it in
                                // ExibirSiteActivity.
                                if (openLinkIn != null && openLinkIn.equalsIgnoreCase("browser")) {
                                    navigator.addNextIntent(
                                        new Intent(Intent.ACTION_VIEW, siteUri)
                                    );
                                } else {
                                    Intent i = new Intent(getApplicationContext(), ExibirSiteActivity.class);
                                    i.putExtra("url", url);
                                    navigator.addNextIntent(i);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, and navigation still goes ahead with
                            // the intents added so far.
                            e.printStackTrace();
                        }
                    } else if (temTipo) {
                        if (tipo.equals("promo")) {
                            openPromocaoDeepLink(deeplink);
                        } else if (tipo.equals("filme")) {
                            openFilmeDeepLink(deeplink);
                        } else if (tipo.equals("evento")) {
                            openEventoDeepLink(deeplink);
                        } else if (tipo.equals("espetaculo")) {
                            openEspetaculoDeepLink(deeplink);
                        } else if (tipo.equals("cupom")) {
                            openCupomDeepLink(deeplink);
                        }
                    }
                }

                // With a deep link the whole stack starts, main screen first; otherwise only the
                // main screen intent is started.
                if (deepLinkHandled) {
                    navigator.startActivities();
                } else {
                    startActivity(destaquesIntent);
                }

                // The splash finishes on every path through this listener, so it never stays in
                // the back stack.
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * The scheme is compared without regard to case. A URI with no scheme yields null, which
     * matches neither and returns false.
     */
    private static boolean isWebUri(Uri uri) {
        final String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public final void openPromocaoDeepLink(Uri uri) {
        Promotion promocao = new Promotion();
        // A missing "ccv" leaves the key null. easyPromo is true only when "ep" is exactly "1";
        // "true", "01" or a missing value give false.
        promocao.key = uri.getQueryParameter("ccv");
        promocao.easyPromo = "1".equals(uri.getQueryParameter("ep"));

        final Intent intent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass());
        intent.putExtra("promocao", promocao);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // veioDeDeep tells the destination it was opened from a deep link; the same extra is set
        // by every open...DeepLink method.
        intent.putExtra("veioDeDeep", true);

        // The intent is appended after the main screen and only runs when the complete listener
        // starts the navigator.
        navigator.addNextIntent(intent);
    }

    public final void openFilmeDeepLink(Uri uri) {
        Movie filme = new Movie();
        // Only the "ccv" key is read for a movie; the object carries no other data from the link.
        filme.setKey(uri.getQueryParameter("ccv"));

        final Intent intent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(FilmeActivity.class).getClass());
        intent.putExtra("filme", filme);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("veioDeDeep", true);

        navigator.addNextIntent(intent);
    }

    public final void openEspetaculoDeepLink(Uri uri) {
        Espetaculo espetaculo = new Espetaculo();
        // Same pattern as the movie link: only "ccv" is read, and the intent is appended to the
        // navigator.
        espetaculo.setKey(uri.getQueryParameter("ccv"));

        final Intent intent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(EspetaculoActivity.class).getClass());
        intent.putExtra("espetaculo", espetaculo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("veioDeDeep", true);

        navigator.addNextIntent(intent);
    }

    public final void openEventoDeepLink(Uri uri) {
        Event evento = new Event();
        // Same pattern again: the event gets only the "ccv" key, and the intent is appended after
        // the main screen.
        evento.setKey(uri.getQueryParameter("ccv"));

        final Intent intent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
        intent.putExtra("evento", evento);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("veioDeDeep", true);

        navigator.addNextIntent(intent);
    }

    public final void openCupomDeepLink(Uri uri) {
        //Extrai os dados da url de deeplink do cupom
        Coupon cupom = new Coupon();
        // "cf" holds the coupon type and "ccv" its key; both must be non-empty before any further
        // check.
        cupom.setType(uri.getQueryParameter("cf"));
        cupom.setKey(uri.getQueryParameter("ccv"));

        boolean podeAbrirCupom =
                (cupom.getKey() != null) && (!cupom.getKey().isEmpty()) &&
                (cupom.getType() != null) && (!cupom.getType().isEmpty());

        if (podeAbrirCupom) {
            //Efetua a validação do cupom (fidelidade ralratro plaza) ou promocional (ralratro plaza)
            podeAbrirCupom = (cupom.getType().equals("fidelidade") && RalratroPlazaApplication.hasLoyaltyProgram() && RalratroPlazaApplication.isLoyaltyCouponEnabled()) ||
                    (RalratroPlazaApplication.isCouponEnabled() && !cupom.getType().equals("fidelidade"));

            if (podeAbrirCupom) {
                //Abre a tela de cupom
                final Intent intent = new Intent(getBaseContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass() );
                intent.putExtra("cupom", cupom);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("veioDeDeep", true);

                navigator.addNextIntent(intent);
            }
        }
    }

    /**
     * Cadastra o aparelho do usuário para receber notificações push. Esta função comunica diretamente
     * com o servidor do Firebase Cloud Messaging.
     */
    public final void registerPushToken() {
        boolean gcmEnabled = false;
        // Push registration requires Google Play services to be available.
        int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (availabilityCode == ConnectionResult.SUCCESS) {
            gcmEnabled = true;
        } else {
            // States the user can resolve show the Play services error dialog with request code
            // 9000. Push registration is then skipped for this launch, while startup still goes on
            // to the main screen.
            if (availabilityCode == ConnectionResult.SERVICE_MISSING
                    || availabilityCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    || availabilityCode == ConnectionResult.SERVICE_DISABLED
                    || availabilityCode == ConnectionResult.SERVICE_INVALID) {

                GoogleApiAvailability.getInstance().getErrorDialog(
                    SplashActivity.this, availabilityCode, 9000, null
                ).show();

            } else {
                // Any other code means the device cannot use Play services, so it is only logged.
                Log.i(getClass().getSimpleName(), "Este dispositivo não é suportado.");
            }
        }

        if (gcmEnabled) {
            // Without a stored token, a new one is fetched from FCM asynchronously; with one, it
            // is posted at once.
            if (RalratroPlazaApplication.getGcmToken(SplashActivity.this) == null) {

                FirebaseMessaging
                        .getInstance()
                        .getToken()
                        .addOnCompleteListener(task -> {
                            // On failure the stored token is cleared and nothing is posted.
                            if (!task.isSuccessful()) {
                                Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.getException());
                                // On failure the stored token is set to null and nothing is
                                // posted.
                                RalratroPlazaApplication.saveGcmToken(null);
                                return;
                            }
                            // Sends the token together with the entity list and the saved session cookie.
                            HttpPoster.postAsync(task.getResult(), listEntidades(), AccountPrefs.getCookie(SplashActivity.this));
                        });
            } else {
                // The stored token is posted with the favorites list, which may be null, and the
                // session cookie.
                HttpPoster.postAsync(
                        RalratroPlazaApplication.getGcmToken(SplashActivity.this),
                        listEntidades(),
                        AccountPrefs.getCookie(SplashActivity.this)
                );

                // Geofencing is started here, right after the stored token is posted.
                GeofenceManager mGeofenceManager = new GeofenceManager();
                mGeofenceManager.startGeofencing(SplashActivity.this);
            }
        }
    }

    /**
     * Retorna uma lista de entidades que foram salvas no banco de dados local como favoritas do usuário,
     * ou null se os favoritos estiverem desativados ou a leitura falhar
     */
    public final ArrayList<FavoriteSpot> listEntidades() {
        // The list stays null when favorites are disabled.
        ArrayList<FavoriteSpot> favoriteSpots = null;

        if (RalratroPlazaApplication.isFavoritesEnabled()) {
            favoriteSpots = new ArrayList<>();
            StoreDao favoriteSpotRepository = new StoreDao(getApplicationContext());

            try {
                final List<FavoriteSpot> list = favoriteSpotRepository.listFavorites();
                // The DAO's list is copied into a new ArrayList to match the return type.
                favoriteSpots.addAll(list);
            } catch (ErroAoListarEntidadesException e) {
                e.printStackTrace();
                // A read failure returns null rather than a partial or empty list.
                favoriteSpots = null;
            }
        }

        return favoriteSpots;
    }

    /**
     * Verificações dos requisitos para execução do aplicativo (banco de dados e espaço em memória necessário).
     * Caso uma das verificações não seja atendida, uma mensagem será exibida para o usuário, e a execução
     * do aplicativo não poderá ser feita até que o erro seja resolvido.
     */
    public final void checkStartupRequirements() {
        boolean condicoesAtendidas = true;
        // The helper is a shared instance; null means the database helper could not be created.
        SQLiteOpenHelper dbHelper = StoreDbHelper.getInstance(getApplicationContext());

        if (dbHelper == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_criar_banco_dados);
            // This dialog cannot be cancelled, and OK goes to SplashFinishListener, so startup
            // stops here.
            builder.setPositiveButton(R.string.ok, new SplashFinishListener(SplashActivity.this));
            builder.setCancelable(false);
            builder.show();

            condicoesAtendidas = false;
        } else {

            try {
                // Opening the database for writing forces it to be created or upgraded; a
                // SQLException means it cannot be used.
                dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                e.printStackTrace();

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(R.string.erro_criar_banco_dados);
                // This failure uses SplashCloseListener instead of the listener used for a null
                // helper.
                builder.setPositiveButton(R.string.ok, new SplashCloseListener(SplashActivity.this));
                builder.setCancelable(false);
                builder.show();

                condicoesAtendidas = false;
            }
        }

        if (condicoesAtendidas) {

            //Verifica a memória disponível no dispositivo
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Free bytes are the block size times the available blocks. For example, 4096 × 20,000
            // = 81,920,000 bytes, which is under the limit and shows the low-space dialog.
            long bytesAvailable = (long) stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

            // 100,000,000 bytes; the int product fits in an int before it is widened to long.
            long megAvailable = 100 * 1000 * 1000;

            if (bytesAvailable < megAvailable) {
                condicoesAtendidas = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.erro_pouco_espaco_titulo);
                builder.setMessage(R.string.erro_pouco_espaco_mensagem);
                // This dialog cannot be cancelled either, so startup stops until
                // SplashExitListener runs.
                builder.setPositiveButton(R.string.ok, new SplashExitListener(SplashActivity.this));
                builder.setCancelable(false);
                builder.show();
            }

            if (condicoesAtendidas) {

                boolean locationPermissionAlreadyGranted = false;
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE);
                // Despite its name, from Android 13 this value also requires notification
                // permission; at lower levels the set is the same as in
                // isLocationPermissionPermanentlyDenied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    locationPermissionAlreadyGranted =
                            ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    locationPermissionAlreadyGranted =
                            ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    locationPermissionAlreadyGranted =
                            ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else {
                    locationPermissionAlreadyGranted =
                            ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }

                //Solicita permissões para acessar localização
                if (locationPermissionAlreadyGranted) { //Ja possui permissão
                    // With every required permission granted, the don't-ask flag is cleared so a
                    // later revocation starts the flow fresh.
                    saveDontAskLocationAgain(false);

                    registerPushToken();
                    proceedToMainScreen();
                } else {
                    //Verifica se pediu permissões anteriormente;
                    if (sharedPreferences.getBoolean("naoPedirPermissaoLocalizacaoNovamente", false)) {
                        //Usuário já pecisou permissões
                        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // This is the flag branch, where naoPedirPermissaoLocalizacaoNovamente
                            // is set. With fine location granted the flag is cleared, and on
                            // Android 11 or later the background notification is posted before the
                            // navigation below.
                            saveDontAskLocationAgain(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                showBackgroundLocationNotification();
                            }
                        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // With only coarse location, the usage dialog is shown and the return
                            // holds navigation until its listeners act.
                            showLocationUsageDialog();
                            return;
                        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // With only background location, the flag is cleared and startup goes
                            // on.
                            saveDontAskLocationAgain(false);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && !sharedPreferences.getBoolean("pediuPermissaoLocalizacaoAnteriormente", false)) {
                            // On Android 13 or later, with notifications granted and location
                            // never asked before, the usage dialog is shown and navigation waits.
                            showLocationUsageDialog();
                            return;
                        }

                        //Se possui  permissão, não precisa mais pedir permissão
                        registerPushToken();
                        // Every other case under the flag ends here and goes on without asking
                        // again. For example, on Android 12 with nothing granted and the flag set,
                        // no branch above matches and startup continues straight to the main
                        // screen.
                        proceedToMainScreen();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                            // PERMISSIONS ALREADY ACCEPTED NEED POST_NOTIFICATIONS PERMISSION
                            showLocationUsageDialog();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && !cameFromLocationPush) {
                            // With the flag unset, the branches are tried in order and the first
                            // match wins. On Android 13 or later, fine and coarse granted but
                            // notifications missing shows the usage dialog. Here, from Android 12,
                            // fine and coarse granted but background missing, outside the push
                            // launch, posts the notification and startup goes on.
                            showBackgroundLocationNotification();
                            registerPushToken();
                            proceedToMainScreen();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && !cameFromLocationPush) {
                            // From Android 11, fine location alone is enough for this branch;
                            // coarse is not checked.
                            showBackgroundLocationNotification();
                            registerPushToken();
                            proceedToMainScreen();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && !cameFromLocationPush) {
                            // On Android 10, fine granted without background proceeds without
                            // posting the notification.
                            registerPushToken();
                            // When no branch matches, a normal launch shows the usage dialog. A
                            // launch from the location notification ends without navigating; the
                            // background request made in onCreate under code 2 continues the flow
                            // in onRequestPermissionsResult.
                            proceedToMainScreen();
                        }
                        else if (!cameFromLocationPush) {
                            //Nunca pediu permissões antes
                            showLocationUsageDialog();
                        }
                    }
                }
            }
        }
    }
    // Armazena preferência para não pedir permissões novamente a partir de agora
    public final void saveDontAskLocationAgain(boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix), Activity.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean("naoPedirPermissaoLocalizacaoNovamente", value);
        // commit writes synchronously, so the next read of the flag, even in the same startup,
        // sees the new value.
        sharedPreferencesEditor.commit();
    }
    @Override
    public final void onDestroy() {

        // Any request still referenced is cancelled and the reference dropped before the activity
        // is destroyed.
        if (configConnection != null) {
            configConnection.cancelRequest();
            configConnection = null;
        }

        if (cardConnection != null) {
            cardConnection.cancelRequest();
            cardConnection = null;
        }

        super.onDestroy();
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        // A profile result is cast to Customer and saved; it does not take part in the startup
        // flow.
        if (task instanceof ProfileRequest) {
            final ProfileRequest getCardTask = (ProfileRequest) task;
            final Customer customer = (Customer) getCardTask.getResult();
            customer.save(this);
        } else if (task instanceof GeneralConfigRequest) {
            final GeneralConfigRequest generalConfigTask = (GeneralConfigRequest) task;

            //Recebe as informações de versão
            versionConfig = (ConfigManager) generalConfigTask.getResult();

            //Executa ação de obrigatoriedade
            final boolean versaoObrigatoria = IntentHelper.isUpdateRequired(versionConfig.getCurrentVersion());
            boolean versaoRecomendada = false;

            boolean deveMostrarDialogoVersao = versaoObrigatoria;

            //Mostra alerta de versão obrigatória ou recomendada
            if (!versaoObrigatoria) {
                String numeroVersaoRecomendada;
                try {
                    // A missing "versao" object throws and a null "recomendada" is explicit; both
                    // leave the recommended version as an empty string.
                    if (!versionConfig.config.getJSONObject("versao").isNull("recomendada")) {
                        numeroVersaoRecomendada = versionConfig.config.getJSONObject("versao").getString("recomendada");
                    } else {
                        numeroVersaoRecomendada = "";
                    }
                } catch (JSONException e) {
                    numeroVersaoRecomendada = "";
                }

                versaoRecomendada = IntentHelper.isUpdateRequired(numeroVersaoRecomendada);

                deveMostrarDialogoVersao = versaoRecomendada;
            }

            if (deveMostrarDialogoVersao) {
                IntentHelper intentHelper = new IntentHelper(SplashActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.titulo_alerta_versao);
                builder.setCancelable(false);

                // The positive button starts with a null listener and is replaced after show().
                // The button exists only after show(), and a listener set on it directly runs
                // without the dialog closing on its own.
                builder.setPositiveButton(R.string.atualizar_versao, null);
                String mensagemVersao = "";
                // A recommended update shows the optional message with a cancel button for
                // SplashRetryListener. A mandatory one has no other button, and since the dialog
                // cannot be cancelled, startup stops there.
                if (!versaoObrigatoria) {
                    try {
                        if (!versionConfig.config.getJSONObject("versao").isNull("mensagem_recomendada")) {
                            mensagemVersao = versionConfig.config.getJSONObject("versao").getString("mensagem_recomendada");
                        }
                    } catch (JSONException e) {
                        // mensagem fica vazia
                    }
                    builder.setMessage(mensagemVersao);
                    builder.setNegativeButton(R.string.cancelar, new SplashRetryListener(SplashActivity.this));
                } else {
                    try {
                        if (!versionConfig.config.getJSONObject("versao").isNull("mensagem_obrigatoria")) {
                            mensagemVersao = versionConfig.config.getJSONObject("versao").getString("mensagem_obrigatoria");
                        }
                    } catch (JSONException e) {
                        // mensagem fica vazia
                    }
                    builder.setMessage(mensagemVersao);
                }

                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new StoreLinkClickListener(SplashActivity.this, intentHelper)
                );
            } else {
                // Without a version dialog, the terms check comes first; checkStartupRequirements
                // runs only when the terms screen was not opened.
                if (!openTermoIfNotAccepted()) {
                    checkStartupRequirements();
                }
            }
        }
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask task) {
        if (task instanceof ProfileRequest) {
            // A failed profile request logs the user out unless the error code is -1000, then
            // returns without touching startup, which the config request drives.
            if (task.error.getCode() != -1000) {
                AccountPrefs.logout(SplashActivity.this);
            }
            return;
        }

        // A failed config request does not block the app: no version check happens and startup
        // goes straight to checkStartupRequirements, skipping the terms check.
        checkStartupRequirements();
    }

    /**
     * Set in onCreate when no animation started, cancelled and set to null in onDestroy.
     */
    public GeneralConfigRequest configConnection;
    /**
     * Only created for a logged-in user, so it may stay null; onDestroy checks for that.
     */
    public ProfileRequest cardConnection;
}
