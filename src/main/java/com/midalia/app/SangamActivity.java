/*
 * Builds and sends one batch of Sangam bids (Half Sangam A, Half Sangam B or Full Sangam), chosen
 * by the option_name extra, for a single game and date. The user adds bids one at a time into
 * betList, which drives both the on-screen table and the running totals. Submitting checks the
 * summed points against the WalletManager balance, shows a confirmation dialog, then POSTs every
 * bid as one JSON array. Only a successful reply deducts the points locally and closes the screen.
 * Click, date and network callbacks arrive through listener objects that call the public static
 * invoke methods, which forward to the private handlers.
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
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SangamActivity
 *
 * Handles Half Sangam A / B and Full Sangam bids.
 *
 * Launch intent extras:
 *   game_name   — String
 *   option_name — String
 *   game_id     — int
 *
 * Bid number format (gametype "HalfSangam" or "FullSangam", openclose always "close"):
 *   Half Sangam A : number = "openDigit-closePanna"  (e.g. "0-489")
 *   Half Sangam B : number = "openPanna-closeDigit"  (e.g. "234-4")
 *   Full Sangam   : number = "openPanna-closePanna"  (e.g. "234-567")
 */
public class SangamActivity extends BaseActivity {

    // ── Views ────────────────────────────────────────────────────────────────
    private TextView        tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints;
    /**
     * Shows the date as dd-MM-yyyy, while selectedDate keeps the yyyy-MM-dd form that is sent to
     * the server.
     */
    private TextView        tvSelectedDate;
    private EditText        etPoints;

    // Half Sangam A section
    private LinearLayout    containerA;
    /**
     * Read only when optionName is Half Sangam A; clearFields empties these fields together with
     * the other four bid fields after every added bid.
     */
    private EditText        etOpenDigit, etClosePanna;

    // Half Sangam B section
    private LinearLayout    containerB;
    private EditText        etOpenPanna, etCloseDigit;

    // Full Sangam section
    private LinearLayout    containerFull;
    private EditText        etOpenPannaFull, etClosePannaFull;

    /**
     * Lists betList newest first; it is refreshed by notifyDataSetChanged after each add or
     * remove.
     */
    private RecyclerView    rvBetList;

    // ── State ────────────────────────────────────────────────────────────────
    private WalletManager   walletManager;
    private SessionManager  sessionManager;

    /**
     * Set by updateDateText; setupDatePicker fills it with today's date in onCreate, so it already
     * holds a value before any bid can be submitted.
     */
    private String          selectedDate;
    private String          gameName;
    private String          optionName;
    private int             gameId;

    /**
     * The single bid list shared by the table adapter, the confirm adapter, updateTotals and the
     * request payload; index 0 is the most recent bid.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter      adapter;

    // ── Constants ────────────────────────────────────────────────────────────
    private static final String MIDALIA_TK =
            "YOUR_TK_PLACEHOLDER";

    // ════════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_sangam);

        walletManager  = new WalletManager(this);
        sessionManager = new SessionManager(this);

        // optionName picks the input section, the validation branch and the JSON keys, and it is
        // compared with localized string resources, so the launching screen must pass the same
        // text as those resources.
        gameName   = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        // Falls back to -1 when the extra is absent, and that value is sent as gameid unchanged.
        gameId     = getIntent().getIntExtra("game_id", -1);

        // Order matters: the intent extras are read first because initViews uses them, and
        // initViews binds rvBetList and tvSelectedDate before setupRecyclerView and
        // setupDatePicker use them.
        initViews();
        setupRecyclerView();
        setupDatePicker();

        findViewById(ResourceIds.id.btnBack).setOnClickListener(new SangamClickListener(this, 1));
        findViewById(ResourceIds.id.btnAddMore)
                .setOnClickListener(new SangamClickListener(this, 2));
        findViewById(ResourceIds.id.btnSubmit)
                .setOnClickListener(new SangamClickListener(this, 3));
    }

    /**
     * These static bridges are public so that listener classes outside this one can reach the
     * private handlers of a given activity.
     */
    public static void invokeFinish(SangamActivity activity, View v) {
        activity.finish();
    }

    public static void invokeAddBid(SangamActivity activity, View v) {
        activity.addSangamBid();
    }

    public static void invokeValidateAndSubmit(SangamActivity activity, View v) {
        activity.validateAndSubmit();
    }

    // ════════════════════════════════════════════════════════════════════════
    // DATE PICKER
    // ════════════════════════════════════════════════════════════════════════

    private void setupDatePicker() {
        // Defaults the date to today, so tvSelectedDate and selectedDate are filled before the
        // user opens the picker.
        Calendar calendar = Calendar.getInstance();
        updateDateText(calendar);
        findViewById(ResourceIds.id.dateRow).setOnClickListener(new SangamClickListener(this, 0));
    }

    private void openDatePicker(View v) {
        // The picker always opens on today's date, not on the date picked earlier.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerListener(this, 15),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void invokeOpenDatePicker(SangamActivity activity, View v) {
        activity.openDatePicker(v);
    }

    private void onDateSelected(DatePicker view, int year, int month, int day) {
        Calendar picked = Calendar.getInstance();
        // DatePicker and Calendar both count months from 0, so month passes through as is; the
        // time of day stays at now, but only the date part is formatted.
        picked.set(year, month, day);
        updateDateText(picked);
    }

    public static void invokeDateSelected(SangamActivity activity, DatePicker view, int year, int month, int day) {
        activity.onDateSelected(view, year, month, day);
    }

    private void updateDateText(Calendar cal) {
        // Locale.ENGLISH keeps the formatted digits ASCII whatever the device language is, which
        // the server-side date string relies on.
        SimpleDateFormat disp = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat api  = new SimpleDateFormat("yyyy-MM-dd",  Locale.ENGLISH);
        tvSelectedDate.setText(disp.format(cal.getTime()));
        selectedDate = api.format(cal.getTime());
    }

    // ════════════════════════════════════════════════════════════════════════
    // UI INIT
    // ════════════════════════════════════════════════════════════════════════

    private void initViews() {
        tvTitle         = findViewById(ResourceIds.id.tvTitle);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        tvTotalBids     = findViewById(ResourceIds.id.tvTotalBids);
        tvTotalPoints   = findViewById(ResourceIds.id.tvTotalPoints);
        tvSelectedDate  = findViewById(ResourceIds.id.tvSelectedDate);
        etPoints        = findViewById(ResourceIds.id.etPoints);

        containerA      = findViewById(ResourceIds.id.containerHalfSangamA);
        etOpenDigit     = findViewById(ResourceIds.id.etOpenDigit);
        etClosePanna    = findViewById(ResourceIds.id.etClosePanna);

        containerB      = findViewById(ResourceIds.id.containerHalfSangamB);
        etOpenPanna     = findViewById(ResourceIds.id.etOpenPanna);
        etCloseDigit    = findViewById(ResourceIds.id.etCloseDigit);

        containerFull   = findViewById(ResourceIds.id.containerFullSangam);
        etOpenPannaFull  = findViewById(ResourceIds.id.etOpenPannaFull);
        etClosePannaFull = findViewById(ResourceIds.id.etClosePannaFull);

        rvBetList       = findViewById(ResourceIds.id.rvBetList);

        // The title is changed only when a game name came with the intent; otherwise the layout's
        // own title stays.
        if (gameName != null)
            tvTitle.setText(gameName + ", " + optionName);

        updateWalletUI();

        // Show only the relevant input section
        if (getString(ResourceIds.string.half_sangam_a).equals(optionName)) {
            // Only the matching section is made visible here; an optionName that matches none
            // shows no section, yet addSangamBid then falls into its Full Sangam branch.
            containerA.setVisibility(View.VISIBLE);
        } else if (getString(ResourceIds.string.half_sangam_b).equals(optionName)) {
            containerB.setVisibility(View.VISIBLE);
        } else if (getString(ResourceIds.string.full_sangam).equals(optionName)) {
            containerFull.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given betList itself, so changes made to the list show up after
        // notifyDataSetChanged without handing over a new list.
        adapter = new BetTableAdapter(betList, new MultiActionListener(14, this));
        rvBetList.setAdapter(adapter);
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void updateTotals() {
        // The count is delegated to ApiUtils, while the points total is summed here. An amount
        // that fails to parse adds 0, so bids of "50" and "20" show 70.
        ApiUtils.showBidCount(betList, tvTotalBids);
        int total = 0;
        for (BetModel m : betList) {
            try { total += Integer.parseInt(m.getAmount()); } catch (Exception ignored) { }
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    // ════════════════════════════════════════════════════════════════════════
    // ADD BID
    // ════════════════════════════════════════════════════════════════════════

    private void addSangamBid() {
        String pointsStr = ApiUtils.textOf(etPoints);
        // Points must be present and at least 10: "10" is accepted and "9" is rejected, and the
        // digit fields are not read until this passes.
        if (pointsStr.isEmpty()) {
            Toast.makeText(this, getString(ResourceIds.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.parseInt(pointsStr) < 10) {
            Toast.makeText(this, getString(ResourceIds.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        String numberLabel;

        if (getString(ResourceIds.string.half_sangam_a).equals(optionName)) {
            // Open Digit  -  Close Panna  →  e.g. "0-489"
            String openDigit  = etOpenDigit.getText().toString();
            String closePanna = etClosePanna.getText().toString();

            // Half Sangam A needs a non-empty open digit and a close panna of exactly three
            // characters: "0" and "489" give "0-489", while "48" as the panna is rejected.
            if (openDigit.isEmpty() || closePanna.length() != 3) {
                Toast.makeText(this, getString(ResourceIds.string.err_valid_digit_panna),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            numberLabel = openDigit + "-" + closePanna;

        } else if (getString(ResourceIds.string.half_sangam_b).equals(optionName)) {
            // Open Panna  -  Close Digit  →  e.g. "234-4"
            String openPanna   = etOpenPanna.getText().toString();
            String closeDigit  = etCloseDigit.getText().toString();

            // Half Sangam B needs an open panna of exactly three characters and a non-empty close
            // digit: "234" and "4" give "234-4".
            if (openPanna.length() != 3 || closeDigit.isEmpty()) {
                Toast.makeText(this, getString(ResourceIds.string.err_valid_panna_digit),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            numberLabel = openPanna + "-" + closeDigit;

        } else {
            // Full Sangam  -  Open Panna  -  Close Panna  →  e.g. "234-567"
            String openPanna  = etOpenPannaFull.getText().toString();
            String closePanna = etClosePannaFull.getText().toString();

            // Both pannas must be exactly three characters long: "234" and "567" give "234-567".
            // This branch also handles any optionName that is not Half Sangam A or B.
            if (openPanna.length() != 3 || closePanna.length() != 3) {
                Toast.makeText(this, getString(ResourceIds.string.err_valid_pannas),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            numberLabel = openPanna + "-" + closePanna;
        }

        // Insert at 0 so the newest bid is listed first. Points are stored as the entered text and
        // parsed again whenever totals are computed.
        betList.add(0, new BetModel(numberLabel, pointsStr, getString(ResourceIds.string.session_sangam)));
        adapter.notifyDataSetChanged();
        updateTotals();
        // Fields are cleared only after a bid is added; every rejected input above returns early
        // and leaves what the user typed in place.
        clearFields();
    }

    private void clearFields() {
        etOpenDigit.setText("");
        etClosePanna.setText("");
        etOpenPanna.setText("");
        etCloseDigit.setText("");
        etOpenPannaFull.setText("");
        etClosePannaFull.setText("");
        etPoints.setText("");
    }

    // ════════════════════════════════════════════════════════════════════════
    // VALIDATE & SUBMIT
    // ════════════════════════════════════════════════════════════════════════

    private void validateAndSubmit() {
        // Nothing is sent with an empty list; the user must add at least one bid first.
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(ResourceIds.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }
        // The total is recomputed from betList rather than read from tvTotalPoints, using the same
        // rule that unparseable amounts count as 0.
        int totalPoints = 0;
        for (BetModel m : betList) {
            try { totalPoints += Integer.parseInt(m.getAmount()); } catch (Exception ignored) { }
        }
        // Only a total above the balance is refused: with a balance of 100, bids of 50 and 50
        // still pass.
        if (totalPoints > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(ResourceIds.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalPoints);
    }

    // ════════════════════════════════════════════════════════════════════════
    // CONFIRM DIALOG
    // (Uses dialog_bid_confirm)
    // ════════════════════════════════════════════════════════════════════════

    private void showConfirmDialog(int totalDeduction) {
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceIds.layout.dialog_bid_confirm);
        // The dialog window is stretched to full width and sized to its content height.
        ApiUtils.setupDialogWindow(0, d.getWindow(), d, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirm          = d.findViewById(ResourceIds.id.rvConfirmList);
        TextView     tvDialogTotalBids  = d.findViewById(ResourceIds.id.tvDialogTotalBids);
        TextView     tvDialogTotalAmt   = d.findViewById(ResourceIds.id.tvDialogTotalAmount);
        TextView     tvDialogBalBefore  = d.findViewById(ResourceIds.id.tvDialogBalanceBefore);
        TextView     tvDialogBalAfter   = d.findViewById(ResourceIds.id.tvDialogBalanceAfter);
        TextView     tvGameName         = d.findViewById(ResourceIds.id.tvDialogGameName);

        tvGameName.setText(gameName != null ? gameName : getString(ResourceIds.string.bid_game_label));

        rvConfirm.setLayoutManager(new LinearLayoutManager(this));
        // The confirm list shows the same betList, so it matches exactly what will be sent.
        rvConfirm.setAdapter(new ConfirmBidAdapter(betList));

        // The balance is read again at dialog time, and the after value is simply before minus the
        // total: 500 - 120 shows 380. Because validateAndSubmit has just compared the two, it
        // cannot be negative here.
        int balBefore = walletManager.getWalletBalance();
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmt.setText(String.valueOf(totalDeduction));
        tvDialogBalBefore.setText(String.valueOf(balBefore));
        tvDialogBalAfter.setText(String.valueOf(balBefore - totalDeduction));

        // The dialog stays open until the server accepts the bids
        d.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalDeduction, d, 11));
        // Cancel only closes the dialog; betList and the wallet stay as they were, so the user can
        // edit the bids and submit again.
        d.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(d, 11));
        d.show();
    }

    public static void invokeSubmitBids(SangamActivity activity, int totalDeduction, Dialog d, View v) {
        activity.submitBidsToServer(totalDeduction, d);
    }

    public static void invokeDismissDialog(Dialog d, View v) {
        d.dismiss();
    }

    // ════════════════════════════════════════════════════════════════════════
    // SUBMIT TO SERVER
    // gametype   : "FullSangam" or "HalfSangam"
    // openclose  : "close"
    // ════════════════════════════════════════════════════════════════════════

    private void submitBidsToServer(int totalPoints, Dialog confirmDialog) {
        // Not cancelable, so the user cannot act again until a response or error handler dismisses
        // it.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(ResourceIds.string.msg_placing_bids));
        progress.setCancelable(false);
        progress.show();

        // When neither flag is true, the bids are built as Half Sangam B, and gametype is
        // "HalfSangam" for both half variants.
        boolean isFullSangam  = getString(ResourceIds.string.full_sangam).equals(optionName);
        boolean isHalfSangamA = getString(ResourceIds.string.half_sangam_a).equals(optionName);

        String gameType = isFullSangam ? "FullSangam" : "HalfSangam";

        JSONArray  dataArray  = new JSONArray();

        try {
            for (BetModel bet : betList) {

                // number = "left-right"  e.g. "0-489"  or  "234-4"  or  "234-567"
                String[] parts = bet.getNumber().split("-", 2);
                // The limit of 2 splits only at the first dash: "234-567" gives "234" and "567",
                // and a number without a dash gives an empty right part.
                String left    = parts[0];
                String right   = parts.length > 1 ? parts[1] : "";

                JSONObject obj = new JSONObject();
                // These five fields are the same for every bid in a batch; only the number keys
                // below differ by option.
                obj.put("gameid",     gameId);
                obj.put("bidamount",  bet.getAmount());
                obj.put("gametype",   gameType);
                obj.put("date",       selectedDate);
                obj.put("openclose",  "close");

                if (isFullSangam) {
                    // Full Sangam: open Panna → "fn",  close Panna → "sn"
                    obj.put("fn", left);
                    obj.put("sn", right);

                } else if (isHalfSangamA) {
                    // Half Sangam A: open Digit → "fn",  close Panna → "snc"
                    obj.put("fn",  left);
                    obj.put("snc", right);

                } else {
                    // Half Sangam B: open Panna → "fno",  close Digit → "sn"
                    obj.put("fno", left);
                    obj.put("sn",  right);
                }

                // Each bid becomes one object in the array, in betList order, so the newest bid
                // comes first.
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // On a build failure nothing is sent and the confirm dialog stays open, so the user
            // can try again.
            progress.dismiss();
            Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The entire bid array goes out as the JSON text of this single form parameter, not as one
        // parameter per bid.
        final String requestName = "bet_is_done_half_and_full_sangam";

        StringRequest req = new StringRequest(Request.Method.POST, "https://api.example/api/userdataa.php",
                new DialogResponseListener(this, progress, confirmDialog, totalPoints, 10),
                new ActivityResponseListener(this, progress, 14)) {

            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the request body; dataArray has been filled
                // completely before the request is queued.
                Map<String, String> p = new HashMap<>();
                p.put(requestName,                    dataArray.toString());
                // The token comes from SessionManager and is an empty string if none was saved.
                p.put("user_token",                   sessionManager.getApiToken());
                p.put("tk",                           MIDALIA_TK);
                return p;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(req);
    }

    /**
     * The success path is taken only when ApiUtils.dismissAndCheckStatus returns true for the
     * expected "yes" value.
     */
    private void onBidResponse(ProgressDialog progress, Dialog confirmDialog, int totalPoints, String response) {
        if (ApiUtils.dismissAndCheckStatus(progress, response, "yes")) {
            confirmDialog.dismiss();
            // The deduction uses the total worked out in validateAndSubmit and carried here
            // through the dialog and listener, not a fresh sum.
            ApiUtils.deductFromWallet(walletManager, totalPoints);
            updateWalletUI();
            Toast.makeText(this, ResourceIds.string.bids_placed_success, Toast.LENGTH_LONG).show();
            // Closing the activity after success discards betList, so the same bids cannot be sent
            // a second time from this screen.
            finish();
        } else {
            // Show the server's msg field when present
            try {
                // On failure the confirm dialog stays open; the server's msg is shown when
                // present, the generic bid_failed text when it is absent, and the same text when
                // the reply is not JSON.
                JSONObject j = new JSONObject(response);
                String serverMsg = j.optString("msg",
                        getString(ResourceIds.string.bid_failed));
                Toast.makeText(this, serverMsg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void invokeBidResponse(SangamActivity activity, ProgressDialog progress, Dialog confirmDialog, int totalPoints, String response) {
        activity.onBidResponse(progress, confirmDialog, totalPoints, response);
    }

    private void onBidError(ProgressDialog progress, VolleyError error) {
        // A network error leaves the confirm dialog open and the wallet unchanged.
        progress.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void invokeBidError(SangamActivity activity, ProgressDialog progress, VolleyError error) {
        activity.onBidError(progress, error);
    }

    // ════════════════════════════════════════════════════════════════════════
    // REMOVE BET
    // ════════════════════════════════════════════════════════════════════════

    private void onBetRemoved(int index) {
        // The index comes from the table adapter. Removing an entry shifts every later bid down by
        // one, so the full refresh keeps the rows and the indexes in line.
        betList.remove(index);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void invokeRemoveBet(SangamActivity activity, int index) {
        activity.onBetRemoved(index);
    }

}
