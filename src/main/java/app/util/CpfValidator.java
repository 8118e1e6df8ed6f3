package app.util;

/**
 * Checks Brazilian CPF and CNPJ numbers by their check digits, and phone numbers by their shape.
 * Punctuation (dots, dashes, slashes, spaces, brackets) is ignored.
 */
public final class CpfValidator {

    private CpfValidator() {
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static boolean allSame(String digits) {
        for (int i = 1; i < digits.length(); i++) {
            if (digits.charAt(i) != digits.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** Check digit of the first {@code length} digits, weights counting down from {@code firstWeight} (wrapping to 9 after 2 when {@code wrap}). */
    private static int checkDigit(String digits, int length, int firstWeight, boolean wrap) {
        int sum = 0;
        int weight = firstWeight;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * weight;
            weight--;
            if (wrap && weight < 2) {
                weight = 9;
            }
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    /** A CPF: 11 digits, not all the same, with both check digits right. */
    public static boolean isValidCpf(String cpf) {
        String d = digits(cpf);
        if (d.length() != 11 || allSame(d)) {
            return false;
        }
        return checkDigit(d, 9, 10, false) == d.charAt(9) - '0'
                && checkDigit(d, 10, 11, false) == d.charAt(10) - '0';
    }

    /** A CNPJ: 14 digits, not all the same, with both check digits right. */
    public static boolean isValidCnpj(String cnpj) {
        String d = digits(cnpj);
        if (d.length() != 14 || allSame(d)) {
            return false;
        }
        return checkDigit(d, 12, 5, true) == d.charAt(12) - '0'
                && checkDigit(d, 13, 6, true) == d.charAt(13) - '0';
    }

    /** Same as {@link #isValidCpf(String)}. */
    public static boolean isValid(String cpf) {
        return isValidCpf(cpf);
    }

    /**
     * A Brazilian phone number: area code (11 to 99) and 8 digits, or 9 digits starting with 9 for
     * a mobile, optionally preceded by the country code 55.
     */
    public static boolean isValidPhone(String phone) {
        String d = digits(phone);
        if ((d.length() == 12 || d.length() == 13) && d.startsWith("55")) {
            d = d.substring(2);
        }
        if (d.length() != 10 && d.length() != 11) {
            return false;
        }
        if (d.charAt(0) == '0' || d.charAt(1) == '0') {
            return false;
        }
        return d.length() == 10 || d.charAt(2) == '9';
    }
}
