package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Espetaculo;
import app.util.DateFormatter;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Adaptador da lista de espetaculos.
 */
public final class ShowsAdapter extends SelectableBaseAdapter {

    /**
     * selectedPosition is read only while binding. Rows already drawn keep their highlight until
     * the list rebinds them.
     */
    public LayoutInflater inflater;
    public List<Espetaculo> shows;
    /**
     * -1 means no row is highlighted. An index past the end highlights nothing.
     */
    public int selectedPosition;

    public ShowsAdapter(androidx.fragment.app.FragmentActivity context, List<Espetaculo> shows) {
        super(context);
        this.shows = shows;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return shows.size();
    }

    @Override
    public final Object getItem(int position) {
        return shows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change when shows are added or removed.
        return position;
    }

    /**
     * ViewHolder customizado.
     */
    public final class ShowViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView genreView;
        public TextView periodView;
        public TextView synopsisView;
        private boolean showPeriod;

        public ShowViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.espetaculo_lista_imagem);
            nameView = (TextView) view.findViewById(R.id.espetaculo_lista_nome);
            genreView = (TextView) view.findViewById(R.id.espetaculo_lista_genero_classificacao);
            periodView = (TextView) view.findViewById(R.id.espetaculo_lista_periodo_exibicao);
            showPeriod = periodView.getVisibility() == View.VISIBLE;
            synopsisView = (TextView) view.findViewById(R.id.espetaculo_lista_sinopse);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ShowViewHolder holder = null;
        // Verifica se view ja existe
        if ((convertView != null) && (convertView.getTag() != null)) {
            // Reuses the holder stored in the tag. An untagged view is replaced by a fresh
            // inflate.
            holder = (ShowViewHolder) convertView.getTag();
        } else {// Se nao houver
            // Cria view a partir do layout do adaptador
            convertView = inflater.inflate(R.layout.lista_espetaculos_celula, null);
            // Recupera views
            holder = new ShowViewHolder(convertView);
            // Armazena no objeto view
            convertView.setTag(holder);
        }

        // Recupera item da lista
        Espetaculo item = shows.get(position);

        // Coloca imagem
        RequestCreator request = Picasso.get().load(
                Uri.parse(RalratroPlazaApplication.getBaseUrl() + item.imageUrl));
        request.placeholder(android.R.color.transparent);
        // No callback is passed, so the image background is not changed after loading.
        request.into(holder.imageView, null);
        // Coloca nome
        holder.nameView.setText(item.name);
        // Line limits and ellipsis are set again on every bind, overriding the layout's values.
        holder.nameView.setMaxLines(2);
        holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Coloca genero
        holder.genreView.setText(item.getGeneroClassificacao(context));
        holder.genreView.setMaxLines(1);
        holder.genreView.setEllipsize(TextUtils.TruncateAt.END);
        // Se periodo visivel
        if (holder.showPeriod) {
            // Se tiver data de inicio
            if ((item.startDate != null) && (item.startDate.getTime() > 0)) {
                // Coloca de acordo com formato
                String periodo = DateFormatter.formatDate(context, item.startDate);
                // Se tiver data final
                if ((item.endDate != null) && item.endDate.getTime() > 0
                        && (item.startDate.getTime() != item.endDate.getTime())) {
                    // Concatena texto final
                    periodo = context.getString(R.string.periodo_entre_datas, periodo,
                            DateFormatter.formatDate(context, item.endDate));
                }
                // Preenche
                holder.periodView.setText(periodo);
                // The period block runs only if the layout shows the view. A start date at or before
                // the epoch counts as missing and hides the view. The range text is used only when
                // the end date is positive and differs from the start; otherwise one date is
                // shown.
                holder.periodView.setVisibility(View.VISIBLE);
            } else { // Se vazio
                // Esconde
                holder.periodView.setVisibility(View.GONE);
            }
        }

        // Coloca sinopse
        holder.synopsisView.setText(item.sinopse);
        holder.synopsisView.setMaxLines(1);
        holder.synopsisView.setEllipsize(TextUtils.TruncateAt.END);

        // Se item igual ao selecionado
        if (selectedPosition == position) {
            // Aplica cor no fundo
            applySelectedBackground(convertView);
        } else {
            // Coloca cor transparente
            applyTransparentBackground(convertView);
        }

        return convertView;
    }

}
