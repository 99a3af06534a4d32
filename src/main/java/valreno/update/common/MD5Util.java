/*
 * Builds request signatures with MD5. SortAndMd5 sorts the characters of its input before hashing,
 * and getMD5Code renders the digest as lowercase hex. main shows the scheme: parameter values, app
 * ID, app secret and a seconds timestamp are joined and signed, then printed as a query string
 * with timestamp, token and the parameters.
 */
package valreno.update.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MD5Util {
    /**
     * Produces 32 lowercase hex characters; a byte below 0x10, such as 0x0a, gets a leading "0"
     * because toHexString alone would give "a".
     */
    public String getMD5Code(String value) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    value.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff".
            int i = secretByte & 0xff;
            if (i < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    /**
     * Sorting makes the hash ignore character order: "ba" and "ab" give the same result, and so do
     * parameter values joined in any order.
     */
    public static String SortAndMd5(String content) {
        char[] a = content.toCharArray();
        Arrays.sort(a);
        String sortStr = new String(a);
        return new MD5Util().getMD5Code(sortStr);
    }

    public static void main(String[] args) throws Exception {
        String APP_ID = ConfigUtil.APP_ID;
        String APP_SECRET = ConfigUtil.APP_SECRET;
        // Whole seconds since the epoch; the same number goes into the signed string and the
        // timestamp field.
        long unix_time = System.currentTimeMillis() / 1000L;
        Map<String, String> params = new HashMap<>();

        params.put("userId", "1");

        String paramStr = "";

        String strUrl = "";
        // HashMap order is unspecified, which leaves the token unchanged because of the sort, but
        // it can reorder the pairs in strUrl.
        for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> element = (Map.Entry) iter.next();
            String key = element.getKey();
            String val = element.getValue();
            paramStr = paramStr + val;
            strUrl += "&" + key + "=" + val;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(paramStr);
        sb.append(APP_ID);
        sb.append(APP_SECRET);
        sb.append(unix_time);
        System.out.println(sb.toString());
        String sign = SortAndMd5(sb.toString());
        sb = new StringBuilder();
        sb.append("timestamp=").append(unix_time);
        sb.append("&token=").append(sign);
        // strUrl already begins with "&", so the output reads timestamp=...&token=...&userId=1.
        sb.append(strUrl);
        System.out.println(sb.toString());
    }
}
