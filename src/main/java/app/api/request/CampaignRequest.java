/*
 * Builds a form-encoded POST that reports a detected beacon (uuid, major, minor, proximity) plus
 * the device id to the campaigns endpoint, and parses the reply as a JSON object. Customer details
 * are attached only when BeaconPrefs.hasAcceptedFullLabData and AccountPrefs.isLoggedIn both
 * return true; otherwise fixed anonymous placeholders are sent. The callback given to the
 * constructor is handed to BaseRequest, which drives getEntity, buildUrl and parseResponse.
 */
package app.api.request;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.beacon4.BeaconPrefs;
import app.beacon4.CampaignNotifier;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;
import app.util.DateFormatter;

public final class CampaignRequest extends BaseRequest {

    /**
     * Used by getEntity and buildUrl for the device id, the preference checks, the customer data
     * and the base URL string resource, so it must not be null.
     */
    public Context context;
    public String uuid;
    public String major;
    public String minor;
    public String proximity;

    public CampaignRequest(
            CampaignNotifier callback, Context context, String uuid, String major, String minor, String proximity
    ) {
        super(callback);
        this.context = context;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.proximity = proximity;
    }

    @Override
    public final HttpEntity getEntity() throws UnsupportedEncodingException {

        final List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("device_id", IntentHelper.getDeviceId(context)));
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("major", major));
        params.add(new BasicNameValuePair("minor", minor));
        params.add(new BasicNameValuePair("proximity", proximity));

        // Both conditions are required; if either is false, the else branch sends userid "1" with
        // empty name, cpf, gender and birthday.
        if(BeaconPrefs.hasAcceptedFullLabData(context) && AccountPrefs.isLoggedIn(context)){
            final Customer customer = new Customer(context);
            // A logged-in customer with a null or empty email is sent like an anonymous user, with
            // userid "1" and an empty name and cpf.
            if(customer.getEmail() == null || customer.getEmail().isEmpty()){
                params.add(new BasicNameValuePair("userid", "1"));
                params.add(new BasicNameValuePair("name", ""));
                params.add(new BasicNameValuePair("cpf", ""));
            } else {
                params.add(new BasicNameValuePair("userid", customer.getEmail()));
                params.add(new BasicNameValuePair("name", customer.getName()));
                params.add(new BasicNameValuePair("cpf", customer.getCpf()));
            }

            // Only the three recognised labels add a gender parameter; any other value leaves
            // gender out of the form entirely, unlike the anonymous branch, which sends it empty.
            if("Masculino".equals(customer.getGenderRes())) {
                params.add(new BasicNameValuePair("gender", "male"));
            } else if("Feminino".equals(customer.getGenderRes())){
                params.add(new BasicNameValuePair("gender", "female"));
            } else if("Prefiro não informar".equals(customer.getGenderRes())){
                params.add(new BasicNameValuePair("gender", "rather_not_answer"));
            }

            // Any failure while formatting the birth date still sends the birthday key, with an
            // empty value, and logs the error so the request goes ahead.
            try {
                params.add(new BasicNameValuePair("birthday", DateFormatter.formatBirthday(customer.getBirthDate())));
            } catch (Exception e) {
                params.add(new BasicNameValuePair("birthday", ""));
                Log.e("ConexaoCampanhaFullLab", "Erro ao converter data.", e);
            }
        } else {
            params.add(new BasicNameValuePair("userid", "1"));
            params.add(new BasicNameValuePair("name", ""));
            params.add(new BasicNameValuePair("cpf", ""));
            params.add(new BasicNameValuePair("gender", ""));
            params.add(new BasicNameValuePair("birthday", ""));
        }

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final String buildUrl() {
        // Repeats the path literal from getPath rather than calling it, so the two must be changed
        // together.
        return context.getString(R.string.base_url_fulllab) + "/campaigns/get";
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            // A body that is not a JSON object throws JSONException, which leaves this method
            // unchecked.
            return new JSONObject(body);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/campaigns/get";
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
