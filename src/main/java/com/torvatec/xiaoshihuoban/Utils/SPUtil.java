package com.torvatec.xiaoshihuoban.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login of the user (openid and token) and the last user info read from the server.
 */
public class SPUtil {

    private static final String NAME = "user_info";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when nobody is logged in.
     */
    public static String getOpenid(Context context) {
        return getSp(context).getString(KEY_OPENID, "");
    }

    public static String getToken(Context context) {
        return getSp(context).getString(KEY_TOKEN, "");
    }

    /**
     * The user info as JSON, null when none was saved.
     */
    public static String getUser(Context context) {
        return getSp(context).getString(KEY_USER, null);
    }

    public static void saveUser(Context context, String userJson) {
        getSp(context).edit().putString(KEY_USER, userJson).apply();
    }

    /**
     * Removes the login and the saved user info.
     */
    public static void clear(Context context) {
        getSp(context).edit().clear().apply();
    }
}
