/*
 * Builds a read-only campaign record from a JSON object and carries it across Android parcels. The
 * JSON constructor requires id, modo_url and imagem. It defaults url and thumb to empty strings
 * and turns the two yyyy-MM-dd date fields into Date bounds. writeToParcel and the Parcel
 * constructor share one field order, with each date stored as epoch milliseconds.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class Campaign implements Parcelable {
	public final int id;
	public final String url;
	public final String mode;
	public final String image;
	public final String thumb;
	public final Date startDate;
	public final Date endDate;

	public Campaign(JSONObject json) throws JSONException {
		// A missing or JSON-null id throws JSONException, so every Campaign built from JSON has an
		// id; getInt also throws if the value cannot be read as a number.
		if (!json.has("id") || json.isNull("id")) throw new JSONException("ID faltando");
		id = json.getInt("id");
		// Only url is trimmed, so " /x " becomes "/x"; thumb keeps any surrounding whitespace.
		if (json.has("url") && !json.isNull("url")) url = json.getString("url").trim();
		else url = "";
		if (!json.has("modo_url") || json.isNull("modo_url")) throw new JSONException("Modo faltando");
		mode = json.getString("modo_url");
		if (!json.has("imagem") || json.isNull("imagem")) throw new JSONException("Imagem faltando");
		image = json.getString("imagem");
		if (json.has("thumb") && !json.isNull("thumb")) thumb = json.getString("thumb");
		else thumb = "";
		// Dates parse in the device default locale and time zone, so each becomes local midnight;
		// parse(String) reads from the start and ignores trailing text.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Unparseable or missing dates leave the campaign open-ended
		if (json.has("inicia_em") && !json.isNull("inicia_em")) {
			Date d;
			try {
				d = df.parse(json.getString("inicia_em"));
			} catch (ParseException e) {
				// Epoch zero as the start places it before any real time.
				d = new Date(0);
			}
			startDate = d;
		} else startDate = new Date(0);
		if (json.has("termina_em") && !json.isNull("termina_em")) {
			Date d;
			try {
				d = df.parse(json.getString("termina_em"));
			} catch (ParseException e) {
				// Long.MAX_VALUE as the end places it beyond any real time.
				d = new Date(Long.MAX_VALUE);
			}
			endDate = d;
		} else endDate = new Date(Long.MAX_VALUE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(url);
		dest.writeString(mode);
		dest.writeString(image);
		dest.writeString(thumb);
		dest.writeLong(startDate.getTime());
		dest.writeLong(endDate.getTime());
	}

	public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
		@Override
		public Campaign createFromParcel(android.os.Parcel source) {
			return new Campaign(source);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};

	public Campaign(android.os.Parcel source) {
		id = source.readInt();
		url = source.readString();
		mode = source.readString();
		image = source.readString();
		thumb = source.readString();
		startDate = new Date(source.readLong());
		endDate = new Date(source.readLong());
	}
}
