/*
 * Builds a list of three-digit panna bids from any mix of fixed left, middle and right digits, the
 * ticked single, double or triple kinds and a point amount, then submits the list after a
 * confirmation dialog. Each add expands the digits into matching pannas and merges them into
 * betList, which the bid table and the confirm dialog both read. Submission checks the total
 * against the stored wallet balance, posts every bid as one JSON array and deducts the wallet only
 * after the server reports success. The static methods are bridges that listener objects call to
 * reach the private handlers.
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
import android.widget.CheckBox;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicePannaActivity extends BaseActivity {

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etLeftDigit, etMiddleDigit, etRightDigit, etPoints;
    private CheckBox cbSP, cbDP, cbTP;
    private Spinner spinnerGameType;
    private RecyclerView rvBetList;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    /**
     * This list feeds the bid table, the totals and the request body. Each entry is unique by
     * panna number plus OPEN/CLOSE label.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;

    private String gameName, optionName, selectedDate, openTime, closeTime;
    private int gameId;

    private static final String MIDALIA_TK = "YOUR_API_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_panna);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        // Defaults to -1 when the extra is missing; the value is sent unchanged in every bid.
        gameId = getIntent().getIntExtra("game_id", -1);
        openTime = getIntent().getStringExtra("open_time");
        closeTime = getIntent().getStringExtra("close_time");

        // The extras must be read first, because initViews uses gameName for the title and
        // setupSpinner uses openTime.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        // The integer selects which handler the shared listener class calls; the date row uses 0,
        // set in setupDatePicker.
        findViewById(R.id.btnBack).setOnClickListener(new ChoicePannaClickListener(this, 1));
        findViewById(R.id.btnAddBid).setOnClickListener(new ChoicePannaClickListener(this, 2));
        findViewById(R.id.btnSubmit).setOnClickListener(new ChoicePannaClickListener(this, 3));
    }

    private void closeScreen(View view) {
        finish();
    }

    public static void onBackClick(ChoicePannaActivity activity, View view) {
        activity.closeScreen(view);
    }

    private void handleAddClick(View view) {
        addChoicePannas();
    }

    public static void onAddClick(ChoicePannaActivity activity, View view) {
        activity.handleAddClick(view);
    }

    private void handleSubmitClick(View view) {
        validateAndSubmit();
    }

    public static void onSubmitClick(ChoicePannaActivity activity, View view) {
        activity.handleSubmitClick(view);
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);

        etLeftDigit = findViewById(R.id.etLeftDigit);
        etMiddleDigit = findViewById(R.id.etMiddleDigit);
        etRightDigit = findViewById(R.id.etRightDigit);
        etPoints = findViewById(R.id.etPoints);

        cbSP = findViewById(R.id.cbSP);
        cbDP = findViewById(R.id.cbDP);
        cbTP = findViewById(R.id.cbTP);

        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvBetList = findViewById(R.id.rvBetList);

        // Without a game name, the layout's default title stays.
        if (gameName != null) tvTitle.setText(getString(R.string.choice_panna_title_format, gameName));
        updateWalletUI();

        // Default select SP
        cbSP.setChecked(true);
    }

    /**
     * Parses a 12-hour time such as "10:30 AM", moves it onto today's date with seconds set to
     * zero, and reports whether now is later. With "10:30 AM" and a clock at 11:00 it returns
     * true. A null or unparseable value returns false, so the OPEN choice stays available.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date targetTime = sdf.parse(timeStr);

            Calendar now = Calendar.getInstance();
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTime(targetTime);
            targetCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                    targetCal.get(Calendar.HOUR_OF_DAY), targetCal.get(Calendar.MINUTE), 0);

            return now.after(targetCal);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * CLOSE is always listed and OPEN only before the open time, so the spinner is never empty and
     * getSelectedItem in addChoicePannas always has a value. When OPEN is present it comes first
     * and is the default.
     */
    private void setupSpinner() {
        List<String> typeList = new ArrayList<>();
        if (!isTimePassed(openTime)) {
            typeList.add(getString(R.string.label_open_caps));
        }
        typeList.add(getString(R.string.label_close_caps));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(adapter);
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the same list object, so changes to betList show only after a notify
        // call.
        adapter = new BetTableAdapter(betList, new MultiActionListener(1, this));
        rvBetList.setAdapter(adapter);
    }

    private void removeBetAt(int position) {
        // position is the row the adapter reports; the totals are recomputed afterwards.
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void onBetRemoveClick(ChoicePannaActivity activity, int position) {
        activity.removeBetAt(position);
    }

    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Sets selectedDate to today, so a submission made without picking a date still carries
        // one.
        updateDateText(calendar);
        findViewById(R.id.dateRow).setOnClickListener(new ChoicePannaClickListener(this, 0));
    }

    public static void onDateRowClick(ChoicePannaActivity activity, View view) {
        activity.showDatePickerDialog(view);
    }

    private void showDatePickerDialog(View view) {
        Calendar calendar = Calendar.getInstance();
        // The picker always opens on today, not on the date chosen last.
        new DatePickerDialog(this, new DatePickerListener(this, 0), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onDateSelected(DatePicker picker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as DatePicker delivers it and Calendar expects it.
        calendar.set(year, month, dayOfMonth);
        updateDateText(calendar);
    }

    public static void onDateSet(ChoicePannaActivity activity, DatePicker picker, int year, int month, int dayOfMonth) {
        activity.onDateSelected(picker, year, month, dayOfMonth);
    }

    private void addChoicePannas() {
        String leftDigit = ApiUtils.textOf(etLeftDigit);
        String middleDigit = ApiUtils.textOf(etMiddleDigit);
        String rightDigit = ApiUtils.textOf(etRightDigit);
        String pointsStr = ApiUtils.textOf(etPoints);
        // This is the OPEN or CLOSE label text. It is stored as the bet's type and later
        // lower-cased for the openclose field.
        String type = spinnerGameType.getSelectedItem().toString();

        if (leftDigit.isEmpty() && middleDigit.isEmpty() && rightDigit.isEmpty()) {
            Toast.makeText(this, R.string.err_enter_at_least_one_digit, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!cbSP.isChecked() && !cbDP.isChecked() && !cbTP.isChecked()) {
            Toast.makeText(this, R.string.err_select_panna_type, Toast.LENGTH_SHORT).show();
            return;
        }

        // Amounts below 10 points are rejected; the string is passed on unchanged as each bet's
        // amount.
        if (pointsStr.isEmpty() || Integer.parseInt(pointsStr) < 10) {
            Toast.makeText(this, R.string.min_points_required, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String[]> filteredPannas = generateChoicePannas(leftDigit, middleDigit, rightDigit);
        int countAdded = 0;

        for (String[] pData : filteredPannas) {
            String panna = pData[0];
            String actualType = pData[1];

            boolean exists = false;
            for (BetModel bt : betList) {
                // A panna already listed for the same session only has its amount replaced and is
                // not counted as added.
                if (bt.getNumber().equals(panna) && bt.getType().equals(type)) {
                    bt.setAmount(pointsStr);
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // New bets go to the top of the list.
                betList.add(0, new BetModel(panna, pointsStr, type, actualType));
                countAdded++;
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        // The inputs are cleared only when at least one new bet was added.
        if (countAdded > 0) {
            clearInputs();
            Toast.makeText(this, getString(R.string.added_pannas_count, countAdded), Toast.LENGTH_SHORT).show();
        } else if (filteredPannas.isEmpty()) {
            // Pannas already listed only had their amounts replaced above; that is no error.
            Toast.makeText(this, R.string.err_no_valid_panna_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats 10 as the digit 0, so 0 sorts after 9. For example, (1, 2, 10) gives "120".
     */
    private String formatPanna(int a, int b, int c) {
        String dA = (a == 10) ? "0" : String.valueOf(a);
        String dB = (b == 10) ? "0" : String.valueOf(b);
        String dC = (c == 10) ? "0" : String.valueOf(c);
        return dA + dB + dC;
    }

    /**
     * Walks every non-decreasing triple i ≤ j ≤ k over 1..10, which gives 220 pannas: 120 with
     * three different digits, 90 with exactly two equal and 10 with all three equal. A blank digit
     * field matches anything, and a filled one must equal the character at that position, so an
     * entry longer than one character matches nothing. With left "1", right "0" and only SP
     * ticked, the result is 120, 130 through 190, eight pannas; 110 and 100 are double pannas and
     * are left out.
     */
    private List<String[]> generateChoicePannas(String l, String m, String r) {
        List<String[]> result = new ArrayList<>();
        int[] nums = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        for (int i = 0; i < nums.length; i++) {
            for (int j = i; j < nums.length; j++) {
                for (int k = j; k < nums.length; k++) {
                    int a = nums[i], b = nums[j], c = nums[k];
                    String fullPanna = formatPanna(a, b, c);

                    boolean matches = (l.isEmpty() || fullPanna.substring(0, 1).equals(l)) &&
                            (m.isEmpty() || fullPanna.substring(1, 2).equals(m)) &&
                            (r.isEmpty() || fullPanna.substring(2, 3).equals(r));

                    if (matches) {
                        // The digits are in non-decreasing order, so a == c can only happen when
                        // all three are equal. These three tests therefore place each panna in
                        // exactly one kind.
                        boolean isSP = (a != b && b != c && a != c);
                        boolean isDP = ((a == b && b != c) || (b == c && a != b));
                        boolean isTP = (a == b && b == c);

                        // A panna is kept only if the box for its own kind is ticked.
                        if (cbSP.isChecked() && isSP) result.add(new String[]{fullPanna, "SP"});
                        else if (cbDP.isChecked() && isDP) result.add(new String[]{fullPanna, "DP"});
                        else if (cbTP.isChecked() && isTP) result.add(new String[]{fullPanna, "TP"});
                    }
                }
            }
        }
        return result;
    }

    private void clearInputs() {
        etLeftDigit.setText("");
        etMiddleDigit.setText("");
        etRightDigit.setText("");
        etPoints.setText("");
    }

    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);
        // Amounts that do not parse add nothing to the total.
        int total = 0;
        for (BetModel bt : betList) {
            try {
                total += Integer.parseInt(bt.getAmount());
            } catch (Exception ignored) {
            }
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, R.string.add_at_least_one_bid, Toast.LENGTH_SHORT).show();
            return;
        }
        int total = 0;
        for (BetModel bet : betList) {
            try {
                total += Integer.parseInt(bet.getAmount());
            } catch (Exception ignored) {
            }
        }
        // The check uses the balance stored on the device, not a fresh value from the server.
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(total);
    }

    private void showConfirmDialog(int total) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvDialogGameName = dialog.findViewById(R.id.tvDialogGameName);

        // Pre-fill game name in dialog
        String displayName = gameName != null ? gameName : getString(R.string.bid_game_label);
        tvDialogGameName.setText(displayName);

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        // The dialog shares betList, so it lists exactly the bets about to be sent.
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        // With a balance of 500 and a total of 120, the dialog shows 380 after. The wallet itself
        // is not touched until the server confirms.
        int balanceBefore = walletManager.getWalletBalance();
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(total));
        tvDialogBalanceBefore.setText(String.valueOf(balanceBefore));
        tvDialogBalanceAfter.setText(String.valueOf(balanceBefore - total));

        // The total and the dialog travel with the listener, so the confirm handler can deduct the
        // right amount and close this dialog.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 0));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 0));

        dialog.show();
    }

    public static void onConfirmSubmitClick(ChoicePannaActivity activity, int total, Dialog dialog, View v) {
        activity.submitBidsToServer(total, dialog);
    }

    public static void onConfirmCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Any value other than DP or TP, including null, is sent as SinglePana.
     */
    private String gametypeFor(BetModel bet) {
        String actualType = bet.getPannaType();
        if ("DP".equals(actualType)) return "DoublePana";
        if ("TP".equals(actualType)) return "TriplePana";
        return "SinglePana";
    }

    private void submitBidsToServer(int total, Dialog dialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        // The dialog can't be cancelled, so the user cannot dismiss it and press confirm again
        // while the request is in flight.
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            // Each bet becomes one object, and all of them share the game id and the selected
            // date.
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", gametypeFor(bet));
                obj.put("number", bet.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // A build failure stops before any request is sent and leaves the confirm dialog open.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/api2_kbsecure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, total, 0),
                new ActivityResponseListener(this, pd, 0)) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the body; the whole bid array is sent as a
                // single form field.
                Map<String, String> map = ApiUtils.singleParamMap("playbet", "true");
                map.put("data", dataArray.toString());
                map.put("user_token", sessionManager.getApiToken());
                map.put("tk", MIDALIA_TK);
                return map;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    private void onSubmitResponse(ProgressDialog pd, Dialog dialog, int total, String response) {
        // The status must be "yes" for success. Only then is the confirm dialog closed, the local
        // wallet reduced by total and the screen finished.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, total);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                // On failure, the server's msg is shown when present, otherwise a generic message.
                // The confirm dialog stays open, so the user can retry or cancel.
                JSONObject json = new JSONObject(response);
                String msg = json.optString("msg", getString(R.string.bid_failed));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onSubmitResponse(ChoicePannaActivity activity, ProgressDialog pd, Dialog dialog, int total, String response) {
        activity.onSubmitResponse(pd, dialog, total, response);
    }

    private void onSubmitError(ProgressDialog pd, VolleyError error) {
        // Only the progress dialog is closed; the bid list and the confirm dialog remain, so the
        // user can retry.
        pd.dismiss();
        String msg = ApiError.message(error, getString(R.string.network_error));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public static void onSubmitError(ChoicePannaActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitError(pd, error);
    }

    private void updateDateText(Calendar calendar) {
        // The two formats differ only in field order: day-month-year on screen, and year-month-day
        // in selectedDate for the request.
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdfDisplay.format(calendar.getTime()));
        selectedDate = sdfApi.format(calendar.getTime());
    }
}
