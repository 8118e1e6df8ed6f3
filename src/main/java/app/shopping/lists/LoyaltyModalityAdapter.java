/*
 * Feeds a RecyclerView with CouponModality rows. Each row shows an unlocked icon only when the
 * client's modality string equals the row's id ignoring case, and a locked icon otherwise.
 * selectedPosition marks at most one row as selected through the view's selected state. Because
 * both icons and selection are applied only in onBindViewHolder, a change to modality or
 * selectedPosition appears only when rows are bound again.
 */
package app.shopping.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.ClientModality;
import app.model2.CouponModality;

import java.util.List;

public final class LoyaltyModalityAdapter extends RecyclerView.Adapter {
    public List<CouponModality> modalities;
    /**
     * Client's modality, which may be null; a null client or a null modality string locks every
     * row.
     */
    public ClientModality modality;
    /**
     * Position of the selected row; -1 (the start value) matches no position, so no row is
     * selected.
     */
    public int selectedPosition;
    public LayoutInflater inflater;

    public static final class ModalityViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView lockedIcon;
        public ImageView unlockedIcon;

        public ModalityViewHolder(View view) {
            super(view);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.lista_cupons_modalidade_celula);
            this.title = (TextView) view.findViewById(R.id.titulo_modalidade_beneficios);
            this.lockedIcon = (ImageView) view.findViewById(R.id.modalidade_bloqueada);
            this.unlockedIcon = (ImageView) view.findViewById(R.id.modalidade_desbloqueada);
        }
    }

    public LoyaltyModalityAdapter(Context context, List<CouponModality> list, ClientModality clientModality) {
        this.modalities = list;
        this.modality = clientModality;
        this.selectedPosition = -1;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int i) {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView attaches the row itself.
        return new ModalityViewHolder(this.inflater.inflate(R.layout.lista_modalidades_beneficios_fidelidade_celula, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return this.modalities.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ModalityViewHolder modalityViewHolder = (ModalityViewHolder) holder;
        CouponModality couponModality = this.modalities.get(i);
        // Example: a client modality of "gold" and a row id of "GOLD" compare equal ignoring case,
        // so that row shows the unlocked icon; any other id shows the locked one.
        if (this.modality == null || this.modality.modality == null || !this.modality.modality.equalsIgnoreCase(couponModality.id)) {
            modalityViewHolder.lockedIcon.setVisibility(View.VISIBLE);
            modalityViewHolder.unlockedIcon.setVisibility(View.GONE);
        } else {
            modalityViewHolder.lockedIcon.setVisibility(View.GONE);
            modalityViewHolder.unlockedIcon.setVisibility(View.VISIBLE);
        }
        if (couponModality.name != null) {
            modalityViewHolder.title.setText(couponModality.name);
            modalityViewHolder.title.setVisibility(View.VISIBLE);
        }
        // Selected state is set both ways, so a rebound holder drops the previous row's selection.
        if (this.selectedPosition == i) {
            modalityViewHolder.itemView.setSelected(true);
        } else {
            modalityViewHolder.itemView.setSelected(false);
        }
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Returning the position makes each row its own view type, so a holder is recycled only
        // into the same position.
        return i;
    }
}
