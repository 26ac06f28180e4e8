/*
 * Keeps the signed-in user's details in a private SharedPreferences file named UserSession, with
 * one getter per key that falls back to a fixed default when the key is missing. Every write goes
 * through a single Editor made in the constructor and ends with apply(), so a value can be read
 * back at once while it is saved to disk in the background. The full sign-in overload also passes
 * the balance to a WalletManager.
 */
package com.midalia.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USERNAME     = "username";
    private static final String KEY_MOBILE       = "mobile";
    private static final String KEY_API_TOKEN    = "api_token";
    private static final String KEY_FCM_TOKEN    = "fcm_token";
    private static final String KEY_LANGUAGE     = "selected_language";
    private static final String KEY_USER_ID      = "user_id";
    private static final String KEY_NAME         = "name";
    private static final String KEY_BALANCE      = "wallet_balance";

    private SharedPreferences pref;
    /**
     * Made once and reused by every method; each write ends with apply() so that it is committed.
     */
    private SharedPreferences.Editor editor;
    /** Every screen reads the balance from WalletManager, so a sign-in stores it there too. */
    private final WalletManager wallet;

    public SessionManager(Context context) {
        pref   = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        wallet = new WalletManager(context);
    }

    /**
     * This overload sets only the login flag, username and mobile; token, user id, name and
     * balance keep whatever values they held before.
     */
    public void createLoginSession(String username, String mobile) {
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_MOBILE, mobile);
        editor.apply();
    }

    public void createLoginSession(String username, String mobile,
                                   String apiToken, int userId,
                                   String name, int balance) {
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_API_TOKEN, apiToken);
        editor.putInt(KEY_USER_ID, userId);
        editor.putString(KEY_NAME, name);
        editor.putInt(KEY_BALANCE, balance);
        editor.apply();
        // The balance is written both to this store and to WalletManager, so the two copies match
        // right after sign-in.
        wallet.setWalletBalance(balance);
    }

    public void saveApiToken(String token) {
        editor.putString(KEY_API_TOKEN, token);
        editor.apply();
    }

    public void saveFCMToken(String fcmToken) {
        editor.putString(KEY_FCM_TOKEN, fcmToken);
        editor.apply();
    }

    public void setLanguage(String languageCode) {
        editor.putString(KEY_LANGUAGE, languageCode);
        editor.apply();
    }

    /**
     * Writes the balance to this store only; WalletManager is not called here.
     */
    public void updateBalance(int balance) {
        editor.putInt(KEY_BALANCE, balance);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, "User");
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    public String getApiToken() {
        // Returns an empty string until a token has been saved; SangamActivity sends this value as
        // user_token.
        return pref.getString(KEY_API_TOKEN, "");
    }

    public String getFCMToken() {
        return pref.getString(KEY_FCM_TOKEN, "");
    }

    public String getLanguage() {
        return pref.getString(KEY_LANGUAGE, "");
    }

    public int getUserId() {
        return pref.getInt(KEY_USER_ID, 0);
    }

    public String getName() {
        return pref.getString(KEY_NAME, "User");
    }

    public int getWalletBalance() {
        return pref.getInt(KEY_BALANCE, 0);
    }

    public void logoutUser() {
        // Clears every key in UserSession, including the language and the FCM token.
        editor.clear();
        editor.apply();
    }
}
