package ixrovik.mimibao.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: the parameters sorted by name, joined as "k1=v1&k2=v2...", then MD5. HttpLog
 * fills the map (form fields plus aesKey, and token when logged in) and sends the lower-cased result
 * as "sign".
 */
public class SignUtils {

    /**
     * @return 32 upper-case hex digits (Md5.MD5)
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return Md5.MD5(sb.toString());
    }
}
