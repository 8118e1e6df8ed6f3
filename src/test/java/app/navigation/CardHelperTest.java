/*
 * Exercises the static helpers of CardHelper: SHA-1 hex of joined text parts, AES encryption to
 * hex, brand detection from the card number, CVV length checks on an EditText, and masking to the
 * last four digits. The AES case decrypts the helper's output independently, with
 * AES/ECB/PKCS5Padding and the raw key bytes. This pins down the mode, the padding and the key
 * handling that the helper must keep.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardHelperTest {

    @Test
    public void sha1HexJoinsThePartsAndGivesLowerCaseHex() {
        // The parts are joined with no separator before hashing, so a, b, c hashes the text abc
        // and matches any other split of it.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CardHelper.sha1Hex("a", "b", "c"));
        assertEquals(CardHelper.sha1Hex("abc"), CardHelper.sha1Hex("ab", "c"));
    }

    @Test
    public void aesEncryptHexDecryptsWithTheSameKeyAndFailsOnABadKey() throws Exception {
        String key = "0123456789abcdef";
        String hex = CardHelper.aesEncryptHex(key, "4111111111111111|12/29");
        // Upper-case hex in whole 32-digit groups, one per 16-byte AES block. The 22-byte input
        // pads to 32 bytes, giving 64 digits.
        assertTrue(hex.matches("([0-9A-F]{32})+"));
        byte[] bytes = new byte[hex.length() / 2];
        // Turns each pair of hex digits back into one byte.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16-character key is used directly as its bytes, which makes an AES-128 key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        assertEquals("4111111111111111|12/29", new String(cipher.doFinal(bytes), StandardCharsets.UTF_8));
        // A key that is not 16, 24 or 32 bytes long gives no ciphertext.
        assertNull(CardHelper.aesEncryptHex("short", "x"));
    }

    @Test
    public void detectCardBrandByPrefixAndLength() {
        // ELO prefixes are recognised ahead of VISA, so a number starting with 4 can still be ELO.
        assertEquals("ELO", CardHelper.detectCardBrand("6363680000000000"));
        assertEquals("ELO", CardHelper.detectCardBrand("4011780000000000"));
        assertEquals("Hipercard", CardHelper.detectCardBrand("6062820000000000"));
        assertEquals("DISCOVER", CardHelper.detectCardBrand("6011000990139424"));
        assertEquals("VISA", CardHelper.detectCardBrand("4111111111111111"));
        // A 13-digit number starting with 4 is still VISA.
        assertEquals("VISA", CardHelper.detectCardBrand("4222222222222"));
        // This prefix in the 5 range goes to AURA rather than MASTERCARD.
        assertEquals("AURA", CardHelper.detectCardBrand("5078601870000000"));
        assertEquals("MASTERCARD", CardHelper.detectCardBrand("5555555555554444"));
        assertEquals("AMEX", CardHelper.detectCardBrand("378282246310005"));
        assertEquals("JCB", CardHelper.detectCardBrand("3530111333300000"));
        assertEquals("DINERS", CardHelper.detectCardBrand("30569309025904"));
        // A 15-digit number starting with 4 fits no VISA length and is INDETERMINADA. A short
        // number with no known prefix is INDETERMINADA too.
        assertEquals("INDETERMINADA", CardHelper.detectCardBrand("411111111111111"));
        assertEquals("INDETERMINADA", CardHelper.detectCardBrand("1234"));
    }

    @Test
    public void cvvHasFourDigitsForAmexAndDiscoverAndThreeOtherwise() {
        EditText cvv = new EditText(RuntimeEnvironment.getApplication());
        cvv.setText("1234");
        // The brand is matched regardless of case, so amex counts as AMEX.
        assertTrue(CardHelper.validateCvvLength(cvv, "amex"));
        assertTrue(CardHelper.validateCvvLength(cvv, "DISCOVER"));
        // VISA expects three digits, so four fail.
        assertFalse(CardHelper.validateCvvLength(cvv, "VISA"));
        cvv.setText("123");
        assertFalse(CardHelper.validateCvvLength(cvv, "AMEX"));
        assertTrue(CardHelper.validateCvvLength(cvv, "VISA"));
        // The field is limited to the brand's length.
        cvv.setText("98765");
        // Five typed digits are cut to three because VISA was the brand of the latest check, so
        // the limit follows the most recent call.
        assertEquals("987", cvv.getText().toString());
    }

    @Test
    public void lastFourDigitsKeepsShortTextWhole() {
        assertEquals("1111", CardHelper.lastFourDigits("4111111111111111"));
        // Text shorter than four characters comes back unchanged.
        assertEquals("12", CardHelper.lastFourDigits("12"));
    }
}
