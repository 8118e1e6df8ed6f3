/*
 * Fills an offer detail screen from the Offer in the "oferta" argument: store name, product name,
 * price, description, a photo Gallery and an optional site button. Tapping a photo opens
 * FotoVitrineZoomActivity with only "urlFoto", so the zoom screen treats the value as a path under
 * the base URL. The host must implement FuncoesGaleriaFotosListener. onDestroy reports
 * destruction, and onStart reports a restart once the fragment has been stopped, which
 * foiParaBackground tracks.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Offer;
import app.shopping.lists.GalleryAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.util.CurrencyFormatter;

import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Locale;

public class GaleriaFotosOfertaFragment extends RalratroPlazaFragment {

    public Offer oferta;
    /**
     * False from onCreate until the first onStop. It is never reset after that, so every later
     * onStart reports a restart.
     */
    private boolean foiParaBackground;
    public Gallery galeria;

    public void escondeDescricao(View view) {
        LinearLayout descricaoWrapper = (LinearLayout) view.findViewById(R.id.oferta_descricao_wrapper);
        if (descricaoWrapper != null) {
            descricaoWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable hook that supplies the adapter bound to the gallery.
     */
    public GalleryAdapter getFotosOfertasAdapter(Context context, ArrayList<String> fotoList) {
        return new GalleryAdapter(context, fotoList);
    }

    public FuncoesGaleriaFotosListener mListener;

    public interface FuncoesGaleriaFotosListener {
        void onFragmentDestroyed();

        void onFragmentRestarted();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Further verifies if the context object (Activity)
        // implements the listener. If not, it throws an exception.
        try {
            mListener = (FuncoesGaleriaFotosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " deve implementar FuncoesGaleriaFotosListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oferta = getArguments().getParcelable("oferta");
        int position = getArguments().getInt("posicao", -1);
        foiParaBackground = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galeria_fotos_oferta_frag, container, false);
        View l = preencherTelaComGaleriaOferta(v);
        return l;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is notified after super.onDestroy, so it sees the callback once this fragment's
        // own teardown has run.
        mListener.onFragmentDestroyed();
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(
                getActivity(),
                getActivity().getApplication().getString(R.string.ga_oferta));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first onStart after onCreate finds the flag false and reports nothing.
        if (foiParaBackground) {
            mListener.onFragmentRestarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

//+--------------------Preenchem a tela--------------------+

    public void preencherNomeDaLoja(Offer oferta, View galeriaFotosOfertaView){
        TextView nomeLoja;
        nomeLoja = galeriaFotosOfertaView.findViewById(R.id.oferta_nome_loja); //preenche o nome da loja
        if (nomeLoja != null) {
            // oferta.store must be non-null whenever the layout has this view.
            nomeLoja.setText(oferta.store.name);
        }
    }

    public void preencherGaleria(View galeriaFotosOfertaView){
        galeria = (Gallery) galeriaFotosOfertaView.findViewById(R.id.oferta_galeria);
        // The click handler indexes a second getFotos call by the adapter position, so both calls
        // must return the photos in the same order.
        GalleryAdapter adapterFotos = getFotosOfertasAdapter(getActivity(), oferta.getFotos());
        galeria.setAdapter(adapterFotos);
        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String urlFoto = oferta.getFotos().get(position);
                Intent intent = new Intent(getActivity().getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FotoVitrineZoomActivity.class).getClass());
                intent.putExtra("urlFoto", urlFoto);
                startActivity(intent);
            }
        });

    }

    public View preencherTelaComGaleriaOferta(View galeriaFotosOfertaView) {

        preencherNomeDaLoja(oferta, galeriaFotosOfertaView);

        ((TextView) galeriaFotosOfertaView.findViewById(R.id.oferta_nome_produto)).setText(oferta.name);

        TextView preco = (TextView) galeriaFotosOfertaView.findViewById(R.id.oferta_preco_produto);
        // A null price hides the field. Otherwise the price is converted to float before
        // CurrencyFormatter formats it.
        if (oferta.price != null) {
            preco.setText(CurrencyFormatter.format(oferta.price.floatValue()));
        } else {
            preco.setVisibility(View.GONE);
        }

        ((TextView) galeriaFotosOfertaView.findViewById(R.id.oferta_descricao_produto)).setText(oferta.descricao);

        preencherGaleria(galeriaFotosOfertaView);

        // Only null hides the description block; an empty string leaves the block visible with no
        // text.
        if (oferta.descricao == null) {
            escondeDescricao(galeriaFotosOfertaView);
        }

        // The button appears only when urlSite is non-empty. A custom label is lowercased with
        // Locale.ROOT, so "Ver Site" becomes "ver site".
        if (oferta.urlSite != null && !oferta.urlSite.isEmpty()) {
            Button botaoSite = (Button) galeriaFotosOfertaView.findViewById(R.id.oferta_botao_site);
            botaoSite.setVisibility(View.VISIBLE);
            if (oferta.textoBotao != null && !oferta.textoBotao.isEmpty()) {
                botaoSite.setText(oferta.textoBotao.toLowerCase(Locale.ROOT));
            }
        }

        return galeriaFotosOfertaView;
    }
}
