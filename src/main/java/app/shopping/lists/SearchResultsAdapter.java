package app.shopping.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.model2.OptionGroup;
import app.model2.OptionItem;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador da lista de resultados de busca.
 */
public final class SearchResultsAdapter extends ExpandableSectionAdapter {

    public LayoutInflater inflater;
    public List<OptionGroup> sections;

    /**
     * Each OptionGroup becomes a header row, followed by one row per option.
     */
    public SearchResultsAdapter(Context context, ArrayList<OptionGroup> sections) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.sections = sections;
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return sections.get(groupPosition).options.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).options.get(childPosition);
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
    public final class SearchResultViewHolder {
        public TextView titleView;
        public TextView subtitleView;

        public SearchResultViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.busca_celula_titulo);
            subtitleView = (TextView) view.findViewById(R.id.busca_celula_subtitulo);
        }
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView) {
        SearchResultViewHolder holder = null;
        // Verifica se view ja existe
        if ((convertView != null) && (convertView.getTag() != null)) {
            // The tag marks views built by this method. A view without a tag is re-inflated rather
            // than cast.
            holder = (SearchResultViewHolder) convertView.getTag();
        } else {// Se nao houver
            // Cria view a partir do layout do adaptador
            convertView = inflater.inflate(R.layout.lista_busca_celula, null);
            // Recupera views
            holder = new SearchResultViewHolder(convertView);
            // Armazena no objeto view
            convertView.setTag(holder);
        }

        // Recupera item da lista
        OptionItem item = sections.get(groupPosition).options.get(childPosition);

        holder.titleView.setText(item.label);
        // Se sub-titulo nao vazio
        if (!item.key.equalsIgnoreCase("null")) {
            // The subtitle is hidden only when key is the text "null", in any letter case. key
            // must be non-null.
            holder.subtitleView.setText(item.key);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {// Se vazio
            // Esconde sub-titulo
            holder.subtitleView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public final View getGroupView(int groupPosition, View convertView) {
        // The cast holds because the base adapter gives headers their own view type, so ListView
        // only passes back header views here.
        TextView holder = (TextView) convertView;
        // Verifica se view ja existe
        if (holder == null) {
            // Cria view a partir do layout da secao
            holder = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }
        // Retorna view preenchida
        holder.setText(sections.get(groupPosition).title);

        return holder;
    }

}
