/*
 * Reward entry parsed from JSON; titulo is required, while text, points and image stay null or
 * zero when missing.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardItem {
	public String title;
	public String text;
	public double points;
	public String image;

	public RewardItem() {

	}

	public RewardItem(JSONObject json) throws JSONException {
		this.title = json.getString("titulo");
		if (!json.isNull("texto")) {
			this.text = json.getString("texto");
		}
		if (!json.isNull("pontos")) {
			this.points = json.getDouble("pontos");
		}
		if (!json.isNull("imagem")) {
			this.image = json.getString("imagem");
		}
	}
}
