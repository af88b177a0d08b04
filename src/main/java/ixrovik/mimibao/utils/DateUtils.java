package ixrovik.mimibao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times (createTime) arrive as "yyyy-MM-dd HH:mm:ss" text; all conversions use
 * the device's time zone.
 */
public class DateUtils {

    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, or 0 when it cannot be parsed.
     */
    public static long convertDateStr2Millis(String date) {
        Date d = parse(date);
        return d == null ? 0 : d.getTime();
    }

    public static String convertMillis2DateStr(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Today's 00:00:00.000 in milliseconds.
     */
    public static long getFirstTimeOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" text with pattern; text that cannot be parsed is returned
     * as it is (null as "").
     */
    public static String getStringByFormat(String date, String pattern) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    /**
     * "刚刚" under a minute, "N分钟前" under an hour, "N小时前" earlier today, "昨天 HH:mm",
     * "前天 HH:mm", "N天前" within ten days, else "yyyy-MM-dd". Unparseable text is returned as it is
     * (null as "").
     */
    public static String friendlyTime(String date) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        long time = d.getTime();
        long now = System.currentTimeMillis();
        long ago = now - time;
        long today = getFirstTimeOfDay();
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
        if (time >= today) {
            if (ago < MINUTE) {
                return "刚刚";
            }
            if (ago < HOUR) {
                return ago / MINUTE + "分钟前";
            }
            return ago / HOUR + "小时前";
        }
        if (time >= today - DAY) {
            return "昨天 " + hm;
        }
        if (time >= today - 2 * DAY) {
            return "前天 " + hm;
        }
        long days = (today - time) / DAY + 1;
        if (days <= 10) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
    }

    private static Date parse(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
