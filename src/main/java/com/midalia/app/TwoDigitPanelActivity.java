/*
 * Builds a list of three-digit bets from two entered digits, shows it with totals, and posts it to
 * the server after the user confirms it in a dialog. Click, date, list-row and response listeners
 * call the public static methods, which forward to private instance methods. betList is the shared
 * state: addTwoDigitPanel and removeBetAt change it, and updateTotals, the confirm dialog and the
 * request builder read it. validateAndSubmit checks the list and the wallet, then
 * showConfirmDialog shows the totals, and its confirm button leads to submitBidsToServer. On
 * success the wallet is reduced and the screen closes.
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
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-Digit Panel — user enters two digits and points; every panna made of
 * those two digits plus any third digit (0-9) is added to the bet list.
 */
public class TwoDigitPanelActivity extends BaseActivity {

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etDigit1, etDigit2, etPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvBetList;

    /**
     * The same list object is handed to BetTableAdapter and ConfirmBidAdapter, so they see changes
     * once notifyDataSetChanged is called; new entries go in at index 0.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    /**
     * selectedDate keeps the year-month-day form sent in each bet, while tvSelectedDate shows
     * day-month-year.
     */
    private String gameName, optionName, selectedDate;
    /**
     * Stays -1 when the launching intent has no game_id extra, and is sent as is in every bet.
     */
    private int gameId;
    private WalletManager walletManager;
    private SessionManager sessionManager;
    /**
     * Sent as the tk form parameter with every bid request.
     */
    private static final String MIDALIA_TK = "<API_TK>";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_digit_panel);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        // Extras are read before initViews because initViews uses gameName for the title.
        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        gameId = getIntent().getIntExtra("game_id", -1);

        // initViews binds the views that the later setup methods use; setupDatePicker also sets
        // selectedDate to today, so a date is set even if the user never opens the picker.
        initViews();
        setupSpinners();
        setupRecyclerView();
        setupDatePicker();

        findViewById(R.id.btnBack).setOnClickListener(new TwoDigitPanelClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new TwoDigitPanelClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new TwoDigitPanelClickListener(this, 2));
    }

    public static void onBackClick(TwoDigitPanelActivity activity, View v) {
        activity.finish();
    }

    public static void onAddPanelClick(TwoDigitPanelActivity activity, View v) {
        activity.addTwoDigitPanel();
    }

    public static void onSubmitClick(TwoDigitPanelActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etDigit1 = findViewById(R.id.etDigit1);
        etDigit2 = findViewById(R.id.etDigit2);
        etPoints = findViewById(R.id.etPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvBetList = findViewById(R.id.rvBetList);


        if (gameName != null) {
            // Only formatted when a game_name extra was passed; otherwise the title text from the
            // layout stays.
            tvTitle.setText(getString(R.string.two_digit_panel_title_format, gameName));
        }
        // The balance comes from WalletManager's stored value and is refreshed on this screen only
        // after a successful submit.
        updateWalletUI();
    }

    private void setupDatePicker() {
        Calendar cal = Calendar.getInstance();
        updateDateText(cal);
        findViewById(R.id.dateRow).setOnClickListener(new TwoDigitPanelClickListener(this, 3));
    }

    private void openDatePicker(View v) {
        // The picker always opens on today, not on the date chosen earlier.
        Calendar now = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerListener(this, 24),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    public static void onDateRowClick(TwoDigitPanelActivity activity, View v) {
        activity.openDatePicker(v);
    }

    private void onDateSet(DatePicker view, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based as DatePicker reports it, and the time of day stays at the current
        // time.
        c.set(y, m, d);
        updateDateText(c);
    }

    public static void onDateSet(TwoDigitPanelActivity activity, DatePicker view, int y, int m, int d) {
        activity.onDateSet(view, y, m, d);
    }

    private void updateDateText(Calendar cal) {
        SimpleDateFormat display = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(display.format(cal.getTime()));
        selectedDate = api.format(cal.getTime());
    }

    private void setupSpinners() {
        // The chosen label is stored as each bet's type and sent, lowercased, as openclose, so
        // changing these strings changes the request.
        String[] gameTypes = {getString(R.string.label_open_caps), getString(R.string.label_close_caps)};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gameTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(typeAdapter);
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(23, this));
        rvBetList.setAdapter(adapter);
    }

    /**
     * Generate all pannas from the 2 input digits, then add all to the table.
     * A panna already in the list with the same open/close type gets the new points.
     */
    private void addTwoDigitPanel() {
        String d1Str = ApiUtils.textOf(etDigit1);
        String d2Str = ApiUtils.textOf(etDigit2);
        String pointsStr = ApiUtils.textOf(etPoints);
        // The spinner always has two items, so a selected item exists.
        String gameType = spinnerGameType.getSelectedItem().toString();

        // Empty fields are checked first, so parseInt below never sees an empty string.
        if (d1Str.isEmpty() || d2Str.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_both_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        // The minimum is 10 points: "9" is rejected, "10" is accepted.
        if (pointsStr.isEmpty() || Integer.parseInt(pointsStr) < 10) {
            Toast.makeText(this, getString(R.string.err_min_10_points), Toast.LENGTH_SHORT).show();
            return;
        }

        // All unique 3-digit pannas
        List<String> panels = generateTwoDigitPannas(d1Str, d2Str);

        // Add each to list (avoid duplicates)
        for (String panel : panels) {
            String pannaType = classifyPanna(panel);
            boolean exists = false;
            // A match needs both the same panna and the same open/close label, so one panna can be
            // listed once as OPEN and once as CLOSE; a match only gets its points replaced.
            for (BetModel b : betList) {
                if (b.getNumber().equals(panel) && b.getType().equals(gameType)) {
                    b.setAmount(pointsStr);
                    exists = true;
                    break;
                }
            }
            // Each new bet goes to the top, so a batch shows in reverse of its sorted order: 112
            // is added before 120 and ends up below it.
            if (!exists) betList.add(0, new BetModel(panel, pointsStr, gameType, pannaType));
        }

        // The whole list is refreshed because one pass can both insert rows and change rows
        // already shown.
        adapter.notifyDataSetChanged();
        updateTotals();

        // Fields are cleared only after a successful add; a failed check keeps the user's input.
        etDigit1.setText("");
        etDigit2.setText("");
        etPoints.setText("");
    }

    /**
     * One panna is built for each third digit 0-9, so each call gives ten distinct pannas. For
     * digits 1 and 2, third 0 gives "120", 1 gives "112", 2 gives "122" and 3 to 9 give "123" to
     * "129".
     */
    private List<String> generateTwoDigitPannas(String d1Str, String d2Str) {
        int d1 = Integer.parseInt(d1Str);
        int d2 = Integer.parseInt(d2Str);
        HashSet<String> unique = new HashSet<>();
        for (int third = 0; third <= 9; third++) {
            unique.add(formatPanna(d1, d2, third));
        }
        List<String> sorted = new ArrayList<>(unique);
        // This is plain string order; because zero is written last, "120" sorts between "112" and
        // "122".
        Collections.sort(sorted);
        return sorted;
    }

    /** Orders the three digits ascending, with 0 ranked after 9. */
    private String formatPanna(int digit1, int digit2, int digit3) {
        int[] digits = {digit1, digit2, digit3};
        Integer[] ranks = new Integer[3];
        for (int i = 0; i < 3; i++) {
            // A zero becomes 10 so that it sorts after 9: digits 0, 5, 3 become ranks 10, 5, 3,
            // then 3, 5, 10, and finally "350".
            ranks[i] = digits[i] == 0 ? 10 : digits[i];
        }
        Arrays.sort(ranks);
        StringBuilder sb = new StringBuilder();
        for (Integer rank : ranks) {
            sb.append(rank == 10 ? "0" : String.valueOf(rank));
        }
        return sb.toString();
    }

    /**
     * "555" gives TP, "123" gives SP, and a panna with exactly two equal digits, such as "112",
     * gives DP; at least three characters are needed.
     */
    private String classifyPanna(String panna) {
        char first = panna.charAt(0);
        char second = panna.charAt(1);
        char third = panna.charAt(2);
        if (first == second && second == third) {
            return "TP";
        }
        if (first != second && second != third && first != third) {
            return "SP";
        }
        return "DP";
    }

    /**
     * Maps the stored panna type to the request's gametype value; SP, or any type other than DP
     * and TP, becomes SinglePana.
     */
    private String gametypeFor(BetModel bid) {
        String pannaType = bid.getPannaType();
        if ("DP".equals(pannaType)) {
            return "DoublePana";
        }
        if ("TP".equals(pannaType)) {
            return "TriplePana";
        }
        return "SinglePana";
    }

    /**
     * pos comes from the list adapter's row; the totals are worked out again after the row is
     * removed.
     */
    private void removeBetAt(int pos) {
        betList.remove(pos);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void onBetRemoveClick(TwoDigitPanelActivity activity, int pos) {
        activity.removeBetAt(pos);
    }

    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);
        int total = 0;
        for (BetModel b : betList) {
            // An amount that does not parse adds nothing, so the shown total still updates.
            try { total += Integer.parseInt(b.getAmount()); } catch (Exception e) { /* ignore */ }
        }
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

        // Every bet is checked again and summed; the first bet under 10 points stops the submit
        // before any total is shown.
        int totalBid = 0;
        for (BetModel b : betList) {
            int amt = Integer.parseInt(b.getAmount());
            if (amt < 10) {
                Toast.makeText(this, getString(R.string.err_min_10_points_per_bid), Toast.LENGTH_SHORT).show();
                return;
            }
            totalBid += amt;
        }
        // The check passes when the total equals the balance: 500 against a balance of 500 passes,
        // 501 does not.
        if (totalBid > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalBid);
    }

    private void showConfirmDialog(int totalBid) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rv = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvDialogGameName = dialog.findViewById(R.id.tvDialogGameName);

        tvDialogGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));

        int balanceBefore = walletManager.getWalletBalance();
        // Only shown here; the stored wallet changes only after the server reports success.
        int balanceAfter  = balanceBefore - totalBid;
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(totalBid));
        tvDialogBalanceBefore.setText(String.valueOf(balanceBefore));
        tvDialogBalanceAfter.setText(String.valueOf(balanceAfter));

        // The listener keeps this total and dialog, so confirming submits exactly what was shown;
        // cancelling only closes the dialog and keeps the list.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalBid, dialog, 19));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 19));
        dialog.show();
    }

    public static void onConfirmSubmitClick(TwoDigitPanelActivity activity, int totalBid, Dialog dialog, View v) {
        activity.submitBidsToServer(totalBid, dialog);
    }

    public static void onCancelDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void submitBidsToServer(int totalBid, Dialog confirmDialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        // Not cancelable, so it blocks further taps until the response or error handler dismisses
        // it.
        pd.setCancelable(false);
        pd.show();

        // Builds one JSON object per bet; all of them share gameId and selectedDate.
        JSONArray dataArray = new JSONArray();
        try {
            for (BetModel bid : betList) {
                JSONObject o = new JSONObject();
                o.put("gameid", gameId);
                o.put("price", bid.getAmount());
                o.put("gametype", gametypeFor(bid));
                o.put("number", bid.getNumber());
                o.put("date", selectedDate);
                // The English locale keeps lowercasing the same on every device locale, for
                // example one with Turkish casing rules.
                o.put("openclose", bid.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(o);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/userdataa.php",
                new DialogResponseListener(this, pd, confirmDialog, totalBid, 18),
                new ActivityResponseListener(this, pd, 22)) {
            // Volley calls this when it builds the form-encoded body, so the token is read when
            // the request is sent; the bet array is passed as one JSON string under data.
            @Override public Map<String, String> getParams() {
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
        RequestQueue queue = VolleyQueue.get(this);
        queue.add(request);
    }

    private void handleBidResponse(ProgressDialog pd, Dialog confirmDialog, int totalBid, String response) {
        // ApiUtils.dismissAndCheckStatus compares the response against "yes". On success the
        // wallet is reduced locally by the confirmed total and the screen closes.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            confirmDialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalBid);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // On failure the confirm dialog stays open and the server's msg text is shown if
            // present; a response that is not JSON gets the generic message.
            try { Toast.makeText(this, new JSONObject(response).optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show(); }
            catch (JSONException e) { Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show(); }
        }
    }

    public static void onBidResponse(TwoDigitPanelActivity activity, ProgressDialog pd, Dialog confirmDialog, int totalBid, String response) {
        activity.handleBidResponse(pd, confirmDialog, totalBid, response);
    }

    private void handleBidError(ProgressDialog pd, VolleyError error) {
        // After a network error or timeout the confirm dialog stays open, so the user can try
        // again or cancel.
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidError(TwoDigitPanelActivity activity, ProgressDialog pd, VolleyError error) {
        activity.handleBidError(pd, error);
    }
}
