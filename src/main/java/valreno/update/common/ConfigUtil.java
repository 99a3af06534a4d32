/*
 * Holds the app ID and secret that MD5Util.main combines into a signing string.
 */
package valreno.update.common;

public class ConfigUtil {
    // 给APP分配的应用ID
    public static String APP_ID = "YOUR_APP_ID";
    // 应用密钥
    public static String APP_SECRET = "YOUR_APP_SECRET";
}
