/*
 * Shows a news item: its title, an optional date, and its body placed into an HTML asset template
 * and rendered in a WebView. While that loads, a background thread tries to shorten the news URL
 * for sharing. A progress dialog stays up until both jobs finish, which two flags track and
 * decidirSeDispensaCarregando checks. The host activity must implement FuncoesNoticiaListener, and
 * the fragment reports its stop, restart and destroy to it, along with when the short link is
 * ready. Sharing uses shortUrl, which holds the full URL until shortening succeeds.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Analytics;
import app.model2.News;
import app.navigation.BitlyShortener;
import app.api.request.MallUtils;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.util.Date;

public class NoticiaFragment extends RalratroPlazaFragment {

    public News noticia;
    /**
     * Set in onStop, so onStart can tell a return to the screen from the first start.
     */
    private boolean foiParaBackground;
    public WebView webView;
    private ProgressDialog carregando;
    public boolean fimLoadingWebview;
    private boolean fimLoadingEncurtador;
    private FuncoesNoticiaListener mListener;
    private String shortUrl;
    public Thread bitlyService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at once, with a message naming the
            // activity.
            this.mListener = (FuncoesNoticiaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " deve implementar FuncoesNoticiaListener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticia = getArguments().getParcelable("noticia");
        getArguments().getInt("posicao", -1);

        foiParaBackground = false;

        // Shown in onCreate, before the view exists. Because it is cancelable, the user can
        // dismiss it with back before loading ends.
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.carregando), true);
        carregando.setCancelable(true);

        fimLoadingWebview = false;
        fimLoadingEncurtador = false;

        encurtarUrl();
    }

    private void encurtarUrl() {
        // Set before the thread starts, so a share made before shortening ends still has the full
        // URL.
        shortUrl = noticia.url;

        bitlyService = new Thread(() -> {
            try {
                // Sets a static field, which affects every BitlyShortener instance in the process.
                BitlyShortener.provider = BitlyShortener.Provider.BITLY;
                shortUrl = new BitlyShortener().shorten(noticia.url);
            } catch (Exception e) {
                shortUrl = noticia.url;
            }

            // Set on both the success and failure paths, so the dialog's wait on the shortener
            // always ends.
            fimLoadingEncurtador = true;

            // Skipped when the fragment is no longer attached. Otherwise the dialog and listener
            // are touched on the main thread, not on this worker.
            if (isAdded()) {
                getActivity().runOnUiThread(() -> {
                    decidirSeDispensaCarregando();
                    mListener.onShortUrlReady();
                });
            }

        });
        bitlyService.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View noticiaView = inflater.inflate(R.layout.noticia_frag, container, false);
            return preencherTelaComNoticia(noticiaView);
        } catch (InflateException exception) {
            // Only inflate errors whose message mentions "XML" show the dialog that closes the
            // activity, and the fragment gets no view. Any other one is thrown on.
            if (exception.getMessage() != null && exception.getMessage().contains("XML")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(R.string.erro);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.erro_webview));
                builder.setNeutralButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    requireActivity().finish();
                });
                builder.show();
            } else {
                throw exception;
            }
        }

        return null;
    }

    public View preencherTelaComNoticia(View view) {
        TextView tituloDaNoticia = view.findViewById(R.id.noticia_topo_titulo);
        // An empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(noticia.titulo)) {
            tituloDaNoticia.setText(noticia.titulo);
        }

        Date dateDaNoticia = this.noticia.data;
        // The date is shown only when present and after the epoch. Otherwise its view is removed
        // from the layout.
        if (dateDaNoticia != null && dateDaNoticia.getTime() > 0) {
            String data = noticia.getDataFormatada(getContext());
            TextView dateTextogDaNoticia = view.findViewById(R.id.noticia_topo_data);
            dateTextogDaNoticia.setText(data);
        } else {
            View dateTextogDaNoticia = view.findViewById(R.id.noticia_topo_data);
            dateTextogDaNoticia.setVisibility(View.GONE);
        }

        preencherWebviewDaNoticia(view);

        return view;
    }

    public void preencherWebviewDaNoticia(View view) {
        // When the body is empty, the WebView is never loaded, so the WebView flag is set here
        // directly to let the dialog close.
        if (!TextUtils.isEmpty(this.noticia.corpo)) {
            String baseHtml = "";
            try {
                InputStream is = getActivity().getAssets().open("noticia.html");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String htmlS = new String(buffer);
                // Every "$corpo" in the template is replaced with the raw body. If reading the
                // asset fails, baseHtml stays empty and the WebView is still loaded with it.
                baseHtml = htmlS.replace("$corpo", this.noticia.corpo);
            } catch (Exception e) {
                Log.e(NoticiaFragment.class.getName(), getResources().getString(R.string.erro_abrir_asset_noticia_html));
                e.printStackTrace();
            }

            this.webView = view.findViewById(R.id.noticia_webview);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Relative links in the body resolve against the shopping URL. The encoding passed in
            // is the utf-8 set on the line above.
            this.webView.loadDataWithBaseURL(getString(R.string.url_shopping), baseHtml, "text/html", this.webView.getSettings().getDefaultTextEncodingName(), null);
            this.webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Marks the WebView as finished and lets the dialog close if the shortener is
                    // done too.
                    NoticiaFragment.this.fimLoadingWebview = true;
                    NoticiaFragment.this.decidirSeDispensaCarregando();
                }

                // Links inside the news open in the external browser
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from loading the link itself.
                    NoticiaFragment.this.mostrarNoNavegador(url);
                    return true;
                }
            });
        } else {
            fimLoadingWebview = true;
            decidirSeDispensaCarregando();
        }
    }

    public void mostrarNoNavegador(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Opens the link in its own document in the recent-apps list, separate from this app's
        // task.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can open the link.
            Snackbar.make(this.getView(), R.string.nao_eh_possivel_abrir_link, -1).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_noticia));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped on the first start. On later starts the listener hears again that the short link
        // is ready and that the fragment has restarted.
        if (foiParaBackground) {
            mListener.onShortUrlReady();
            mListener.onFragmentRestarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mListener.onFragmentStopped();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        // Interrupts the shortening thread and dismisses a dialog still on screen, since the
        // fragment is going away.
        if (bitlyService != null) {
            bitlyService.interrupt();
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
        mListener.onFragmentDestroyed();
        if (webView != null) {
            // The Handler runs on the current (main) thread's looper and destroys the WebView one
            // second after onDestroy.
            new Handler().postDelayed(() -> {
                webView.destroy();
            }, 1000);
        }
    }

    public void compartilharNoticia() {
        escolherCompartilhamento();
    }

    private void escolherCompartilhamento() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
        bundle.putString("item_nome", truncarFirebase(noticia.titulo));
        bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", bundle);

        // The share text is the title, " - ", and then the short or full link. For example, a
        // title "Sale" gives "Sale - " followed by the link.
        String extraText = noticia.titulo + " - " + shortUrl;
        super.compartilhar(noticia.titulo, extraText);
    }

    public void decidirSeDispensaCarregando() {
        // Needs both flags. The isShowing check keeps a second caller from dismissing the dialog
        // again. Both callers run on the main thread.
        if (fimLoadingEncurtador && fimLoadingWebview && carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    /**
     * The host activity must implement this interface, and onAttach enforces it.
     */
    public interface FuncoesNoticiaListener {
        void onShortUrlReady();

        void onFragmentDestroyed();

        void onFragmentRestarted();

        void onFragmentStopped();
    }
}
