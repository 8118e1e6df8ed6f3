package app.home.showcase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Card carousel of the dynamic home: one image and one title per item. Each subclass says where
 * its item keeps them. Taps are handled by the RecyclerView's item listener, not here.
 */
public abstract class HomeCarouselAdapter<T> extends RecyclerView.Adapter<HomeCarouselAdapter.CarouselItemHolder> {

    public List<T> items;
    public Context context;
    public int placeholderRes;

    /**
     * The list is stored as passed, not copied.
     */
    public HomeCarouselAdapter(Context context, List<T> items, int placeholderRes) {
        this.context = context;
        this.items = items;
        this.placeholderRes = placeholderRes;
    }

    /**
     * Image address of the item: a full URL, or a path on the base_url server (see fromBaseUrl).
     * Null or empty shows the placeholder.
     */
    public abstract String getImageUrl(Context context, T item);

    public abstract String getTitle(T item);

    /**
     * A path relative to the base_url string resource, like the other home carousels use.
     */
    public static String fromBaseUrl(Context context, String path) {
        return TextUtils.isEmpty(path) ? null : context.getResources().getString(R.string.base_url) + path;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public final CarouselItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.destaques_dinamica_carrossel_item, parent, false);
        return new CarouselItemHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull CarouselItemHolder holder, int position) {
        T item = items.get(position);
        Context itemContext = holder.itemView.getContext();

        String imageUrl = getImageUrl(itemContext, item);
        if (TextUtils.isEmpty(imageUrl)) {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(placeholderRes);
        } else {
            Picasso.get().load(imageUrl).placeholder(placeholderRes).into(holder.image);
        }

        holder.title.setText(getTitle(item));
    }

    public static final class CarouselItemHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;

        public CarouselItemHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.destaques_dinamica_item_imagem);
            title = itemView.findViewById(R.id.destaques_dinamica_item_titulo);
            // Caps text height so cards in the row stay a similar size.
            title.setMaxLines(2);
        }
    }
}
