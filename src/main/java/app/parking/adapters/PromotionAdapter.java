/*
 * Supplies parking promotion rows holding an image and a title. Each bind reuses the holder stored
 * in a recycled view's tag, starts a Picasso load for the promotion's image, and paints the row's
 * background by whether its position equals selectedPosition.
 */
package app.parking.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class PromotionAdapter extends BaseListAdapter {
  public LayoutInflater inflater;
  public List<PromocaoEstacionamentoWPS> promotions;
  public int selectedPosition;

  public final class PromotionViewHolder {
    public ImageView image;
    public TextView title;

    public PromotionViewHolder(View view) {
      this.image = (ImageView) view.findViewById(R.id.imagem);
      this.title = (TextView) view.findViewById(R.id.titulo);
    }
  }

  public PromotionAdapter(FragmentActivity fragmentActivity, ArrayList<PromocaoEstacionamentoWPS> arrayList) {
    super(fragmentActivity);
    this.promotions = arrayList;
    this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    // -1 leaves every row unselected until a caller sets a real position.
    this.selectedPosition = -1;
  }

  @Override // android.widget.Adapter
  public int getCount() {
    return this.promotions.size();
  }

  @Override // android.widget.Adapter
  public Object getItem(int i) {
    return this.promotions.get(i);
  }

  @Override // android.widget.Adapter
  public long getItemId(int i) {
    return i;
  }

  @Override // android.widget.Adapter
  public View getView(int i, View view, ViewGroup viewGroup) {
    PromotionViewHolder promotionViewHolder;
    // Rows without a holder tag are inflated fresh, and the new holder is stored on the view for
    // later reuse.
    if (view != null && view.getTag() != null) {
      promotionViewHolder = (PromotionViewHolder) view.getTag();
    } else {
      view = this.inflater.inflate(R.layout.mb_lista_promocoes_estacionamento_celula, (ViewGroup) null);
      promotionViewHolder = new PromotionViewHolder(view);
      view.setTag(promotionViewHolder);
    }
    PromocaoEstacionamentoWPS promocaoEstacionamentoWPS = this.promotions.get(i);
    // The background is reset first so a recycled row does not carry the last promotion's image
    // background.
    promotionViewHolder.image.setBackgroundResource(17170445);
    Picasso imageLoader = Picasso.get();
    // Unlike coupon rows, there is no branch for a missing image address; every row starts a load.
    Uri parse = Uri.parse(promocaoEstacionamentoWPS.getImagem());
    // promotionViewHolder is assigned in two branches, so this effectively final copy is what the
    // callback captures.
    PromotionViewHolder holder = promotionViewHolder;
    // Picasso replaces any earlier pending request for the same ImageView, so a recycled row ends
    // up showing this promotion's image.
    imageLoader.load(parse).into(promotionViewHolder.image, new Callback() {
      @Override
      public final void onError(Exception e) {
        holder.image.setBackgroundResource(17170445);
      }

      @Override
      public final void onSuccess() {
        holder.image.setBackgroundColor(PromotionAdapter.this.context.getResources().getColor(R.color.MBImagemFundo));
      }
    });
    // The title is used as given, with no default text for a missing title.
    promotionViewHolder.title.setText(promocaoEstacionamentoWPS.getTitulo());
    // Both branches run on every bind because a recycled view keeps whatever background it last
    // had.
    if (this.selectedPosition == i) {
      applySelectedBackground(view);
    } else {
      applyDefaultBackground(view);
    }
    return view;
  }
}
