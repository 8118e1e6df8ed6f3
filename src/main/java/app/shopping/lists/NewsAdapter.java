/*
 * Lists news items, each with a title, an optional date, an optional description and, when the
 * cell layout has one, an image loaded by Picasso. Rows are recycled through a tagged ViewHolder.
 * Each field is shown or hidden on every call, so a reused row keeps nothing from its previous
 * item. NewsImageCallback sets the image background when a load finishes, and the row at
 * selectedPosition gets the selected background from the inherited helpers.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model2.News;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

public final class NewsAdapter extends SelectableBaseAdapter {

    public LayoutInflater inflater;
    public List<News> items;
    /**
     * -1 matches no position, so all rows start unhighlighted.
     */
    public int selectedPosition;

    public NewsAdapter(FragmentActivity activity, List<News> items) {
        super(activity);
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_noticias_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News item = items.get(position);
        holder.title.setText(item.titulo);

        // A null date, or one whose getTime() is 0 or less, hides the date view; for example,
        // Date(0) is hidden.
        if (item.data != null && item.data.getTime() > 0) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(item.getDataFormatada(context));
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so both hide the description.
        if (!TextUtils.isEmpty(item.description)) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(item.description);
            holder.description.setMaxLines(3);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // image is null when the layout has no view of that name, and then no load is started.
        if (holder.image != null) {
            // Reset first, so a reused row doesn't show the previous item's loaded-image
            // background while the new image loads.
            holder.image.setBackgroundResource(android.R.color.transparent);
            Picasso imageLoader = Picasso.get();
            Uri uri = Uri.parse(item.imageUrl);
            imageLoader.load(uri).into(holder.image, new NewsImageCallback(holder));
        }

        if (position == this.selectedPosition) {
            this.applySelectedBackground(convertView);
        } else {
            this.applyTransparentBackground(convertView);
        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView title, description, date;
        public ImageView image;

        public ViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.noticia_lista_titulo);
            this.description = (TextView) view.findViewById(R.id.noticia_lista_descricao);
            this.date = (TextView) view.findViewById(R.id.noticia_lista_data);

            // The image view is optional and looked up by name
            int id = view.getResources().getIdentifier("noticia_imagem", "id", view.getContext().getPackageName());
            // getIdentifier returns 0 when no id of that name exists, which leaves image null.
            if (id > 0) {
                this.image = (ImageView) view.findViewById(id);
            }
        }
    }
}
