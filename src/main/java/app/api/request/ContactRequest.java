/*
 * Sends a hotline contact message as a cookie-authenticated, uncached form POST to a fixed contact
 * endpoint. getEntity always sends subject, message, name, email, phone and area code. When
 * includeDevice is set it also fills platform, app version, device model and OS version from the
 * running device. An empty reply body counts as success, and a 400 reply becomes an
 * ErroConexaoException carrying the server's errors.
 */
package app.api.request;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests data to send hotline contacts using the Pixel API
 *
 */
public final class ContactRequest extends CookieRequest {

	public String email;

	public String name;

	public String ddd;

	public String phone;

	public String subject;

	public String message;

	public java.lang.Boolean includeDevice;

	public String platform;

	public String appVersion;

	public String deviceModel;

	public String osVersion;


	public ContactRequest(RequestListener listener, String cookie) {
		super(listener, cookie);
		// Sets the platform label, and by default device details are not sent; callers set
		// includeDevice to true to add them.
		platform = "Android";
		includeDevice = false;
	}

	@Override
	public final String getPath() {
		return "/api/v2/contato.json";
	}

	@Override
	public final HttpEntity getEntity() throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("assunto", subject));
		pairs.add(new BasicNameValuePair("mensagem", message));
		pairs.add(new BasicNameValuePair("nome", name));
		pairs.add(new BasicNameValuePair("email", email));
		pairs.add(new BasicNameValuePair("celular", phone));
		pairs.add(new BasicNameValuePair("ddd", ddd));

		if ( includeDevice) {
			pairs.add(new BasicNameValuePair("plataforma", platform));
			PackageManager pm = RalratroPlazaApplication.getAppContext().getPackageManager();
			PackageInfo pInfo;

			try {
				// appVersion, deviceModel and osVersion are overwritten on the request itself, so
				// they reflect the device when the entity is built. If the package lookup fails,
				// appVersion keeps whatever value it already had.
				pInfo = pm.getPackageInfo(RalratroPlazaApplication.getAppContext().getPackageName(), 0);
				appVersion = pInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
			}

			deviceModel = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
			osVersion = Build.VERSION.RELEASE;

			pairs.add(new BasicNameValuePair("modelo", deviceModel));
			pairs.add(new BasicNameValuePair("versao_sistema", osVersion));
			pairs.add(new BasicNameValuePair("versao_aplicativo", appVersion));
		}

		return new UrlEncodedFormEntity(pairs, "UTF-8");
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final boolean useCache() {
		return false;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException {
		// Returns Boolean true for an empty body and false for any other text; the body content
		// itself is never parsed.
		return body.equals("") ? true : false;
	}

	@Override
	public final void checkStatusCode(int status, String body) throws JSONException, ErroConexaoException {
		if (status == 400) {
			JSONObject json = new JSONObject(body);

			StringBuilder sb = new StringBuilder(); //string de erro a ser exibida

			// A missing or null errors key still throws, with an empty message. Entries are joined
			// with newlines, so ["a","b"] gives "a\nb".
			if (!json.isNull("errors")) {
				JSONArray errors = json.getJSONArray("errors");

				for (int i = 0; i < errors.length(); i++) {
					if (!sb.toString().isEmpty())
						sb.append("\n");

					sb.append(errors.getString(i));
				}
			}

			throw new ErroConexaoException(-400, sb.toString());

		} else
			super.checkStatusCode(status, body);
	}
}
