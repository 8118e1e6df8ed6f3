/*
 * Parcelable section of coupons, keyed by an int status, with STATUS_LABELS mapping coupon status
 * strings to the string resource ids used as section titles. writeToParcel writes the status and
 * then the list, and the Parcel constructor reads them back in that order.
 */
package app.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import app.model2.Coupon;
import app.model2.Coupon2;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Seção de cupons; os títulos das seções são indexados pelo status do cupom.
 */
public final class TicketGroup implements Parcelable {

    /**
     * Lookup from a status string to a title resource; a status not in the map returns null from
     * get.
     */
    public static final HashMap<String, Integer> STATUS_LABELS = new HashMap<String, Integer>();
    static {
        STATUS_LABELS.put("emitido", R.string.secao_disponiveis);
        STATUS_LABELS.put("consumido", R.string.secao_consumidos);
        STATUS_LABELS.put("cancelado", R.string.secao_cancelados);
        STATUS_LABELS.put("a_expirar", R.string.secao_prestes_a_expirar);
        STATUS_LABELS.put("expirado", R.string.secao_expirados);
    }

    public int status;
    public ArrayList<Coupon2> items;

    public TicketGroup() {
        items = new ArrayList<Coupon2>();
    }

    public TicketGroup(Parcel parcel) {
        status = parcel.readInt();
        // The list read here replaces the one a new instance would create; items are rebuilt with
        // the Coupon class loader.
        items = parcel.readArrayList(Coupon.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        // Written after the status so the Parcel constructor can read both in the same order.
        dest.writeList(items);
    }

    public static final Parcelable.Creator<TicketGroup> CREATOR = new Parcelable.Creator<TicketGroup>() {
        public final TicketGroup createFromParcel(Parcel source) {
            return new TicketGroup(source);
        }
        public final TicketGroup[] newArray(int size) {
            return new TicketGroup[size];
        }
    };

}
