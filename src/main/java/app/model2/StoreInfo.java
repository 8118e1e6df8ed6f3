/*
 * Turns a JSON store object into display data: name, location, description, icon, contact lists,
 * and a combined list of ListItem rows that each carry one icon. The JSON constructor fills the
 * string lists first and then builds items from them in a fixed order (phones, WhatsApp, emails,
 * links), tagging each row with a type code from 1 to 4. Missing keys give "" or empty lists
 * rather than null. The object and its ListItem rows are passed between Android components as
 * Parcelables.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CpfValidator;

public final class StoreInfo implements Parcelable {
    public String name, location, description, icon, whatsapp;
    /**
     * links holds "text#url" strings; the text and url of each link are also kept separately in
     * its ListItem.
     */
    public List<String> phones, links, emails;
    /**
     * A raw list that holds only ListItem rows, written and read as a typed list.
     */
    public ArrayList items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.description);
        // The Parcel constructor reads the string lists and items back in this order; reordering
        // either side corrupts every later value.
        dest.writeStringList(this.phones);
        dest.writeStringList(this.links);
        dest.writeStringList(this.emails);
        dest.writeString(this.icon);
        dest.writeTypedList(this.items);
    }

    public static final Creator<StoreInfo> CREATOR = new Creator() {
        @Override
        public StoreInfo createFromParcel(Parcel source) {
            return new StoreInfo(source);
        }

        @Override
        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }
    };

    public StoreInfo()
    {
        this.phones = new ArrayList<>();
        this.links = new ArrayList<>();
        this.emails = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    public StoreInfo(Parcel in)
    {
        this.name  = in.readString();
        this.location = in.readString();
        this.description = in.readString();
        // Fresh lists are created first because readStringList and readTypedList fill a list that
        // already exists.
        this.phones = new ArrayList<>();
        in.readStringList(this.phones);
        this.links = new ArrayList<>();
        in.readStringList(this.links);
        this.emails = new ArrayList<>();
        in.readStringList(this.emails);
        this.icon = in.readString();
        this.items = new ArrayList<ListItem>();
        in.readTypedList(items, ListItem.CREATOR);
    }

    public StoreInfo(JSONObject storeJSON)
    {
        try {
            if (!storeJSON.isNull("nome"))
                this.name = storeJSON.getString("nome");
            else
                this.name = "";

            // Carriage returns are removed, so "\r\n" line breaks become "\n".
            if (!storeJSON.isNull("descricao"))
                this.description = storeJSON.getString("descricao").replace("\r", "");
            else
                this.description = "";

            if (!storeJSON.isNull("localizacao"))
                this.location = storeJSON.getString("localizacao");
            else
                this.location = "";

            ArrayList<String> arrayAux = new ArrayList<>();

            if (!storeJSON.isNull("telefones"))
            {
                JSONArray array = storeJSON.getJSONArray("telefones");

                for (int i=0; i < array.length(); i++)
                    arrayAux.add(array.getString(i));
            }
            this.phones = arrayAux;

            // The number is kept only when CpfValidator.isValidPhone accepts it; otherwise
            // whatsapp is "" and no WhatsApp row is added below.
            if (!storeJSON.isNull("whatsapp") && CpfValidator.isValidPhone(storeJSON.getString("whatsapp")))
                this.whatsapp = storeJSON.getString("whatsapp");
            else
                this.whatsapp = "";

            arrayAux = new ArrayList<>();
            ArrayList<String> linkTexts = new ArrayList<>(), linkUrls = new ArrayList<>();

            if (!storeJSON.isNull("links"))
            {
                JSONArray array = storeJSON.getJSONArray("links");

                for (int i=0; i < array.length(); i++)
                {
                    // Each link object must have both "texto" and "url"; if either is missing, the
                    // call throws and the whole constructor fails.
                    arrayAux.add(array.getJSONObject(i).getString("texto")+"#"+array.getJSONObject(i).getString("url"));
                    linkTexts.add(array.getJSONObject(i).getString("texto"));
                    linkUrls.add(array.getJSONObject(i).getString("url"));
                }
            }
            this.links = arrayAux;

            arrayAux = new ArrayList<>();

            if (!storeJSON.isNull("emails"))
            {
                JSONArray array = storeJSON.getJSONArray("emails");

                for (int i=0; i < array.length(); i++)
                    arrayAux.add(array.getString(i));
            }
            this.emails = arrayAux;

            if (!storeJSON.isNull("icone"))
                this.icon = storeJSON.getString("icone");
            else
                this.icon = "";

            this.items = new ArrayList();

            // Rows are appended phones first, then the WhatsApp row, then emails, then links. For
            // example, two phones, a valid WhatsApp number, one email and one link give five rows
            // in that order, with types 1, 1, 2, 3, 4.
            for (String phone:this.phones)
            {
                ListItem listItem = new ListItem(phone, 1, R.drawable.bt_st_phone);
                items.add(listItem);
            }

            if (this.whatsapp != null && !this.whatsapp.isEmpty()) {
                ListItem listItem = new ListItem(this.whatsapp, 2, R.drawable.bt_st_whatsapp);
                items.add(listItem);
            }

            for (String email:this.emails)
            {
                ListItem listItem = new ListItem(email, 3, R.drawable.bt_st_email);
                items.add(listItem);
            }

            // Only link rows get a link value; every other row leaves it null.
            for (int i = 0; i < this.links.size(); i++)
            {
                // linkTexts and linkUrls hold the link text and url at the same index as links.
                ListItem listItem = new ListItem(linkTexts.get(i), 4, R.drawable.bt_st_link);
                listItem.link = linkUrls.get(i);
                items.add(listItem);
            }

        } catch (JSONException e) {
            // Any JSONException, including one from a bad link or array entry, leaves the
            // constructor unwrapped.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One contact row: the text to show, a type code (StoreInfo uses 1 phone, 2 WhatsApp, 3 email,
     * 4 link), a drawable resource id and, for link rows, the url.
     */
    public static final class ListItem implements Parcelable {
        public int iconRes, type;
        public String link, text;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order iconRes, link, text, type must match the order the Parcel constructor
            // reads in.
            dest.writeInt(this.iconRes);
            dest.writeString(this.link);
            dest.writeString(this.text);
            dest.writeInt(this.type);
        }

        public static final Creator<ListItem> CREATOR = new Creator() {
            @Override
            public ListItem createFromParcel(Parcel source) {
                return new ListItem(source);
            }

            @Override
            public ListItem[] newArray(int size) {
                return new ListItem[size];
            }
        };

        public ListItem(){

        }

        public ListItem(Parcel in)
        {
            this.iconRes = in.readInt();
            this.link = in.readString();
            this.text = in.readString();
            this.type = in.readInt();
        }

        /**
         * Leaves link null; StoreInfo sets it afterwards for link rows only.
         */
        public ListItem(String text, int type, int iconRes)
        {
            this.type = type;
            this.iconRes = iconRes;
            this.text = text;

        }
    }
}
