/*
 * Shares one cipher builder between encrypt and decrypt, so both derive the same key from the
 * passphrase and use the same IV layout. encrypt generates the IV and joins it to the cipher text;
 * decrypt takes the IV back off the front before decrypting the rest. decryptCard decrypts a
 * stored card with the fixed passphrase, parses the JSON into a CardDetails and turns any failure
 * into null.
 */
package driver.insoftdev.androiddriver.managers;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import driver.insoftdev.androiddriver.model.CardDetails;
import driver.insoftdev.androiddriver.model.SCCardDetails;

/**
 * AES-256/CBC encryption of stored values: base64(IV + cipher text), the key being the SHA-256 of the passphrase.
 */
public class EncryptionManager {
    /**
     * Passphrase decryptCard uses for stored card details.
     */
    public static final String EM_ENCRYPTION_KEY = "driver.insoftdev.androiddriver.EM";

    private static Cipher cipher(int mode, String passphrase, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encrypt(String plainText, String passphrase) throws Exception {
        // A new random IV on each call means encrypting the same text twice gives different
        // output; decrypt recovers the IV from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, passphrase, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte text pads to one 16-byte block, so result holds 32 bytes and its
        // base64 form has 44 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded, String passphrase) throws Exception {
        // Input that decodes to fewer than 16 bytes makes the copy below throw. A wrong passphrase
        // or altered data usually fails in doFinal with a padding error.
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        byte[] iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, iv.length);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, passphrase, iv).doFinal(data, iv.length, data.length - iv.length);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** Decrypts the card's details ({"pan", "expires": "MM/YY", "cvv"}); null when missing or unreadable. */
    public static CardDetails decryptCard(SCCardDetails card) {
        try {
            JSONObject details = new JSONObject(decrypt(card.details, EM_ENCRYPTION_KEY));
            // A value without "/" splits into one element, so expires[1] throws and the catch
            // returns null.
            String[] expires = details.getString("expires").split("/");
            CardDetails result = new CardDetails();
            result.card_owner = card.card_owner;
            result.card_number = details.getString("pan");
            result.expiry_month = expires[0].trim();
            result.expiry_year = expires[1].trim();
            // cvv is optional and becomes an empty string when absent.
            result.cvc = details.optString("cvv", "");
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
