/*
 * Shows banner images in a RecyclerView. Each row is inflated from a single layout, sized to the
 * height given at construction, and filled by Picasso from the app's base URL plus the item's
 * image path, with a placeholder drawable until the image loads.
 */
package app.home.showcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.home.showcase.BannerItem;

import java.util.List;

import com.squareup.picasso.Picasso;

public final class BannerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<BannerItem> items;
    public Context context;
    public int itemHeight;

    public BannerAdapter2(Context context, List<BannerItem> items, int itemHeight){
        this.items = items;
        this.context = context;
        this.itemHeight = itemHeight;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever returns BannerItemHolder, so this check always passes.
        if(holder instanceof BannerItemHolder){

            BannerItem item = items.get(position);
            BannerItemHolder itemHolder = (BannerItemHolder) holder;

            // The URL is the base_url string resource with imageUrl appended, so imageUrl is a
            // path relative to it; the null callback means load results are not reported.
            Picasso.get()
                    .load(context.getResources().getString(R.string.base_url) + item.imageUrl)
                    .placeholder(R.drawable.destaques_dinamica_carrossel_placeholder_banner)
                    .into(itemHolder.bannerImage,null);

        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View bannerItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.destaques_estatica_banners_item, parent, false);

        return new BannerItemHolder(bannerItemHolder);

    }

    /**
     * Non-static so it can read the adapter's itemHeight; setting the image's layout height in the
     * constructor fixes it, in pixels, once per holder rather than on every bind.
     */
    public final class BannerItemHolder extends RecyclerView.ViewHolder{

        public ImageView bannerImage;

        public BannerItemHolder(@NonNull View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.destaques_banner_imagem);
            bannerImage.getLayoutParams().height = itemHeight;
        }
    }
}
