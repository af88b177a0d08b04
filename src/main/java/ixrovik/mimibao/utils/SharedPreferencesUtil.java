/*
 * Stores and reads key-value pairs through Android SharedPreferences, fetching the Context from
 * MyApplication on every call so callers need none. Values live in separate files:
 * Constants.COMMEN_SHAREPERFERENCE for the general getters and setters, Constants.SHARE for
 * setSpString and getSpString, Constants.DOWNFIRST for first-entry flags, and a caller-named file
 * for commenLogin and the two-argument readers. A value must be read back with the getter of the
 * type it was written with, because SharedPreferences throws ClassCastException when a key holds
 * another type.
 */
package ixrovik.mimibao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ixrovik.mimibao.MyApplication;
import ixrovik.mimibao.constants.Constants;

public class SharedPreferencesUtil {



    // 普通存储引用
    public static void commenSave(String key, String content) {
        // The application context is looked up on each call rather than kept in a field.
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.COMMEN_SHAREPERFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Passing null as content removes the key, after which getValueFromKey returns "" again.
        editor.putString(key, content);
        // commit writes synchronously on the calling thread and returns only after the write has
        // finished.
        editor.commit();
    }


    /**
     * 取出来的数据，如果不存在，默认为-1，我们再次判断
     *
     * @param
     * @return
     */
    public static float getFloatValueFromKey(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        // A stored value of -1f reads the same as an absent key, so -1 cannot serve as a real
        // value here.
        return preferences.getFloat(key, -1);
    }

    public static void commenSave(String key, float content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.COMMEN_SHAREPERFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key, content);
        editor.commit();
    }


    /**
     * 取出来的数据，如果不存在，默认为空
     *
     * @param
     * @return
     */
    public static String getValueFromKey(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static String getValueFromKey2(String key,String msg) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        // The caller picks the default; a null msg makes an absent key come back as null instead
        // of "".
        return preferences.getString(key, msg);

    }


    /**
     * 存储直接用key，这出固定的意义不大，但是一个key在不同时期的含义，意义很大
     *
     * @param key
     * @param value
     */

    public static void setSpString(String key, String value) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getSpString(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.SHARE, Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    public static String getSpString(String key,String msg) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.SHARE, Context.MODE_PRIVATE);
        // Same file as getSpString(key), with the caller choosing what an absent key returns.
        return sharedPref.getString(key, msg);
    }


    // 普通存储引用
    public static void commenSave(String key, int content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.COMMEN_SHAREPERFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, content);
        editor.commit();
    }

    // 普通存储引用
    public static void commenSaveLong(String key, Long content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.COMMEN_SHAREPERFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // content is unboxed for putLong, so passing null throws NullPointerException.
        editor.putLong(key, content);
        editor.commit();
    }

    public static int getIntValueFromKey(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        // An absent key reads as 0, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    /**
     * 取出来的数据，如果不存在，默认为0
     *
     * @param
     * @return
     */
    public static Long getLongValueFromKey(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        // The primitive long from getLong is boxed to Long, so this never returns null; an absent
        // key gives 0.
        return preferences.getLong(key, 0);
    }


    // 普通存储引用
    public static void commenSave(String key, boolean content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                Constants.COMMEN_SHAREPERFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, content);
        editor.commit();
    }

    /**
     * 取出来的数据，如果不存在，默认为false
     *
     * @param
     * @return
     */
    public static boolean getBoolValueFromKey(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }


    /**
     * 保存首次进入的标记
     *
     * @param key
     * @param value
     */
    public static void saveFirst(String key, boolean value) {
        Context context = MyApplication.Companion.getContext();
        // First-entry flags sit in their own Constants.DOWNFIRST file, so clearAllKey leaves them
        // in place.
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.DOWNFIRST,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * 获取
     *
     * @param key
     * @return
     */
    public static boolean getBoolDownFirst(String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.DOWNFIRST,
                Context.MODE_PRIVATE);
        // An absent key reads as false, the same as a flag saved as false.
        return sharedPref.getBoolean(key, false);
    }

    public static void clearAllKey() {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences preferences = context
                .getSharedPreferences(Constants.COMMEN_SHAREPERFERENCE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Only the general Constants.COMMEN_SHAREPERFERENCE file is emptied; the SHARE, DOWNFIRST
        // and caller-named files keep their values.
        edit.clear();
        edit.commit();
    }


    // 自动登录存储
    public static void commenLogin(String spName, String key,
                                   Boolean content) {
        Context context = MyApplication.Companion.getContext();
        // spName chooses the file, and the value is read back with the two-argument getter of the
        // same type and the same spName.
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The Boolean is unboxed for putBoolean, so a null content throws NullPointerException.
        editor.putBoolean(key, content);
        editor.commit();
    }

    // 自动登录存储
    public static void commenLogin(String spName, String key,
                                   String content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, content);
        editor.commit();
    }

    // 自动登录存储
    public static void commenLogin(String spName, String key,
                                   Long content) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The Long is unboxed for putLong, so a null content throws NullPointerException.
        editor.putLong(key, content);
        editor.commit();
    }

    // 自动登录取值
    public static String getValueFromKey(String spName, String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        // Unlike getValueFromKey(key), which always reads the general file, this reads the file
        // named by spName.
        return sharedPref.getString(key, "");
    }

    // 自动登录取值
    public static Long getLongValueFromKey(String spName, String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        // An absent key returns 0 boxed as Long, matching what commenLogin stores for a Long.
        return sharedPref.getLong(key, 0);
    }

    // 自动登录取值
    public static boolean getBooleanValueFromKey(String spName,
                                                 String key) {
        Context context = MyApplication.Companion.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        // An absent key reads as false, the same as a stored false.
        return sharedPref.getBoolean(key, false);
    }
}
