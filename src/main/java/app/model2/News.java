package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
		this.data = parseDate(json, "data");
	}

	/**
	 * The date in the device's short date format.
	 */
	public String getDataFormatada(Context context) {
		DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		return format.format(data);
	}

	/**
	 * Reads a server timestamp such as "2019-05-10T14:30:00.000-03:00". A missing, null or
	 * unparseable value gives null.
	 */
	private static Date parseDate(JSONObject json, String key) throws JSONException {
		if (json.isNull(key))
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).parse(json.getString(key));
		} catch (ParseException e) {
			return null;
		}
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
		dest.writeLong(data != null ? data.getTime() : -1);
	}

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
