package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats dates for the screens (dd/MM/yyyy) and reads the dates the servers send.
 */
public final class DateFormatter {

    /** Date shown to the user and typed in the forms. */
    public static final String DISPLAY_PATTERN = "dd/MM/yyyy";
    /** Date and time shown to the user. */
    public static final String DISPLAY_DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm";
    /** Timestamp sent to the servers. */
    public static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    /** Date without time sent to the servers. */
    public static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";

    /** The formats the servers answer with, tried in this order, then the display format. */
    private static final String[] PARSE_PATTERNS = {
            SERVER_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            SERVER_DATE_PATTERN,
            DISPLAY_PATTERN
    };

    private static final Locale LOCALE = new Locale("pt", "BR");

    private DateFormatter() {
    }

    /**
     * Reads a date in one of the server formats or in dd/MM/yyyy. The whole text must match.
     *
     * @throws ParseException when no format matches.
     */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        String value = text.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: \"" + text + "\"", 0);
    }

    /**
     * Reads json's key in the one given pattern. A missing, null or unparseable value gives null.
     */
    public static Date parseDate(JSONObject json, String key, String pattern) throws JSONException {
        if (json.isNull(key))
            return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(json.getString(key));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Like {@link #parseDate(String)}, but gives null for an empty or unreadable text.
     */
    public static Date parse(String text) {
        try {
            return parseDate(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** dd/MM/yyyy */
    public static String format(Date date) {
        return format(date, DISPLAY_PATTERN);
    }

    /** A server date shown as dd/MM/yyyy. */
    public static String format(String date) throws ParseException {
        return format(parseDate(date));
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, LOCALE).format(date);
    }

    /** A server date shown with the given pattern. */
    public static String format(String date, String pattern) throws ParseException {
        return format(parseDate(date), pattern);
    }

    /** The date in the short date format of the device's language and region. */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format.format(date);
    }

    /** A server date in the short date format of the device's language and region. */
    public static String formatDate(Context context, String date) throws ParseException {
        return formatDate(context, parseDate(date));
    }

    /** dd/MM/yyyy HH:mm */
    public static String formatDateTime(Date date) {
        return format(date, DISPLAY_DATE_TIME_PATTERN);
    }

    /** A server timestamp shown as dd/MM/yyyy HH:mm. */
    public static String formatDateTime(String date) throws ParseException {
        return formatDateTime(parseDate(date));
    }

    /** A moment (milliseconds since the epoch) in the server's timestamp format. */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat(SERVER_PATTERN, Locale.US).format(new Date(millis));
    }

    /** A birth date typed or shown as dd/MM/yyyy, in the server's yyyy-MM-dd. */
    public static String formatBirthday(String birthDate) throws ParseException {
        SimpleDateFormat display = new SimpleDateFormat(DISPLAY_PATTERN, Locale.US);
        display.setLenient(false);
        return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).format(display.parse(birthDate));
    }
}
