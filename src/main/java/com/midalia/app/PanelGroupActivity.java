/*
 * Lets the user enter one three-digit panna and a point amount, expands it into its panel group,
 * and collects the resulting bets in a list before posting them to the server. onCreate reads the
 * game extras and builds the views, the session spinner, the bet list and today's date, then wires
 * the buttons. addPanelGroup fills betList, which the list adapter, the totals and the confirm
 * dialog all read. Submitting runs validateAndSubmit, then showConfirmDialog, then
 * submitBidsToServer. The response handler deducts the total from the local wallet and closes the
 * screen only on a successful status. Static methods forward calls from listener objects to the
 * private instance methods.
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelGroupActivity extends BaseActivity {

    /**
     * Sent as the "tk" form parameter with every bid request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etPannaDigit, etPannaPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvPannaList;

    private BetTableAdapter adapter;
    /**
     * Passed to BetTableAdapter and ConfirmBidAdapter. After each change the code calls
     * notifyDataSetChanged and updateTotals so the rows and the totals stay in step.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private WalletManager walletManager;
    private SessionManager sessionManager;

    /**
     * selectedDate holds the yyyy-MM-dd form of the chosen day that is sent with each bet. It is
     * set only by updateDateText.
     */
    private String gameName, optionName, openTime, closeTime, selectedDate;
    private int gameId;
    private boolean isGali = false, isStarline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_panel_group);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        // Extras are read before any setup call because initViews uses gameName and setupSpinner
        // uses openTime. gameId falls back to -1 when the extra is absent.
        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        gameId = getIntent().getIntExtra("game_id", -1);
        openTime = getIntent().getStringExtra("open_time");
        closeTime = getIntent().getStringExtra("close_time");
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // The views must be bound first: the spinner, list and date setup all write into fields
        // that initViews assigns.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        // Back Button Click
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new PanelGroupClickListener(this, 1));

        // Add More Button Click
        findViewById(ResourceIds.id.btnAddMore).setOnClickListener(new PanelGroupClickListener(this, 2));

        // Submit Button Click
        findViewById(ResourceIds.id.btnSubmit).setOnClickListener(new PanelGroupClickListener(this, 3));
    }

    public static void onBackClick(PanelGroupActivity activity, View v) {
        activity.finish();
    }

    public static void onAddMoreClick(PanelGroupActivity activity, View v) {
        activity.addPanelGroup();
    }

    public static void onSubmitClick(PanelGroupActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle = findViewById(ResourceIds.id.tvTitle);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        tvTotalBids = findViewById(ResourceIds.id.tvTotalBids);
        tvTotalPoints = findViewById(ResourceIds.id.tvTotalPoints);
        tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);

        etPannaDigit = findViewById(ResourceIds.id.etPannaDigit);
        etPannaPoints = findViewById(ResourceIds.id.etPannaPoints);
        spinnerGameType = findViewById(ResourceIds.id.spinnerGameType);
        rvPannaList = findViewById(ResourceIds.id.rvPannaList);

        if (gameName != null) {
            tvTitle.setText(getString(ResourceIds.string.panel_group_title_format, gameName));
        }

        updateWalletUI();
    }

    /**
     * OPEN is offered only while the open time has not passed today, and CLOSE is always offered.
     * For example, with openTime "11:00 AM" at 11:05, only CLOSE remains.
     */
    private void setupSpinner() {
        List<String> options = new ArrayList<>();
        // Check if Open is still available
        if (!isTimePassed(openTime)) {
            options.add(getString(ResourceIds.string.session_open).toUpperCase());
        }

        // capital case
        options.add(getString(ResourceIds.string.session_close).toUpperCase());

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(spinnerAdapter);
    }
    /**
     * A null or unparsable time returns false, so the OPEN session stays available rather than
     * being hidden.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date currentTime = new Date();
            Date cutoff = sdf.parse(timeStr);
            
            Calendar now = Calendar.getInstance();
            Calendar cutoffCal = Calendar.getInstance();
            cutoffCal.setTime(cutoff);
            // Parsing "hh:mm a" yields a date on the epoch day, so only its hour and minute are
            // copied onto today's date before comparing. Seconds are zeroed.
            cutoffCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                    cutoffCal.get(Calendar.HOUR_OF_DAY), cutoffCal.get(Calendar.MINUTE), 0);

            return now.after(cutoffCal);
        } catch (Exception e) { return false; }
    }

    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(12, this));
        rvPannaList.setAdapter(adapter);
    }

    private void removeBetAt(int pos) {
        betList.remove(pos);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Static forwarder to the private removal, which also refreshes the list and the totals.
     */
    public static void removeBetAt(PanelGroupActivity activity, int pos) {
        activity.removeBetAt(pos);
    }

    /**
     * Today is preselected so that selectedDate is already set before any bet can be submitted.
     */
    private void setupDatePicker() {
        Calendar cal = Calendar.getInstance();
        updateDateText(cal);
        findViewById(ResourceIds.id.dateRow).setOnClickListener(new PanelGroupClickListener(this, 0));
    }

    /**
     * The picker always opens on today, not on the date chosen last.
     */
    private void openDatePicker(View v) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerListener(this, 13),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    public static void onDatePickerClick(PanelGroupActivity activity, View v) {
        activity.openDatePicker(v);
    }

    /**
     * The month arrives zero-based, which matches Calendar.set, so it is passed through unchanged.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, day);
        updateDateText(selected);
    }

    public static void onDateSet(PanelGroupActivity activity, DatePicker view, int year, int month, int day) {
        activity.onDateSet(view, year, month, day);
    }

    /**
     * The display uses dd-MM-yyyy, while the stored value uses yyyy-MM-dd for the request.
     */
    private void updateDateText(Calendar cal) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf1.format(cal.getTime()));
        selectedDate = sdf2.format(cal.getTime());
    }

    private void addPanelGroup() {
        String baseDigitStr = ApiUtils.textOf(etPannaDigit);
        String pointsStr = ApiUtils.textOf(etPannaPoints);
        String type = spinnerGameType.getSelectedItem().toString();

        // Only the length is checked here: exactly three characters are required.
        if (baseDigitStr.length() != 3) {
            Toast.makeText(this, getString(ResourceIds.string.invalid_panna), Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty points are rejected before parsing, and any amount under 10 is refused.
        if (pointsStr.isEmpty() || Integer.parseInt(pointsStr) < 10) {
            Toast.makeText(this, getString(ResourceIds.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> groupedDigits = calculatePanelGroup(baseDigitStr);
        
        for (String digit : groupedDigits) {
            String pannaType = classifyPanna(digit);
            
            // Avoid duplicates if already in list
            boolean exists = false;
            // A match needs both the same panna and the same session, so 550 OPEN and 550 CLOSE
            // are separate bets. A match gets the new amount, replacing the old one rather than
            // adding to it.
            for (BetModel b : betList) {
                if (b.getNumber().equals(digit) && b.getType().equals(type)) {
                    b.setAmount(pointsStr);
                    exists = true;
                    break;
                }
            }
            
            if (!exists) {
                // New rows go to the top. Because groupedDigits is ascending, the highest panna
                // ends first: the group of 123 shows 678 at the top.
                betList.add(0, new BetModel(digit, pointsStr, type, pannaType));
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        etPannaDigit.setText("");
        etPannaPoints.setText("");
        // The count is the group size, including pannas that only updated an existing row.
        Toast.makeText(this, getString(ResourceIds.string.added_pannas_count, groupedDigits.size()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the panel group of a panna:
     * 1. Each digit (d1, d2, d3) and its pair digit ((d + 5) % 10)
     * 2. Every combination of one choice per position, digits sorted
     * 3. Resulting in up to 8 distinct pannas, sorted
     */
    private List<String> calculatePanelGroup(String num) {
        // For example, "123" gives the candidates {1,6}, {2,7} and {3,8}. The eight picks sort to
        // 123, 128, 137, 178, 236, 268, 367 and 678. Repeated digits collapse in the set: "555"
        // gives {5,0} in each position, and only 000, 500, 550 and 555 remain.
        int d1 = Character.getNumericValue(num.charAt(0));
        int d2 = Character.getNumericValue(num.charAt(1));
        int d3 = Character.getNumericValue(num.charAt(2));

        // Combine each candidate with the candidates of the other positions
        int[] digits1 = {d1, (d1 + 5) % 10};
        int[] digits2 = {d2, (d2 + 5) % 10};
        int[] digits3 = {d3, (d3 + 5) % 10};

        // The HashSet drops picks that sort to the same panna, and the later sort gives string
        // order.
        Set<String> set = new HashSet<>();
        for (int a : digits1) {
            for (int b : digits2) {
                for (int c : digits3) {
                    set.add(sortPannaDigits(a, b, c));
                }
            }
        }
        
        List<String> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    /**
     * Zero is ranked as 10 so that it sorts last. For example, (0,5,2) becomes 2,5,10 and is
     * written "250", and (0,0,5) becomes "500".
     */
    private String sortPannaDigits(int d1, int d2, int d3) {
        Integer[] digits = {d1, d2, d3};
        // Turn 0 into 10 for sorting
        for (int i = 0; i < 3; i++) {
            if (digits[i] == 0) digits[i] = 10;
        }
        Arrays.sort(digits);

        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            int val = (digits[i] == 10) ? 0 : digits[i];
            sb.append(val);
        }
        return sb.toString();
    }

    /**
     * Examples: "000" gives TP, "550" gives DP and "123" gives SP. The result later picks the
     * gametype sent to the server.
     */
    private String classifyPanna(String num) {
        char c1 = num.charAt(0);
        char c2 = num.charAt(1);
        char c3 = num.charAt(2);

        if (c1 == c2 && c2 == c3) return "TP";
        if (c1 == c2 || c2 == c3 || c1 == c3) return "DP";
        return "SP";
    }

    /**
     * Amounts that fail to parse count as 0. The total written here is read back by
     * validateAndSubmit.
     */
    private void updateTotals() {
        int points = 0;
        for (BetModel b : betList) {
            try {
                points += Integer.parseInt(b.getAmount());
            } catch (Exception e) {}
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(points));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(ResourceIds.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }
        // The total comes from the displayed text, so it reflects the last updateTotals call. It
        // must not exceed the wallet balance.
        int totalPoints = Integer.parseInt(tvTotalPoints.getText().toString());
        if (totalPoints > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(ResourceIds.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalPoints);
    }

    /**
     * The dialog lists every bet in betList and shows the balance after as the balance before
     * minus the total. For example, 500 before and 120 total shows 380.
     */
    private void showConfirmDialog(int totalAmount) {
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceIds.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, d.getWindow(), d, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirm = d.findViewById(ResourceIds.id.rvConfirmList);
        TextView tvTB = d.findViewById(ResourceIds.id.tvDialogTotalBids);
        TextView tvTA = d.findViewById(ResourceIds.id.tvDialogTotalAmount);
        TextView tvBB = d.findViewById(ResourceIds.id.tvDialogBalanceBefore);
        TextView tvBA = d.findViewById(ResourceIds.id.tvDialogBalanceAfter);
        TextView tvGame = d.findViewById(ResourceIds.id.tvDialogGameName);

        tvGame.setText(gameName != null ? gameName : "PANEL GROUP");
        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        rvConfirm.setAdapter(new ConfirmBidAdapter(betList));

        int balanceBefore = walletManager.getWalletBalance();
        tvTB.setText(String.valueOf(betList.size()));
        tvTA.setText(String.valueOf(totalAmount));
        tvBB.setText(String.valueOf(balanceBefore));
        tvBA.setText(String.valueOf(balanceBefore - totalAmount));

        // The total and the dialog are carried to the submit handler so that the success path can
        // dismiss the dialog and deduct that exact amount.
        d.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, d, 9));
        d.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(d, 9));
        d.show();
    }

    public static void onConfirmSubmitClick(PanelGroupActivity activity, int totalAmount, Dialog d, View v) {
        activity.submitBidsToServer(totalAmount, d);
    }

    public static void onConfirmCancelClick(Dialog d, View v) {
        d.dismiss();
    }

    private void submitBidsToServer(int totalAmount, Dialog d) {
        String url = "https://api.example/api2_kbsecure1/userdataa.php";
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(ResourceIds.string.msg_processing));
        // The progress dialog is not cancelable. It is dismissed here on a JSON failure, and
        // otherwise by onSubmitBidError or the status check in onSubmitBidResponse.
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            // One object per bet. For example, 550 CLOSE for 20 points sends price "20", gametype
            // "DoublePana", number "550", the selected date and openclose "close".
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
            pd.dismiss();
            Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new DialogResponseListener(this, pd, d, totalAmount, 8),
                new ActivityResponseListener(this, pd, 12)) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, after this method has returned;
                // dataArray is already complete by then.
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(req);
    }

    /**
     * On failure the confirm dialog stays open. The toast shows the server's "msg" field when the
     * response is JSON, and a generic bid-failed text otherwise.
     */
    private void onSubmitBidResponse(ProgressDialog pd, Dialog d, int totalAmount, String response) {
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            d.dismiss();
            // The wallet is deducted locally only after the success status, so a rejected or
            // failed POST leaves the balance unchanged.
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(this, ResourceIds.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                Toast.makeText(this, jo.optString("msg", getString(ResourceIds.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onSubmitBidResponse(PanelGroupActivity activity, ProgressDialog pd, Dialog d, int totalAmount, String response) {
        activity.onSubmitBidResponse(pd, d, totalAmount, response);
    }

    /**
     * Only the progress dialog is closed, so the confirm dialog stays up for another try or a
     * cancel.
     */
    private void onSubmitBidError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onSubmitBidError(PanelGroupActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitBidError(pd, error);
    }

    /**
     * Any panna type other than DP or TP, including null, is sent as SinglePana.
     */
    private String gametypeFor(BetModel bet) {
        String pannaType = bet.getPannaType();
        if ("DP".equals(pannaType)) return "DoublePana";
        if ("TP".equals(pannaType)) return "TriplePana";
        return "SinglePana";
    }
}
