/*
 * Holds a notification's title and message parsed from JSON; each defaults to an empty string when
 * missing or null.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public final class Notification2 {
	public String title;
	public String message;

	public Notification2() {
	
	}

	public Notification2(JSONObject json) throws JSONException, java.text.ParseException {
		if (!json.isNull("id")) {
			json.getInt("id");
		}
		this.title = !json.isNull("titulo") ? json.getString("titulo") : "";
		this.message = !json.isNull("mensagem") ? json.getString("mensagem") : "";
		if (!json.isNull("key")) {
			json.getString("key");
		}
	}
}
