/*
 * Supplies parking coupon rows to an AdapterView. getView reuses a recycled row through the holder
 * in its tag, or inflates a new one, then fills the image, title, expiry text and add button from
 * the coupon at that position. Images load asynchronously through Picasso. The add button carries
 * both the shared listener and its coupon.
 */
package app.parking.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class CouponAdapter extends BaseListAdapter {
  /**
   * getView copies whatever value this holds onto each button as the row is bound, so a later
   * change reaches only rows bound afterwards.
   */
  public View.OnClickListener clickListener;
  public List<MBCupomEstacionamentoWPS> coupons;
  public LayoutInflater inflater;
  public int selectedPosition;

  /**
   * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
   */
  public final class CouponViewHolder {
    public Button addButton;
    public TextView expiryText;
    public ImageView image;
    public TextView title;

    public CouponViewHolder(View view) {
      this.image = (ImageView) view.findViewById(R.id.imagem);
      this.title = (TextView) view.findViewById(R.id.titulo);
      this.expiryText = (TextView) view.findViewById(R.id.expira_em);
      this.addButton = (Button) view.findViewById(R.id.bt_adicionar_cupom);
    }
  }

  public CouponAdapter(FragmentActivity fragmentActivity, ArrayList<MBCupomEstacionamentoWPS> arrayList) {
    super(fragmentActivity);
    this.coupons = arrayList;
    this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    // Positions start at 0, so -1 matches no row and nothing is highlighted until a caller sets a
    // position.
    this.selectedPosition = -1;
  }

  @Override // android.widget.Adapter
  public int getCount() {
    return this.coupons.size();
  }

  @Override // android.widget.Adapter
  public Object getItem(int i) {
    return this.coupons.get(i);
  }

  @Override // android.widget.Adapter
  public long getItemId(int i) {
    return i;
  }

  @Override // android.widget.Adapter
  public View getView(int i, View view, ViewGroup viewGroup) {
    CouponViewHolder couponViewHolder;
    // A view without a tag is not trusted as one of this adapter's rows and is replaced by a fresh
    // inflation.
    if (view != null && view.getTag() != null) {
      couponViewHolder = (CouponViewHolder) view.getTag();
    } else {
      // Inflating with a null root returns the row unattached; the AdapterView adds it to the list
      // itself.
      view = this.inflater.inflate(R.layout.mb_lista_cupons_estacionamento_celula, (ViewGroup) null);
      couponViewHolder = new CouponViewHolder(view);
      view.setTag(couponViewHolder);
    }
    MBCupomEstacionamentoWPS mBCupomEstacionamentoWPS = this.coupons.get(i);
    // The background is reset before any load, so a recycled row does not keep the previous
    // coupon's image background.
    couponViewHolder.image.setBackgroundResource(17170445);
    if (mBCupomEstacionamentoWPS.getUrlImagem() != null) {
      Picasso imageLoader = Picasso.get();
      Uri parse = Uri.parse(mBCupomEstacionamentoWPS.getUrlImagem());
      // couponViewHolder is assigned in two branches, so it is not effectively final; this copy
      // lets the anonymous callback capture it.
      CouponViewHolder holder = couponViewHolder;
      // When the load finishes, onSuccess switches the background to the MBImagemFundo color, and
      // onError restores the resource set above.
      imageLoader.load(parse).into(couponViewHolder.image, new Callback() {
        @Override
        public final void onError(Exception e) {
          holder.image.setBackgroundResource(17170445);
        }

        @Override
        public final void onSuccess() {
          holder.image.setBackgroundColor(CouponAdapter.this.context.getResources().getColor(R.color.MBImagemFundo));
        }
      });
    } else {
      // Cancels any load still pending on this recycled ImageView; otherwise an earlier coupon's
      // image could arrive late and show on this row.
      Picasso.get().cancelRequest(couponViewHolder.image);
      couponViewHolder.image.setImageDrawable(null);
    }
    // A null or empty title falls back to the default discount name string.
    if (mBCupomEstacionamentoWPS.getTitulo() == null || mBCupomEstacionamentoWPS.getTitulo().isEmpty()) {
      couponViewHolder.title.setText(this.context.getString(R.string.mb_nome_desconto_padrao));
    } else {
      couponViewHolder.title.setText(mBCupomEstacionamentoWPS.getTitulo());
    }
    // With no end date the expiry line is hidden. Otherwise the date is placed into the
    // mb_expira_em string, and the line is made visible again because a recycled row may have
    // hidden it.
    if (mBCupomEstacionamentoWPS.getDataFim() == null || mBCupomEstacionamentoWPS.getDataFim().isEmpty()) {
      couponViewHolder.expiryText.setVisibility(View.GONE);
    } else {
      couponViewHolder.expiryText.setText(this.context.getString(R.string.mb_expira_em, mBCupomEstacionamentoWPS.getDataFim()));
      couponViewHolder.expiryText.setVisibility(View.VISIBLE);
    }
    couponViewHolder.addButton.setOnClickListener(this.clickListener);
    // The tag lets the shared click listener tell which coupon's button was tapped.
    couponViewHolder.addButton.setTag(mBCupomEstacionamentoWPS);
    if (this.selectedPosition == i) {
      applySelectedBackground(view);
    } else {
      applyDefaultBackground(view);
    }
    return view;
  }
}
