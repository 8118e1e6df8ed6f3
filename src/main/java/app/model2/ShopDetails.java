/*
 * Holds a shop's display details read from a JSON store object and passes them between Android
 * components as a Parcelable. imageUrl and logoUrl default to "" when absent, while the other
 * fields stay null, and the two opening-hours blocks are merged into one HTML string.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopDetails implements Parcelable {
    public String name, description, imageUrl, logoUrl, address;
    public String phone, site, email, hours;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, description, address, phone, email, site, hours, imageUrl,
        // logoUrl, which differs from the order the fields are declared in; the Parcel constructor
        // must read in this same order.
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.site);
        dest.writeString(this.hours);
        dest.writeString(this.imageUrl);
        dest.writeString(this.logoUrl);
    }

    public static final Creator<ShopDetails> CREATOR = new Creator() {
        @Override
        public ShopDetails createFromParcel(Parcel source) {
            return new ShopDetails(source);
        }

        @Override
        public ShopDetails[] newArray(int size) {
            return new ShopDetails[size];
        }
    };

    /**
     * Leaves every field null.
     */
    public ShopDetails() {
    }

    public ShopDetails(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.site = in.readString();
        this.hours = in.readString();
        this.imageUrl = in.readString();
        this.logoUrl = in.readString();
    }

    public ShopDetails(JSONObject store) {
        try {
            if (!store.isNull("imagem_smartphone"))
                this.imageUrl = store.getString("imagem_smartphone");
            else
                this.imageUrl = "";

            if (!store.isNull("logo"))
                this.logoUrl = store.getString("logo");
            else
                this.logoUrl = "";

            // No else branch here, so an absent or null value leaves the field null rather than
            // "".
            if (!store.isNull("nome")) {
                this.name = store.getString("nome");
            }
            if (!store.isNull("descricao"))
                this.description = store.getString("descricao");

            if (!store.isNull("endereco")) {
                this.address = store.getString("endereco");
            }
            if (!store.isNull("telefone")) {
                this.phone = store.getString("telefone");
            }
            if (!store.isNull("email")) {
                this.email = store.getString("email");
            }
            if (!store.isNull("site")) {this.site = store.getString("site"); }

            // An empty first block is skipped and hours stays null, so a non-empty second block is
            // then used alone, with no leading breaks.
            if (!store.isNull("horarios_1") && !store.getString("horarios_1").isEmpty()) {
                this.hours = store.getString("horarios_1");
            }
            if (!store.isNull("horarios_2") && !store.getString("horarios_2").isEmpty()) {
                // After a first block, the second is appended after two HTML line breaks. For example, "Mon-Sat
                // 10-22" and "Sun 14-20" give "Mon-Sat 10-22<br/><br/>Sun 14-20".
                this.hours = (this.hours == null ? "" : this.hours + "<br/><br/>") + store.getString("horarios_2");
            }

        } catch (JSONException e) {
            // Any JSONException leaves the constructor unwrapped, through rethrow.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original exception is thrown unchanged.
        throw (T) thrown;
    }
}
