/*
 * Builds the shop-details screen from the first ShopDetails in the list passed as the "shopping"
 * argument. onCreateView reads that list and inflates the layout. When there is a first shop, it
 * hands the view to preencherViewShopping, which fills each field or hides its row when the value
 * is null or empty. Photo and logo are fetched with Picasso from the application base URL plus the
 * shop's path, and ProgressImageCallback or ImageOnlyCallback updates the views when each load
 * ends. Filling the address, phone, email or site sets dadosOpcionaisAdicionados, which decides
 * whether the data block and the divider are shown.
 */
package br.com.ralratro.mobitsplaza;

import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model2.ShopDetails;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

import java.util.ArrayList;

/**
 * Fragment que popula a tela de detalhes do shopping
 */
public class ShoppingFragment extends RalratroPlazaFragment {
    /**
     * Only element 0 is ever read; any further entries are ignored.
     */
    private ArrayList<ShopDetails> listaShopping;
    /**
     * Starts false and is only ever set to true, by preencherViewShopping; nothing in this class
     * sets it back to false.
     */
    public boolean dadosOpcionaisAdicionados = false;

    public ShopDetails getShopping() {
        // Returns null for both a null list and an empty list.
        if (listaShopping != null && listaShopping.size() > 0) {
            return listaShopping.get(0);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Expects the arguments that ShoppingActivity sets before committing; a fragment created
        // without arguments throws NullPointerException here.
        Bundle args = getArguments();
        listaShopping = args.getParcelableArrayList("shopping");

        // attachToRoot is false because the fragment manager attaches the view that this method
        // returns.
        View v = inflater.inflate(R.layout.shopping_frag, container, false);
        // Without a shop in the list no view is returned, so the fragment shows nothing.
        if (getShopping() != null) {
            return preencherViewShopping(v);
        }
        return null;
    }

    /**
     * Precondition: getShopping() is non-null. onCreateView checks this before calling.
     */
    public View preencherViewShopping(View v) {
        ImageView fotoShopping = (ImageView) v.findViewById(R.id.foto_shopping);
        ImageView logoShopping = (ImageView) v.findViewById(R.id.logo_shopping);
        TextView descricaoShopping = (TextView) v.findViewById(R.id.descricao_shopping);
        TextView enderecoShopping = (TextView) v.findViewById(R.id.endereco_shopping);
        TextView horarioShopping = (TextView) v.findViewById(R.id.horario_shopping);
        Button siteShopping = (Button) v.findViewById(R.id.site_shopping);
        TextView tituloShopping = (TextView) v.findViewById(R.id.titulo_shopping);
        Button telefoneShopping = (Button) v.findViewById(R.id.telefone_shopping);
        Button emailShopping = (Button) v.findViewById(R.id.email_shopping);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressbar_img_shopping);
        RelativeLayout layoutImgShopping = (RelativeLayout) v
                .findViewById(R.id.layout_img_shopping);
        LinearLayout layoutShoppingFragDados = (LinearLayout) v
                .findViewById(R.id.layout_shopping_frag_dados);
        LinearLayout layoutLinhaDivisoria = (LinearLayout) v
                .findViewById(R.id.layout_linha_divisoria);
        LinearLayout layoutEmailShopping = (LinearLayout) v
                .findViewById(R.id.layout_email_shopping);
        LinearLayout layoutSiteShopping = (LinearLayout) v
                .findViewById(R.id.layout_site_shopping);
        LinearLayout layoutTituloShopping = (LinearLayout) v
                .findViewById(R.id.layout_titulo_shopping);
        LinearLayout layoutTelefoneShopping = (LinearLayout) v
                .findViewById(R.id.layout_telefone_shopping);
        LinearLayout layoutEnderecoShopping = (LinearLayout) v
                .findViewById(R.id.layout_endereco_shopping);

        String imageUrl = null;
        String logoUrl = null;
        ShopDetails shopping = getShopping();
        // Only this read is null-guarded; the later field reads use shopping directly and rely on
        // the caller's check.
        if(shopping != null){
            imageUrl = shopping.imageUrl;

        }

        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The fundo_imagem background fills the slot while the photo loads.
            fotoShopping.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fundo_imagem));
            Picasso loader = Picasso.get();

            // The URL is plain concatenation with no separator added: a base "B" and a path
            // "p.jpg" give "Bp.jpg".
            Uri url = Uri.parse(RalratroPlazaApplication.getBaseUrl() + imageUrl);
            RequestCreator request = loader.load(url);
            request.into(fotoShopping, new ProgressImageCallback(
                    progressBar, fotoShopping));
        } else {
            // Without a photo the whole image container, spinner included, is hidden.
            layoutImgShopping.setVisibility(View.GONE);
        }

        logoUrl = shopping.logoUrl;
        if (logoUrl != null && !logoUrl.isEmpty()) {
            Picasso loader = Picasso.get();

            Uri url = Uri.parse(RalratroPlazaApplication.getBaseUrl() + logoUrl);
            RequestCreator request = loader.load(url);
            // The logo has no spinner; ImageOnlyCallback makes it visible only when the load
            // succeeds.
            request.into(logoShopping, new ImageOnlyCallback(logoShopping));
        } else {
            logoShopping.setVisibility(View.GONE);
        }

        String description = shopping.description;
        // Description, name and hours do not set dadosOpcionaisAdicionados; only address, phone,
        // email and site do.
        if (description != null && !description.isEmpty()) {
            descricaoShopping.setText(shopping.description);
            descricaoShopping.setVisibility(View.VISIBLE);
        } else {
            descricaoShopping.setVisibility(View.GONE);
        }

        String address = shopping.address;
        if (address != null && !address.isEmpty()) {
            enderecoShopping.setText(shopping.address);
            // The tag repeats the text so that click handlers can read the value from the view
            // itself.
            enderecoShopping.setTag(shopping.address);
            layoutEnderecoShopping.setVisibility(View.VISIBLE);
            dadosOpcionaisAdicionados = true;
        } else {
            layoutEnderecoShopping.setVisibility(View.GONE);
        }

        String phone = shopping.phone;
        if (phone != null && !phone.isEmpty()) {
            telefoneShopping.setText(shopping.phone);
            telefoneShopping.setTag(shopping.phone);
            layoutTelefoneShopping.setVisibility(View.VISIBLE);
            dadosOpcionaisAdicionados = true;
        } else {
            layoutTelefoneShopping.setVisibility(View.GONE);
        }

        String name = shopping.name;
        if (name != null && !name.isEmpty()) {
            tituloShopping.setText(shopping.name);
            layoutTituloShopping.setVisibility(View.VISIBLE);
        } else {
            layoutTituloShopping.setVisibility(View.GONE);
        }

        String email = shopping.email;
        if (email != null && !email.isEmpty()) {
            emailShopping.setText(shopping.email);
            emailShopping.setTag(shopping.email);
            layoutEmailShopping.setVisibility(View.VISIBLE);
            dadosOpcionaisAdicionados = true;
        } else {
            // With no email, the row is hidden only if the button has no text, so fallback text
            // set in the layout keeps the row visible.
            if (emailShopping.getText() == null
                    || emailShopping.getText().length() == 0) {
                layoutEmailShopping.setVisibility(View.GONE);
            }
        }

        String site = shopping.site;
        if (site != null && !site.isEmpty()) {
            siteShopping.setText(shopping.site);
            siteShopping.setTag(shopping.site);
            layoutSiteShopping.setVisibility(View.VISIBLE);
            dadosOpcionaisAdicionados = true;
        } else {
            // Same rule as email: layout text keeps the site row visible when the shop has no
            // site.
            if (siteShopping.getText() == null
                    || siteShopping.getText().length() == 0) {
                layoutSiteShopping.setVisibility(View.GONE);
            }
        }

        String hours = shopping.hours;
        if (hours != null && !hours.isEmpty()) {
            String caminhoFonte = getString(R.string.fonte_shopping_descricao);
            // An empty font path keeps the default typeface; otherwise the font is loaded from the
            // app's assets.
            if (!caminhoFonte.isEmpty()) {
                AssetManager manager = getActivity().getAssets();
                horarioShopping.setTypeface(Typeface.createFromAsset(manager,
                        caminhoFonte));
            }
            // The OR adds the subpixel flag while keeping any paint flags already set.
            horarioShopping.setPaintFlags(horarioShopping.getPaintFlags()
                    | Paint.SUBPIXEL_TEXT_FLAG);
            // Hours are treated as HTML. The two-argument Html.fromHtml with
            // FROM_HTML_MODE_COMPACT requires API level 24 or higher.
            horarioShopping.setText(Html.fromHtml(shopping.hours, Html.FROM_HTML_MODE_COMPACT));
            horarioShopping.setVisibility(View.VISIBLE);
        } else {
            // Layout text in the hours view keeps it visible when the shop has no hours.
            if (horarioShopping.getText() == null
                    || horarioShopping.getText().length() == 0) {
                horarioShopping.setVisibility(View.GONE);
            }
        }

        // Se pelo menos um campo opcional for preenchido ele mostra o layout
        if (dadosOpcionaisAdicionados && layoutShoppingFragDados != null && layoutLinhaDivisoria != null) {
            // When the flag is false, these two views keep whatever visibility the layout gives
            // them.
            layoutShoppingFragDados.setVisibility(View.VISIBLE);
            layoutLinhaDivisoria.setVisibility(View.VISIBLE);
        }

        return v;

    }


}
