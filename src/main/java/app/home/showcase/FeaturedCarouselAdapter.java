/*
 * Binds offers to carousel cards in a RecyclerView. Each card shows an image loaded by Picasso
 * from the base URL plus the offer's image path, the offer name, and optional store, price and
 * callout lines. Each optional line is set to VISIBLE or GONE on every bind, because holders are
 * recycled and would otherwise keep the previous offer's visibility. Line limits are set once,
 * when the holder is created.
 */
package app.home.showcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Offer;

import java.util.List;

import com.squareup.picasso.Picasso;

public final class FeaturedCarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Offer> items;
    public Context context;

    public FeaturedCarouselAdapter(Context context, List<Offer> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof FeaturedItemHolder){

            Offer item = items.get(position);
            FeaturedItemHolder itemHolder = (FeaturedItemHolder) holder;

            Picasso.get()
                    .load(context.getResources().getString(R.string.base_url) + item.imageUrl)
                    .placeholder(R.drawable.destaques_dinamica_carrossel_placeholder_vitrine)
                    .into(itemHolder.productImage,null);

            itemHolder.productName.setText(item.name);

            // A missing store hides the line with GONE, so it takes no layout space.
            if (item.store != null) {
                itemHolder.storeName.setText(item.store.name);
                itemHolder.storeName.setVisibility(View.VISIBLE);
            } else {
                itemHolder.storeName.setVisibility(View.GONE);
            }

            if(item.price != null){
                // Formats with the default locale and two decimals; for example, a price of 12.5
                // becomes "R$ 12.50", or "R$ 12,50" in a locale that uses a decimal comma.
                String valueFormated = String.format("%.2f",item.price);
                itemHolder.productPrice.setText("R$ " + valueFormated);
                itemHolder.productPrice.setVisibility(View.VISIBLE);
            } else {
                itemHolder.productPrice.setVisibility(View.GONE);
            }


            // Visibility depends on promotion being present, while the text shown comes from
            // callout.
            if(item.promotion != null) {
                itemHolder.productCallout.setText(item.callout);
                itemHolder.productCallout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.productCallout.setVisibility(View.GONE);
            }

        }


    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View featuredItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.destaques_dinamica_carrossel_vitrine_item, parent, false);

        return new FeaturedItemHolder(featuredItemHolder);

    }

    /**
     * Looks up the five card views once per holder, so binding needs no findViewById calls.
     */
    public final class FeaturedItemHolder extends RecyclerView.ViewHolder{

        public ImageView productImage;

        public TextView productName;

        public TextView storeName;

        public TextView productPrice;

        public TextView productCallout;

        public FeaturedItemHolder(@NonNull View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.destaques_dinamica_item_imagem);
            productName = (TextView) itemView.findViewById(R.id.destaques_dinamica_item_produto_nome);
            storeName = (TextView) itemView.findViewById(R.id.destaques_dinamica_item_produto_loja);
            productPrice = (TextView) itemView.findViewById(R.id.destaques_dinamica_item_produto_preco);
            productCallout = (TextView) itemView.findViewById(R.id.destaques_dinamica_item_produto_chamada);

            // Caps the name and callout at two lines and the store at one; this is done once here
            // because every bind reuses the same views.
            productName.setMaxLines(2);
            storeName.setMaxLines(1);
            productCallout.setMaxLines(2);

        }
    }
}
