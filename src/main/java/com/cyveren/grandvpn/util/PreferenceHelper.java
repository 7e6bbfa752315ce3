package com.cyveren.grandvpn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's few saved settings, in one SharedPreferences file.
 */
public class PreferenceHelper {
    private static final String NAME = "settings";
    private static final String SERVER_VERSION = "server_version";
    private static final String LAST_MESSAGE_DATE = "last_message_date";
    private static final String CONNECT_ALLOWED = "connect_allowed";
    private static final String IGNORED_VERSION = "ignored_version";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 when no server version has been saved yet.
     */
    public static int getServerVersion(Context context) {
        return preferences(context).getInt(SERVER_VERSION, -1);
    }

    public static void setServerVersion(Context context, int version) {
        preferences(context).edit().putInt(SERVER_VERSION, version).apply();
    }

    /**
     * The time the messages were last read, as "yyyy-MM-dd HH:mm:ss" text, or null.
     */
    public static String getLastMessageDate(Context context) {
        return preferences(context).getString(LAST_MESSAGE_DATE, null);
    }

    public static void setLastMessageDate(Context context, String date) {
        preferences(context).edit().putString(LAST_MESSAGE_DATE, date).apply();
    }

    /**
     * False when nothing is stored, so a connection goes through the ad first.
     */
    public static boolean isConnectAllowed(Context context) {
        return preferences(context).getBoolean(CONNECT_ALLOWED, false);
    }

    public static void setConnectAllowed(Context context, boolean allowed) {
        preferences(context).edit().putBoolean(CONNECT_ALLOWED, allowed).apply();
    }

    public static void saveIgnoredVersion(Context context, int versionCode) {
        preferences(context).edit().putInt(IGNORED_VERSION, versionCode).apply();
    }
}
