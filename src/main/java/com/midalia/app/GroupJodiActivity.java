/*
 * Builds a list of two-digit jodi bets, expands each entered pair into its group of related pairs,
 * and posts the whole list to the server after a confirmation dialog. onCreate reads the game from
 * the intent and wires the views, and small listener objects call back into the static forward*
 * methods. betList is shared by the table adapter, the confirm dialog, the totals and the request
 * body. tvTotalPoints carries the computed total from updateTotals into validateAndSubmit.
 * Submitting runs validateAndSubmit, then showConfirmDialog, then submitBidsToServer, then
 * forwardSubmitResponse or forwardSubmitError, and a success also lowers the stored wallet
 * balance.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupJodiActivity extends BaseActivity {

    /**
     * Sent as the tk form field with every bid request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    private TextView  tvTitle, tvWalletBalance, tvTotalBids,
            tvTotalPoints, tvSelectedDate;
    private EditText  etJodi, etPoints;
    private RecyclerView rvBetList;

    /**
     * New entries go in at index 0. The same list object is handed to BetTableAdapter and
     * ConfirmBidAdapter, so every change must be followed by notifyDataSetChanged and
     * updateTotals.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    /**
     * selectedDate always holds the yyyy-MM-dd form written by updateDateText and is sent as each
     * bet's date.
     */
    private String gameName, optionName, selectedDate;
    private int    gameId;

    // ─────────────────────────────────────────────────────────────────────
    //  onCreate
    // ─────────────────────────────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_jodi);

        walletManager  = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName   = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        // Becomes -1 when the intent has no game_id, and that value is sent unchanged in the bid
        // payload.
        gameId     = getIntent().getIntExtra("game_id", -1);

        // initViews must run first, because setupRecyclerView and setupDatePicker use the views it
        // looks up, and setupDatePicker already writes tvSelectedDate.
        initViews();
        setupRecyclerView();
        setupDatePicker();

        // The back, add and submit buttons share one listener class and differ only in the integer
        // passed here.
        findViewById(R.id.btnBack).setOnClickListener(new GroupJodiClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new GroupJodiClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new GroupJodiClickListener(this, 2));
    }

    /**
     * The static forward* bridges take the activity explicitly, so separate listener classes can
     * reach this activity's private behaviour.
     */
    public static void forwardBackClick(GroupJodiActivity activity, View v) {
        activity.finish();
    }

    public static void forwardAddBidClick(GroupJodiActivity activity, View v) {
        activity.addGroupJodi();
    }

    public static void forwardValidateClick(GroupJodiActivity activity, View v) {
        activity.validateAndSubmit();
    }

    private void initViews() {
        tvTitle         = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids     = findViewById(R.id.tvTotalBids);
        tvTotalPoints   = findViewById(R.id.tvTotalPoints);
        tvSelectedDate  = findViewById(R.id.tvSelectedDate);
        etJodi          = findViewById(R.id.etJodi);
        etPoints        = findViewById(R.id.etPoints);
        rvBetList       = findViewById(R.id.rvBetList);

        if (gameName != null) {
            // With no game name, the title keeps whatever text the layout gives it.
            tvTitle.setText(getString(R.string.group_jodi_title_format, gameName));
        }
        // Shows the locally stored balance from WalletManager. Nothing is fetched from the server
        // here.
        updateWalletUI();
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(5, this));
        rvBetList.setAdapter(adapter);
    }

    /**
     * pos indexes betList directly, so it must match the adapter position. After the removal the
     * whole table is redrawn and the totals are recomputed.
     */
    private void forwardBidRemove(int pos) {
        betList.remove(pos);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void forwardBidRemove(GroupJodiActivity activity, int pos) {
        activity.forwardBidRemove(pos);
    }

    private void setupDatePicker() {
        // The selected date starts as today, so selectedDate is set even if the user never opens
        // the picker.
        updateDateText(Calendar.getInstance());
        findViewById(R.id.dateRow).setOnClickListener(new GroupJodiClickListener(this, 3));
    }

    private void forwardDateRowClick(View v) {
        Calendar cal = Calendar.getInstance();
        // The picker always opens on today, not on the date chosen earlier.
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerListener(this, 8),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public static void forwardDateRowClick(GroupJodiActivity activity, View v) {
        activity.forwardDateRowClick(v);
    }

    private void forwardDateSet(DatePicker view, int year, int month, int day) {
        Calendar sel = Calendar.getInstance();
        // DatePicker months are 0-based like Calendar's, so they pass straight through. The time
        // of day stays at now, but only the date part is formatted.
        sel.set(year, month, day);
        updateDateText(sel);
    }

    public static void forwardDateSet(GroupJodiActivity activity, DatePicker view, int year, int month, int day) {
        activity.forwardDateSet(view, year, month, day);
    }

    private void updateDateText(Calendar cal) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. For the fifth of March
        // the screen shows 05-03-year while the server string is year-03-05.
        SimpleDateFormat disp = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat serv = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(disp.format(cal.getTime()));
        selectedDate = serv.format(cal.getTime());
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Add Group Jodi — expand both digits and their +5 pairs to all related Jodis
    // ─────────────────────────────────────────────────────────────────────
    private void addGroupJodi() {
        String jodi   = etJodi.getText().toString().trim();
        String points = etPoints.getText().toString().trim();

        // Only the length is checked here, and the digits are read later in calculateGroupJodi.
        if (jodi.length() != 2) {
            Toast.makeText(this, getString(R.string.enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty points, or any value below 10, stop the add before anything changes.
        if (points.isEmpty() || Integer.parseInt(points) < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each group member is added once. If the number is already listed, its amount is
        // overwritten with the new points instead of adding a duplicate row.
        List<String> members = calculateGroupJodi(jodi);
        for (String member : members) {
            boolean exists = false;
            for (BetModel m : betList) {
                if (m.getNumber().equals(member)) { m.setAmount(points); exists = true; break; }
            }
            if (!exists) betList.add(0, new BetModel(member, points, "JODI"));
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        // The inputs are cleared only after a successful add, so a rejected entry stays editable.
        etJodi.setText("");
        etPoints.setText("");
    }

    private List<String> calculateGroupJodi(String jodi) {
        // Each digit is paired with its partner, (d + 5) % 10. Every partner choice is combined in
        // both orders, and the set drops repeats. For "12": {1,6} x {2,7} gives 12, 21, 17, 71,
        // 62, 26, 67, 76, which is 8 bets. For "55": {5,0} x {5,0} gives only 55, 50, 05, 00.
        int d1 = Character.getNumericValue(jodi.charAt(0));
        int d2 = Character.getNumericValue(jodi.charAt(1));

        int[] gd1 = new int[2], gd2 = new int[2];
        gd1[0] = d1; gd1[1] = (d1 + 5) % 10;
        gd2[0] = d2; gd2[1] = (d2 + 5) % 10;

        // The HashSet makes the order of the returned list unpredictable, so the order of rows
        // inserted at the top varies too.
        Set<String> result = new HashSet<>();
        for (int a : gd1)
            for (int b : gd2) {
                result.add("" + a + b);
                result.add("" + b + a);
            }
        return new ArrayList<>(result);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Confirm Dialog  →  submitBidsToServer()
    // ─────────────────────────────────────────────────────────────────────
    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }
        // The total is read back from the label written by updateTotals, so the label must be
        // current before this runs.
        int total = Integer.parseInt(tvTotalPoints.getText().toString());
        // The check uses the locally stored balance, not a server value.
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(total);
    }

    private void showConfirmDialog(int totalAmount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        // The transparent window background lets the layout's own shape show. The width fills the
        // screen and the height wraps the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList      = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids      = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount    = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore  = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter   = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvDialogGameName       = dialog.findViewById(R.id.tvDialogGameName);

        tvDialogGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        int oldBalance = walletManager.getWalletBalance();
        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(totalAmount));
        tvDialogBalanceBefore.setText(String.valueOf(oldBalance));
        // This after-balance is only a preview. Nothing is deducted until the server replies with
        // success.
        tvDialogBalanceAfter.setText(String.valueOf(oldBalance - totalAmount));

        // The dialog and the total go to the listener so a confirm can submit them and later
        // dismiss the dialog on success.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(
                new ActivityDialogClickListener(this, totalAmount, dialog, 4));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 4));
        dialog.show();
    }

    public static void forwardConfirmClick(GroupJodiActivity activity, int totalAmount, Dialog dialog, View v) {
        activity.submitBidsToServer(totalAmount, dialog);
    }

    public static void forwardCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // ─────────────────────────────────────────────────────────────────────
    //  submitBidsToServer  — userdataa.php, gametype=jodi
    // ─────────────────────────────────────────────────────────────────────
    private void submitBidsToServer(int totalAmount, Dialog dialog) {
        // The progress dialog cannot be cancelled, so the user cannot act while the POST is in
        // flight. Both the success and the error handler dismiss it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        // "data" key holds only the bets array
        JSONArray dataArr = new JSONArray();
        try {
            for (BetModel b : betList) {
                JSONObject item = new JSONObject();
                // Each bet becomes one object with fixed gametype jodi and openclose close, plus
                // the shared game id and date.
                item.put("gameid",    gameId);
                item.put("price",     b.getAmount());
                item.put("gametype",  "jodi");
                item.put("number",    b.getNumber());
                item.put("date",      selectedDate);
                item.put("openclose", "close");
                dataArr.put(item);
            }
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the confirm dialog stays open.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://api.example/api2/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalAmount, 4),
                new ActivityResponseListener(this, pd, 4)) {
            @Override
            public Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, with data carrying the bets array
                // as JSON text. The token is read from SessionManager when Volley builds the body.
                Map<String, String> p = new HashMap<>();
                p.put("playbet",    "true");
                p.put("data",       dataArr.toString());
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk",         MIDALIA_TK);
                return p;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(req);
    }

    private void forwardSubmitResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        pd.dismiss();
        // Success is signalled only by a body of "yes", ignoring case and surrounding whitespace.
        // Any other reply counts as a failure.
        if (response.trim().equalsIgnoreCase("yes")) {
            dialog.dismiss();
            // Adjusts the stored balance locally by the confirmed total, for example 500 - 80 =
            // 420, without asking the server for the new balance.
            walletManager.setWalletBalance(walletManager.getWalletBalance() - totalAmount);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            // After a success the screen closes, which also discards betList.
            finish();
        } else {
            try {
                JSONObject err = new JSONObject(response);
                // A JSON error body without a msg key falls back to the generic bid_failed text.
                String msg = err.optString("msg", getString(R.string.bid_failed));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // Bodies that are neither "yes" nor JSON land here.
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void forwardSubmitResponse(GroupJodiActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        activity.forwardSubmitResponse(pd, dialog, totalAmount, response);
    }

    private void forwardSubmitError(ProgressDialog pd, VolleyError error) {
        // Network failures leave the confirm dialog and betList in place, so the user can retry.
        pd.dismiss();
        Toast.makeText(this,
                ApiError.message(error, getString(R.string.network_error)),
                Toast.LENGTH_SHORT).show();
    }

    public static void forwardSubmitError(GroupJodiActivity activity, ProgressDialog pd, VolleyError error) {
        activity.forwardSubmitError(pd, error);
    }

    private void updateTotals() {
        tvTotalBids.setText(String.valueOf(betList.size()));
        // The bid count includes every entry, but an amount that does not parse adds nothing. For
        // example, amounts "10", "20" and "x" give 3 bids and a total of 30.
        int total = 0;
        for (BetModel b : betList) {
            try { total += Integer.parseInt(b.getAmount()); } catch (Exception ignored) {}
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(
                getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }
}
