/*
 * Static helpers for string checks, pixel and dp conversion, and date formatting. The timestamp
 * methods parse a decimal string of epoch milliseconds and format it in the device's default time
 * zone. getStrDate, twoDateDistance and formatDataTime format in GMT+08:00 instead. formatDataTime
 * picks a relative label by comparing the date against midnight boundaries built from the current
 * Calendar, then scales the gap through the private toSeconds, toMinutes and toHours chain. Every
 * formatter is created inside its method, so calls share no state.
 */
package ixrovik.mimibao.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StringTools {
    /**
     * Matches eleven digits whose first is 1; the possessive "{10}+" accepts the same strings as
     * {10}, so "13800000000" matches while "1380000000" and "+8613800000000" do not.
     */
    private static final String PATTERN_MOBILE_PHONE = "^[1][0-9]{10}+$";
    private static final Pattern MOBILE_PATTERN = Pattern.compile(PATTERN_MOBILE_PHONE);
    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
    /**
     * These suffixes are appended to a count in formatDataTime, e.g. 30 + "秒前".
     */
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";
    /**
     * Compared ignoring case in isNull, so "NULL" and "Null" are also treated as null.
     */
    private static final String VAL_NULL = "null";

    /**
     * 校验字符串是空
     *
     * @param str 待校验字符串
     * @return 是否为空
     */
    public static boolean isEmpty(String str) {
        // Only null and length zero count as empty; whitespace such as " " does not.
        return str == null || str.length() < 1;
    }

    /**
     * 字符串是否是空的URL
     */
    public static boolean isBlankUrl(String str) {
        // The comparison ignores case, so "ABOUT:BLANK" also counts as blank.
        return isEmpty(str) || str.equalsIgnoreCase("about:blank");
    }

    public static boolean isNull(String str) {
        return (isEmpty(str) || VAL_NULL.equalsIgnoreCase(str));
    }

    /**
     * 判断手机号是否正确
     *
     * @param phone 手机号
     * @return 是否是手机号
     */
    public static boolean isPhone(String phone) {
        // Null, empty and any-case "null" are rejected before the regex, so the matcher never
        // receives null.
        if (isNull(phone)) {
            return false;
        } else {
            return MOBILE_PATTERN.matcher(phone).matches();
        }
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 100 px at density 3.0
        // gives 33.33 + 0.5 = 33.83, so 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getStrTime(String cc_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // cc_time must be decimal epoch milliseconds; null or non-numeric text throws
        // NumberFormatException, and formatting uses the device's default time zone.
        long lcc_time = Long.valueOf(cc_time);
        String re_StrTime = sdr.format(new Date(lcc_time));
        return re_StrTime;
    }

    public static String getHourTime(String cc_time) {
        // Same parsing as getStrTime but only the 24-hour clock, e.g. "09:05".
        SimpleDateFormat sdr = new SimpleDateFormat("HH:mm");
        long lcc_time = Long.valueOf(cc_time);
        String re_StrTime = sdr.format(new Date(lcc_time));
        return re_StrTime;
    }

    public static String getDay(String cc_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        long lcc_time = Long.valueOf(cc_time);
        String re_StrTime = sdr.format(new Date(lcc_time));
        return re_StrTime;
    }

    public static String getTime(String cc_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        long lcc_time = Long.valueOf(cc_time);
        String re_StrTime = sdr.format(new Date(lcc_time));
        return re_StrTime;
    }

    public static String getStrDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // Pinned to GMT+08:00 whatever the device zone is, unlike the cc_time formatters above.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    /**
     * Returns null for null input, and also, after printing the stack trace, for text that does
     * not fit yyyy-MM-dd HH:mm:ss.
     */
    public static Date getData(String time) {
        if (time == null) {
            return null;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    public static String getMin(String cc_time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long lcc_time = Long.valueOf(cc_time);
        String re_StrTime = sdr.format(new Date(lcc_time));
        return re_StrTime;
    }

    public static long compareDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting then reparsing the current time drops its milliseconds, so both sides compare
        // at whole-second precision.
        String nTime = sdf.format(new Date());
        long day = 0;
        try {
            Date d1 = sdf.parse(nTime);// 定义起始日期
            Date d2 = sdf.parse(date);// 定义结束日期
            long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
            // Integer division truncates toward zero: 36 hours ago gives 1, 23 hours ago gives 0,
            // and 36 hours ahead gives -1.
            day = diff / (60 * 60 * 1000) / 24;

        } catch (ParseException e) {
            e.printStackTrace();
            // The same -1 is returned when the date string does not parse.
            return -1;
        }

        return day;
    }

    public static String twoDateDistance(Date startDate, Date endDate) {

        if (startDate == null || endDate == null) {
            return null;
        }
        // The gap is negative when endDate precedes startDate, and that case falls into the first
        // branch.
        long timeLong = endDate.getTime() - startDate.getTime();
        // Any gap under 24 hours, including a negative one, yields "今天 ".
        if (timeLong < 1 * 60 * 1000) {
            return "今天 ";
        } else if (timeLong < 1 * 60 * 60 * 1000) {
            return "今天 ";
        } else if (timeLong < 1 * 60 * 60 * 24 * 1000) {
            return "今天 ";
        } else if (timeLong < 1 * 60 * 60 * 24 * 1000 * 7) {
            // Truncated whole days: gaps from 24 hours up to just under 48 hours give 1 and return
            // "昨天 ", e.g. 30 hours. Longer gaps print startDate itself in GMT+08:00.
            if (timeLong / 1000L / 60L / 60L / 24L <= 1L) {
                return "昨天 ";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                return format.format(startDate);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return format.format(startDate);
        }


    }

    private boolean isToday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        Calendar now = Calendar.getInstance();
        Date date2=new Date();
        now.setTime(date2);
        int year1 =now.get(Calendar.YEAR);
        int month1 = now.get(Calendar.MONTH) + 1;
        int day1 = now.get(Calendar.DATE);
        return year == year1 && month == month1 && day == day1;
    }

    public static String formatDataTime(Date date) {
        if (date == null || "".equals(date)) {
            return "";
        }
        Calendar now = Calendar.getInstance();

        Calendar today = Calendar.getInstance();    //今天
        today.set(Calendar.YEAR, now.get(Calendar.YEAR));
        today.set(Calendar.MONTH, now.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        Calendar yesterday = Calendar.getInstance();    //昨天
        yesterday.set(Calendar.YEAR, now.get(Calendar.YEAR));
        yesterday.set(Calendar.MONTH, now.get(Calendar.MONTH));
        // On the 1st of a month, day 0 rolls back to the last day of the previous month under
        // Calendar's default lenient mode; prefix does the same with -2.
        yesterday.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);

        Calendar prefix = Calendar.getInstance();    //前天
        prefix.set(Calendar.YEAR, now.get(Calendar.YEAR));
        prefix.set(Calendar.MONTH, now.get(Calendar.MONTH));
        prefix.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 2);
        prefix.set(Calendar.HOUR_OF_DAY, 0);
        prefix.set(Calendar.MINUTE, 0);
        prefix.set(Calendar.SECOND, 0);

        // From here on, now holds the input date; the three boundaries were already taken from the
        // current time.
        now.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Day boundaries follow the device's default zone, while the printed HH:mm is in
        // GMT+08:00.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // after and before are strict, so a date exactly on a boundary instant matches no day
        // branch and falls through to the MM-dd branch.
        if (now.after(today)) {  //today
            Date date2 = new Date();
            // A date later today makes ago negative, so it is shown as "1秒前".
            long ago = date2.getTime() - date.getTime();


            // Example: ago 30,500 ms gives 30, so "30秒前"; anything under 1000 ms truncates to 0
            // and is clamped to 1.
            if (ago < ONE_MINUTE) {
                long seconds = toSeconds(ago);
                return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
            }
            // Covers one minute to under 45 minutes, e.g. 44 min 59 s gives "44分钟前".
            if (ago < 45 * 60 * 1000) {
                long minutes = toMinutes(ago);
                return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
            }
            // Covers 45 minutes to under 5 hours, truncated: 45 min gives 0, clamped to "1小时前",
            // and 4.5 h gives "4小时前". Five hours or more earlier today shows "今天 HH:mm".
            if (ago < 5 * 60 * 60 * 1000) {


                long hours = toHours(ago);
                return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
            }

            return "今天 " + sdf.format(date);
        } else if (now.before(today) && now.after(yesterday)) {  //yesterday
            return "昨天 " + sdf.format(date);
        } else if (now.before(yesterday) && now.after(prefix)) { //前天
            return "前天 " + sdf.format(date);
        } else {   //其他

            // Dates before the day before yesterday show only month and day, with no year.
            sdf = new SimpleDateFormat("MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return sdf.format(date);
        }
    }

    /**
     * 毫秒转换为秒
     *
     * @param ago
     * @return
     */
    private static long toSeconds(long ago) {
        // Each step truncates, and toMinutes and toHours build on this one, so 7,199,999 ms
        // becomes 7199 s, then 119 min, then 1 h.
        return ago / 1000L;
    }

    private static long toMinutes(long ago) {
        return toSeconds(ago) / 60L;
    }

    private static long toHours(long ago) {
        return toMinutes(ago) / 60L;
    }

    @SuppressWarnings("unused")
    private static long toDays(long ago) {
        return toHours(ago) / 24L;
    }

    @SuppressWarnings("unused")
    private static long toMonths(long ago) {
        return toDays(ago) / 30L;
    }

    @SuppressWarnings("unused")
    private static long toYears(long ago) {
        return toMonths(ago) / 365L;
    }
}
