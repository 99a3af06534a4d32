/*
 * Checks the update module's Aes and MD5Util helpers directly and by running their main methods
 * with System.out captured.
 */
package valreno.update.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The update module's AES and sort-and-MD5 helpers, and the examples in their main methods. */
public class CryptoTest {

    /**
     * Restores System.out in finally, so a failing main cannot leave later output captured; the
     * printed text is split into lines on the newline character.
     */
    private static String[] runMain(Class<?> type) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8").split("\n");
    }

    @Test
    public void aesRoundTripsAndRefusesAnotherKey() throws Exception {
        String address = "http://127.0.0.1:8080/update/download?name=沈北";
        assertEquals(address, Aes.aesDecrypt(Aes.aesEncrypt(address)));
        assertEquals("", Aes.aesDecrypt(Aes.aesEncrypt(address, "1234567890123456")));
        assertNull(Aes.aesDecrypt("", Aes.KEY));

        String printed = runMain(Aes.class)[0];
        // The cipher text is what follows the full-width colon in main's first printed line.
        String encrypted = printed.substring(printed.indexOf('：') + 1);
        assertEquals("www.sample.example", Aes.aesDecrypt(encrypted, "1234567890123456"));
    }

    @Test
    public void sortAndMd5SignsTheQueryOfMain() throws Exception {
        // cba sorts to abc, whose MD5 is the well-known 900150983cd24fb0d6963f7d28e17f72, so the
        // characters are sorted before hashing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.SortAndMd5("cba"));

        String[] lines = runMain(MD5Util.class);
        String query = lines[1];
        // The timestamp comes from the start of main's query line; the first line must be "1", the
        // app id, the secret and that timestamp run together.
        String timestamp = query.replaceAll("timestamp=(\\d+)&.*", "$1");
        assertEquals("1" + ConfigUtil.APP_ID + ConfigUtil.APP_SECRET + timestamp, lines[0]);
        assertEquals("timestamp=" + timestamp + "&token="
                + MD5Util.SortAndMd5(lines[0]) + "&userId=1", query);
    }
}
