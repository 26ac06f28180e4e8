/*
 * Lets the user view and edit the bank account and UPI details stored on the server. On creation
 * it wires the views, attaches a watcher that uppercases the IFSC field and, once the code has a
 * valid shape, fetches branch details to show below it, then asks the server for any saved details
 * to prefill the form. Save runs field validation and posts the form; server replies reach the
 * private handlers through the public static bridge methods at the end, which the listener objects
 * call. The lastLookedUpIfsc field is shared between the watcher, the lookup and its reply handler
 * to skip repeat lookups and drop stale replies.
 */
package com.midalia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankDetailsActivity extends BaseActivity {
    private static final String IFSC_LOOKUP_URL = "https://ifsc.razorpay.com/";
    /**
     * Sent as the "tk" parameter with both server posts, alongside the session's API token.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";
    private SessionManager sessionManager;

    private EditText etAccountHolderName, etBankName, etAccountNumber, etConfirmAccountNumber,
            etIfscCode, etUpiId, etUpiNumber;
    private TextView btnSave;
    private ImageView ivBack;

    // IFSC details views
    private ProgressBar pbIfscLookup;
    private View llIfscDetails;
    private EditText etIfscBranch, etIfscAddress, etIfscCity, etIfscDistrict, etIfscState, etIfscMicr;
    private View rowIfscAddress, rowIfscDistrict;

    // Track last IFSC looked up to avoid duplicate calls
    private String lastLookedUpIfsc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        sessionManager = new SessionManager(this);

        ivBack = findViewById(R.id.ivBack);
        etAccountHolderName = findViewById(R.id.etAccountHolderName);
        etBankName = findViewById(R.id.etBankName);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        etConfirmAccountNumber = findViewById(R.id.etConfirmAccountNumber);
        etIfscCode = findViewById(R.id.etIfscCode);
        etUpiId = findViewById(R.id.etUpiId);
        etUpiNumber = findViewById(R.id.etUpiNumber);
        btnSave = findViewById(R.id.btnSave);

        // IFSC views
        pbIfscLookup = findViewById(R.id.pbIfscLookup);
        llIfscDetails = findViewById(R.id.llIfscDetails);
        etIfscBranch = findViewById(R.id.etIfscBranch);
        etIfscAddress = findViewById(R.id.etIfscAddress);
        etIfscCity = findViewById(R.id.etIfscCity);
        etIfscDistrict = findViewById(R.id.etIfscDistrict);
        etIfscState = findViewById(R.id.etIfscState);
        etIfscMicr = findViewById(R.id.etIfscMicr);
        rowIfscAddress = findViewById(R.id.rowIfscAddress);
        rowIfscDistrict = findViewById(R.id.rowIfscDistrict);

        // Action code 0 is the back arrow and 1 is save; BankDetailsClickListener routes them back
        // into onBackClicked and triggerValidateAndSave.
        ivBack.setOnClickListener(new BankDetailsClickListener(this, 0));
        btnSave.setOnClickListener(new BankDetailsClickListener(this, 1));

        // ── Auto-uppercase + trigger IFSC lookup ──
        etIfscCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                String upper = s.toString().trim().toUpperCase();
                // Only rewrites the field when trimming or uppercasing changed it. The watcher is
                // detached around setText because setText would otherwise call afterTextChanged
                // again. The cursor is moved to the end so typing continues after the last
                // character.
                if (!upper.equals(s.toString())) {
                    etIfscCode.removeTextChangedListener(this);
                    etIfscCode.setText(upper);
                    etIfscCode.setSelection(upper.length());
                    etIfscCode.addTextChangedListener(this);
                }
                // The pattern is four letters, a literal 0, then six letters or digits, which
                // fixes the length at 11. For example "sbin0001234 " becomes "SBIN0001234" and
                // starts a lookup, while "SBIN1001234" hides the details panel.
                if (upper.length() == 11 && upper.matches("^[A-Z]{4}0[A-Z0-9]{6}$")) {
                    lookupIfsc(upper);
                } else {
                    llIfscDetails.setVisibility(View.GONE);
                    lastLookedUpIfsc = "";
                }
            }
        });

        // Runs after the watcher is attached, so an IFSC filled in from saved data also triggers a
        // branch lookup.
        loadExistingDetails();
    }

    // ── API 2: Razorpay IFSC Lookup – show bank details ──
    private void lookupIfsc(String ifsc) {
        // Repeated afterTextChanged calls for the same code, such as the one after the uppercase
        // rewrite, do not send a second request.
        if (ifsc.equals(lastLookedUpIfsc)) return;
        lastLookedUpIfsc = ifsc;
        pbIfscLookup.setVisibility(View.VISIBLE);
        llIfscDetails.setVisibility(View.GONE);

        // ── Razorpay IFSC API: https://ifsc.razorpay.com/{IFSC} ──
        StringRequest req = new StringRequest(Request.Method.GET,
                IFSC_LOOKUP_URL + ifsc,
                new BankDetailsResponseListener(this, 3),
                new BankDetailsResponseListener(this, 3));


        VolleyQueue.get(this).add(req);
    }

    private void applyIfscDetails(String response) {
        // The spinner is hidden before the stale check so it never stays visible when a reply is
        // dropped.
        pbIfscLookup.setVisibility(View.GONE);
        // A reply for a code that has been edited since is dropped.
        if (!lastLookedUpIfsc.equals(etIfscCode.getText().toString())) return;
        try {
            JSONObject obj = new JSONObject(response);

            // Auto-fill bank name only if empty
            String currentBank = etBankName.getText().toString().trim();
            if (TextUtils.isEmpty(currentBank)) {
                // A bank name the user typed or that was loaded from the server is kept; only a
                // blank field takes the looked-up name. Missing JSON keys give empty strings
                // through optString.
                etBankName.setText(obj.optString("BANK"));
            }

            String branch    = obj.optString("BRANCH");
            String address   = obj.optString("ADDRESS");
            String city      = obj.optString("CITY");
            String district  = obj.optString("DISTRICT");
            String state     = obj.optString("STATE");
            String micr      = obj.optString("MICR");

            etIfscBranch.setText(branch);
            etIfscAddress.setText(address);
            etIfscCity.setText(city);
            etIfscDistrict.setText(district);
            etIfscState.setText(state);
            etIfscMicr.setText(micr);

            // Show address row only if different from branch
            rowIfscAddress.setVisibility(
                    address.equalsIgnoreCase(branch) ? View.GONE : View.VISIBLE);
            // Show district row only if different from city
            rowIfscDistrict.setVisibility(
                    district.equalsIgnoreCase(city) ? View.GONE : View.VISIBLE);

            llIfscDetails.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A reply that is not valid JSON leaves the details panel hidden and the spinner off,
            // with no message to the user.
            e.printStackTrace();
        }
    }

    private void showIfscError(VolleyError e) {
        pbIfscLookup.setVisibility(View.GONE);
        llIfscDetails.setVisibility(View.GONE);
        // The error is reported on the field even though the code already passed the pattern
        // check, because the lookup itself failed.
        etIfscCode.setError("Invalid IFSC code");
    }

    // ── API 1: Fetch existing bank details ────────────────────────────────
    private void loadExistingDetails() {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://betting-app.example/api2_secure1/userdataa.php",
                new BankDetailsResponseListener(this, 0),
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) {
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // The same endpoint serves both fetch and update; the "fetch_user_bank_detail"
                // flag selects the fetch, while saveToServer sends "update_user_bank_info".
                p.put("fetch_user_bank_detail", "yes");
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk", MIDALIA_TK);

                return p;
            }
        };
        VolleyQueue.get(this).add(req);
    }

    private void parseExistingDetails(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A missing or false "status" leaves the form as it is. Both account-number fields get
            // the stored number so a save without edits passes the match check.
            if (obj.optBoolean("status", false)) {
                setText(etAccountHolderName, obj.optString("bank_person_name"));
                setText(etBankName,          obj.optString("bank_name"));
                setText(etAccountNumber,     obj.optString("account_number"));
                setText(etConfirmAccountNumber, obj.optString("account_number"));
                setText(etUpiId,             obj.optString("upi_id"));
                setText(etUpiNumber,         obj.optString("upi_number"));
                // Setting the IFSC fires the field's watcher, which starts a branch lookup when
                // the stored code has a valid shape.
                setText(etIfscCode,          obj.optString("ifsc"));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void setText(EditText et, String val) {
        // Empty or null values are skipped so they never overwrite text already in a field.
        if (et != null && val != null && !val.isEmpty()) et.setText(val);
    }

    // ── Validate and save ─────────────────────────────────────────────────
    private void validateAndSave() {
        String holderName   = etAccountHolderName.getText().toString().trim();
        String bankName     = etBankName.getText().toString().trim();
        String accountNo    = etAccountNumber.getText().toString().trim();
        String confirmNo    = etConfirmAccountNumber.getText().toString().trim();
        // The IFSC is uppercased again here so the save does not depend on the watcher having run.
        String ifsc         = etIfscCode.getText().toString().trim().toUpperCase();
        String upiId        = etUpiId.getText().toString().trim();
        String upiNumber    = etUpiNumber.getText().toString().trim();

        // The confirm field is not part of this test, so a form with only the confirm number
        // filled counts as empty. Bank checks run only when at least one of these four fields has
        // text.
        boolean hasBankData = !TextUtils.isEmpty(holderName) || !TextUtils.isEmpty(bankName)
                || !TextUtils.isEmpty(accountNo) || !TextUtils.isEmpty(ifsc);
        boolean hasUpiData  = !TextUtils.isEmpty(upiId) || !TextUtils.isEmpty(upiNumber);

        // Either the bank group or the UPI group must be started; both may be given.
        if (!hasBankData && !hasUpiData) {
            Toast.makeText(this,
                    "Bank details ya UPI details mein se ek fill karein",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasBankData) {
            // Checks run in form order and stop at the first failure, which gets the error and
            // focus.
            if (TextUtils.isEmpty(holderName)) {
                etAccountHolderName.setError("Account holder name required");
                etAccountHolderName.requestFocus(); return;
            }
            if (TextUtils.isEmpty(bankName)) {
                etBankName.setError("Bank name required");
                etBankName.requestFocus(); return;
            }
            if (TextUtils.isEmpty(accountNo)) {
                etAccountNumber.setError("Account number required");
                etAccountNumber.requestFocus(); return;
            }
            // Length must be 9 to 18 characters. For example an 8-digit number is rejected and a
            // 12-digit number passes.
            if (accountNo.length() < 9 || accountNo.length() > 18) {
                etAccountNumber.setError("Invalid account number");
                etAccountNumber.requestFocus(); return;
            }
            if (!accountNo.equals(confirmNo)) {
                etConfirmAccountNumber.setError("Account numbers do not match");
                etConfirmAccountNumber.requestFocus(); return;
            }
            if (TextUtils.isEmpty(ifsc)) {
                etIfscCode.setError("IFSC code required");
                etIfscCode.requestFocus(); return;
            }
            if (!ifsc.matches("^[A-Z]{4}0[A-Z0-9]{6}$")) {
                etIfscCode.setError("Invalid IFSC code");
                etIfscCode.requestFocus(); return;
            }
        }

        // UPI checks apply whenever the field has text, whether or not bank data was entered. The
        // part after @ must be letters only. For example "ravi.k_1@okbank" passes and "ravi@bank1"
        // fails.
        if (!TextUtils.isEmpty(upiId) && !upiId.matches("^[a-zA-Z0-9._-]+@[a-zA-Z]+$")) {
            etUpiId.setError("Invalid UPI ID");
            etUpiId.requestFocus(); return;
        }
        // Only the length is tested, and it must be exactly 10. A 9-character entry is rejected.
        if (!TextUtils.isEmpty(upiNumber) && upiNumber.length() != 10) {
            etUpiNumber.setError("Invalid UPI number — 10 digits required");
            etUpiNumber.requestFocus(); return;
        }

        // Blank fields are sent as empty strings, for example when only UPI details are given.
        saveToServer(holderName, bankName, accountNo, ifsc, upiId, upiNumber);
    }

    // ── API 3: Save bank details ──────────────────────────────────────────
    private void saveToServer(String name, String bank, String acc,
                              String ifsc, String upiId, String upiNo) {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://betting-app.example/api2_secure1/userdataa.php",
                new BankDetailsResponseListener(this, 1),
                new BankDetailsResponseListener(this, 2)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("update_user_bank_info", "yes");
                p.put("bank_person_name",      name);
                p.put("bank_name",             bank);
                p.put("account_number",        acc);
                p.put("ifsc_code",             ifsc);
                p.put("upi_id",                upiId);
                p.put("upi_number",            upiNo);
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk",                      MIDALIA_TK);
                return p;
            }
        };
        VolleyQueue.get(this).add(req);
    }

    private void onSaveResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optBoolean("status", false)) {
                Toast.makeText(this,
                        "Bank details saved successfully!", Toast.LENGTH_LONG).show();
                // The screen closes only when the server reports success. A false status keeps the
                // form open and shows the server's "msg", or "Save failed" when it is absent.
                finish();
            } else {
                Toast.makeText(this,
                        obj.optString("msg", "Save failed"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Also covers replies that are not JSON, showing the parser's message.
            Toast.makeText(this,
                    "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSaveError(VolleyError e) {
        Toast.makeText(this,
                ApiError.message(e, "Network Error"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * These public static bridges let the listener classes, which only hold the activity
     * reference, reach the private handlers above.
     */
    public static void onBackClicked(BankDetailsActivity activity, View view) {
        activity.finish();
    }

    public static void triggerValidateAndSave(BankDetailsActivity activity, View view) {
        activity.validateAndSave();
    }

    public static void handleExistingDetails(BankDetailsActivity activity, String response) {
        activity.parseExistingDetails(response);
    }

    public static void onSaveResponse(BankDetailsActivity activity, String response) {
        activity.onSaveResponse(response);
    }

    public static void onSaveError(BankDetailsActivity activity, VolleyError error) {
        activity.onSaveError(error);
    }

    public static void onIfscLookupResponse(BankDetailsActivity activity, String response) {
        activity.applyIfscDetails(response);
    }

    public static void onIfscLookupError(BankDetailsActivity activity, VolleyError error) {
        activity.showIfscError(error);
    }
}
