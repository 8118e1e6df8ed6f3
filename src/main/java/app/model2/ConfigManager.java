package app.model2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's remote configuration (GET /api/v1/conf/gerais.json), shared through instance.
 * GeneralConfigRequest replaces config with each new download and saves it in the
 * "configuracao_app" preferences, so the last known config is available at the next start.
 */
public final class ConfigManager {

	public static ConfigManager instance;

	public JSONObject config;
	public SharedPreferences prefs;

	/**
	 * Loads the config saved by the last download; with none saved, or an unreadable one, config
	 * is empty.
	 */
	public ConfigManager(Context context) {
		this.prefs = context.getSharedPreferences("configuracao_app", Context.MODE_PRIVATE);
		JSONObject saved;
		try {
			saved = new JSONObject(prefs.getString("config_app_objeto", "{}"));
		} catch (JSONException e) {
			saved = new JSONObject();
		}
		this.config = saved;
	}

	/**
	 * The minimum app version the server requires ("versao" / "obrigatoria"), or "" when none is
	 * set.
	 */
	public String getCurrentVersion() {
		return versionText("obrigatoria");
	}

	/**
	 * The store page to update the app from ("versao" / "url_loja"), or "" when none is set.
	 */
	public String getStoreUrl() {
		return versionText("url_loja");
	}

	/**
	 * Whether the parking payment issues a coupon ("estacionamento" / "cupom_emitido"); false
	 * when the config does not say.
	 */
	public boolean hasIssuedCoupon() {
		JSONObject parking = config.optJSONObject("estacionamento");
		return parking != null && parking.optBoolean("cupom_emitido", false);
	}

	private String versionText(String key) {
		JSONObject version = config.optJSONObject("versao");
		if (version == null || version.isNull(key))
			return "";
		return version.optString(key, "");
	}
}
