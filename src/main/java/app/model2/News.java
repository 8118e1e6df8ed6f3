/*
 * Holds one news item, parsed from a mall API JSON object or restored from a Parcel. Its date is
 * kept as a Date and shown through getDataFormatada. writeToParcel and News(Parcel) move the same
 * six fields in the same order.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

import app.util.DateFormatter;

/**
 * A news item, either from the mall API ("noticia") or from the RSS feed read by NewsFetchThread.
 */
public final class News implements Parcelable {

	public String titulo;
	public String description;
	public String corpo;
	public String imageUrl;
	public String url;
	public Date data;

	public News() {
	}

	/**
	 * Strings become "" when missing or null; an unparseable date stays null.
	 */
	public News(JSONObject json) throws JSONException {
		this.titulo = !json.isNull("titulo") ? json.getString("titulo") : "";
		this.description = !json.isNull("resumo") ? json.getString("resumo") : "";
		this.corpo = !json.isNull("corpo") ? json.getString("corpo") : "";
		this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.url = !json.isNull("url") ? json.getString("url") : "";
		// Parsed with SERVER_PATTERN rather than the SERVER_DATE_PATTERN that Espetaculo uses for
		// its days.
		this.data = DateFormatter.parseDate(json, "data", DateFormatter.SERVER_PATTERN);
	}

	/**
	 * The date in the device's short date format.
	 */
	public String getDataFormatada(Context context) {
		// The format follows the device locale and user settings, so the order of day, month and
		// year varies between devices.
		DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		return format.format(data);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match News(Parcel).
		dest.writeString(titulo);
		dest.writeString(description);
		dest.writeString(corpo);
		dest.writeString(imageUrl);
		dest.writeString(url);
		// -1 marks a missing date, and News(Parcel) maps it back to null.
		dest.writeLong(data != null ? data.getTime() : -1);
	}

	/**
	 * Android reads this field by name to rebuild News items from a Parcel.
	 */
	public static final Creator<News> CREATOR = new Creator<News>() {
		@Override
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public News(Parcel in) {
		titulo = in.readString();
		description = in.readString();
		corpo = in.readString();
		imageUrl = in.readString();
		url = in.readString();
		long dataTime = in.readLong();
		data = dataTime != -1 ? new Date(dataTime) : null;
	}
}
