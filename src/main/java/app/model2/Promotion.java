/*
 * Describes a promotion built from JSON or from a parcel, with identity based on id alone. equals
 * and hashCode both use only id, so two objects with different text but the same id are equal. The
 * JSON constructor requires id, nome and descricao and defaults the rest. The parcel order differs
 * from declaration order and must match between writer and reader.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Promotion implements Parcelable {

	public int id;
	public String name;
	public String description;
	public String expiry;
	public String imageUrl;
	public String targetUrl;
	public String thumbUrl;
	public String summary;
	public Store2 store;
	public String titleUrl;
	public String modeUrl;
	public String extraInfo;
	public String key;
	public boolean advanceSale;
	public boolean systemFlag;
	public boolean easyPromo;
	public JSONObject source;

	public Promotion() {

	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;

		Promotion other = (Promotion) o;
		// Only id decides equality; hashCode returns the same id, so equal objects always share a
		// hash.
		if (id == other.id)
			return true;

		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(targetUrl);
		dest.writeString(imageUrl);
		dest.writeString(summary);
		dest.writeString(thumbUrl);
		dest.writeString(expiry);
		// writeParcelable accepts null, and readParcelable then returns null, using Store2's class
		// loader.
		dest.writeParcelable(store, flags);
		dest.writeString(titleUrl);
		dest.writeString(modeUrl);
		dest.writeString(extraInfo);
		dest.writeString(key);
		dest.writeByte((byte) (easyPromo ? 1 : 0));
		dest.writeByte((byte) (advanceSale ? 1 : 0));
		dest.writeByte((byte) (systemFlag ? 1 : 0));
	}

	public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
		@Override
		public Promotion createFromParcel(Parcel in) {
			return new Promotion(in);
		}

		@Override
		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};

	public Promotion(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		targetUrl = in.readString();
		imageUrl = in.readString();
		summary = in.readString();
		thumbUrl = in.readString();
		expiry = in.readString();
		store = in.readParcelable(Store2.class.getClassLoader());
		titleUrl = in.readString();
		modeUrl = in.readString();
		extraInfo = in.readString();
		key = in.readString();
		// Booleans are read as easyPromo, advanceSale, systemFlag, the order they were written,
		// not the order they are declared.
		easyPromo = in.readByte() == 1;
		advanceSale = in.readByte() == 1;
		systemFlag = in.readByte() == 1;
	}

	public Promotion(JSONObject json) throws JSONException {
		this.id = json.getInt("id");
		this.name = json.getString("nome");
		// Carriage returns are stripped, so "a\r\nb" becomes "a\nb".
		this.description = json.getString("descricao").replace("\r", "");
		this.expiry = !json.isNull("validade") ? json.getString("validade") : "";
		this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.targetUrl = !json.isNull("url") ? json.getString("url") : "";
		this.thumbUrl = !json.isNull("thumb") ? json.getString("thumb") : "";
		this.summary = !json.isNull("chamada") ? json.getString("chamada") : "";
		this.advanceSale = !json.isNull("antecipado") ? json.getBoolean("antecipado") : false;
		this.systemFlag = !json.isNull("be_sistemas") ? json.getBoolean("be_sistemas") : false;
		// optBoolean gives false for a missing or unconvertible value, so source is kept only for
		// an easy promo and otherwise stays null.
		if (json.optBoolean("easy_promo")) {
			easyPromo = true;
			source = json;
		} else {
			easyPromo = false;
		}
		this.titleUrl = !json.isNull("titulo_url") ? json.getString("titulo_url") : "";
		this.modeUrl = !json.isNull("modo_url") ? json.getString("modo_url") : "";
		this.key = !json.isNull("chave") ? json.getString("chave") : "";
	}
}
