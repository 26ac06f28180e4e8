/*
 * Lets the user build a list of odd or even digit bids for one game and send them to the server in
 * a single POST. Game data comes from the launching intent. Added bids live in betList, which
 * BetTableAdapter displays, and the totals are recomputed after each add or remove. Submitting
 * checks for a non-empty list and enough balance, shows a confirm dialog, posts every bid, and on
 * success deducts the total from the local wallet and closes. Listener and callback classes reach
 * the private handlers through the static forward* methods.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OddEvenActivity extends BaseActivity {

    /**
     * Sent as the tk parameter in the bet POST.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";
    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etPoints;
    private Spinner spinnerSlot, spinnerType;
    private RecyclerView rvBetList;
    
    private BetTableAdapter adapter;
    /**
     * Handed to BetTableAdapter, so every change to it is followed by notifyDataSetChanged on that
     * adapter.
     */
    private final List<BetModel> betList = new ArrayList<>();

    private WalletManager walletManager;
    private SessionManager sessionManager;
    
    /**
     * selectedDate holds the yyyy-MM-dd form of the chosen day and is sent as the date of every
     * bid.
     */
    private String gameName, optionName, selectedDate;
    /**
     * Stays -1 when the intent carries no game_id, and is sent as-is as gameid.
     */
    private int gameId;
    private boolean isGali = false;
    private boolean isStarline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odd_even);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        if (optionName == null) optionName = "ODD EVEN";
        gameId = getIntent().getIntExtra("game_id", -1);
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // initViews must run first because it fills the view fields and title that the later setup
        // steps use. setupDatePicker also writes tvSelectedDate.
        initViews();
        setupSpinners();
        setupRecyclerView();
        setupDatePicker();

        // Gali and starline games have no slot choice, so addOddEvenBids files their bids under
        // "OPEN".
        if (isStarline || isGali) {
            spinnerSlot.setVisibility(View.GONE);
        }

        findViewById(R.id.btnBack).setOnClickListener(new OddEvenClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new OddEvenClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new OddEvenClickListener(this, 2));
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etPoints = findViewById(R.id.etPoints);
        spinnerSlot = findViewById(R.id.spinnerSlot);
        spinnerType = findViewById(R.id.spinnerType);
        rvBetList = findViewById(R.id.rvBetList);

        // Without a game name, the title keeps whatever text the layout gives it.
        if (gameName != null) {
            tvTitle.setText(gameName + ", " + getString(R.string.label_odd_even));
        }
        
        updateWalletUI();
    }

    private void setupSpinners() {
        // Slot Spinner: OPEN, CLOSE
        String[] slots = {getString(R.string.label_open_caps), getString(R.string.label_close_caps)};
        ArrayAdapter<String> slotAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, slots);
        slotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSlot.setAdapter(slotAdapter);

        // Type Spinner: ODD, EVEN
        String[] types = {getString(R.string.label_odd), getString(R.string.label_even)};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(11, this));
        rvBetList.setAdapter(adapter);
    }

    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Starts on today's date so that selectedDate is set even if the user never opens the
        // picker.
        updateDateText(calendar);
        findViewById(R.id.dateRow).setOnClickListener(new OddEvenClickListener(this, 3));
    }

    private void onDateRowClick(View v) {
        // The picker always opens on today's date, not on the last chosen one.
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerListener(this, 12),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void forwardDateRowClick(OddEvenActivity activity, View v) {
        activity.onDateRowClick(v);
    }

    /**
     * month is zero-based as DatePicker delivers it and Calendar.set expects it, so no offset is
     * applied.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, day);
        updateDateText(selected);
    }

    public static void forwardDateSet(OddEvenActivity activity, DatePicker view, int year, int month, int day) {
        activity.onDateSet(view, year, month, day);
    }

    /**
     * Formats one day twice: day-month-year for the screen and year-month-day for the API.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    private void updateDateText(Calendar calendar) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(displayFormat.format(calendar.getTime()));
        selectedDate = apiFormat.format(calendar.getTime());
    }

    // --- Button Handlers ---
    private void onCloseClick(View v) { finish(); }
    private void onAddMoreClick(View v) { addOddEvenBids(); }
    private void onSubmitClick(View v) { validateAndSubmit(); }

    /**
     * Static bridges used by the click listener classes to call the private handlers.
     */
    public static void forwardBackClick(OddEvenActivity activity, View v) { activity.onCloseClick(v); }
    public static void forwardAddMoreClick(OddEvenActivity activity, View v) { activity.onAddMoreClick(v); }
    public static void forwardSubmitClick(OddEvenActivity activity, View v) { activity.onSubmitClick(v); }

    private void addOddEvenBids() {
        // The slot text becomes the bet's type. It is later lowercased and sent as openclose.
        String slot = (!isGali && !isStarline) ? spinnerSlot.getSelectedItem().toString() : "OPEN";
        String oddEvenType = spinnerType.getSelectedItem().toString();
        String pointsStr = ApiUtils.textOf(etPoints);

        if (pointsStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_points_first), Toast.LENGTH_SHORT).show();
            return;
        }

        // Points must be at least 10: "5" is rejected, "10" is accepted.
        int points = Integer.parseInt(pointsStr);
        if (points < 10) {
            Toast.makeText(this, getString(R.string.err_min_points_10), Toast.LENGTH_SHORT).show();
            return;
        }

        // Logic to generate ODD/EVEN numbers
        ArrayList<String> targetNumbers = new ArrayList<>();
        if (oddEvenType.equals(getString(R.string.label_odd))) {
            targetNumbers.addAll(List.of("1", "3", "5", "7", "9"));
        } else {
            targetNumbers.addAll(List.of("0", "2", "4", "6", "8"));
        }

        // Updates or inserts each digit. A bid with the same digit and slot gets its amount
        // replaced, not added to. Otherwise a new bid is inserted at index 0. Example: ODD with 20
        // on OPEN adds 1, 3, 5, 7, 9, which show as 9, 7, 5, 3, 1. Repeating with 50 changes those
        // five to 50 without duplicates. The same on CLOSE adds five more rows.
        for (String num : targetNumbers) {
            boolean found = false;
            for (BetModel bet : betList) {
                if (bet.getNumber().equals(num) && bet.getType().equals(slot)) {
                    bet.setAmount(pointsStr);
                    found = true;
                    break;
                }
            }
            if (!found) {
                betList.add(0, new BetModel(num, pointsStr, slot));
            }
        }

        // A full refresh is used because one call can both insert rows at the top and change
        // existing ones.
        adapter.notifyDataSetChanged();
        updateTotals();
        etPoints.setText("");
    }

    /**
     * position indexes betList directly, so it must match the row position in the adapter.
     */
    private void removeBid(int position) {
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void forwardRemoveBid(OddEvenActivity activity, int position) {
        activity.removeBid(position);
    }

    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);
        
        // Amounts are stored as strings. Any that do not parse are skipped. Example: "20", "20",
        // "50" give 90.
        int total = 0;
        for (BetModel b : betList) {
            try { total += Integer.parseInt(b.getAmount()); } catch (Exception ignored) {}
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_add_some_bids), Toast.LENGTH_SHORT).show();
            return;
        }

        // Recomputes the total the same way as updateTotals instead of reading it from the screen.
        int total = 0;
        for (BetModel b : betList) {
            try { total += Integer.parseInt(b.getAmount()); } catch (Exception ignored) {}
        }

        // Checked against the locally stored balance, and an equal amount passes. With a balance
        // of 100, a total of 100 is allowed and 110 is refused.
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(total);
    }

    private void showConfirmDialog(int total) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvGameName = dialog.findViewById(R.id.tvDialogGameName);
        
        tvGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        
        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        // The after-balance is only a preview, for example 500 − 100 = 400. The wallet changes
        // only after the server accepts the bids.
        int currentBalance = walletManager.getWalletBalance();
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(total));
        tvDialogBalanceBefore.setText(String.valueOf(currentBalance));
        tvDialogBalanceAfter.setText(String.valueOf(currentBalance - total));

        // Passes the total and the dialog on so the response handler can dismiss it and deduct the
        // right amount. Cancel only dismisses, leaving betList intact.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 8));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 8));

        dialog.show();
    }

    public static void forwardConfirmClick(OddEvenActivity activity, int total, Dialog dialog, View v) {
        activity.submitBidsToServer(total, dialog);
    }

    public static void forwardCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void submitBidsToServer(int totalPoints, Dialog dialog) {
        // The progress dialog cannot be cancelled, which blocks the screen until the request ends.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.msg_placing_bids));
        progress.setCancelable(false);
        progress.show();

        // One JSON object per bid, all sharing gameId and selectedDate. The slot is lowercased, so
        // "OPEN" is sent as "open". A JSONException here aborts before anything is sent.
        JSONArray dataArray = new JSONArray();
        try {
            for (BetModel b : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", b.getAmount());
                obj.put("gametype", "singleank");
                obj.put("number", b.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", b.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            progress.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/api2/userdataa.php",
                new DialogResponseListener(this, progress, dialog, totalPoints, 7),
                new ActivityResponseListener(this, progress, 11)) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when building the form body, so dataArray is already
                // complete at that point.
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

    private void onBidsResponse(ProgressDialog progress, Dialog dialog, int totalPoints, String response) {
        // On a "yes" status the confirm dialog closes and the total is subtracted from the local
        // wallet. The screen then finishes, dropping the bid list.
        if (ApiUtils.dismissAndCheckStatus(progress, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalPoints);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // On a refused status the confirm dialog stays open. The server's msg is shown if the
            // response is JSON with one, otherwise a generic failure text.
            try {
                JSONObject json = new JSONObject(response);
                Toast.makeText(this, json.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void forwardBidsResponse(OddEvenActivity activity, ProgressDialog progress, Dialog dialog, int totalPoints, String response) {
        activity.onBidsResponse(progress, dialog, totalPoints, response);
    }

    /**
     * Only the progress dialog is closed, so the confirm dialog stays up and can be confirmed
     * again.
     */
    private void onSubmitError(ProgressDialog progress, VolleyError error) {
        progress.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void forwardSubmitError(OddEvenActivity activity, ProgressDialog progress, VolleyError error) {
        activity.onSubmitError(progress, error);
    }
}
