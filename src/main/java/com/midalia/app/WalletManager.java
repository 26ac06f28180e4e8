/*
 * Keeps an integer wallet balance under one key in a private SharedPreferences file and can
 * refresh it from the server. Every write goes through apply(), so it reaches disk in the
 * background but later reads through the same preferences see it at once. fetchAndUpdateBalance
 * sends a Volley GET built with this manager and the caller's callback, and handleBalanceResponse
 * parses such a response, stores the server value and then runs that callback.
 */
package com.midalia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class WalletManager {
    private static final String PREF_NAME = "WalletPrefs";
    private static final String KEY_BALANCE = "wallet_balance";
    private SharedPreferences sharedPreferences;

    public WalletManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getWalletBalance() {
        return sharedPreferences.getInt(KEY_BALANCE, 0);
    }

    public void setWalletBalance(int balance) {
        sharedPreferences.edit().putInt(KEY_BALANCE, balance).apply();
    }

    public boolean withdrawFunds(int amount) {
        int currentBalance = getWalletBalance();
        // Refuses and leaves the balance unchanged when the amount exceeds it: a balance of 50
        // with amount 80 returns false, while amount 50 leaves 0.
        if (currentBalance >= amount) {
            sharedPreferences.edit().putInt(KEY_BALANCE, currentBalance - amount).apply();
            return true;
        }
        return false;
    }

    public void addFunds(int amount) {
        int currentBalance = getWalletBalance();
        sharedPreferences.edit().putInt(KEY_BALANCE, currentBalance + amount).apply();
    }

    // --- API INTEGRATION ---

    public void fetchAndUpdateBalance(Context context, SessionManager session, Runnable onSuccess) {
        String mobile = session.getMobile();
        // Without a stored mobile number no request is sent and onSuccess never runs.
        if (mobile == null || mobile.isEmpty()) {
            return;
        }

        String urlStr = ApiConfig.userDataUrl(session.getApiToken()) + "&fetch_user_balance=yes";

        StringRequest request = new StringRequest(Request.Method.GET, urlStr,
            new ActivityResponseListener(this, onSuccess, 24),
            new ErrorCallbackDispatcher(2)
        );
        
        VolleyQueue.get(context).add(request);
    }

    public static void handleBalanceResponse(WalletManager manager, Runnable onSuccess, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Only a true status updates anything; a false or absent status leaves the balance as
            // it is and skips onSuccess.
            boolean success = json.optBoolean("status", false);
            if (success) {
                // A missing money field falls back to the stored balance, so the write keeps it
                // unchanged. The value is parsed as a double and truncated toward zero, so
                // "125.75" becomes 125 and "-3.9" becomes -3.
                String moneyStr = json.optString("money", String.valueOf(manager.getWalletBalance()));
                double doubleBalance = Double.parseDouble(moneyStr);
                int balance = (int) doubleBalance;
                manager.setBalance(balance);
                Log.d("WalletManager", "Balance updated from server: " + balance);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        } catch (Exception e) {
            // A non-JSON body or an unparsable money string lands here, leaving the balance
            // unchanged and onSuccess not run.
            Log.e("WalletManager", "Parse error: " + e.getMessage());
        }
    }

    public void setBalance(int balance) {
        sharedPreferences.edit().putInt(KEY_BALANCE, balance).apply();
    }

    public void clearBalance() {
        sharedPreferences.edit().putInt(KEY_BALANCE, 0).apply();
    }

    /**
     * Only logs; the stored balance is left as it was.
     */
    public static void onBalanceError(VolleyError error) {
        Log.e("WalletManager", "Network error: " + error.toString());
    }
}
