package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Coupon;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Adaptador da lista de cupons de fidelidade.
 */
public final class CouponListAdapter2 extends RecyclerView.Adapter {
    public List<Coupon> coupons;
    public Context context;
    public OnCouponSelectedListener listener;
    public LayoutInflater inflater;
    public boolean showDetails;

    /**
     * showDetails and listener apply to every row alike. A row gets a click listener only when
     * both allow it.
     */
    public CouponListAdapter2(Context context, List<Coupon> coupons, boolean showDetails,
                              OnCouponSelectedListener listener) {
        this.coupons = coupons;
        this.showDetails = showDetails;
        this.listener = listener;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getItemCount() {
        return coupons.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View v = inflater.inflate(R.layout.lista_cupons_modalidades_beneficios_fidelidade_celula, parent, false);

        return new CouponViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CouponViewHolder holder = (CouponViewHolder) viewHolder;
        // A partir da posicao, recupera o objeto do modelo
        Coupon coupon = coupons.get(position);
        // Verifica se mostra detalhes ou permite a interacao
        if (showDetails && listener != null) {
            // Configura onClick para cada item da lista
            holder.itemView.setOnClickListener(new CouponClickListener(this, coupon));
        }
        // Fundo transparente ate a imagem carregar
        holder.imageView.setBackgroundResource(android.R.color.transparent);

        // Carrega a imagem
        RequestCreator request = Picasso.get().load(
                Uri.parse(RalratroPlazaApplication.getBaseUrl() + coupon.imageUrl));
        request.fit();
        request.centerCrop();
        // The background was reset to transparent above because holders are reused. The callback
        // sets it again once loading ends.
        request.into(holder.imageView, new CouponImageCallback2(holder));
        // Verifica se mostra detalhes ou permite a interacao
        if (showDetails) {
            // Esconde cadeado
            holder.lockedView.setVisibility(View.GONE);
            // Mantem clicavel
            holder.itemView.setClickable(true);
            // Se esgotado
            if (coupon.esgotado) {
                // The sold-out badge and the fade overlay are switched together in both branches,
                // so a reused holder never keeps another coupon's state.
                holder.soldOutView.setVisibility(View.VISIBLE);
                holder.fadeLayout.setVisibility(View.VISIBLE);
            } else { // Se nao esgotado
                holder.soldOutView.setVisibility(View.GONE);
                holder.fadeLayout.setVisibility(View.GONE);
            }
        } else {
            // Without details the title takes the invalid-coupon color. The lock view keeps
            // whatever the layout defines.
            holder.titleView.setTextColor(context.getColor(R.color.cupom_invalido));
        }
        // Se titulo vazio
        if (coupon.title.isEmpty()) {
            // Esconde o label
            holder.titleView.setVisibility(View.GONE);
        }
        // Se tiver titulo
        else {
            // Mostra o label
            holder.titleView.setText(coupon.title);
            // coupon.title must be non-null, since isEmpty is called on it.
            holder.titleView.setVisibility(View.VISIBLE);
        }
        // Se pontos vazios
        if (coupon.getPontos().isEmpty() || (coupon.points == 0)) {
            // Points are hidden when the text is empty or the value is zero.
            holder.pointsView.setVisibility(View.GONE);
        } else {
            holder.pointsView.setText(context.getString(R.string.pontos_fidelidade, coupon.getPontos()));
            holder.pointsView.setVisibility(View.VISIBLE);
        }
        // Se nome da loja vazio
        if ((coupon.store == null) || coupon.store.name.isEmpty()) {
            // A null store and an empty store name both hide the label. When a store is present,
            // its name must be non-null.
            holder.storeView.setVisibility(View.GONE);
        } else {
            holder.storeView.setText(coupon.store.name);
            holder.storeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so a coupon's id changes whenever the list shifts.
        return position;
    }

    @Override
    public final int getItemViewType(int viewType) {
        return viewType;
    }

    /**
     * Define como as classes que foram iniciadas devem responder ao clique a algum item da lista.
     */
    public interface OnCouponSelectedListener {
    }

    /**
     * ViewHolder customizado para a classe. Caso altere o layout, mude tambem as propriedades do ViewHolder.
     *
     */
    public static final class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields must match the cell layout's ids. A missing id leaves its field null, and
         * binding then throws.
         */
        public TextView titleView;
        public TextView storeView;
        public TextView pointsView;
        public ImageView imageView;
        public ImageView lockedView;
        public FrameLayout fadeLayout;
        public ImageView soldOutView;

        public CouponViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_titulo);
            storeView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_loja);
            pointsView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_pontos);
            imageView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_imagem);
            lockedView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_bloqueado);
            fadeLayout = (FrameLayout) view.findViewById(R.id.cupom_beneficio_celula_fundo_esmaecido);
            soldOutView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_imagem_esgotado);
        }
    }

}
