/*
 * Pairs a shop id with its name, built from a JSON store object or from a Parcel so it can be
 * passed between Android components.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopRef implements Parcelable {
    public int shopId;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, and the Parcel constructor reads them in that order.
        dest.writeInt(this.shopId);
        dest.writeString(this.name);
    }

    public static final Creator<ShopRef> CREATOR = new Creator() {
        @Override
        public ShopRef createFromParcel(Parcel source) {
            return new ShopRef(source);
        }

        @Override
        public ShopRef[] newArray(int size) {
            return new ShopRef[size];
        }
    };

    public ShopRef() {

    }

    public ShopRef(Parcel in)
    {
        this.shopId = in.readInt();
        this.name = in.readString();
    }

    public ShopRef(JSONObject store)
    {
        try {
            // "id" is required: if it is missing or not an int, the JSONException escapes through
            // rethrow. A missing or null "nome" leaves name null.
            this.shopId = store.getInt("id");
            if (!store.isNull("nome"))
                this.name = store.getString("nome");
        } catch (JSONException e) {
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
