/*
 * Static helpers for the card payment screens. They read and clear a masked card stored in a
 * per-key preferences file, detect a brand from the card number's prefix and length, set and check
 * the CVV length per brand, produce SHA-1 and AES hex strings, and build brand lists from the
 * bandeiras_ntk string array. The brand names returned by detectCardBrand are the ones
 * validateCvvLength compares against.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;
import br.com.ralratro.mobitsplaza.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardHelper {

    /**
     * Uppercase hex alphabet indexed by a nibble value from 0 to 15; aesEncryptHex looks up the
     * high and low half of each byte here.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static {
        Pattern.compile("^\\d{13,19}$");
    }

    /**
     * Empties the preferences file named "CARTAO_LINKC" plus key, the same file getMaskedLinkcCard
     * reads, so afterwards that method returns "". commit writes synchronously before returning.
     */
    public static void clearLinkcCard(PagarTicketLinkcActivity activity, String key) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                "CARTAO_LINKC" + key, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static void clearNeposCard(PagarTicketEstacionamentoNeposActivity activity, String key) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                "CARTAONEPOS" + key, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter already on the field with this single length limit.
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    /**
     * Joins the parts with no separator, so ("a","b") hashes the same as ("ab"), and returns the
     * SHA-1 digest as 40 hex characters; bytes come from the platform default charset.
     */
    public static String sha1Hex(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        String input = sb.toString();
        String hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes());
            byte[] bytes = md.digest();
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero: byte 0x0a gives 266, "10a", then "0a".
                hex.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            hash = hex.toString().toUpperCase(Locale.getDefault());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The hex is uppercased above and lowered here, so callers get lowercase.
        return hash.toLowerCase(new Locale("pt", "BR"));
    }

    /**
     * Returns the AES ciphertext of plainText as uppercase hex, two characters per byte, with the
     * raw bytes of key as the key; any exception, such as a key byte length AES rejects, is
     * printed and gives null.
     */
    public static String aesEncryptHex(String key, String plainText) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            char[] chars = new char[encrypted.length * 2];
            for (int i = 0; i < encrypted.length; ++i) {
                int value = encrypted[i] & 0xff;
                chars[i * 2] = HEX_DIGITS[value >>> 4];
                chars[i * 2 + 1] = HEX_DIGITS[value & 0x0f];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tests the brands in a fixed order and the first match wins; the result is "INDETERMINADA"
     * when none fits. The ELO list is tested first and includes prefixes starting with 4 and 50,
     * so a 16-digit "4011..." is ELO, not VISA.
     */
    public static String detectCardBrand(String cardNumber) {
        String brand = "INDETERMINADA";

        Pattern eloPattern = Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$");
        Pattern hipercardPattern = Pattern.compile("^(606282\\d{10}(\\d{3})?)|(3841\\d{15})$");
        Pattern discoverPattern = Pattern.compile("^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$");

        if (eloPattern.matcher(cardNumber).find() && cardNumber.length() == 16) {
            brand = "ELO";
        } else if (hipercardPattern.matcher(cardNumber).find() && (cardNumber.length() == 16 || cardNumber.length() == 19)) {
            brand = "Hipercard";
        } else if (discoverPattern.matcher(cardNumber).find() && cardNumber.length() == 16) {
            brand = "DISCOVER";
        } else if (cardNumber.startsWith("4") && (cardNumber.length() == 13 || cardNumber.length() == 16)) {
            brand = "VISA";
        } else if (cardNumber.startsWith("50") && cardNumber.length() == 16) {
            brand = "AURA";
        } else if (cardNumber.startsWith("5") && cardNumber.length() == 16) {
            brand = "MASTERCARD";
        } else if ((cardNumber.startsWith("34") || cardNumber.startsWith("37")) && cardNumber.length() == 15) {
            brand = "AMEX";
        } else if (cardNumber.startsWith("35") && cardNumber.length() == 16) {
            brand = "JCB";
        } else if ((cardNumber.startsWith("301") || cardNumber.startsWith("305") || cardNumber.startsWith("36") || cardNumber.startsWith("38")) && (cardNumber.length() == 14 || cardNumber.length() == 16)) {
            brand = "DINERS";
        }
        return brand;
    }

    /**
     * Entry 0 of the array always comes first, then the entries at the given indexes in order;
     * indexes past the end are skipped. With five entries and indexes {2, 9}, the result is
     * entries 0 and 2.
     */
    public static ArrayList<String> getCardBrands(Context context, int[] indexes) {
        ArrayList<String> bandeiras = new ArrayList<String>();
        String[] itens = context.getResources().getStringArray(R.array.bandeiras_ntk);
        bandeiras.add(itens[0]);
        for (int i = 0; i < indexes.length; ++i) {
            if (indexes[i] < itens.length)
                bandeiras.add(itens[indexes[i]]);
        }
        return bandeiras;
    }

    public static String[] getSpinnerItems(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        int n = adapter.getCount();
        String[] items = new String[n];
        for (int i = 0; i < n; i++) {
            items[i] = (String) adapter.getItem(i);
        }
        return items;
    }

    /**
     * Case-insensitive lookup in the same array; an unknown brand returns 0, the same value as the
     * first entry.
     */
    public static int indexOfBrand(Context context, String brand) {
        String[] brands = context.getResources().getStringArray(R.array.bandeiras_ntk);
        for (int i = 0; i < brands.length; ++i) {
            if (brands[i].equalsIgnoreCase(brand))
                return i;
        }
        return 0;
    }

    /**
     * Sets the field's limit and reports whether the text has exactly that length: 4 for "AMEX" or
     * "DISCOVER", otherwise 3.
     */
    public static boolean validateCvvLength(EditText campoCvv, String bandera) {
        boolean isValid = true;

        // Resetting to 3 first narrows a field that an earlier AMEX or DISCOVER check left at 4.
        setMaxLength(campoCvv, 3);

        if ("AMEX".equalsIgnoreCase(bandera) ||
                "DISCOVER".equalsIgnoreCase(bandera)) {
            setMaxLength(campoCvv, 4);
            if (campoCvv.getText().length() != 4) isValid = false;
        } else if (campoCvv.getText().length() != 3) {
                isValid = false;
        }

        return isValid;

    }

    /**
     * Reads "CARTAOMASCARADO" from the per-key "CARTAO_LINKC" file, or returns "" when it is
     * absent.
     */
    public static String getMaskedLinkcCard(Context context, String key) {
        SharedPreferences cartao = context.getSharedPreferences(
                "CARTAO_LINKC" + key, Context.MODE_PRIVATE);
        return cartao.getString("CARTAOMASCARADO", "");
    }

    public static String getMaskedNeposCard(Context context, String key) {
        SharedPreferences cartao = context.getSharedPreferences(
                "CARTAONEPOS" + key, Context.MODE_PRIVATE);
        return cartao.getString("CARTAOMASCARADO", "");
    }

    /**
     * "1234567" gives "4567"; text shorter than four characters, such as "12", is returned
     * unchanged.
     */
    public static String lastFourDigits(String text) {
        return text.length() < 4 ? text : text.substring(text.length() - 4);
    }

}
