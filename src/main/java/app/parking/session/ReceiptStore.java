/*
 * Loads saved nepos receipts from a per-identifier preferences file and keeps only those inside a
 * recent window of days. The result comes back with the last stored entry first, and the opened
 * preferences stay in the static prefs field.
 */
package app.parking.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.parking.model.ExtratoNeposItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptStore {
    public static SharedPreferences prefs;

    public static ArrayList loadReceipts(int days, Context context, String none, String secondConstant) {
        // Reassigned on every call, so prefs always points at the file from the most recent load.
        prefs = context.getSharedPreferences("recibos_salvos_nepos" + none + secondConstant, 0);
        ArrayList result = new ArrayList();
        JSONArray jSONArray = new JSONArray();
        try {
            if (prefs.contains("recibo_nepos"))
                jSONArray = new JSONArray(prefs.getString("recibo_nepos", ""));
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = new JSONObject(jSONArray.get(i).toString());
                ExtratoNeposItem extratoSalvo = new ExtratoNeposItem();
                extratoSalvo.fillFromJson(jSONObject);
                // Keep only receipts dated no earlier than "days" days ago
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Starts true, so a receipt whose date fails to parse or parses to null is
                // dropped.
                boolean outOfRange = true;
                try {
                    Date date = format.parse(extratoSalvo.dataTransacao);
                    Calendar limit = Calendar.getInstance();
                    limit.add(Calendar.DAY_OF_MONTH, -days);
                    // Formatting and reparsing cuts the limit down to midnight. With days = 30, a
                    // receipt dated exactly 30 days ago is kept, but one dated 31 days ago is not.
                    Date limitDate = format.parse(format.format(limit.getTime()));
                    if (date != null && !date.before(limitDate)) {
                        outOfRange = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!outOfRange) {
                    result.add(extratoSalvo);
                }
            }
            // Reversing puts the last stored entry first. A JSONException skips this step and
            // returns only the items collected before it, in stored order.
            Collections.reverse(result);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return result;
    }
}
