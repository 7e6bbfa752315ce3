package com.cyveren.grandvpn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyveren.grandvpn.core.ShadowsocksCipher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facts about the installed app and the checks on what the user or the cloud hands in.
 */
public class AppInfo {

    /**
     * "ss://method:password@ip:port"; the VPN service reads the point's URL with it too.
     */
    public static final Pattern SS_URL = Pattern.compile("^ss://([^:]+):(.+)@([^@:]+):(\\d{1,5})$");

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" text; null, empty or unparseable text gives null.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A dotted IPv4 address, each of its four parts 0 to 255.
     */
    public static boolean isValidIp(String ip) {
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * "ss://method:password@ip:port" with a method the VPN service speaks, a password, a valid IP
     * and a port from 1 to 65535.
     */
    public static boolean isValidSsUrl(String url) {
        Matcher m = SS_URL.matcher(url);
        if (!m.matches()) {
            return false;
        }
        int port = Integer.parseInt(m.group(4));
        return Arrays.asList(ShadowsocksCipher.METHODS).contains(m.group(1))
                && isValidIp(m.group(3)) && port >= 1 && port <= 65535;
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
