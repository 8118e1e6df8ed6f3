package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the mall ("evento"). Dates are kept as the server text, "yyyy-MM-dd". type is how
 * url opens, "browser" or in the app. An event opened from a deep link or a push carries only its
 * chave or id, and description stays null until the details are loaded.
 */
public final class Event implements Parcelable {

	public int id;
	public String name;
	public String title;
	public String description;
	public String imageUrl;
	public String startDate;
	public String endDate;
	public String url;
	public String buttonText;
	public String type;
	public String chave;

	public Event() {
	}

	/**
	 * Strings become "" when missing or null.
	 */
	public Event(JSONObject json) {
		try {
			this.id = !json.isNull("id") ? json.getInt("id") : 0;
			this.name = !json.isNull("nome") ? json.getString("nome") : "";
			this.title = !json.isNull("titulo") ? json.getString("titulo") : "";
			this.description = !json.isNull("descricao") ? json.getString("descricao") : "";
			this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
			this.startDate = !json.isNull("data_inicio") ? json.getString("data_inicio") : "";
			this.endDate = !json.isNull("data_fim") ? json.getString("data_fim") : "";
			this.url = !json.isNull("url") ? json.getString("url") : "";
			this.buttonText = !json.isNull("texto_botao") ? json.getString("texto_botao") : "";
			this.type = !json.isNull("modo_abertura") ? json.getString("modo_abertura") : "";
			this.chave = !json.isNull("chave") ? json.getString("chave") : "";
		} catch (JSONException e) {
			// Rethrown unchecked, so a malformed item fails the whole parse.
			throw rethrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		throw (E) thrown;
	}

	public void setKey(String chave) {
		this.chave = chave;
	}

	/**
	 * The start date, or "?" when the event has no start date of its own (none given, or the same
	 * day as the end), in which case only the end date is shown.
	 */
	public String getPeriodo() {
		if (startDate == null || startDate.isEmpty() || startDate.equals(endDate))
			return "?";
		return startDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Event(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(url);
		dest.writeString(buttonText);
		dest.writeString(type);
		dest.writeString(chave);
	}

	public static final Creator<Event> CREATOR = new Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	public Event(Parcel in) {
		id = in.readInt();
		name = in.readString();
		title = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		url = in.readString();
		buttonText = in.readString();
		type = in.readString();
		chave = in.readString();
	}
}
