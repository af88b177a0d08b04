package ixrovik.mimibao.utils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * String checks used by input forms, and the random AES key generator of the login screens.
 */
public class StringUtils {

    /**
     * Mainland mobile number: 11 digits, starting with 13x to 19x.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * An http or https address with a host, e.g. "https://a.example/x?y=1".
     */
    private static final Pattern URL = Pattern.compile(
            "^https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]$");

    private static final String RANDOM_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * True for null, "" and text made only of blanks.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isPhoneRegex(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url.trim()).matches();
    }

    /**
     * Random letters and digits; getRandomString(16) is the per-login AES key.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
