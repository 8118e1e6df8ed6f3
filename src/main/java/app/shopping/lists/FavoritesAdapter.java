package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Store2;
import app.navigation.SectionGroup;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;
import com.squareup.picasso.Picasso;

/**
 * Adaptador da lista de favoritos.
 */
public final class FavoritesAdapter extends ExpandableSectionAdapter {

    public LayoutInflater inflater;
    public List<SectionGroup> sections;
    /**
     * The highlighted store is matched with equals, and null means none. A change shows only once
     * rows are rebound.
     */
    public Store2 selectedItem;

    public FavoritesAdapter(Context home, List<SectionGroup> sections) {
        super(home);
        inflater = (LayoutInflater) home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sections = sections;
        selectedItem = null;
    }

    /**
     * Each SectionGroup becomes a header followed by its items, so an empty group shows only its
     * header.
     */
    @Override
    public final int getChildCount(int groupPosition) {
        return sections.get(groupPosition).items.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).items.get(childPosition);
    }

    @Override
    public final int getGroupCount() {
        return sections.size();
    }

    /**
     * Does nothing, so the base class's call from getItemId has no effect here.
     */
    @Override
    public final void onEmptyGroup() {
    }

    /**
     * ViewHolder customizado.
     */
    public final class FavoriteViewHolder {
        public TextView labelView;
        public ImageView thumbnailView;
        public ImageView backgroundView;

        public FavoriteViewHolder(View view) {
            labelView = (TextView) view.findViewById(android.R.id.text1);
            thumbnailView = (ImageView) view.findViewById(R.id.lista_lojas_img_thumb);
            backgroundView = (ImageView) view.findViewById(R.id.lista_lojas_bkg_thumb);
        }
    }

    /**
     * Child rows carry their holder in the tag. A null or untagged view is replaced by a freshly
     * inflated cell.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView) {
        FavoriteViewHolder holder = null;
        // Verifica se view ja existe
        if ((convertView != null) && (convertView.getTag() != null)) {
            holder = (FavoriteViewHolder) convertView.getTag();
        } else {// Se nao houver
            // Cria view a partir do layout do adaptador
            convertView = inflater.inflate(R.layout.lista_favoritos_celula, null);
            // Recupera views
            holder = new FavoriteViewHolder(convertView);
            // Armazena no objeto view
            convertView.setTag(holder);
        }

        // Recupera o item
        Store2 item = sections.get(groupPosition).items.get(childPosition);

        // Cleared before each load because views are reused. The callback sets the background once
        // loading ends.
        holder.thumbnailView.setBackgroundResource(android.R.color.transparent);
        // Fundo da miniatura conforme o estado do item
        if (item.active) {
            // The frame image depends on whether the store is active. Both branches set it, so a
            // reused row never keeps the other state.
            holder.backgroundView.setImageResource(2131231400);
        } else {
            holder.backgroundView.setImageResource(2131231415);
        }
        // Carrega a miniatura
        Picasso.get().load(Uri.parse(RalratroPlazaApplication.getBaseUrl() + item.thumbPath))
                .into(holder.thumbnailView, new FavoriteImageCallback(this, holder));

        // Seta o texto referente ao nome da loja
        holder.labelView.setText(item.name);
        // Se existe um item selecionado
        if ((selectedItem != null) && selectedItem.equals(item)) {
            // Aplica cor no fundo
            applySelectedBackground(convertView);
        } else {
            // Coloca cor transparente
            applyTransparentBackground(convertView);
        }

        return convertView;
    }

    /**
     * The TextView cast holds because headers have their own view type, so only header views are
     * passed back here.
     */
    @Override
    public final View getGroupView(int groupPosition, View convertView) {
        // Adiciona o titulo da secao
        TextView holder = (TextView) convertView;
        // Verifica se view ja existe
        if (holder == null) {
            // Cria view a partir do layout da secao
            holder = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }
        // Retorna view preenchida
        holder.setText(sections.get(groupPosition).name);

        return holder;
    }

}
