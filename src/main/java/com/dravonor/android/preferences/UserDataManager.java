/*
 * Keeps per-user state in the private user_data preferences file, and each accessor opens it again
 * through prefs. The user is stored as one JSON string, and each user-field getter decodes it
 * again, so reads reflect the last saved user. Writes use apply, which updates the in-memory
 * values at once and writes to disk in the background. deleteAllValues clears the whole file.
 */
package com.dravonor.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravonor.android.database.bean.User;
import com.google.gson.Gson;

/**
 * The logged user (as Gson JSON), the seller name and the refresh times, in SharedPreferences.
 * A refresh that never happened reads -1.
 */
public class UserDataManager {
    private static final String KEY_USER = "user";
    private static final String KEY_SELLER_NAME_SURNAME = "seller_name_surname";
    private static final String KEY_LAST_EXHIBITORS_REFRESH = "last_exhibitors_refresh";
    private static final String KEY_LAST_INFOS_REFRESH = "last_infos_refresh";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public static void saveUser(User user, Context context) {
        // Overwrites any previous user. A null user becomes the JSON literal null, which reads
        // back as null.
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /** The logged user, or null when logged out. */
    public static User getUser(Context context) {
        // When no user was saved the stored string is null and Gson returns null; isLogged and the
        // field getters below rely on that.
        return new Gson().fromJson(prefs(context).getString(KEY_USER, null), User.class);
    }

    public static boolean isLogged(Context context) {
        return getUser(context) != null;
    }

    public static int getUserType(Context context) {
        User user = getUser(context);
        // A logged-out user reads as type 0.
        return user == null ? 0 : user.getTipoUtente();
    }

    public static String getUserExhibitorType(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getTipoEspositore();
    }

    public static String getUserSigla(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getSigla();
    }

    public static String getUserSource(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getSource();
    }

    public static String getSellerNameSurname(Context context) {
        return prefs(context).getString(KEY_SELLER_NAME_SURNAME, null);
    }

    public static void setSellerNameSurname(Context context, String sellerNameSurname) {
        prefs(context).edit().putString(KEY_SELLER_NAME_SURNAME, sellerNameSurname).apply();
    }

    public static long getLastExhibitorsRefresh(Context context) {
        return prefs(context).getLong(KEY_LAST_EXHIBITORS_REFRESH, -1);
    }

    public static void saveLastExhibitorsRefresh(long time, Context context) {
        prefs(context).edit().putLong(KEY_LAST_EXHIBITORS_REFRESH, time).apply();
    }

    public static long getLastInfosRefresh(Context context) {
        return prefs(context).getLong(KEY_LAST_INFOS_REFRESH, -1);
    }

    /**
     * The info download service passes System.currentTimeMillis() here after replacing the stored
     * infos, so the value is in epoch milliseconds.
     */
    public static void saveLastInfosRefresh(long time, Context context) {
        prefs(context).edit().putLong(KEY_LAST_INFOS_REFRESH, time).apply();
    }

    /** Logout: forgets the user, the seller name and the refresh times. */
    public static void deleteAllValues(Context context) {
        prefs(context).edit().clear().apply();
    }
}
