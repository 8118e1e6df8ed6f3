/*
 * Feeds an expandable list of reward sections. Each group is a Section, shown as a single TextView
 * with its name, and each child is one RewardItem drawn into a recycled cell. getChildView reuses
 * the cell's ViewHolder, clears the image background and asks Picasso to load the item image; a
 * BenefitImageCallback then sets the background when the load ends. Counts and lookups index
 * straight into sections, which is held by reference, so changes to that list appear on the next
 * redraw.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model2.RewardItem;
import app.navigation.Section;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;

public final class BenefitsAdapter extends ExpandableSectionAdapter {

    public Context context;

    public LayoutInflater inflater;
    public List<Section> sections;

    public BenefitsAdapter(FragmentActivity context, ArrayList<Section> sections) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sections = sections;
    }

    @Override
    public final int getChildCount(int group) {
        // A group or child index out of range throws IndexOutOfBoundsException from the list.
        return sections.get(group).items.size();
    }

    @Override
    public final Object getChild(int group, int child) {
        return sections.get(group).items.get(child);
    }

    @Override
    public final int getGroupCount() {
        return sections.size();
    }

    @Override
    public final View getChildView(int group, int child, View convertView) {
        ViewHolder holder = null;
        // A missing view, or one without a ViewHolder tag, gets a freshly inflated cell. Otherwise
        // the tagged holder is reused, so every field below must be set on each call.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_beneficios_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RewardItem item = sections.get(group).items.get(child);
        // Cleared first because a reused cell may still carry the background set by an earlier
        // successful load.
        holder.image.setBackgroundResource(android.R.color.transparent);
        Picasso imageLoader = Picasso.get();
        // The base URL and the item path are joined with nothing between them, so one of them must
        // supply the separating slash.
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + item.image);
        imageLoader.load(uri).into(holder.image, new BenefitImageCallback(holder));
        holder.title.setText(item.title);

        // Zero or negative points hide the subtitle. With 150 points, the por_pontos string is
        // filled with "150".
        if (item.points > 0) {
            holder.subtitle.setText(context.getString(R.string.por_pontos, String.valueOf(item.points)));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Only null hides the description; an empty string leaves it visible and blank.
        if (item.text != null) {
            holder.description.setText(item.text);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public final void onEmptyGroup() {
    }

    @Override
    public final View getGroupView(int group, View convertView) {
        // A reused group view is cast straight to TextView, so the section layout's root must be a
        // TextView.
        TextView title = (TextView) convertView;

        if (title == null) {
            title = (TextView) inflater.inflate(R.layout.lista_beneficios_secao, null);
        }

        title.setText(sections.get(group).name);

        return title;
    }

    public final class ViewHolder {

        public TextView title, subtitle, description;
        public ImageView image;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.beneficio_celula_titulo);
            subtitle = (TextView) convertView.findViewById(R.id.beneficio_celula_subtitulo);
            description = (TextView) convertView.findViewById(R.id.beneficio_celula_descricao);
            image = (ImageView) convertView.findViewById(R.id.beneficio_celula_imagem);
        }
    }
}
