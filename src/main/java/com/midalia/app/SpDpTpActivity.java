/*
 * Lets the user build a list of Single, Double or Triple Panna bets for one game and submit them
 * together. Entering a target digit and points generates every three-digit panna of the chosen
 * pattern whose digit sum ends in that digit. Each one is merged into betList, which backs both
 * the on-screen table and the confirmation dialog. Submitting checks the running total against the
 * wallet balance, shows a confirmation dialog, then posts every bet as one JSON array through
 * Volley. A success response deducts the total from the local wallet and closes the screen.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single / Double / Triple Panna bet screen. Generates all panna combinations
 * matching a target digit for the selected pattern (SP/DP/TP) and submits them
 * as a single bulk bet request.
 */
public class SpDpTpActivity extends BaseActivity {

  private WalletManager walletManager;
  private SessionManager sessionManager;

  private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints;
  private EditText etDigit;

  private TextView tvSelectedDate;
  private EditText etPoints;
  private Spinner spinnerGameType;
  private RecyclerView rvBetList;
  private BetTableAdapter adapter;

  /**
   * Final and mutated in place, so the adapter built in setupRecyclerView sees every add, update
   * and removal once notified. The confirmation dialog and the request body read this same list.
   */
  private final List<BetModel> betList = new ArrayList<>();
  /**
   * selectedDate always holds the year-month-day form written by updateDateText, and every bet in
   * a submission is sent with this one date.
   */
  private String selectedDate, gameName, optionName;

  /**
   * Defaults to -1 when the intent has no game_id extra, and that value is then sent as gameid.
   */
  private int gameId;

  private String openTime, closeTime;
  private RadioButton rbSP, rbDP, rbTP;

  /**
   * When either flag is set, the open/close spinner is hidden and every added bet is labelled with
   * the OPEN string instead.
   */
  private boolean isGali = false, isStarline = false;

  /**
   * Sent as the tk form field with every bid request.
   */
  private static final String MIDALIA_TK = "YOUR_TK_HERE";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.layout.activity_sp_dp_tp);

    walletManager = new WalletManager(this);
    sessionManager = new SessionManager(this);

    gameName = getIntent().getStringExtra("game_name");

    optionName = getIntent().getStringExtra("option_name");
    gameId = getIntent().getIntExtra("game_id", -1);
    openTime = getIntent().getStringExtra("open_time");
    closeTime = getIntent().getStringExtra("close_time");
    isGali = getIntent().getBooleanExtra("is_gali", false);
    isStarline = getIntent().getBooleanExtra("is_starline", false);

    // setupSpinner reads openTime, so the intent extras must be read before this point.
    initViews();
    setupSpinner();
    setupRecyclerView();
    setupDatePicker();

    if (isGali || isStarline) {
      spinnerGameType.setVisibility(View.GONE);
    }
    findViewById(ResourceIds.id.btnBack).setOnClickListener(new SpDpTpClickListener(this, 0));
    findViewById(ResourceIds.id.btnAddMore).setOnClickListener(new SpDpTpClickListener(this, 1));
    findViewById(ResourceIds.id.btnSubmit).setOnClickListener(new SpDpTpClickListener(this, 2));
  }

  public static void onBackClick(SpDpTpActivity activity, View v) {
    activity.finish();
  }

  public static void onAddMoreClick(SpDpTpActivity activity, View v) {
    activity.addPannas();
  }

  public static void onSubmitClick(SpDpTpActivity activity, View v) {
    activity.validateAndSubmit();
  }

  private void initViews() {
    tvTitle = findViewById(ResourceIds.id.tvTitle);
    tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
    tvTotalBids = findViewById(ResourceIds.id.tvTotalBids);
    tvTotalPoints = findViewById(ResourceIds.id.tvTotalPoints);

    tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);
    etDigit = findViewById(ResourceIds.id.etDigit);
    etPoints = findViewById(ResourceIds.id.etPoints);
    spinnerGameType = findViewById(ResourceIds.id.spinnerGameType);

    rbSP = findViewById(ResourceIds.id.rbSP);
    rbDP = findViewById(ResourceIds.id.rbDP);
    rbTP = findViewById(ResourceIds.id.rbTP);
    rvBetList = findViewById(ResourceIds.id.rvBetList);
    if (gameName != null) tvTitle.setText(getString(ResourceIds.string.sp_dp_tp_title_format, gameName));
    updateWalletUI();
    rbSP.setChecked(true);
  }

  private void setupDatePicker() {
    // Fills both the visible date and selectedDate with today, so a submit without picking a date
    // still carries a date.
    updateDateText(Calendar.getInstance());
    findViewById(ResourceIds.id.dateRow).setOnClickListener(new SpDpTpClickListener(this, 3));
  }

  private void openDatePicker(View v) {
    // The picker always opens on the current date, not on the date chosen earlier.
    Calendar c = Calendar.getInstance();
    new DatePickerDialog(this, new DatePickerListener(this, 19),
        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
  }

  public static void onDateRowClick(SpDpTpActivity activity, View v) {
    activity.openDatePicker(v);
  }

  private void onDateSet(DatePicker view, int y, int m, int d) {
    Calendar picked = Calendar.getInstance();
    // DatePicker delivers a zero-based month, which matches Calendar's own numbering, so it is
    // passed through unchanged.
    picked.set(y, m, d);
    updateDateText(picked);
  }

  public static void onDateSet(SpDpTpActivity activity, DatePicker view, int y, int m, int d) {
    activity.onDateSet(view, y, m, d);
  }

  private void updateDateText(Calendar cal) {
    // The screen shows day-month-year, while the API form is kept separately in selectedDate for
    // the request body.
    DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    DateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    tvSelectedDate.setText(displayFormat.format(cal.getTime()));
    selectedDate = apiFormat.format(cal.getTime());
  }

  private void setupSpinner() {
      List<String> types = new ArrayList<>();
      // OPEN is offered only while the open time is still ahead (or unknown); CLOSE is always
      // offered, so the spinner is never empty.
      if (!isTimePassed(openTime)) {
          types.add(getString(ResourceIds.string.label_open_caps));
      }
      types.add(getString(ResourceIds.string.label_close_caps));

      ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
              android.R.layout.simple_spinner_item, types);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerGameType.setAdapter(adapter);
  }

  /**
   * Parses a 12-hour time such as "11:30 AM" and moves it onto today's date. At 12:00 that gives
   * true, so only CLOSE is listed. A null or unparsable time returns false, which keeps OPEN
   * available.
   */
  private boolean isTimePassed(String targetTime) {
      if (targetTime == null) return false;
      try {
          SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
          Date date = sdf.parse(targetTime);
          Calendar now = Calendar.getInstance();
          // Normalize target time to today
          Calendar target = Calendar.getInstance();
          target.setTime(date);
          // The parsed Date carries the parser's default date, so the year, month and day are
          // replaced with today's before comparing; seconds are zeroed.
          target.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                  target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), 0);
          
          return now.after(target);
      } catch (Exception e) {
          return false;
      }
  }

  private void setupRecyclerView() {
    rvBetList.setLayoutManager(new LinearLayoutManager(this));
    adapter = new BetTableAdapter(betList, new MultiActionListener(19, this));
    rvBetList.setAdapter(adapter);
  }

  /**
   * The position comes from the table adapter through its listener. Totals are recomputed because
   * validateAndSubmit reads the total back from tvTotalPoints.
   */
  private void removeBetAt(int position) {
    betList.remove(position);
    adapter.notifyDataSetChanged();
    updateTotals();
  }

  public static void removeBetAt(SpDpTpActivity activity, int position) {
    activity.removeBetAt(position);
  }

  private void addPannas() {
    String digit = ApiUtils.textOf(etDigit);
    String pointsStr = ApiUtils.textOf(etPoints);

    String type;
    // Gali and Starline hide the spinner, so its selection is not read and the OPEN label is used
    // instead.
    if (isGali || isStarline) {
      type = getString(ResourceIds.string.label_open_caps);
    } else {
      type = spinnerGameType.getSelectedItem().toString();
    }

    if (digit.isEmpty()) {
      Toast.makeText(this, getString(ResourceIds.string.err_enter_target_digit), Toast.LENGTH_SHORT).show();
      return;
    }
    if (pointsStr.isEmpty()) {
      Toast.makeText(this, getString(ResourceIds.string.enter_points), Toast.LENGTH_SHORT).show();
      return;
    }
    // Points below 10 are refused here, so every bet row carries at least 10.
    if (Integer.parseInt(pointsStr) < 10) {
      Toast.makeText(this, getString(ResourceIds.string.err_min_bet_10), Toast.LENGTH_SHORT).show();
      return;
    }

    int targetDigit = Integer.parseInt(digit);
    // SP is the fallback when neither DP nor TP is checked; initViews checks rbSP at start.
    String pannaType = rbDP.isChecked() ? "DP" : (rbTP.isChecked() ? "TP" : "SP");
    List<String> pannas = getPannasByType(targetDigit, pannaType);

    if (pannas.isEmpty()) {
      Toast.makeText(this, getString(ResourceIds.string.err_no_combinations_found), Toast.LENGTH_SHORT).show();
      return;
    }

    // A panna already listed with the same number, open/close type and panna type has its amount
    // overwritten instead of being duplicated. New pannas are inserted at the top, so the latest
    // batch appears first.
    for (String panna : pannas) {
      boolean found = false;
      for (BetModel bet : betList) {
        if (bet.getNumber().equals(panna)
            && bet.getType().equals(type)
            && pannaType.equals(bet.getPannaType())) {
          bet.setAmount(pointsStr);
          found = true;
          break;
        }
      }
      if (!found) {
        betList.add(0, new BetModel(panna, pointsStr, type, pannaType));
      }
    }

    adapter.notifyDataSetChanged();
    updateTotals();
    // Inputs are cleared only after a successful add, so a rejected entry stays editable.
    etDigit.setText("");
    etPoints.setText("");
    Toast.makeText(this, getString(ResourceIds.string.added_pannas_count, pannas.size()), Toast.LENGTH_SHORT).show();
  }

  /**
   * With i ≤ j ≤ k each digit multiset is visited once, in non-decreasing order, with 0 sorted
   * last as 10. Target 6 gives SP "123" and "150" (1+5+10=16), DP "330" (3+3+10=16) and TP "222".
   * A target outside 0–9 matches nothing and yields an empty list.
   */
  private List<String> getPannasByType(int target, String type) {
    List<String> result = new ArrayList<>();
    int[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}; // 10 represents 0
    for (int i = 0; i < 10; i++) {
      for (int j = i; j < 10; j++) {
        for (int k = j; k < 10; k++) {
          int d1 = digits[i], d2 = digits[j], d3 = digits[k];
          if ((d1 + d2 + d3) % 10 != target) continue;
          if (type.equals("SP") && d1 != d2 && d2 != d3 && d1 != d3) {
            result.add(formatPanna(d1, d2, d3));
          } else if (type.equals("DP")
              && ((d1 == d2 && d2 != d3) || (d2 == d3 && d1 != d2))) {
            result.add(formatPanna(d1, d2, d3));
          } else if (type.equals("TP") && (d1 == d2 && d2 == d3)) {
            result.add(formatPanna(d1, d2, d3));
          }
        }
      }
    }
    return result;
  }

  private String formatPanna(int d1, int d2, int d3) {
    // Turns the internal 10 back into the digit 0, for example (1, 5, 10) becomes "150".
    String s1 = (d1 == 10) ? "0" : String.valueOf(d1);
    String s2 = (d2 == 10) ? "0" : String.valueOf(d2);
    String s3 = (d3 == 10) ? "0" : String.valueOf(d3);
    return s1 + "" + s2 + "" + s3;
  }

  private void updateTotals() {
    ApiUtils.showBidCount(betList, tvTotalBids);
    int pts = 0;
    // Amounts that do not parse as integers are skipped, so they add nothing to the displayed
    // total.
    for (BetModel b : betList) {
      try {
        pts += Integer.parseInt(b.getAmount());
      } catch (Exception ignored) {
      }
    }
    tvTotalPoints.setText(String.valueOf(pts));
  }

  private void updateWalletUI() {
    tvWalletBalance.setText(
        getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
  }

  private void validateAndSubmit() {
    if (betList.isEmpty()) {
      Toast.makeText(this, getString(ResourceIds.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
      return;
    }
    // The total is read back from the label rather than recomputed, which relies on updateTotals
    // having run after every change to betList.
    int proposed = Integer.parseInt(tvTotalPoints.getText().toString());
    if (proposed > walletManager.getWalletBalance()) {
      Toast.makeText(this, getString(ResourceIds.string.insufficient_balance), Toast.LENGTH_SHORT).show();
      return;
    }
    showConfirmDialog(proposed);
  }

  private void showConfirmDialog(int total) {
    Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(ResourceIds.layout.dialog_bid_confirm);
    ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    RecyclerView rv = dialog.findViewById(ResourceIds.id.rvConfirmList);
    TextView tvBids = dialog.findViewById(ResourceIds.id.tvDialogTotalBids);
    TextView tvAmount = dialog.findViewById(ResourceIds.id.tvDialogTotalAmount);
    TextView tvBefore = dialog.findViewById(ResourceIds.id.tvDialogBalanceBefore);
    TextView tvAfter = dialog.findViewById(ResourceIds.id.tvDialogBalanceAfter);
    TextView tvGameName = dialog.findViewById(ResourceIds.id.tvDialogGameName);

    tvGameName.setText(gameName == null ? getString(ResourceIds.string.bid_game_label) : gameName);
    rv.setLayoutManager(new LinearLayoutManager(this));
    rv.setAdapter(new ConfirmBidAdapter(betList));

    int balance = walletManager.getWalletBalance();
    tvBids.setText(String.valueOf(betList.size()));
    tvAmount.setText(String.valueOf(total));
    tvBefore.setText(String.valueOf(balance));
    // Shows the projected balance only; the wallet itself is changed in onBidResponse after the
    // server accepts.
    tvAfter.setText(String.valueOf(balance - total));

    // The confirm button passes the same total on to submitBidsToServer and onBidResponse, so the
    // amount deducted is the amount shown here.
    dialog.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 16));
    dialog.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 16));
    dialog.show();
  }

  public static void onConfirmSubmitClick(SpDpTpActivity activity, int total, Dialog dialog, View v) {
    activity.submitBidsToServer(total, dialog);
  }

  public static void onCancelClick(Dialog dialog, View v) {
    dialog.dismiss();
  }

  private void submitBidsToServer(int totalAmount, Dialog dialog) {
    ProgressDialog pd = new ProgressDialog(this);
    pd.setMessage(getString(ResourceIds.string.msg_placing_bids));
    // A non-cancelable progress dialog keeps the user from triggering another submission while the
    // request is in flight.
    pd.setCancelable(false);
    pd.show();

    JSONArray dataArray = new JSONArray();
    try {
      for (BetModel bet : betList) {
        JSONObject obj = new JSONObject();
        obj.put("gameid", gameId);
        obj.put("price", bet.getAmount());
        obj.put("gametype", gametypeFor(bet));
        obj.put("number", bet.getNumber());
        obj.put("date", selectedDate);
        // The open/close label is lower-cased with a fixed locale, so the value sent does not
        // depend on the device language.
        obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
        dataArray.put(obj);
      }
    } catch (JSONException e) {
      pd.dismiss();
      Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
      return;
    }

    Request<String> request =
        new StringRequest(
            Request.Method.POST,
            "https://betting-service.example/api2_kbsecure1/userdataa.php",
            new DialogResponseListener(this, pd, dialog, totalAmount, 15),
            new ActivityResponseListener(this, pd, 19)) {
          @Override
          public Map<String, String> getParams() {
            HashMap<String, String> params = ApiUtils.singleParamMap("playbet", "true");
            // The whole bet list travels as one JSON string in the data field, alongside
            // playbet=true and the session's API token.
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
   * Success is decided by ApiUtils.dismissAndCheckStatus against "yes". Only then is the
   * confirmation dialog closed, the total deducted locally and the screen finished.
   */
  private void onBidResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
    if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
      dialog.dismiss();
      ApiUtils.deductFromWallet(walletManager, totalAmount);
      updateWalletUI();
      Toast.makeText(this, ResourceIds.string.bids_placed_success, Toast.LENGTH_LONG).show();
      finish();
    } else {
      // On failure the confirmation dialog stays open. The server's msg field is shown when
      // present, with a generic message if it is missing or the body is not JSON.
      try {
        JSONObject json = new JSONObject(response);
        String msg = json.optString("msg", getString(ResourceIds.string.bid_failed));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
      } catch (JSONException e) {
        Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
      }
    }
  }

  public static void onBidResponse(SpDpTpActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
    activity.onBidResponse(pd, dialog, totalAmount, response);
  }

  private void onBidVolleyError(ProgressDialog pd, VolleyError error) {
    // Only the progress dialog is closed, leaving the confirmation dialog open so the user can
    // retry or cancel.
    pd.dismiss();
    Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
  }

  public static void onBidVolleyError(SpDpTpActivity activity, ProgressDialog pd, VolleyError error) {
    activity.onBidVolleyError(pd, error);
  }

  /**
   * Maps the stored panna type to the server's gametype name. Any other value, null included, is
   * sent as SinglePana.
   */
  private String gametypeFor(BetModel bet) {
    String pannaType = bet.getPannaType();
    if ("DP".equals(pannaType)) return "DoublePana";
    if ("TP".equals(pannaType)) return "TriplePana";
    return "SinglePana";
  }
}
