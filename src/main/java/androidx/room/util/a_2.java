package androidx.room.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.midalia.app.WalletManager;

import java.util.HashMap;
import java.util.List;

/** The same helpers as {@link ApiUtils} under the short names some screens call. */
public final class a_2 {

    private a_2() {}

    public static String j(EditText field) {
        return ApiUtils.textOf(field);
    }

    public static HashMap<String, String> o(String key, String value) {
        return ApiUtils.singleParamMap(key, value);
    }

    public static void t(int unused, Window window, Dialog dialog, int width, int height) {
        ApiUtils.setupDialogWindow(unused, window, dialog, width, height);
    }

    public static void u(WalletManager walletManager, int amount) {
        ApiUtils.deductFromWallet(walletManager, amount);
    }

    public static void v(List<?> bets, TextView view) {
        ApiUtils.showBidCount(bets, view);
    }

    public static boolean w(ProgressDialog progress, String response, String expected) {
        return ApiUtils.dismissAndCheckStatus(progress, response, expected);
    }
}
