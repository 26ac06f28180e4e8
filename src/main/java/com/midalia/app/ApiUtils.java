package com.midalia.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The app's small helpers shared by the screens. Each does what the screens also do inline.
 */
public final class ApiUtils {

    private ApiUtils() {}

    /** The field's text with surrounding whitespace removed. */
    public static String textOf(EditText field) {
        return field.getText().toString().trim();
    }

    /** A request parameter map holding one entry. */
    public static HashMap<String, String> singleParamMap(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Transparent window background and the given size; the first argument is not used. */
    public static void setupDialogWindow(int unused, Window window, Dialog dialog, int width, int height) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
    }

    /** Debits the local wallet after the server accepted the bids. */
    public static void deductFromWallet(WalletManager walletManager, int amount) {
        walletManager.setWalletBalance(walletManager.getWalletBalance() - amount);
    }

    public static void showBidCount(List<?> bets, TextView view) {
        view.setText(String.valueOf(bets.size()));
    }

    /** Dismisses the progress dialog; true when the body, trimmed, equals expected ignoring case. */
    public static boolean dismissAndCheckStatus(ProgressDialog progress, String response, String expected) {
        progress.dismiss();
        return response.trim().equalsIgnoreCase(expected);
    }
}
