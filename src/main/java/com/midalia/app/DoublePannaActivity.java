/*
 * Lets the user build a list of three-digit double panna bets with points, then confirms them and
 * posts them to a server in one request. addPannaToList validates each entry, normalizes the
 * digits with sortPanna, and then either updates or prepends a BetModel in betList. betList is the
 * shared state read by the RecyclerView adapter, the totals, the confirm dialog and the submit
 * payload. onCreate must read the intent extras before initViews and setupSpinner, because the
 * title and the OPEN option depend on them. Public static wrappers forward to the private handlers
 * so listener objects created with this activity can reach them.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoublePannaActivity extends BaseActivity {

    /**
     * Sent as the tk form field with every bid submission.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";
    private EditText etPannaDigit, etPannaPoints;
    private RecyclerView rvPannaList;
    /**
     * selectedDate holds the yyyy-MM-dd form written by updateDateText and is sent with each bet;
     * gameName may be null when the extra is absent.
     */
    private String selectedDate, gameName, betType;
    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private Spinner spinnerGameType;
    private WalletManager walletManager;
    private SessionManager sessionManager;
    private BetTableAdapter adapter;
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged and updateTotals; the newest entry sits at index 0.
     */
    private final List<BetModel> betList = new ArrayList<>();
    /**
     * When isGali or isStarline is true the spinner is hidden and every bet is typed OPEN.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    /**
     * Rejects the entry with a toast on the first failed check, so the fields keep their text for
     * correction; only a fully valid entry clears both fields.
     */
    private void addPannaToList() {
        String digits = ApiUtils.textOf(etPannaDigit);
        String points = ApiUtils.textOf(etPannaPoints);
        String spinnerType;
        if (isGali || isStarline) {
            spinnerType = "OPEN"; 
        } else {
            spinnerType = spinnerGameType.getSelectedItem().toString();
        }

        // The length is checked before sortPanna, which reads exactly three characters.
        if (digits.length() != 3) {
            Toast.makeText(this, getString(R.string.enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        if (points.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        // Ten points is the floor: "9" is rejected and "10" is accepted.
        if (Integer.parseInt(points) < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // After sorting, exactly two equal digits must be adjacent: "211" becomes "112" and passes
        // on the first test, "100" becomes "100" and passes on the second, while "111" and "123"
        // fail both.
        String sortedPanna = sortPanna(digits);
        boolean valid = false;
        if (sortedPanna.charAt(0) == sortedPanna.charAt(1) && sortedPanna.charAt(1) != sortedPanna.charAt(2)) {
            valid = true;
        } else if (sortedPanna.charAt(1) == sortedPanna.charAt(2) && sortedPanna.charAt(0) != sortedPanna.charAt(1)) {
            valid = true;
        }

        if (!valid) {
            Toast.makeText(this, getString(R.string.invalid_panna), Toast.LENGTH_SHORT).show();
            return;
        }

        // A repeat of the same panna and type overwrites its points rather than adding a second
        // row; the same panna under OPEN and under CLOSE stays as two rows.
        boolean updated = false;
        for (BetModel model : betList) {
            if (model.getNumber().equals(sortedPanna) && model.getType().equals(spinnerType)) {
                model.setAmount(points);
                updated = true;
                break;
            }
        }

        if (!updated) {
            betList.add(0, new BetModel(sortedPanna, points, spinnerType));
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        etPannaDigit.setText("");
        etPannaPoints.setText("");
        etPannaDigit.requestFocus();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etPannaDigit = findViewById(R.id.etPannaDigit);
        etPannaPoints = findViewById(R.id.etPannaPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvPannaList = findViewById(R.id.rvPannaList);

        // The title is only set when a game name was passed; betType is never null here because
        // onCreate defaults it.
        if (gameName != null) tvTitle.setText(gameName + " " + betType);
        updateWalletUI();
    }

    /**
     * Parses an "hh:mm a" time such as "10:30 AM", moves it onto today's date at 10:30:00, and
     * reports whether now is later. Null, empty or unparseable input returns false, so OPEN stays
     * offered.
     */
    private boolean isTimePassed(String openTimeStr) {
        if (openTimeStr == null || openTimeStr.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date gameTime = sdf.parse(openTimeStr);
            Calendar now = Calendar.getInstance();
            Calendar targetTime = Calendar.getInstance();
            targetTime.setTime(gameTime);
            targetTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), targetTime.get(Calendar.HOUR_OF_DAY), targetTime.get(Calendar.MINUTE), 0);
            return now.after(targetTime);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Today is written first so selectedDate is set even if the user never opens the picker.
     */
    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        updateDateText(calendar);

        findViewById(R.id.dateRow).setOnClickListener(new DoublePannaClickListener(this, 3));
    }

    private void showDatePicker(View v) {
        final Calendar cal = Calendar.getInstance();
        // The dialog always opens on today's date, not on the date chosen last.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerListener(this, 2),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public static void showDatePicker(DoublePannaActivity activity, View v) {
        activity.showDatePicker(v);
    }

    /**
     * month is zero-based as the picker supplies it; only the date part of the calendar is used by
     * updateDateText.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, dayOfMonth);
        updateDateText(selected);
    }

    public static void onDateSet(DoublePannaActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.onDateSet(view, year, month, dayOfMonth);
    }

    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same betList instance, so removals and edits made here show after a
        // notify.
        adapter = new BetTableAdapter(betList, new MultiActionListener(3, this));
        rvPannaList.setAdapter(adapter);
    }

    /**
     * index refers to a position in betList, which matches the adapter row because both share the
     * list.
     */
    private void removeBetAt(int index) {
        betList.remove(index);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void removeBetAt(DoublePannaActivity activity, int index) {
        activity.removeBetAt(index);
    }

    /**
     * Once the open time has passed only CLOSE is offered; this reads openTime, so onCreate must
     * set it before calling this.
     */
    private void setupSpinner() {
        List<String> types = new ArrayList<>();
        if (!isTimePassed(openTime)) {
            types.add("OPEN");
        }
        types.add("CLOSE");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(spinnerAdapter);
    }

    /**
     * The balance after is only a preview of current balance minus the total; nothing is deducted
     * until the server accepts the bids.
     */
    private void showConfirmDialog(int totalPoints) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        
        TextView tvGameName = dialog.findViewById(R.id.tvDialogGameName);
        tvGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        
        TextView tvTotalBidsDialog = dialog.findViewById(R.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, tvTotalBidsDialog);

        TextView tvTotalAmountDialog = dialog.findViewById(R.id.tvDialogTotalAmount);
        tvTotalAmountDialog.setText(String.valueOf(totalPoints));

        int currentBalance = walletManager.getWalletBalance();
        tvBalanceBefore.setText(String.valueOf(currentBalance));
        tvBalanceAfter.setText(String.valueOf(currentBalance - totalPoints));

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        // The confirm listener carries the total and this dialog so the submit path can dismiss
        // the dialog on success.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalPoints, dialog, 2));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 2));

        dialog.show();
    }

    public static void onConfirmClicked(DoublePannaActivity activity, int totalPoints, Dialog dialog, View v) {
        activity.submitBidsToServer(totalPoints, dialog);
    }

    public static void dismissConfirmDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Example: "509" gives 5, 10, 9, which sorts to 5, 9, 10 and is written back as "590".
     */
    private String sortPanna(String number) {
        int[] digits = new int[3];
        for (int i = 0; i < 3; i++) {
            digits[i] = Character.getNumericValue(number.charAt(i));
            // 0 is treated as the highest digit so it sorts last
            if (digits[i] == 0) digits[i] = 10;
        }
        Arrays.sort(digits);
        StringBuilder sb = new StringBuilder();
        for (int d : digits) sb.append(d == 10 ? "0" : String.valueOf(d));
        return sb.toString();
    }

    /**
     * Builds one JSON object per bet, all sharing gameId and selectedDate, with openclose
     * lowercased to "open" or "close".
     */
    private void submitBidsToServer(int totalPoints, Dialog dialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", "DoublePana");
                obj.put("number", bet.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // The progress dialog is not cancelable, so it must be dismissed before returning or
            // it would block the screen.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://betting-service.example/api2_kbsecure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalPoints, 2), new ActivityResponseListener(this, pd, 2)) {
            @Override
            public Map<String, String> getParams() {
                // All bets travel as one form field, data, holding the JSON array, next to
                // playbet, the session token and tk.
                Map<String, String> params = ApiUtils.singleParamMap("playbet","true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued on a shared Volley queue and the response arrives later on the
        // listeners given above.
        VolleyQueue.get(this).add(stringRequest);
    }

    /**
     * On the accepted status "yes" it closes the confirm dialog, deducts the total locally,
     * refreshes the balance and finishes. Otherwise it shows the response's msg field, or a
     * fallback when msg is absent or the body is not JSON, and leaves the confirm dialog open.
     */
    private void handleBidResponse(ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalPoints);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                Toast.makeText(this, new JSONObject(response).optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void handleBidResponse(DoublePannaActivity activity, ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        activity.handleBidResponse(pd, dialog, totalPoints, response);
    }

    /**
     * The progress dialog is dismissed first; the bet list and confirm dialog stay as they were.
     */
    private void handleBidError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void handleBidError(DoublePannaActivity activity, ProgressDialog pd, VolleyError error) {
        activity.handleBidError(pd, error);
    }

    /**
     * The screen shows day-month-year while selectedDate keeps year-month-day for the server, both
     * taken from the same calendar time.
     */
    private void updateDateText(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf.format(calendar.getTime()));
        selectedDate = apiSdf.format(calendar.getTime());
    }

    /**
     * Bets of 10 and 25 give 35; an amount that does not parse is skipped rather than failing the
     * sum.
     */
    private void updateTotals() {
        int amt = 0;
        for (BetModel bet : betList) {
            try { amt += Integer.parseInt(bet.getAmount()); } catch (Exception e) {}
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(amt));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    /**
     * The total is read back from tvTotalPoints, so updateTotals must have run after the last list
     * change. For example, a total of 50 against a balance of 40 is refused before the dialog
     * appears.
     */
    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_bids), Toast.LENGTH_SHORT).show();
            return;
        }
        int total = Integer.parseInt(tvTotalPoints.getText().toString());
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(total);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_panna);
        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);
        gameName = getIntent().getStringExtra("game_name");
        // A missing game_id extra leaves gameId at 0, which is then sent in every bet.
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        // Falls back to a fixed label so the title never shows "null".
        if (betType == null) betType = "DOUBLE PANNA";
        
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        // Hidden after setupSpinner has already filled it; addPannaToList ignores the spinner in
        // this mode.
        if (isGali || isStarline) {
            spinnerGameType.setVisibility(View.GONE);
        }

        // Each button gets the same listener class with a different code.
        findViewById(R.id.btnBack).setOnClickListener(new DoublePannaClickListener(this, 4));
        findViewById(R.id.btnBulkMode).setOnClickListener(new DoublePannaClickListener(this, 5));
        findViewById(R.id.btnNextToPoints).setOnClickListener(new DoublePannaClickListener(this, 6));
        findViewById(R.id.btnAddMore).setOnClickListener(new DoublePannaClickListener(this, 1));
        findViewById(R.id.btnAdd).setOnClickListener(new DoublePannaClickListener(this, 0));
        findViewById(R.id.btnSubmit).setOnClickListener(new DoublePannaClickListener(this, 2));
    }

    public static void onBackClicked(DoublePannaActivity activity, View v) {
        activity.finish();
    }

    /**
     * Passes every extra this screen received on to the bulk screen and finishes this one; bets
     * already in betList are not carried over.
     */
    private void onBulkModeClicked(View v) {
        Intent intent = new Intent(this, DoublePannaBulkActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    public static void onBulkModeClicked(DoublePannaActivity activity, View v) {
        activity.onBulkModeClicked(v);
    }

    /**
     * Called from the button passed to DoublePannaClickListener with code 6; it only moves focus
     * to the points field.
     */
    public static void focusPointsField(DoublePannaActivity activity, View v) {
        activity.etPannaPoints.requestFocus();
    }

    public static void onAddMoreClicked(DoublePannaActivity activity, View v) {
        activity.addPannaToList();
    }

    public static void onAddPannaClicked(DoublePannaActivity activity, View v) {
        activity.addPannaToList();
    }

    public static void onSubmitClicked(DoublePannaActivity activity, View v) {
        activity.validateAndSubmit();
    }

    /**
     * Both are filled in onCreate from the intent before any method here reads them.
     */
    private int gameId;
    private String openTime;
}
