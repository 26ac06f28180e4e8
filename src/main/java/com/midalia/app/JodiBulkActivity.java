/*
 * Runs a screen where the user types two-digit jodi numbers, and each one becomes a bet using the
 * amount in the bulk points field. The bets are shown in a list with a running bid count and
 * points total. A chosen date is kept in API form, and submitting checks the total against the
 * wallet balance and opens a confirmation dialog. Confirming posts every bet as one JSON array
 * through Volley, and on a "yes" status it deducts the total from the local wallet and closes the
 * screen. The shared state is betList, which both list adapters read and every handler mutates,
 * along with selectedDate and gameId, which are read when the request is built.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class JodiBulkActivity extends BaseActivity {
    private static final String MIDALIA_TK = "YOUR_API_TK";
    private WalletManager walletManager;
    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etBulkPoints, etJodiEntry;
    private RecyclerView rvJodiList;
    /**
     * The same list instance goes to BetTableAdapter and ConfirmBidAdapter, so it is only changed
     * in place (never reassigned), and each change is followed by notifyDataSetChanged and
     * updateTotals; newest entries sit at index 0.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    private SessionManager sessionManager;
    private String gameName;
    private int gameId;
    private String betType;
    /**
     * Holds the date in yyyy-MM-dd form for the server; it stays null until setupDatePicker runs
     * from onCreate, which sets it to today.
     */
    private String selectedDate;
    private boolean isGali = false;
    private boolean isStarline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_bulk);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        // Falls back to 0 when the launching intent has no game_id extra, and that 0 is then sent
        // as gameid with every bet.
        gameId = getIntent().getIntExtra("game_id", 0);
        betType = getIntent().getStringExtra("option_name");
        if (betType == null)
            betType = "JODI BULK";

        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // Order matters here: gameName must already be read for the title, and initViews must
        // assign the view fields before the other setup methods use them.
        initViews();
        setupRecyclerView();
        setupAutoAddLogic();
        setupDatePicker();

        findViewById(R.id.btnBack).setOnClickListener(new JodiBulkClickListener(this, 0));
        findViewById(R.id.btnEasyMode).setOnClickListener(new JodiBulkClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new JodiBulkClickListener(this, 2));
    }

    /**
     * The static dispatch methods only forward to the activity, letting separate listener objects
     * reach this screen's private handlers by passing the activity explicitly.
     */
    public static void dispatchBackClick(JodiBulkActivity activity, View v) {
        activity.finish();
    }

    private void dispatchEasyModeClick(View v) {
        Intent intent = new Intent(this, JodiDigitsActivity.class);
        // Copies every extra from the launching intent, including game_id, is_gali and
        // is_starline; finish then drops this screen, so Back from the next one does not return
        // here.
        intent.putExtras(getIntent()); // Pass all data
        startActivity(intent);
        finish();
    }

    public static void dispatchEasyModeClick(JodiBulkActivity activity, View v) {
        activity.dispatchEasyModeClick(v);
    }

    public static void dispatchValidateAndSubmit(JodiBulkActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etBulkPoints = findViewById(R.id.etBulkPoints);
        etJodiEntry = findViewById(R.id.etJodiEntry);
        rvJodiList = findViewById(R.id.rvJodiList);

        // Without a game name the title keeps whatever text the layout gives it.
        if (gameName != null) {
            tvTitle.setText(getString(R.string.jodi_bulk_title_format, gameName));
        }
        updateWalletUI();
    }

    private void setupRecyclerView() {
        rvJodiList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(6, this));
        rvJodiList.setAdapter(adapter);
    }

    private void setupAutoAddLogic() {
        etJodiEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A jodi is two digits; add it as soon as both are typed
                if (s.length() == 2) {
                    String num = s.toString();
                    // Clearing the field inside addJodiAutomatically fires this watcher again with
                    // length 0, which the length check ignores, so there is no re-entry.
                    addJodiAutomatically(num);
                }
            }
        });
    }

    /**
     * Every path clears the entry field. An empty points field shows a toast, a non-numeric one is
     * dropped silently, and amounts under 10 show a minimum-points toast. For a valid amount, an
     * existing JODI row with the same number has its amount replaced rather than added to:
     * entering "45" at 20 and then "45" at 50 leaves one row of 50, and the total becomes 50, not
     * 70.
     */
    private void addJodiAutomatically(String number) {
        String points = ApiUtils.textOf(etBulkPoints);
        if (points.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            etJodiEntry.setText("");
            return;
        }

        int amt;
        try {
            // Values beyond int range, such as eleven nines, also throw here and are dropped
            // without a toast.
            amt = Integer.parseInt(points);
        } catch (Exception e) {
            etJodiEntry.setText("");
            return;
        }

        if (amt >= 10) {
            boolean isDuplicate = false;
            for (BetModel b : betList) {
                if (b.getNumber().equals(number) && b.getType().equals("JODI")) {
                    // The stored amount is the raw text, not amt, so "010" passes the check as 10
                    // but is kept and sent as "010".
                    b.setAmount(points);
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                // Inserted at the front so the latest entry appears at the top of the list.
                betList.add(0, new BetModel(number, points, "JODI"));
            }
            adapter.notifyDataSetChanged();
            updateTotals();
            etJodiEntry.setText("");
        } else {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            etJodiEntry.setText("");
        }
    }

    private void setupDatePicker() {
        Calendar c = Calendar.getInstance();
        updateDateText(c);
        findViewById(R.id.dateRow).setOnClickListener(new JodiBulkClickListener(this, 3));
    }

    private void dispatchShowDatePicker(View v) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the date chosen earlier.
        new DatePickerDialog(this, new DatePickerListener(this, 9), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void dispatchShowDatePicker(JodiBulkActivity activity, View v) {
        activity.dispatchShowDatePicker(v);
    }

    private void dispatchDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // DatePicker months are zero-based, as Calendar's are, so the month can be passed on
        // unchanged.
        c.set(year, month, dayOfMonth);
        updateDateText(c);
    }

    public static void dispatchDatePicked(JodiBulkActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.dispatchDatePicked(view, year, month, dayOfMonth);
    }

    private void updateDateText(Calendar c) {
        // The display text uses day-month-year, while the value sent to the server uses
        // year-month-day. Both come from the same Calendar, so they always refer to the same day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf.format(c.getTime()));
        selectedDate = sdfApi.format(c.getTime());
    }

    private void dispatchRemoveBet(int position) {
        // position must be a valid index into betList; List.remove(int) throws otherwise.
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void dispatchRemoveBet(JodiBulkActivity activity, int position) {
        activity.dispatchRemoveBet(position);
    }

    /**
     * Amounts that fail to parse count as 0 instead of aborting the sum; for example, rows of "20"
     * and "50" give 70.
     */
    private void updateTotals() {
        int total = 0;
        for (BetModel b : betList) {
            try {
                total += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }

        // The total is read back from the displayed text, so it relies on updateTotals having run
        // after every list change. A total equal to the balance is allowed, because only a
        // strictly larger total is rejected.
        int total = Integer.parseInt(tvTotalPoints.getText().toString());
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(total);
    }

    /**
     * The balance after is computed only for display: with a balance of 500 and a total of 70, it
     * shows 430. Nothing is deducted until the server confirms.
     */
    private void showConfirmDialog(int total) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rv = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvDialogGame = dialog.findViewById(R.id.tvDialogGameName);
        tvDialogGame.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        TextView tvBids = dialog.findViewById(R.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, tvBids);
        TextView tvAmt = dialog.findViewById(R.id.tvDialogTotalAmount);
        tvAmt.setText(String.valueOf(total));

        int balance = walletManager.getWalletBalance();
        tvBalBefore.setText(String.valueOf(balance));
        tvBalAfter.setText(String.valueOf(balance - total));

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));

        // Confirm carries the pre-computed total and the dialog into the submit path, while Cancel
        // only closes the dialog and leaves the bets in place.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 5));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 5));

        dialog.show();
    }

    private void dispatchConfirmClick(int total, Dialog dialog, View v) {
        submitBidsToServer(total, dialog);
    }

    public static void dispatchConfirmClick(JodiBulkActivity activity, int total, Dialog dialog, View v) {
        activity.dispatchConfirmClick(total, dialog, v);
    }

    public static void dispatchDismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Each bet becomes one object sharing the same gameid and date, always marked gametype "jodi"
     * and openclose "close", with its price taken from the stored amount text. The progress dialog
     * is not cancelable, so it must be dismissed on every outcome.
     */
    private void submitBidsToServer(int total, Dialog dialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray gameArray = new JSONArray();
        try {
            for (BetModel b : betList) {
                JSONObject o = new JSONObject();
                o.put("gameid", gameId);
                o.put("price", b.getAmount());
                o.put("gametype", "jodi");
                o.put("number", b.getNumber());
                o.put("date", selectedDate);
                o.put("openclose", "close");
                gameArray.put(o);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://app-server.example/api2_secure1/userdataa.php";
        // The progress dialog, confirmation dialog and total are handed to the listener objects so
        // they are available when the reply or the error arrives.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new DialogResponseListener(this, pd, dialog, total, 5),
                new ActivityResponseListener(this, pd, 7)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = ApiUtils.singleParamMap("playbet", "true");
                p.put("data", gameArray.toString());
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk", MIDALIA_TK);
                return p;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(
                new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    /**
     * On success the confirmation dialog closes and the wallet is reduced by the total computed
     * before submission, not by a recount. On failure that dialog stays open: the "msg" field of a
     * JSON reply is shown if present, otherwise a generic failure text, and a non-JSON reply also
     * gets the generic text.
     */
    private void dispatchSubmitResponse(ProgressDialog pd, Dialog dialog, int total, String response) {
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, total);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                JSONObject obj = new JSONObject(response);
                Toast.makeText(this, obj.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void dispatchSubmitResponse(JodiBulkActivity activity, ProgressDialog pd, Dialog dialog, int total, String response) {
        activity.dispatchSubmitResponse(pd, dialog, total, response);
    }

    /**
     * Only the progress dialog is closed, so the confirmation dialog stays up and the user can
     * press confirm again.
     */
    private void dispatchSubmitError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void dispatchSubmitError(JodiBulkActivity activity, ProgressDialog pd, VolleyError error) {
        activity.dispatchSubmitError(pd, error);
    }
}
