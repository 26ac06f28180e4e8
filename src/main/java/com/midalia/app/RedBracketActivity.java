/*
 * Lets the user build a set of jodi bets from a fixed bracket of ten two-digit numbers, pick a
 * date, confirm the bets in a dialog and post them to the server. Entered points and the chosen
 * bracket expand into entries in betList, which the table adapter, the totals, the confirm dialog
 * and the request body all read. Button and dialog events come in through separate listener
 * classes, which reach the private handlers through the public static forwarders that take the
 * activity as their first argument. Submitting checks the shown total against the local wallet
 * balance, and a successful reply deducts that total locally and closes the screen.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBracketActivity extends BaseActivity {

    // Shared token sent with every bet request
    private static final String MIDALIA_TK = "YOUR_TK_TOKEN";

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etPoints;
    private RadioGroup rgBracketType;
    private RadioButton rbHalfBracket, rbFullBracket;
    private RecyclerView rvBetList;

    private BetTableAdapter adapter;
    /**
     * The same list instance is handed to both the table adapter and the confirm adapter, so any
     * change here must be followed by an adapter notify and updateTotals.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private WalletManager walletManager;
    private SessionManager sessionManager;
    /**
     * Held in year-month-day form for the request body; updateDateText sets it on creation, so it
     * is never null when bets are submitted.
     */
    private String selectedDate;
    private String gameName, optionName;
    /**
     * Falls back to -1 when the launching intent carries no game_id extra.
     */
    private int gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bracket);

        // The managers and the intent extras are read before initViews, because initViews uses
        // walletManager for the balance and gameName for the title.
        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);
        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        if (optionName == null) optionName = getString(R.string.red_bracket);
        gameId = getIntent().getIntExtra("game_id", -1);

        initViews();
        setupRecyclerView();
        // Comes after initViews because updateDateText writes into tvSelectedDate.
        setupDatePicker();

        findViewById(R.id.btnBack).setOnClickListener(new RedBracketClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new RedBracketClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new RedBracketClickListener(this, 2));
    }

    public static void onBackClicked(RedBracketActivity activity, View v) {
        activity.finish();
    }

    public static void onAddMoreClicked(RedBracketActivity activity, View v) {
        activity.addRedBrackets();
    }

    public static void onSubmitClicked(RedBracketActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etPoints = findViewById(R.id.etPoints);
        rgBracketType = findViewById(R.id.rgBracketType);
        rbHalfBracket = findViewById(R.id.rbHalfBracket);
        rbFullBracket = findViewById(R.id.rbFullBracket);
        rvBetList = findViewById(R.id.rvBetList);

        if (gameName != null) tvTitle.setText(gameName + ", " + getString(R.string.red_bracket));
        updateWalletUI();
        // Half bracket starts selected, so addRedBrackets always finds one radio button checked
        // unless the user changes the group.
        rbHalfBracket.setChecked(true);
    }

    private void setupDatePicker() {
        updateDateText(Calendar.getInstance());
        findViewById(R.id.dateRow).setOnClickListener(new RedBracketClickListener(this, 3));
    }

    private void openDatePicker(View v) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the date picked before.
        new DatePickerDialog(this, new DatePickerListener(this, 14),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void openDatePicker(RedBracketActivity activity, View v) {
        activity.openDatePicker(v);
    }

    private void onDateSet(DatePicker view, int y, int m, int d) {
        // DatePicker months are zero-based like Calendar's, so they pass straight through; the
        // time of day stays at the current time and has no effect on the formatted strings.
        Calendar picked = Calendar.getInstance(); picked.set(y, m, d);
        updateDateText(picked);
    }

    public static void onDateSet(RedBracketActivity activity, DatePicker view, int y, int m, int d) {
        activity.onDateSet(view, y, m, d);
    }

    private void updateDateText(Calendar c) {
        // Locale.ENGLISH keeps the digits ASCII. The same Calendar gives day-month-year for
        // display and year-month-day for the server, so the label and selectedDate always name the
        // same day.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiDf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(df.format(c.getTime()));
        selectedDate = apiDf.format(c.getTime());
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        // The mode value 13 tells the shared listener class which screen's actions it serves, such
        // as removing a row through removeBet.
        adapter = new BetTableAdapter(betList, new MultiActionListener(13, this));
        rvBetList.setAdapter(adapter);
    }

    private void removeBet(int position) {
        // The position indexes betList directly, and the totals are recomputed after the removal.
        betList.remove(position); adapter.notifyDataSetChanged(); updateTotals();
    }

    public static void removeBet(RedBracketActivity activity, int position) {
        activity.removeBet(position);
    }

    private void addRedBrackets() {
        String amt = ApiUtils.textOf(etPoints);
        if (amt.isEmpty()) { Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show(); return; }
        // Amounts below 10 are rejected before any bet is built; the entered value then becomes
        // the amount of every bet in the bracket.
        if (Integer.parseInt(amt) < 10) { Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show(); return; }

        ArrayList<String> digits = new ArrayList<>();
        if (rbHalfBracket.isChecked()) {
            // Half bracket: each pair of digits that differ by 5, in both orders.
            String[] h = {"05", "50", "16", "61", "27", "72", "38", "83", "49", "94"};
            for (String s : h) digits.add(s);
        } else if (rbFullBracket.isChecked()) {
            // Full bracket: each digit doubled.
            String[] f = {"00", "11", "22", "33", "44", "55", "66", "77", "88", "99"};
            for (String s : f) digits.add(s);
        }

        // A number already in the list has its amount overwritten, not duplicated; new numbers go
        // to the top. For example, with "11" already at 20, adding the full bracket at 50 sets
        // "11" to 50 and adds nine rows, giving 10 bids and 500 points.
        for (String digit : digits) {
            boolean exists = false;
            for (BetModel b : betList)
                if (b.getNumber().equals(digit)) { b.setAmount(amt); exists = true; break; }
            if (!exists) betList.add(0, new BetModel(digit, amt, "JODI"));
        }
        adapter.notifyDataSetChanged(); updateTotals(); etPoints.setText("");
        Toast.makeText(this, getString(R.string.red_brackets_added), Toast.LENGTH_SHORT).show();
    }

    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);
        int total = 0;
        for (BetModel b : betList) {
            // Amounts that do not parse are skipped, so they count as 0 in the total shown.
            try { total += Integer.parseInt(b.getAmount()); } catch (Exception ignored) {}
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) { Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show(); return; }
        // Reads the total from the on-screen text, so this depends on updateTotals having run
        // after every change to betList.
        int totalAmount = Integer.parseInt(tvTotalPoints.getText().toString());
        // The check uses the locally stored wallet balance only; the server makes its own decision
        // when the bets are posted.
        if (totalAmount > walletManager.getWalletBalance()) { Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show(); return; }
        showConfirmDialog(totalAmount);
    }

    private void showConfirmDialog(int totalAmount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        // The dialog is made full width with a height that wraps its content.
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirm = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvDialogGameName = dialog.findViewById(R.id.tvDialogGameName);

        tvDialogGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(new ConfirmBidAdapter(betList));

        int balance = walletManager.getWalletBalance();
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(totalAmount));
        tvDialogBalanceBefore.setText(String.valueOf(balance));
        // Cannot go negative here, because validateAndSubmit already ensured the total does not
        // exceed the balance.
        tvDialogBalanceAfter.setText(String.valueOf(balance - totalAmount));

        // The confirm listener carries the total and the dialog, so submitBidsToServer can close
        // the dialog only after a successful reply.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, dialog, 10));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 10));
        dialog.show();
    }

    public static void onConfirmClicked(RedBracketActivity activity, int totalAmount, Dialog dialog, View v) {
        activity.submitBidsToServer(totalAmount, dialog);
    }

    public static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // ============================================================
    // SUBMIT BIDS TO SERVER  (sent with user_token + tk)
    // ============================================================
    private void submitBidsToServer(int totalAmount, Dialog dialog) {
        // The progress dialog cannot be cancelled, so the user cannot leave the screen while the
        // request is in flight; each exit path below dismisses it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        String url = "https://app-host.example/api2_secure1/userdataa.php";
        JSONArray dataArray = new JSONArray();
        try {
            // Each bet becomes one JSON object with the same game id and date, a fixed game type
            // "jodi" and the "close" session; only price and number differ between entries.
            for (BetModel b : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", b.getAmount());
                obj.put("gametype", "jodi");
                obj.put("number", b.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", "close");
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply goes to a listener built with mode 9 and any network failure to one built with
        // mode 13; both hold the progress dialog so it can be dismissed.
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new DialogResponseListener(this, pd, dialog, totalAmount, 9),
                new ActivityResponseListener(this, pd, 13)
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = ApiUtils.singleParamMap("playbet", "true");
                p.put("data", dataArray.toString());
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk", MIDALIA_TK);
                return p;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    private void onSubmitResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        // On success the confirm dialog closes, the total is taken from the local wallet, and the
        // activity finishes, so the user must reopen the screen to bet again.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                // On failure the server's "msg" field is shown when present; a reply that is not
                // valid JSON falls back to the generic failure text.
                JSONObject o = new JSONObject(response);
                Toast.makeText(this, o.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onSubmitResponse(RedBracketActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        activity.onSubmitResponse(pd, dialog, totalAmount, response);
    }

    private void onSubmitError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        // Shows a message derived from the Volley error, or the generic network error text as the
        // fallback; the bet list is kept, so the user can try again.
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)),
                Toast.LENGTH_SHORT).show();
    }

    public static void onSubmitError(RedBracketActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitError(pd, error);
    }
}
