/*
 * Base Fragment whose methods open URLs, apps, maps, calls, email, SMS and share dialogs, and
 * insert calendar events. Most calls delegate to an IntentHelper built around the host activity.
 * Others use that helper's activity directly to start intents or show Facebook share dialogs. The
 * helper and the FirebaseAnalytics instance are created in onCreate only when an activity is
 * attached, so every action method needs onCreate to have run that way first.
 */
package br.com.ralratro.mobitsplaza;

import app.model2.Event;
import app.navigation.AlertDialogs;
import app.navigation.IntentHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RalratroPlazaFragment extends Fragment {

    public static final String POSICAO_DO_FRAGMENT = "posicao";
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null until onCreate runs with an attached activity. Every action method dereferences it.
     */
    private IntentHelper metodosCompartilhados;

    public FirebaseAnalytics getmFirebaseAnalytics(){

        return mFirebaseAnalytics;
    }



    public void irParaInicio(Context context) {
        IntentHelper.openHome(context);
    }

    public void abrirUrlNavegador(String url) {
        metodosCompartilhados.openUrl(url);
    }


    public void abrirUrl(String url) {
      metodosCompartilhados.openInternalSite(url);
    }

    public void abrirUrl(String url, String title) {
       metodosCompartilhados.openInternalSiteWithTitle(url,title);
    }



    /**
     * exists is set to true before the lookup. getPackageInfo throws when the package is not
     * installed, and that exception, like any other here, turns the result into false.
     */
    public boolean existePackageApp(String packageName) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        boolean exists;
        try {
            PackageManager packageManager = metodosCompartilhados.activity.getPackageManager();
            exists = true;
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    public String truncarFirebase(String icon_name){
        // Keeps the first min(length, 100) characters. A 150-character name becomes its first 100,
        // a 40-character name is returned whole, and null stays null.
        return icon_name == null ? null : icon_name.substring(0, icon_name.length() < 100 ? icon_name.length() : 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an attached activity, neither the helper nor the analytics instance is created,
        // and both stay null.
        if (getActivity() != null) {

            metodosCompartilhados = new IntentHelper(getActivity());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void abrirInstagram() {
        metodosCompartilhados.openInstagram();
    }

    public void abrirFacebook() {
        metodosCompartilhados.openFacebook();
    }

    public void abrirTwitter() {
        metodosCompartilhados.openTwitter();
    }

    public void abrirTiktok() {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        // The URL comes from a string resource and opens through openUrl, the same path that
        // abrirPinterest and abrirLinkedin use.
        metodosCompartilhados.openUrl(metodosCompartilhados.activity.getResources().getString(R.string.tiktok_url));
    }

    public void abrirPinterest() {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        metodosCompartilhados.openUrl(metodosCompartilhados.activity.getResources().getString(R.string.pinterest_url));
    }

    public void abrirLinkedin() {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        metodosCompartilhados.openUrl(metodosCompartilhados.activity.getResources().getString(R.string.linkedin_url));
    }

    public void abrirYoutube() {
      metodosCompartilhados.openYoutube();
    }

    public void ligarParaNumero(String phone) {
        metodosCompartilhados.dialPhone(phone);
    }

    public void enviarEmail(String email, String subject, String body) {
       metodosCompartilhados.sendEmail(email,body,subject);
    }



    public void enviarSMS(String msg) {
       metodosCompartilhados.sendSms(msg);
    }

    public void abrirMapa(Double lat, Double lon, String nome) {
      metodosCompartilhados.openMap(lat,lon,nome);
    }

    public void compartilhar(String subject, String msg) {
       metodosCompartilhados.shareText(subject,msg);
    }

   public void compartilharComImagem(String subject, String mensagem, Uri image) {
       IntentHelper metodosCompartilhados = this.metodosCompartilhados;
       Intent intent = new Intent("android.intent.action.SEND");
       intent.setType("image/*");
       intent.putExtra("android.intent.extra.SUBJECT", subject);
       intent.putExtra("android.intent.extra.TEXT", mensagem);
       intent.putExtra("android.intent.extra.STREAM", image);
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
       Activity activity = metodosCompartilhados.activity;
       activity.startActivity(Intent.createChooser(intent,
               activity.getResources().getString(R.string.escolha_onde_compartilhar)));
    }

    public void compartilharImagemNoFacebook(Bitmap bitmap) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        // canShow checks whether the dialog can present photo content. When it cannot, an error
        // dialog is shown instead.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto.Builder builder = new SharePhoto.Builder();
            builder.setBitmap(bitmap);
            SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
            contentBuilder.addPhoto(builder.build());
            SharePhotoContent content = contentBuilder.build();
            ShareDialog.show(metodosCompartilhados.activity, content);
        } else {
            AlertDialogs.showErrorDialog(metodosCompartilhados.activity, R.string.erro_ao_dar_share_facebook);
        }

    }

    /**
     * Unlike the photo variant, this one shows the link dialog without a canShow check.
     */
    public void compartilharNoFacebook(String url) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(url));
        ShareLinkContent content = builder.build();
        ShareDialog.show(metodosCompartilhados.activity, content);
    }

    public void abrirWhatsApp(String mensagem) {
        metodosCompartilhados.openWhatsApp(mensagem);
    }

    public long inserirNoCalendario(Event evento) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        // Dates must be in yyyy-MM-dd form and parse to local midnight. An empty string leaves
        // that Calendar at the current time.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar inicio = Calendar.getInstance();
        Calendar fim = Calendar.getInstance();
        long eventId = 0L;
        try {
            if (!evento.startDate.isEmpty()) {
                inicio.setTime(format.parse(evento.startDate));
            }
            if (!evento.endDate.isEmpty()) {
                fim.setTime(format.parse(evento.endDate));
            }
        } catch (ParseException e) {
            Log.w("EventoActivity", metodosCompartilhados.activity.getResources().getString(R.string.erro_parsear_data_evento));
            // On a parse failure, the method returns 0 without inserting anything, so 0 signals
            // that no event was created.
            return eventId;
        }
        ContentValues values = new ContentValues();
        values.put("calendar_id", Integer.valueOf(1));
        values.put("title", evento.title);
        values.put("description", evento.description);
        // Sem data de início, o evento começa na data de fim
        values.put("dtstart", Long.valueOf(!evento.startDate.isEmpty() ? inicio.getTimeInMillis() : fim.getTimeInMillis()));
        values.put("dtend", Long.valueOf(fim.getTimeInMillis()));
        // The time zone ID comes from a Calendar.getInstance() instance, so it is the device
        // default zone.
        values.put("eventTimezone", inicio.getTimeZone().getID());
        values.put("eventStatus", Integer.valueOf(1));
        try {
            // The insert returns a Uri whose last path segment is the new event's row id. Any
            // exception here, such as a null Uri or a missing provider, is logged and leaves the
            // result at 0.
            eventId = Long.parseLong(metodosCompartilhados.activity.getApplicationContext().getContentResolver()
                    .insert(Uri.parse("content://com.android.calendar/events"), values).getLastPathSegment());
        } catch (Exception e) {
            Log.w("EventoActivity",
                    metodosCompartilhados.activity.getResources().getString(R.string.calendario_nao_encontrado));
        }
        return eventId;
    }


    public void abrirFacebookUrl(String facebookUrl, String webUrl) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        try {
            // The package lookup throws if the Facebook app is absent. That exception, or a
            // failure to start the intent, falls back to opening webUrl.
            metodosCompartilhados.activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(facebookUrl));
            metodosCompartilhados.activity.startActivity(intent);
        } catch (Exception e) {
            metodosCompartilhados.openUrl(webUrl);
        }
    }

    public void abrirAppLoja(String appUrl, String webUrl) {
       metodosCompartilhados.openUriWithFallback(appUrl,webUrl);
    }

    public void abrirAppViaDeepLink(String url, String packageName, String webUrl) {
        IntentHelper metodosCompartilhados = this.metodosCompartilhados;
        try {
            // If openUrl lets an ActivityNotFoundException through, the same helper retries with
            // packageName and webUrl through openUriWithFallback.
            metodosCompartilhados.openUrl(url);
        } catch (ActivityNotFoundException e) {
            metodosCompartilhados.openUriWithFallback(packageName, webUrl);
        }
    }

}
