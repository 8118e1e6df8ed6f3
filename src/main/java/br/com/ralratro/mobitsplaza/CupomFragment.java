/*
 * Renders one issued coupon that it reads from its arguments. The host activity must implement
 * CupomFragmentListener; otherwise onAttach throws. onCreate reads the coupon and the redeem flag,
 * and onCreateView inflates the layout and passes it to preencherTelaComCupom, which fills store,
 * title, dates, terms and the code area. Coupons of integration type "wps" get a parking section
 * that calls back into the host. All other coupons get either a copyable text code or a QR image
 * loaded with Picasso. Lifecycle methods tell the host when the fragment starts, is destroyed or
 * returns from the background.
 */
package br.com.ralratro.mobitsplaza;

import app.model2.Coupon;
import app.model2.Coupon2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import app.analytics.Analytics;

import app.util.DateFormatter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CupomFragment extends RalratroPlazaFragment {

    public Coupon2 cupomEmitido;

    /**
     * Set in onStop and reset in onCreate. The first onStart after creation therefore does not
     * report a return from the background, but every later start after a stop does.
     */
    private boolean foiParaBackground = false;

    private LinearLayout layoutCupom;
    private ImageView imagemParceiro;

    private LinearLayout layoutCupomRedondo;

    private TextView nomeLojaCupom;
    private TextView tituloCupom;
    private TextView dataExpiracaoCupom;
    private TextView dataAdquiridoCupom;
    private LinearLayout layoutQrcode;
    private LinearLayout layoutCupomEstacionamento;
    private TextView idCupomTextView;
    private ImageView qrCodeCupom;
    private Button btVerMeusCupons;
    private Button btAbrirTermosCupom;
    private Button btAbrirEstacionamento;
    private TextView observacaoCupom;
    private ProgressBar progressBarQrcode;
    private Button btCopiarCodigo;
    private RelativeLayout qrCodeWrapper;

    /**
     * Taken from the "paraRestage" argument. It controls the "my coupons" button.
     */
    private boolean isResgate;

    private CupomFragmentListener listener;

    /**
     * Callbacks the host activity must provide. Lifecycle events and button taps are forwarded
     * through them.
     */
    public interface CupomFragmentListener {

        void onReturnFromBackground();

        void onFragmentStarted();

        void onFragmentDestroyed();

        void openMyCoupons();

        void openParking();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CupomFragmentListener) activity;
        } catch (ClassCastException ex) {
            String msg = " deve implementar FuncoesLojaListener";
            throw new ClassCastException(activity.toString() + msg);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // preencherTelaComCupom depends on these arguments, so they must be read here before
        // onCreateView runs.
        cupomEmitido = (Coupon2) getArguments().getParcelable("cupomEmitido");
        isResgate = getArguments().getBoolean("paraRestage", false);
        getArguments().getInt("posicao", -1);
        foiParaBackground = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the filled view is returned as the fragment's root.
        View rootView = inflater.inflate(R.layout.cupom_frag, container, false);
        return preencherTelaComCupom(rootView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.trackScreen(getActivity(),   getString(R.string.ga_cupom_emitido));

    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onFragmentStarted();
        // Fires the background callback only after an earlier onStop, following onStarted.
        if (foiParaBackground) {
            listener.onReturnFromBackground();
        }
    }

    @Override
    public void onStop() {
        foiParaBackground = true;
        super.onStop();
    }

    /**
     * Binds every view first, then configures each section in turn. It must run after cupomEmitido
     * has been set, and it returns the same view it received.
     */
    public View preencherTelaComCupom(View view) {


        layoutCupomRedondo = ((LinearLayout) view
                .findViewById(R.id.layout_cupom_emitido_redondo));
        layoutCupom = (LinearLayout) view.findViewById(R.id.layout_cupom);

        layoutQrcode = (LinearLayout) view.findViewById(R.id.layout_qrcode);

        layoutCupomEstacionamento = (LinearLayout) view.findViewById(R.id.layout_cupom_estacionamento);
        imagemParceiro = (ImageView) view.findViewById(R.id.img_powered_parceiro);


        nomeLojaCupom = (TextView) view.findViewById(R.id.nome_loja_cupom);
        tituloCupom = (TextView) view.findViewById(R.id.titulo_cupom);
        dataExpiracaoCupom = (TextView) view.findViewById(R.id.data_expiracao_cupom);
        dataAdquiridoCupom = (TextView) view.findViewById(R.id.data_adquirido_cupom);
        idCupomTextView = (TextView) view.findViewById(R.id.id_cupom);
        qrCodeCupom = (ImageView) view.findViewById(R.id.qr_code_cupom);
        btVerMeusCupons = (Button) view.findViewById(R.id.bt_ver_meus_cupons);
        btAbrirEstacionamento = (Button) view.findViewById(R.id.bt_abrir_estacionamento);

        observacaoCupom = (TextView) view.findViewById(R.id.observacao_cupom);

        progressBarQrcode = (ProgressBar) view.findViewById(R.id.progressbar_qrcode_cupom);
        btCopiarCodigo = (Button) view.findViewById(R.id.codigo_bt_copiar);
        qrCodeWrapper = (RelativeLayout) view.findViewById(R.id.qr_code_wrapper);

        btAbrirTermosCupom = (Button) view.findViewById(R.id.bt_abrir_termos_cupom);
        final Coupon coupon = cupomEmitido.coupon;

        int img = coupon.getLogoResource();
        imagemParceiro.setImageResource(img);

        // A logo resource of 0 means no partner logo, so the image is hidden.
        if(coupon.getLogoResource() == 0) {
            imagemParceiro.setVisibility(View.GONE);
        }

        if(coupon.observation == null || coupon.observation.isEmpty())
            observacaoCupom.setVisibility(View.GONE);
        else
            observacaoCupom.setText(coupon.observation);

        // With no terms title, the default label is used; otherwise the coupon's own title is
        // used. Either label is lowercased when the lower_case_text_button flag is true.
        if(coupon.termsTitle == null || coupon.termsTitle.isEmpty()) {
                btAbrirTermosCupom.setText(R.string.titulo_url_cupom);

            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btAbrirTermosCupom.setText(btAbrirTermosCupom.getText().toString().toLowerCase());
            }
        } else {
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btAbrirTermosCupom.setText(coupon.termsTitle.toLowerCase());
            } else {
                btAbrirTermosCupom.setText(coupon.termsTitle);
            }
        }

        // Without a terms URL the button is hidden and gets no click listener.
        if(coupon.termsUrl == null || TextUtils.isEmpty(coupon.termsUrl))
            btAbrirTermosCupom.setVisibility(View.GONE);
        else {

            btAbrirTermosCupom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();

                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                    bundle.putString("item_id", truncarFirebase(String.valueOf(coupon.id)));

                    // Any open mode other than exactly "browser", null included, goes through
                    // abrirUrl and logs mini_browser "sim". "browser" goes through
                    // abrirUrlNavegador and logs "nao".
                    if(coupon.termsOpenMode == null || !coupon.termsOpenMode.equals("browser")) {
                        abrirUrl(coupon.termsUrl);
                        bundle.putString("mini_browser", truncarFirebase("sim"));
                    } else {
                        abrirUrlNavegador(coupon.termsUrl);
                        bundle.putString("mini_browser", truncarFirebase("nao"));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

                }
            });
        }

        // Clips the children to the outline of the rounded layout's background.
        layoutCupomRedondo.setClipToOutline(true);

        if (coupon.store != null) {
            nomeLojaCupom.setText(coupon.store.name);
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else
            nomeLojaCupom.setVisibility(View.GONE);

        tituloCupom.setText(coupon.title);
        // Sets the default expiration text from separate date and time formats. The check below
        // may replace it.
        dataExpiracaoCupom.setText(String.format(getString(R.string.expira_em_cupom),
                DateFormatter.format(cupomEmitido.expirationDate, getString(R.string.formato_data_cupom)),
                DateFormatter.format(cupomEmitido.expirationDate, getString(R.string.formato_hora_cupom))));

        // Today's date is built as MM/dd/yyyy for an English default locale and as dd/MM/yyyy
        // otherwise. It is compared as text with the expiration formatted by formato_data_cupom,
        // so a match needs both strings to have the same shape.
        String english = Locale.ENGLISH.getLanguage();
        String currentLocale = Locale.getDefault().getLanguage();

        DateTimeFormatter formatter;
        if (currentLocale.equals(english)) {
            formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        } else {
            formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        }

        String todayDate = formatter.format(LocalDateTime.now());

        // On a match the text changes to "expires today" with only the time, shown in the
        // attention color.
        if (DateFormatter.format(cupomEmitido.expirationDate, getString(R.string.formato_data_cupom)).equals(todayDate)) {
            dataExpiracaoCupom.setText(String.format(getString(R.string.expira_hoje_cupom),
                    DateFormatter.format(cupomEmitido.expirationDate, getString(R.string.formato_hora_cupom))));
            dataExpiracaoCupom.setTextColor(requireActivity().getColor(R.color.texto_atencao));
        }

        dataAdquiridoCupom.setText(String.format(getString(R.string.obtido_em_cupom),
                DateFormatter.format(cupomEmitido.obtainedDate, getString(R.string.formato_data_cupom))));

        // Coupons of type "wps" show the parking section and button in place of the code area. The
        // customer info panel is also skipped for them.
        if (coupon.integrationType != null && coupon.integrationType.equals("wps")) {
            layoutCupomEstacionamento.setVisibility(View.VISIBLE);
            layoutQrcode.setVisibility(View.GONE);
            btAbrirEstacionamento.setVisibility(View.VISIBLE);

            btAbrirEstacionamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirEstacionamento(v);
                }
            });


        } else {
            layoutCupomEstacionamento.setVisibility(View.GONE);
            layoutQrcode.setVisibility(View.VISIBLE);

            idCupomTextView.setText(cupomEmitido.code);
            idCupomTextView.setGravity(Gravity.CENTER_HORIZONTAL);

            // codeType "texto_com_copia", in any letter case, shows the text code with a copy
            // button and hides the QR area and its instruction. Any other type loads the QR image.
            if(cupomEmitido.codeType.equalsIgnoreCase("texto_com_copia")) {
                view.findViewById(R.id.instrucao_qrcode).setVisibility(View.GONE);
                qrCodeWrapper.setVisibility(View.GONE);
                btCopiarCodigo.setVisibility(View.VISIBLE);
            } else {
                qrCodeWrapper.setVisibility(View.VISIBLE);
                btCopiarCodigo.setVisibility(View.GONE);
                qrCodeCupom.setBackgroundResource(android.R.color.transparent);
                // fit() scales the image to the ImageView's measured bounds and waits for layout
                // before loading.
                RequestCreator imageRequest = Picasso.get().load(Uri.parse(cupomEmitido.qrCodeUrl));
                imageRequest.fit();
                imageRequest.into(qrCodeCupom, new Callback() {
                    // The load finishes asynchronously, so both callbacks first check that the
                    // fragment is still attached. Success and failure both set the background and
                    // hide the progress bar.
                    @Override public void onError(Exception e) {
                        if (getActivity() != null && isAdded()) {
                            qrCodeCupom
                                    .setBackgroundColor(getResources().getColor(R.color.fundo_imagem, getActivity().getTheme()));
                            progressBarQrcode.setVisibility(View.GONE);
                        }
                    }
                    @Override public void onSuccess() {
                        if (getActivity() != null && isAdded()) {
                            qrCodeCupom.setBackgroundColor(
                                    getResources().getColor(R.color.fundo_imagem, getActivity().getTheme()));
                            progressBarQrcode.setVisibility(View.GONE);
                        }
                    }
                });
            }
            exibeInfoCliente(view);
        }

        // The "my coupons" button is shown only in the redeem flow, and its tap is forwarded to
        // the host.
        if (isResgate) {
            btVerMeusCupons.setVisibility(View.VISIBLE);
            btVerMeusCupons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.openMyCoupons();
                }
            });
        }

        // The coupon layout is made visible only after every section has been filled.
        layoutCupom.setVisibility(View.VISIBLE);

        return view;
    }

  
    public void abrirEstacionamento(View v) {
        listener.openParking();
    }

    /**
     * The customer info panel is shown only when customerInfo is neither null nor empty. Otherwise
     * it keeps the layout's default visibility.
     */
    private void exibeInfoCliente(View view) {
        String customText = cupomEmitido.customerInfo;
        if (customText != null && !customText.equals("")) {
            LinearLayout infoCliente = (LinearLayout) view.findViewById(R.id.info_cliente);
            TextViewCustomFont infoClienteText = (TextViewCustomFont) infoCliente.findViewById(R.id.info_cliente_lista);
            infoClienteText.setText(customText);
            infoCliente.setVisibility(View.VISIBLE);
        }
    }
}
