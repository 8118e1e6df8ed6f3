/*
 * Shows a loyalty customer's data (greeting name, plan, validity, expiry date, balance, expiring
 * balance, last update) plus an optional notice, and links to the statement and card screens.
 * onCreate starts a loyalty-config request; onResume fills the views from a Customer built from
 * the activity context and, if the intent extra asks for it or the balance date is before today,
 * starts a balance request. Both requests report back through the RequestListener callbacks, which
 * touch views only while the fragment is visible. onDestroyView cancels whichever requests are
 * still held.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.LoyaltyBalanceRequest;
import app.api.request.LoyaltyConfigRequest;
import app.api.request.RequestListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model2.Customer;
import app.model2.Notification2;
import app.navigation.AccountPrefs;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.analytics.Analytics;

public class MeusDadosFidelidadeFragment extends RalratroPlazaFragment implements RequestListener {
    /**
     * Key of the boolean intent extra read in onCreate; when true, every onResume requests a fresh
     * balance regardless of the stored date.
     */
    public static String ATUALIZAR_CLIENTE = "atualizar";
    public ImageView botaoAtualizar;
    public Button botaoExtrato;
    public Button botaoMostrarCartao;
    public Customer cliente;
    public ProgressBar progressBar;
    public LinearLayout layoutAviso;
    public LinearLayout layoutPlano;
    public LinearLayout layoutDados;
    public TextView dataAtualizacao;
    public TextView dataExpiracao;
    public TextView nome;
    public TextView plano;
    public TextView saldo;
    public TextView saldoExpirar;
    public TextView tituloAviso;
    public TextView textoAviso;
    public TextView validade;
    public View validadeLayout;
    private LoyaltyBalanceRequest conexaoAtualizarCliente;
    private LoyaltyConfigRequest conexaoConfiguracoesFidelidade;
    /**
     * Set only in onCreate and never reset here, so a true value forces a refresh on each resume,
     * not just the first.
     */
    private boolean atualizar;
    private MeusDadosListener meusDadosListener;
    /**
     * Notice taken from the config response; null means the notice area stays hidden. It is kept
     * across resumes so onResume can show it again without the animation.
     */
    private Notification2 aviso;

    /**
     * Uses the account cookie; the result arrives in conexaoRetornouComSucesso or
     * conexaoRetornouComErro as a LoyaltyConfigRequest.
     */
    private void baixarConfiguracoes() {
        conexaoConfiguracoesFidelidade = new LoyaltyConfigRequest(this, AccountPrefs.getCookie(getActivity()));
        conexaoConfiguracoesFidelidade.start();
    }

    /**
     * Stale when there is no update date, when the date fails to parse, or when today's midnight
     * is after the parsed date. A date of yesterday parses to yesterday's midnight, which today's
     * midnight is after, so it is stale; today's date parses to the same instant, and after() is
     * false, so it is fresh.
     */
    private boolean desatualizado() {
        if (cliente.getBalanceUpdateDate() == null)
            return true;

        Calendar calHoje = Calendar.getInstance();
        // Zeroes the time of day so the comparison is by day only, matching the midnight that
        // parsing a dd/MM/yyyy string yields.
        calHoje.set(calHoje.get(Calendar.YEAR), calHoje.get(Calendar.MONTH), calHoje.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calHoje.set(Calendar.MILLISECOND, 0);
        Date dataHoje = calHoje.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        boolean desatualizado;
        try {
            // Any other stored format throws ParseException, which is treated as stale so a
            // refresh is requested.
            desatualizado = dataHoje.after(format.parse(cliente.getBalanceUpdateDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            desatualizado = true;
        }
        return desatualizado;
    }

    private void esconderAtualizandoDados() {
        botaoAtualizar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void esconderAviso() {
        layoutAviso.setVisibility(View.GONE);
    }

    private void mostrarAtualizandoDados() {
        botaoAtualizar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void mostrarAviso() {
        tituloAviso.setText(aviso.title);
        textoAviso.setText(aviso.message);
        layoutAviso.setVisibility(View.VISIBLE);
    }

    private void mostrarAvisoComAnimacao() {
        mostrarAviso();

        // Height is read in a global layout callback because the notice was just made VISIBLE and
        // has no measured height yet. Notice and data block slide down together from -height to 0
        // over 600 ms, and the listener removes itself so this runs once.
        final ViewTreeObserver vto = layoutAviso.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = layoutAviso.getHeight();
                TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
                anim.setDuration(600);
                layoutAviso.startAnimation(anim);
                layoutDados.startAnimation(anim);
                layoutAviso.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Called from onResume and from the refresh button. The refresh icon is swapped for the
     * spinner until either callback restores it.
     */
    public void atualizarCliente() {
        mostrarAtualizandoDados();

        conexaoAtualizarCliente = new LoyaltyBalanceRequest(this, AccountPrefs.getCookie(getActivity()));
        conexaoAtualizarCliente.start();
    }

    @Override
    public void conexaoRetornouComErro(ApiTask requisicao) {
        // If the activity is gone or finishing, nothing is done, including the session-expired
        // handling below.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        else if (requisicao instanceof LoyaltyBalanceRequest) {
            if (isVisible())
                esconderAtualizandoDados();
        } else if (requisicao instanceof LoyaltyConfigRequest) {
            if (isVisible()) {
                esconderAviso();
            }
        }

        // Code -401 is handled the same way for both request types. Credentials are removed right
        // away, not when OK is pressed; OK only navigates to the start screen via irParaInicio.
        if (requisicao.error.getCode() == -401) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.aviso);
            alert.setMessage(R.string.erro_sessao_expirada);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    irParaInicio(getContext());
                }
            });
            alert.create();
            alert.show();

            // Remove credenciais
            AccountPrefs.logout(requireContext());
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void conexaoRetornouComSucesso(ApiTask requisicao) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        else if (requisicao instanceof LoyaltyBalanceRequest) {
            // The Customer is saved even when the fragment is not visible. preencherDados builds a
            // new Customer from the activity context instead of reading this field.
            cliente = (Customer) requisicao.getResult();
            cliente.save(getActivity());
            if (isVisible()) {
                esconderAtualizandoDados();
                preencherDados();
            }
        } else if (requisicao instanceof LoyaltyConfigRequest) {
            // The config result is expected to be a map with a Notification2 under "aviso" and a
            // String under "leitor_mobile"; other types would fail at these casts.
            HashMap<String, Object> config = (HashMap<String, Object>) requisicao.getResult();
            aviso = (Notification2) config.get("aviso");
            if (isVisible()) {
                if (aviso != null) {
                    mostrarAvisoComAnimacao();
                }
            }

            // Repassa o valor de leitor_mobile ao listener
            String leitor = (String) config.get("leitor_mobile");
            // The value is passed on even when null; the listener is null only if onAttach was
            // never reached.
            if (meusDadosListener != null)
                meusDadosListener.onLeitorMobile(leitor);
        }
    }

    public void irParaExtrato() {
        // The target class is the runtime class of the instance the screen factory creates for
        // this screen.
        Intent intent = new Intent(getActivity(), RalratroPlazaApplication.screenFactory.createActivity(ExtratoFidelidadeActivity.class).getClass());
        startActivity(intent);
    }

    public void irParaMeuCartao() {
        Intent intent = new Intent(getActivity(), RalratroPlazaApplication.screenFactory.createActivity(MeuCartaoActivity.class).getClass());
        startActivity(intent);
    }

    /**
     * The host activity must implement MeusDadosListener; otherwise attaching fails with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            meusDadosListener = (MeusDadosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " deve implementar MeusDadosListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag comes from the host activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        atualizar = false;
        if (bundle != null)
            atualizar = bundle.getBoolean(ATUALIZAR_CLIENTE, false);

        // Starts before any view exists, so the success callback may arrive first; the isVisible
        // checks skip the UI, and onResume shows the stored notice later.
        baixarConfiguracoes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meus_dados_fidelidade_frag, container, false);

        botaoAtualizar = (ImageView) view.findViewById(R.id.fidelidade_botao_atualizar_dados);
        botaoAtualizar.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.fidelidade_progress_atualizar_dados);
        progressBar.setVisibility(View.GONE);

        layoutDados = (LinearLayout) view.findViewById(R.id.fidelidade_layout_dados);
        layoutPlano = (LinearLayout) view.findViewById(R.id.fidelidade_layout_plano);
        plano = (TextView) view.findViewById(R.id.fidelidade_dados_plano);
        nome = (TextView) view.findViewById(R.id.fidelidade_dados_nome);
        saldo = (TextView) view.findViewById(R.id.fidelidade_dados_saldo);
        saldoExpirar = (TextView) view.findViewById(R.id.fidelidade_dados_saldo_expirar);
        dataExpiracao = (TextView) view.findViewById(R.id.fidelidade_dados_data_expiracao);
        dataAtualizacao = (TextView) view.findViewById(R.id.fidelidade_dados_ultima_atualizacao);
        validadeLayout = view.findViewById(R.id.validadeLayout);
        // This view is looked up by resource name at runtime instead of through a generated id.
        validade = (TextView) view.findViewById(getResources().getIdentifier("fidelidade_dados_validade", "id", getActivity().getPackageName()));

        layoutAviso = (LinearLayout) view.findViewById(R.id.fidelidade_layout_aviso);
        tituloAviso = (TextView) view.findViewById(R.id.fidelidade_titulo_aviso);
        textoAviso = (TextView) view.findViewById(R.id.fidelidade_texto_aviso);

        botaoMostrarCartao = (Button) view.findViewById(R.id.fidelidade_botao_meu_cartao);
        botaoExtrato = (Button) view.findViewById(R.id.fidelidade_botao_extrato);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Each pending request is cancelled and its field cleared before the view goes away.
        if (conexaoAtualizarCliente != null) {
            conexaoAtualizarCliente.cancelRequest();
            conexaoAtualizarCliente = null;
        }

        if(conexaoConfiguracoesFidelidade != null) {
            conexaoConfiguracoesFidelidade.cancelRequest();
            conexaoConfiguracoesFidelidade = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Stored data is shown first so the screen is filled while an optional refresh runs. The
        // notice is shown without animation if the config already arrived.
        preencherDados();
        if (atualizar || desatualizado()) {
            atualizarCliente();
        }

        if (aviso != null) {
            mostrarAviso();
        } else {
            esconderAviso();
        }

        super.onResume();
        Analytics.trackScreen(getActivity(), getActivity().getString(R.string.ga_meus_dados_fidelidade));
    }

    public void preencherDados() {
        // cliente is rebuilt on every call. layoutPlano and validadeLayout are null-checked, so
        // layouts without those views are handled.
        cliente = new Customer(getActivity());
        nome.setText(getString(R.string.bem_vindo_usuario, cliente.getName()));

        // The plan row and the card button appear only when the modality is non-empty.
        if (cliente.getModality() != null && !cliente.getModality().isEmpty()) {
            if (layoutPlano != null)
                layoutPlano.setVisibility(View.VISIBLE);
            plano.setText(cliente.getModality());
            botaoMostrarCartao.setVisibility(View.VISIBLE);
        } else {
            if (layoutPlano != null)
                layoutPlano.setVisibility(View.GONE);
            botaoMostrarCartao.setVisibility(View.GONE);
        }

        if (validadeLayout != null) {
            if (cliente.getValidityDate() != null && !cliente.getValidityDate().isEmpty()) {
                validadeLayout.setVisibility(View.VISIBLE);
                validade.setText(cliente.getValidityDate());
            } else {
                validadeLayout.setVisibility(View.GONE);
            }
        }

        // A missing expiry date is shown as "-".
        dataExpiracao.setText(cliente.getExpireDate() != null ? cliente.getExpireDate() : "-");

        // Uses the default locale's separators; with English symbols 1234.567 becomes "1,234.57"
        // and 1000 becomes "1,000".
        DecimalFormat formatter = new DecimalFormat("#,##0.##");

        saldo.setText("-");
        saldoExpirar.setText("-");
        // Balances are shown only when an update date exists; otherwise both stay "-" and the
        // unavailable-balance text replaces the date line.
        if (cliente.getBalanceUpdateDate() != null) {
            if (cliente.getBalance() != null)
                saldo.setText(formatter.format(cliente.getBalance()));
            if (cliente.getBalanceExpiring() != null)
                saldoExpirar.setText(formatter.format(cliente.getBalanceExpiring()));
            dataAtualizacao.setText(getString(R.string.informacoes_referentes_a, cliente.getBalanceUpdateDate()));
        } else
            dataAtualizacao.setText(R.string.saldo_indisponivel);

        // Click listeners are reassigned on every fill. A refresh click logs a "recarregar_dados"
        // Firebase event with the truncated category before requesting the balance.
        botaoAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
                getmFirebaseAnalytics().logEvent("recarregar_dados", bundle);
                atualizarCliente();
            }
        });

        botaoMostrarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irParaMeuCartao();
            }
        });

        botaoExtrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irParaExtrato();
            }
        });
    }

    /**
     * Implemented by the host activity to receive the "leitor_mobile" value from the loyalty
     * config, which may be null.
     */
    public interface MeusDadosListener {
        void onLeitorMobile(String value);
    }
}
