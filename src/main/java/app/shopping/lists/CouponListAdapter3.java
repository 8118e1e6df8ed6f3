/*
 * Feeds a sectioned list of coupons: each TicketGroup gives a section header and its items give
 * the Coupon2 rows. getChildView reuses a cell's tagged view holder and starts an async Picasso
 * load that reports to CouponImageCallback3. It then fills the store, status, title and
 * obtained-date texts and picks their colors from the coupon's status string. The status line is
 * written twice. The first pass depends only on status; the second replaces it when the expiration
 * date is today or the coupon is still active. selectedCoupon, compared with equals, decides which
 * row gets the inherited selected background.
 */
package app.shopping.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DateFormatter;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.Coupon2;
import app.navigation.TicketGroup;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import androidx.core.content.ContextCompat;

public final class CouponListAdapter3 extends ExpandableSectionAdapter {
    public LayoutInflater inflater;
    public List<TicketGroup> groups;
    /**
     * Coupon drawn with the selected background. It starts null, meaning no row is highlighted,
     * and is matched by equals against each bound coupon.
     */
    public Coupon2 selectedCoupon;
    /**
     * Activity given to the constructor, used for every string, color and style lookup in this
     * adapter.
     */
    public Context context4;

    public final class CouponViewHolder {
        public ImageView image;
        public TextView redeemDate;
        public TextView status;
        public TextView store;
        public TextView title;

        /**
         * Looks up the cell's views once per inflation so recycled cells skip findViewById. The
         * image layout is set to clip to its outline, so the image is cut to that layout's shape.
         * The background image view is looked up but not kept.
         */
        public CouponViewHolder(View view) {
            this.image = (ImageView) view.findViewById(R.id.imagem);
            ImageView background = (ImageView) view.findViewById(R.id.imagem_fundo);
            this.status = (TextView) view.findViewById(R.id.data_status);
            this.title = (TextView) view.findViewById(R.id.titulo);
            this.store = (TextView) view.findViewById(R.id.loja);
            this.redeemDate = (TextView) view.findViewById(R.id.data_resgate);
            ((RelativeLayout) view.findViewById(R.id.imagem_layout)).setClipToOutline(true);
        }
    }

    /**
     * The raw list is stored by reference, not copied, so later changes to it show on the next
     * bind. Its elements must be TicketGroup, or the typed reads in getChild and getChildView
     * throw ClassCastException.
     */
    public CouponListAdapter3(FragmentActivity activity, List list) {
        super(activity);
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.groups = list;
        this.selectedCoupon = null;
        this.context4 = activity;
    }

    @Override
    public final Object getChild(int i, int i2) {
        // Indexes are section then row; an out-of-range index throws from List.get.
        return this.groups.get(i).items.get(i2);
    }

    @Override
    public final int getChildCount(int i) {
        return this.groups.get(i).items.size();
    }

    @Override
    public final View getChildView(int i, int i2, View view) {
        CouponViewHolder couponViewHolder;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh cell is
        // inflated, so the tag must be set right after the holder is built.
        if (view == null || view.getTag() == null) {
            view = this.inflater.inflate(R.layout.lista_meus_cupons_celula, null);
            couponViewHolder = new CouponViewHolder(view);
            view.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder) view.getTag();
        }
        Coupon2 coupon2 = this.groups.get(i).items.get(i2);
        // Cleared before each load so a recycled cell does not keep the previous coupon's backdrop
        // color until the new load reports success.
        couponViewHolder.image.setBackgroundResource(android.R.color.transparent);
        Picasso imageLoader = Picasso.get();
        // The base URL and the coupon's imageUrl are joined as-is, with no separator inserted
        // between them.
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + coupon2.coupon.imageUrl);
        RequestCreator request = imageLoader.load(uri);
        // fit waits until the image view is measured and scales the image to its bounds;
        // centerCrop fills those bounds and trims the overflow.
        request.fit();
        request.centerCrop();
        request.into(couponViewHolder.image, new CouponImageCallback3(couponViewHolder));
        // The store line is hidden when there is no store or its name is null or empty. Otherwise
        // it is made visible again, because a recycled cell may have been hidden.
        if (coupon2.coupon.store == null || coupon2.coupon.store.name == null || coupon2.coupon.store.name.isEmpty()) {
            couponViewHolder.store.setVisibility(View.GONE);
        } else {
            couponViewHolder.store.setText(coupon2.coupon.store.name);
            couponViewHolder.store.setVisibility(View.VISIBLE);
        }
        // First status pass: "expirado" shows the expiration date and hour, "consumido" shows only
        // the consumed date, and any other status, "cancelado" included, shows the expira_em_cupom
        // text. status must be non-null, or equals throws NullPointerException.
        if (coupon2.status.equals("expirado")) {
            couponViewHolder.status.setText(String.format(this.context4.getString(R.string.expirado_em_cupom), new Object[]{DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_data_cupom)), DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_hora_cupom))}));
        } else if (coupon2.status.equals("consumido")) {
            couponViewHolder.status.setText(String.format(this.context4.getString(R.string.utilizado_em_cupom), new Object[]{DateFormatter.format(coupon2.consumedDate, this.context4.getString(R.string.formato_data_cupom))}));
        } else {
            couponViewHolder.status.setText(String.format(this.context4.getString(R.string.expira_em_cupom), new Object[]{DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_data_cupom)), DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_hora_cupom))}));
        }
        if (coupon2.coupon.title == null || coupon2.coupon.title.isEmpty()) {
            couponViewHolder.title.setVisibility(View.GONE);
        } else {
            couponViewHolder.title.setText(coupon2.coupon.title);
            couponViewHolder.title.setVisibility(View.VISIBLE);
        }
        // With no obtained date the text is emptied rather than hidden, so the line keeps its
        // space in the cell.
        if (coupon2.obtainedDate != null) {
            couponViewHolder.redeemDate.setText(String.format(this.context4.getString(R.string.obtido_em_cupom), new Object[]{DateFormatter.format(coupon2.obtainedDate, this.context4.getString(R.string.formato_data_cupom))}));
        } else {
            couponViewHolder.redeemDate.setText("");
        }
        // "cancelado", "expirado" and "consumido" color all four texts with cupom_invalido. Any
        // other status reads a text color from each of four styles.
        if (coupon2.status.equals("cancelado") || coupon2.status.equals("expirado") || coupon2.status.equals("consumido")) {
            couponViewHolder.store.setTextColor(ContextCompat.getColor(this.context4, R.color.cupom_invalido));
            couponViewHolder.status.setTextColor(ContextCompat.getColor(this.context4, R.color.cupom_invalido));
            couponViewHolder.title.setTextColor(ContextCompat.getColor(this.context4, R.color.cupom_invalido));
            couponViewHolder.redeemDate.setTextColor(ContextCompat.getColor(this.context4, R.color.cupom_invalido));
            view.setClickable(true);
        } else {
            // Each style is queried for this single attribute, read at index 0. getColor falls
            // back to 0, a fully transparent color, when a style does not define it.
            int[] iArr = new int[]{16842904};
            TypedArray obtainStyledAttributes = this.context4.obtainStyledAttributes(R.style.ListaCelulaTituloStyle, iArr);
            TypedArray obtainStyledAttributes2 = this.context4.obtainStyledAttributes(R.style.CupomSubtituloStyle, iArr);
            TypedArray obtainStyledAttributes3 = this.context4.obtainStyledAttributes(R.style.CupomSubtitulo1Style, iArr);
            TypedArray obtainStyledAttributes4 = this.context4.obtainStyledAttributes(R.style.CupomSubtitulo2Style, iArr);
            couponViewHolder.store.setTextColor(obtainStyledAttributes2.getColor(0, 0));
            couponViewHolder.title.setTextColor(obtainStyledAttributes.getColor(0, 0));
            couponViewHolder.status.setTextColor(obtainStyledAttributes3.getColor(0, 0));
            couponViewHolder.redeemDate.setTextColor(obtainStyledAttributes4.getColor(0, 0));
            // Each TypedArray is returned to the pool after its color is read and must not be used
            // after recycle.
            obtainStyledAttributes.recycle();
            obtainStyledAttributes2.recycle();
            obtainStyledAttributes3.recycle();
            obtainStyledAttributes4.recycle();
            view.setClickable(false);
        }
        // Today's date as text: month first when the default locale's language is English, day
        // first otherwise. Example: in a non-English locale with a formato_data_cupom of
        // dd/MM/yyyy, a coupon expiring later today gives equal strings, and the branch below
        // shows expira_hoje_cupom with only the hour. The match depends on that resource producing
        // the same text as the pattern chosen here.
        Object format = ((!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? DateTimeFormatter.ofPattern("dd/MM/yyyy") : DateTimeFormatter.ofPattern("MM/dd/yyyy")).format(LocalDateTime.now()));
        // The today check comes before the status check. A coupon of any status whose expiration
        // date is today gets the expira_hoje text and the texto_atencao color.
        if (DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_data_cupom)).equals(format)) {
            couponViewHolder.status.setText(String.format(this.context4.getString(R.string.expira_hoje_cupom), new Object[]{DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_hora_cupom))}));
            couponViewHolder.status.setTextColor(this.context4.getColor(R.color.texto_atencao));
        } else if (coupon2.status.equals("cancelado") || coupon2.status.equals("expirado") || coupon2.status.equals("consumido")) {
            couponViewHolder.status.setTextColor(ContextCompat.getColor(this.context4, R.color.cupom_invalido));
        } else {
            // Active coupons not expiring today get the expira_em text again, and subtitulo1_cupom
            // replaces the style color chosen above.
            couponViewHolder.status.setText(String.format(this.context4.getString(R.string.expira_em_cupom), new Object[]{DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_data_cupom)), DateFormatter.format(coupon2.expirationDate, this.context4.getString(R.string.formato_hora_cupom))}));
            couponViewHolder.status.setTextColor(this.context4.getColor(R.color.subtitulo1_cupom));
        }
        // "cancelado" hides the status line entirely. Every other status makes it visible, because
        // cells are recycled.
        if (coupon2.status.equals("cancelado")) {
            couponViewHolder.status.setVisibility(View.GONE);
        } else {
            couponViewHolder.status.setVisibility(View.VISIBLE);
        }
        // The highlight is set in both branches, so a recycled cell never keeps the previous row's
        // selected background.
        if (this.selectedCoupon == null || !this.selectedCoupon.equals(coupon2)) {
            applyTransparentBackground(view);
        } else {
            applySelectedBackground(view);
        }
        return view;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final View getGroupView(int i, View view) {
        // A recycled header is taken to be the TextView from lista_secao; a new one is inflated
        // only when none is given.
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = (TextView) this.inflater.inflate(R.layout.lista_secao, null);
        }
        // The group's status is a string resource id, resolved through getString.
        textView.setText(this.context4.getString(this.groups.get(i).status));
        return textView;
    }

    @Override
    public final void onEmptyGroup() {
    }
}
