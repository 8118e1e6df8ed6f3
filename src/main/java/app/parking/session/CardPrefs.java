/*
 * Helpers for stored payment-card data and card input fields. Each card type lives in its own
 * preferences file, named by a prefix plus the caller's identifiers, which these methods read or
 * clear. The class also hashes card data together with the WPS gateway password and builds
 * timestamp tokens.
 */
package app.parking.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.widget.EditText;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import app.navigation.CardHelper;

public final class CardPrefs {

    static {
        "0123456789ABCDEF".toCharArray();
        Pattern.compile("^\\d{13,19}$");
    }

    public static void clearLinkCard(Context context, String none) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CARTAOLINKC" + none, 0).edit();
        edit.clear();
        edit.apply();
    }

    public static void clearNeposCard(Context context, String none, String variable) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CARTAONEPOS" + none + variable, 0).edit();
        edit.clear();
        edit.apply();
    }
    /**
     * Unlike the link and nepos clears, which apply asynchronously, this one commits synchronously
     * before returning.
     */
    public static void clearWpsCard(Context context, String none) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CARTAOWPS" + none, 0).edit();
        edit.clear();
        edit.commit();
    }

    public static void limitLength(EditText editText, int n) {
        // Replaces any filters already on the field rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(n)});
    }

    public static String computeCardHash(Context context, String str) {

        // Without a configured WPS garage nothing is appended, so the hash covers the input alone.
        // The hex digest is lowercased using the pt-BR locale.
        String str2 = MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway() : "";
        return CardHelper.sha1Hex(str + str2).toLowerCase(new Locale("pt", "BR"));
    }

    public static String buildTimestampToken(String str) {
        // Joins the current epoch milliseconds, the input and the literal "42": 1000 and "abc"
        // give "1000abc42".
        return new Date().getTime() + str + "42";
    }

    /**
     * Each masked-card getter returns an empty string when no masked value was ever saved.
     */
    public static String getMaskedLinkCard(Context context, String none) {
            return context.getSharedPreferences("CARTAOLINKC" + none, 0).getString("CARTAOMASCARADO", "");
    }

    public static String getMaskedNeposCard(Context context, String none, String variable) {
            return context.getSharedPreferences("CARTAONEPOS" + none + variable, 0).getString("CARTAOMASCARADO", "");
    }

    public static String getMaskedWpsCard(Context context, String none) {
            return context.getSharedPreferences("CARTAOWPS" + none, 0).getString("CARTAOMASCARADO", "");
    }

    public static String lastFourDigits(String str) {
        // Inputs shorter than four characters come back whole: "12" stays "12", while "1234567890"
        // gives "7890".
        if (str.length() < 4) {
            return str;
        }
        return str.substring(str.length() - 4);
    }
}
