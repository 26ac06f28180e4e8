/*
 * Turns typed digits and points into motor panna bids: every three-digit panna the distinct digits
 * can form is merged into an editable bet table, and after a balance check and a confirmation
 * dialog the whole table is posted in one request. Intent extras read in onCreate decide the
 * session choices and whether the option is treated as double panna. betList is shared by the
 * table, the totals, the confirm dialog and the request body, so each change to it is followed by
 * notifyDataSetChanged and updateTotals. Listener objects reach the private handlers through
 * public static forwarders.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotorActivity extends BaseActivity {

    /**
     * Sent as the "tk" parameter of every bid request built in getParams.
     */
    private static final String MIDALIA_TK = "<API_TK>";

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etDigits, etPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvBetList;
    private BetTableAdapter adapter;
    /**
     * The table adapter, the confirm adapter and the request body all read this one list; it is
     * final, so it is changed in place and never replaced.
     */
    private final List<BetModel> betList = new ArrayList<>();

    /**
     * Date in yyyy-MM-dd form for the request; updateDateText sets it to today during
     * setupDatePicker, so it is non-null before any bid can be submitted.
     */
    private String selectedDate;
    private String openTime, closeTime, gameName, optionName;
    private int gameId;

    /**
     * Either flag hides the session selector and makes addMotorBids file every bid under the OPEN
     * label.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    private WalletManager walletManager;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        // Falls back to -1 when the extra is missing; the value is sent unchanged as gameid.
        gameId = getIntent().getIntExtra("game_id", -1);
        openTime = getIntent().getStringExtra("open_time");
        closeTime = getIntent().getStringExtra("close_time");

        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // initViews must run first because the setup methods use the views it looks up, and
        // setupSpinner needs openTime, which is read just above.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        if (isGali || isStarline) {
            findViewById(R.id.typeSelector).setVisibility(View.GONE);
        }

        // Each button gets its own listener instance; the number passed is the only thing that
        // tells them apart.
        findViewById(R.id.btnBack).setOnClickListener(new MotorClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new MotorClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new MotorClickListener(this, 2));
    }

    /**
     * Public static forwarders like this one let listener objects outside the class run the
     * activity's handlers; the View argument is not used.
     */
    public static void onBackClicked(MotorActivity activity, View v) {
        activity.finish();
    }

    public static void onAddBidsClicked(MotorActivity activity, View v) {
        activity.addMotorBids();
    }

    public static void onSubmitClicked(MotorActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etDigits = findViewById(R.id.etDigits);
        etPoints = findViewById(R.id.etPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvBetList = findViewById(R.id.rvBetList);

        if (gameName != null) {
            tvTitle.setText(gameName + ", " + optionName);
        }
        updateWalletUI();
    }

    /**
     * Parses a 12-hour time such as "10:00 AM" and reports whether the current time of day is
     * later; at 11:15 that example returns true. Null, empty or unparseable input counts as not
     * passed, which keeps the OPEN session on offer.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date d = sdf.parse(timeStr);
            Calendar now = Calendar.getInstance();
            Calendar time = Calendar.getInstance();
            time.setTime(d);
            // A time-only pattern parses onto the epoch day, so today's year, month and day are
            // copied in to make this a time-of-day comparison.
            time.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            return now.after(time);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * OPEN is offered only until the open time passes, while CLOSE is always added, so the spinner
     * is never empty. The upper-cased labels become each bet's type.
     */
    private void setupSpinner() {
        List<String> options = new ArrayList<>();
        if (!isTimePassed(openTime)) {
            options.add(getString(R.string.session_open).toUpperCase());
        }
        options.add(getString(R.string.session_close).toUpperCase());

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(spinnerAdapter);
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(10, this));
        rvBetList.setAdapter(adapter);
    }

    /**
     * Drops the row at that position, then refreshes both the table and the totals; the position
     * must be a valid index of betList, or remove throws.
     */
    private void onBidRemoved(int position) {
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void onBidRemoved(MotorActivity activity, int position) {
        activity.onBidRemoved(position);
    }

    /**
     * Shows today's date and sets selectedDate before the user ever opens the picker.
     */
    private void setupDatePicker() {
        updateDateText(Calendar.getInstance());

        findViewById(R.id.dateRow).setOnClickListener(new MotorClickListener(this, 3));
    }

    /**
     * The picker always opens on today's date, not on the date chosen last.
     */
    private void onDateRowClicked(View v) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerListener(this, 11),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public static void onDateRowClicked(MotorActivity activity, View v) {
        activity.onDateRowClicked(v);
    }

    /**
     * month is zero-based in both DatePicker and Calendar, so it is passed straight to
     * Calendar.set.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, month, dayOfMonth);
        updateDateText(chosen);
    }

    public static void onDateSet(MotorActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.onDateSet(view, year, month, dayOfMonth);
    }

    /**
     * Formats the same day twice, dd-MM-yyyy for the screen and yyyy-MM-dd for the request, so the
     * label and selectedDate always name one day.
     */
    private void updateDateText(Calendar cal) {
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdfDisplay.format(cal.getTime()));
        selectedDate = sdfApi.format(cal.getTime());
    }

    /**
     * Checks the inputs in order: digits present, digits only, enough distinct digits, points
     * present, numeric, at least 10. It stops at the first failure with a toast, then expands the
     * digits into pannas and merges them into betList.
     */
    private void addMotorBids() {
        String digitStr = ApiUtils.textOf(etDigits);
        String pointsStr = ApiUtils.textOf(etPoints);
        String gameType;

        // Gali and starline games always use the OPEN label; otherwise the spinner choice is used,
        // with OPEN as the fallback when nothing is selected.
        if (isGali || isStarline) {
            gameType = getString(R.string.session_open).toUpperCase();
        } else if (spinnerGameType.getSelectedItem() != null) {
            gameType = spinnerGameType.getSelectedItem().toString();
        } else {
            gameType = getString(R.string.session_open).toUpperCase();
        }

        if (digitStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!digitStr.matches("[0-9]+")) {
            Toast.makeText(this, getString(R.string.err_numbers_only), Toast.LENGTH_SHORT).show();
            return;
        }

        // An option name containing "DP" in any case switches to double panna rules, which need
        // two distinct digits instead of three. Repeated digits count once, so "1123" has three
        // distinct digits.
        boolean isDoublePanna = optionName != null && optionName.toUpperCase().contains("DP");
        Set<Character> uniqueDigits = new LinkedHashSet<>();
        for (char c : digitStr.toCharArray()) {
            uniqueDigits.add(c);
        }

        if (!isDoublePanna && uniqueDigits.size() < 3) {
            Toast.makeText(this, getString(R.string.err_sp_motor_min_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDoublePanna && uniqueDigits.size() < 2) {
            Toast.makeText(this, getString(R.string.err_dp_motor_min_digits), Toast.LENGTH_SHORT).show();
            return;
        }

        if (pointsStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }

        int points;
        try {
            // Input beyond int range, such as "99999999999", throws and is reported as an invalid
            // amount; a negative value parses and is then rejected by the minimum check.
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.err_invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        if (points < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> motorPannas = generateMotorPannas(digitStr, isDoublePanna);
        if (motorPannas.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_no_valid_panna), Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing bet on the same number and session gets its amount replaced
        for (String panna : motorPannas) {
            boolean found = false;
            for (BetModel existing : betList) {
                if (existing.getNumber().equals(panna) && existing.getType().equals(gameType)) {
                    existing.setAmount(String.valueOf(points));
                    found = true;
                    break;
                }
            }
            if (!found) {
                // New pannas go to the top. Example: after "123" at 20 points, adding "1234" at 30
                // sets 123 to 30, and 124, 134 and 234 are inserted in turn, so the list reads
                // 234, 134, 124, 123.
                betList.add(0, new BetModel(panna, String.valueOf(points), gameType));
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        etDigits.setText("");
        etPoints.setText("");
        // The count covers every generated panna, including those that only had their amount
        // replaced.
        Toast.makeText(this, getString(R.string.added_bids_count, motorPannas.size()),
                Toast.LENGTH_SHORT).show();
    }

    // Returns the three digits sorted ascending as one string
    private String formatPanna(int a, int b, int c) {
        // Three-element exchange sort: (5, 2, 8) gives "258", and a zero leads, so (1, 0, 0) gives
        // "001".
        int[] nums = {a, b, c};
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 3; j++) {
                if (nums[i] > nums[j]) {
                    int temp = nums[i];
                    nums[i] = nums[j];
                    nums[j] = temp;
                }
            }
        }
        return "" + nums[0] + nums[1] + nums[2];
    }

    // DP: each digit doubled with every other digit; SP: every set of three distinct digits
    private List<String> generateMotorPannas(String digitStr, boolean isDoublePanna) {
        // A set drops pannas that different digit orders produce twice, before the final sort.
        Set<String> result = new HashSet<>();
        Set<Character> digitSet = new LinkedHashSet<>();
        for (char c : digitStr.toCharArray()) {
            if (Character.isDigit(c)) {
                digitSet.add(c);
            }
        }

        int[] digits = new int[digitSet.size()];
        int k = 0;
        for (char c : digitSet) {
            // digits holds each distinct digit once, in first-seen order.
            digits[k++] = Character.getNumericValue(c);
        }

        int n = digits.length;

        // Each ordered pair of distinct digits gives a different panna, so n digits yield n*(n-1):
        // digits 1 and 2 give 112 and 122.
        if (isDoublePanna) {
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    if (i == j) continue;
                    result.add(formatPanna(digits[i], digits[i], digits[j]));
                }
            }
        } else {
            // Every combination of three distinct digits, n choose 3 in all: "1234" gives 123,
            // 124, 134 and 234.
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    for (int m = j + 1; m < n; m++) {
                        result.add(formatPanna(digits[i], digits[j], digits[m]));
                    }
                }
            }
        }

        // A string sort matches numeric order here because every panna has exactly three
        // characters.
        List<String> sorted = new ArrayList<>(result);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Amounts are stored as strings; one that fails to parse adds nothing, and the rest are still
     * summed.
     */
    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);
        int total = 0;
        for (BetModel b : betList) {
            try {
                total += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    /**
     * With a balance of 100 and bids of 40 and 70, the total 110 exceeds the balance, so only the
     * toast appears and no dialog opens.
     */
    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }
        int total = 0;
        for (BetModel b : betList) {
            try {
                total += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }

        if (walletManager.getWalletBalance() < total) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(total);
    }

    /**
     * Shows betList, the total, and the balance before and after, e.g. 500 and 500 - 110 = 390.
     * Confirm dismisses the dialog and submits; cancel only dismisses it.
     */
    private void showConfirmDialog(int total) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirm = dialog.findViewById(R.id.rvConfirmList);
        TextView tvTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvGame = dialog.findViewById(R.id.tvDialogGameName);

        tvGame.setText(gameName != null ? gameName + " - " + optionName : getString(R.string.bid_game_label));

        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(new ConfirmBidAdapter(betList));

        int balance = walletManager.getWalletBalance();
        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalAmount.setText(String.valueOf(total));
        tvBefore.setText(String.valueOf(balance));
        tvAfter.setText(String.valueOf(balance - total));

        // total is captured here and later deducted from the wallet, so it is the sum computed
        // when validation ran.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, dialog, total));

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 7));
        dialog.show();
    }

    private void onConfirmClicked(Dialog dialog, int total, View v) {
        dialog.dismiss();
        submitBidsToServer(total);
    }

    public static void onConfirmClicked(MotorActivity activity, Dialog dialog, int total, View v) {
        activity.onConfirmClicked(dialog, total, v);
    }

    public static void onDialogCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Posts every bet in one request as a JSON array under "data"; the non-cancelable progress
     * dialog blocks input until the response or error handler dismisses it.
     */
    private void submitBidsToServer(int totalAmount) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        // One game type covers the whole batch, taken from the option name with the same DP test
        // as addMotorBids.
        String gameType = (optionName != null && optionName.toUpperCase().contains("DP"))
                ? "DoublePana"
                : "SinglePana";
        JSONArray dataArray = new JSONArray();

        try {
            for (BetModel bet : betList) {
                JSONObject bj = new JSONObject();
                bj.put("gameid", gameId);
                bj.put("price", bet.getAmount());
                bj.put("gametype", gameType);
                bj.put("number", bet.getNumber());
                bj.put("date", selectedDate);
                // openclose is the bet's session label lower-cased, e.g. OPEN becomes "open", so
                // it follows the text of the session string resources.
                bj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(bj);
            }
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and the progress dialog is closed here.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://bids-api.example/api2_secure1/userdataa.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
                        // On success the wallet is reduced by the confirmed total and the screen
                        // closes.
                        ApiUtils.deductFromWallet(walletManager, totalAmount);
                        updateWalletUI();
                        Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Any other response shows the server's msg field, or a generic failure
                        // text if that field is absent or the body is not JSON; betList is kept,
                        // so the user can submit again.
                        try {
                            JSONObject resObj = new JSONObject(response);
                            String msg = resObj.optString("msg", getString(R.string.bid_failed));
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ActivityResponseListener(this, pd, 10)) {
            @Override
            public Map<String, String> getParams() {
                // Form parameters: the playbet flag, the bet array serialized as a string, the
                // session token and the fixed tk value.
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    /**
     * Closes the progress dialog and shows a message taken from the Volley error, with a generic
     * network text as the fallback; betList is left intact.
     */
    private void onSubmitError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this,
                ApiError.message(error, getString(R.string.network_error)),
                Toast.LENGTH_SHORT).show();
    }

    public static void onSubmitError(MotorActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitError(pd, error);
    }
}
