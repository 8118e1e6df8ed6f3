/*
 * Shows one event passed in the fragment arguments: onCreate reads it, onCreateView inflates the
 * layout, and preencherTelaComEvento fills the header, the texts, the image and the buttons. The
 * image loads asynchronously into a Target kept in a field, and the bitmap it delivers is reused
 * later when sharing. The share button builds a text from the event title and its day-and-month
 * period and hands it to the inherited share methods, attaching the image once it has loaded. The
 * calendar button logs an analytics event and asks for WRITE_CALENDAR when needed. Through
 * onRequestPermissionsResult with request code 101, it then inserts the event or shows why it
 * could not.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.model2.Event;

import app.util.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.Analytics;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.core.content.ContextCompat;

public class EventoFragment extends RalratroPlazaFragment {

    /**
     * Event being shown, set from the "evento" argument in onCreate; every other method reads its
     * fields without a null check.
     */
    public Event evento;

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target; a local Target
     * could be garbage collected before onBitmapLoaded runs.
     */
    private Target target;

    /**
     * Stays null until the image request succeeds, so sharing falls back to text only while the
     * image is still loading or after the load failed.
     */
    private Bitmap imagemEvento;

    /**
     * Builds the share text as "title period hashtag" plus a line with the event link, logs a
     * "compartilhar" analytics event, then shares with or without the image.
     */
    private void escolherCompartilhamento() {
        StringBuilder textoCompartilhamento = new StringBuilder();
        Context context = getActivity();

        DateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat formatoDia = new SimpleDateFormat("dd");
        new Date();
        new Date();
        // Each part starts as "?" so that a date that fails to parse still gives a readable
        // placeholder; the start value changes only if its parse succeeds, and the end value is
        // assigned on both paths.
        String diaInicio = "?";
        String diaFim;
        try {
            diaInicio = formatoDia.format(formatoEntrada.parse(evento.startDate));
            diaFim = formatoDia.format(formatoEntrada.parse(evento.endDate));
        } catch (ParseException e) {
            Log.w(Event.class.getSimpleName(), "Erro ao parsear o dia.");
            diaFim = "?";
        }

        // Nomes de meses em português apenas quando o idioma do aparelho for português
        Locale locale = Locale.getDefault();
        DateFormat formatoMes = new SimpleDateFormat("MMMM",
                !locale.getLanguage().equals("pt") ? new Locale("en") : locale);
        String mesInicio = "?";
        String mesFim;
        try {
            mesInicio = formatoMes.format(formatoEntrada.parse(evento.startDate));
            mesFim = formatoMes.format(formatoEntrada.parse(evento.endDate));
        } catch (ParseException e) {
            Log.w(Event.class.getSimpleName(), "Erro ao parsear o mes.");
            mesFim = "?";
        }

        String periodo;
        // Equal month names use the single-month template with one month; this includes both being
        // "?" when the start date fails to parse. An end of "?" with a known start month uses the
        // single-date template, and any other pair writes out both months.
        if (mesFim.equals(mesInicio)) {
            periodo = context.getString(R.string.periodo_entre_datas_mesmo_mes, diaFim, diaInicio, mesInicio);
        } else if (mesFim.equals("?")) {
            periodo = context.getString(R.string.data_extenso, diaInicio, mesInicio);
        } else {
            periodo = context.getString(R.string.periodo_entre_datas_meses_diferentes, diaFim, mesFim, diaInicio, mesInicio);
        }

        textoCompartilhamento.append(
                String.format(
                        "%s %s %s",
                        evento.title, periodo, context.getString(R.string.hashtagappshopping)
                )
        );
        textoCompartilhamento.append("\n");
        // An empty event link is replaced by the mall link from resources.
        textoCompartilhamento.append((!evento.url.equals("")) ? evento.url : getString(R.string.url_shopping));

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
        bundle.putString("item_nome", truncarFirebase(evento.title));
        bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", bundle);

        if (imagemEvento != null) {
            try {
                // The image is first written to the device media store to get a Uri that the share
                // intent can point to.
                compartilharComImagem(evento.title, textoCompartilhamento.toString(), getImageUri(getContext(), imagemEvento));
            } catch (NullPointerException e) {
                // Isso pode ocorrer se a imagem não puder ser salva.
                compartilhar(evento.title, textoCompartilhamento.toString());
            }
        } else {
            compartilhar(evento.title, textoCompartilhamento.toString());
        }
    }

    /**
     * Inserts the bitmap into the system media store under the title "Title" and returns its
     * content Uri; insertImage returns null when it cannot save, and the caller catches the
     * resulting NullPointerException.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Delegates to the inherited inserirNoCalendario(Event); a returned id of 0 counts as failure
     * and shows a long error snackbar, and any other id shows a short confirmation.
     */
    private void inserirNoCalendario() {
        long eventoId = inserirNoCalendario(evento);
        if (eventoId == 0) {
            Snackbar
                    .make(getView(), R.string.nao_possivel_inserir_evento, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            Snackbar
                    .make(getView(), R.string.evento_criado, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Public entry point for sharing, also used by the share button listener.
     */
    public void compartilhar() {
        escolherCompartilhamento();
    }

    /**
     * Wires the share and calendar buttons on an inflated view; both listeners read evento only
     * when clicked.
     */
    public void exibirBotoesCompartilhamentoCalendario(View view) {
        view.findViewById(R.id.evento_bt_compartilhar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartilhar();
            }
        });

        view.findViewById(R.id.evento_bt_calendario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged as opening the calendar app before the permission check, so the event is
                // recorded even if permission is then denied.
                final Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                bundle.putString("item_nome", truncarFirebase(evento.title));
                bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_calendario)));
                getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);

                // Verifica se é necessário obter a permissão WRITE_CALENDAR
                solicitarPermissaoAdicionarAoCalendario();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must store the event under "evento" in the arguments; otherwise evento is
        // null and view creation fails on its first field access.
        this.evento = getArguments().getParcelable("evento");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return preencherTelaComEvento(inflater.inflate(R.layout.evento_frag, container, false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 101 matches the one passed to requestPermissions in
        // solicitarPermissaoAdicionarAoCalendario; other codes go to the superclass.
        switch (requestCode) {
            case 101: {
                // An empty result array means the request was interrupted, which is handled the
                // same way as a denial.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    inserirNoCalendario();
                } else {
                    Snackbar
                            .make(getActivity().findViewById(android.R.id.content), R.string.sem_permissao_calendario, Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes, not only on first creation.
        Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_evento));
    }

    /**
     * Writes the formatted dates into the header; when the event period is "?", only one date is
     * shown, and the connector and second date view are hidden.
     */
    public void preencherCabecalho(View view) {
        try {
            final TextView periodoConector = (TextView) view.findViewById(R.id.evento_lista_conector);
            final TextView periodoInicio = (TextView) view.findViewById(R.id.evento_lista_data_inicio);
            final TextView periodoFim = (TextView) view.findViewById(R.id.evento_lista_data_fim);

            // Both dates use the same format resource; a ParseException from either leaves the
            // header views not yet set unchanged.
            periodoFim.setText(DateFormatter.format(evento.startDate, getString(R.string.formato_data_evento)));
            if (evento.getPeriodo().equals("?")) {
                periodoConector.setVisibility(View.GONE);
                periodoInicio.setVisibility(View.GONE);
            } else {
                periodoConector.setVisibility(View.VISIBLE);
                periodoInicio.setVisibility(View.VISIBLE);
                periodoInicio.setText(DateFormatter.format(evento.endDate, getString(R.string.formato_data_evento)));
            }
        } catch (ParseException e) {
            // Data inválida: o cabeçalho fica como está
        }
    }

    /**
     * Fills every view from evento and returns the same view, so onCreateView can return it
     * directly.
     */
    public View preencherTelaComEvento(View view) {
        preencherCabecalho(view);

        TextView nome = (TextView) view.findViewById(R.id.evento_nome);
        nome.setText(evento.title);

        // With no description, the description view keeps the text its layout defines.
        if (!TextUtils.isEmpty(evento.description)) {
            TextView descricao = (TextView) view.findViewById(R.id.evento_descricao);
            descricao.setText(evento.description);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.evento_imagem);
        // Picasso calls these on the main thread once the request settles; they capture imageView
        // and set imagemEvento, which the share action reads.
        target = new Target() {
            @Override
            public void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {}

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                imagemEvento = bitmap;
                imageView.setImageBitmap(imagemEvento);
            }

            @Override
            public void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                // A failed load hides the image view entirely, and imagemEvento stays null.
                imageView.setVisibility(View.GONE);
            }
        };

        Picasso imageLoader = Picasso.get();
        // The image path is resolved by plain concatenation onto the application base URL.
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + evento.imageUrl);
        RequestCreator request = imageLoader.load(uri);
        request.placeholder(android.R.color.transparent);
        request.into(target);

        // The site button appears only when the event has a link; its label is replaced only when
        // buttonText is non-empty, and it is lowercased when the lower_case_text_button resource
        // is true.
        if (!TextUtils.isEmpty(evento.url)) {
            final Button botaoNavegador = (Button) view.findViewById(R.id.evento_bt_site);
            if (evento.buttonText != null && !evento.buttonText.isEmpty()) {
                if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                    botaoNavegador.setText(evento.buttonText.toLowerCase());
                } else {
                    botaoNavegador.setText(evento.buttonText);
                }
            }

            botaoNavegador.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                    bundle.putString("item_nome", truncarFirebase(evento.title));

                    // Type "browser" goes through abrirUrlNavegador and logs mini_browser as no;
                    // any other type, including null, goes through abrirUrl and logs yes.
                    if ("browser".equals(evento.type)) {
                        abrirUrlNavegador(evento.url);
                        bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    } else {
                        abrirUrl(evento.url);
                        bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                }
            });
        } else {
            view.findViewById(R.id.evento_bt_site).setVisibility(View.GONE);
        }

        exibirBotoesCompartilhamentoCalendario(view);

        return view;
    }

    //Solicita a permissão de acesso ao calendário (operações de WRITE)
    public void solicitarPermissaoAdicionarAoCalendario() {
        // When permission is already held, the event is inserted at once; otherwise the answer
        // arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 101);
        } else {
            inserirNoCalendario();
        }
    }

}
