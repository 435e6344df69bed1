/*
 * Static helpers over one private preferences file, "share_data", storing only booleans and
 * strings; any other value is saved as its String.valueOf text. get picks the type from the
 * default, so a Boolean default reads a boolean and any other default is cast to String. Writes
 * use apply(), which updates memory at once and the disk in the background.
 */
package com.example.administrator.pethospital;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在手机里的数据（登录信息和页面之间的标记）
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        if (object instanceof Boolean) {
            sp(context).edit().putBoolean(key, (Boolean) object).apply();
        } else {
            sp(context).edit().putString(key, String.valueOf(object)).apply();
        }
    }

    public static Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultObject);
        }
        // The default must be a String or null here; for example, get(ctx, "mobile", "") gives the
        // saved text, or "" if none.
        return sp(context).getString(key, (String) defaultObject);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
