/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. The one-argument methods use the class key and turn any exception into "". The
 * two-argument methods take the key as text and let exceptions through. Encryption goes string,
 * UTF-8 bytes, cipher, Base64, and decryption runs the same steps backwards.
 */
package valreno.update.common;

import Decoder.BASE64Decoder;

import android.util.Base64;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class Aes {

    // 密钥
    public static final String KEY = "YOUR_AES_KEY_16B";

    // 算法
    private final static String ALGORITHMSTR = "AES/ECB/PKCS5Padding";


    /**
     * aesDecrypt("") returns null, not "", because the two-argument version short-circuits on
     * empty input before anything can throw.
     */
    public static String aesDecrypt(String encryptStr) {
        try {
            return aesDecrypt(encryptStr, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String aesEncrypt(String str) {
        try {
            return aesEncrypt(str, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Signum 1 makes the bytes an unsigned magnitude, so leading zero bytes vanish: {0x00, 0x0f}
     * in radix 16 gives "f".
     */
    public static String binary(byte[] bytes, int radix) {
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    /**
     * NO_WRAP keeps the output on one line, with no line breaks.
     */
    public static String base64Encode(byte[] bytes) {

        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }

    /**
     * Returns null for null or empty input; otherwise decodes standard Base64 text.
     */
    public static byte[] base64Decode(String base64Code) throws Exception {
        return StringUtils.isEmpty(base64Code) ? null : new BASE64Decoder()
                .decodeBuffer(base64Code);
    }

    /**
     * The key text is turned into bytes with the platform default charset, and AES accepts only
     * 16, 24 or 32 key bytes; any other length makes init throw. PKCS5 pads to the next 16-byte
     * block, so 18 bytes of content give 32 bytes of output.
     */
    public static byte[] aesEncryptToBytes(String content, String encryptKey)
            throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);

        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptKey
                .getBytes(), "AES"));

        return cipher.doFinal(content.getBytes("utf-8"));
    }

    public static String aesEncrypt(String content, String encryptKey)
            throws Exception {
        return base64Encode(aesEncryptToBytes(content, encryptKey));
    }

    public static String aesDecryptByBytes(byte[] encryptBytes,
                                           String decryptKey) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);

        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptKey
                .getBytes(), "AES"));
        // A wrong key or altered ciphertext usually fails the padding check here and throws.
        byte[] decryptBytes = cipher.doFinal(encryptBytes);

        return new String(decryptBytes, "utf-8");
    }

    public static String aesDecrypt(String encryptStr, String decryptKey)
            throws Exception {
        // Empty input yields null, while non-empty input that is not valid ciphertext throws.
        return StringUtils.isEmpty(encryptStr) ? null : aesDecryptByBytes(
                base64Decode(encryptStr), decryptKey);
    }

    /**
     * Prints the Base64 ciphertext of a sample string under a demo 16-byte key.
     */
    public static void main(String[] args) throws Exception {
        String content = "www.sample.example";
        // 密钥
        String password = "1234567890123456";
        //加密
        String encryptstr = aesEncrypt(content,password);
        System.out.println("加密后的字串是：" + encryptstr);
    }
}
