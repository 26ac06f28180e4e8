/*
 * Lets a signed-in user change their password: onCreate wires the back and update buttons to
 * ChangePasswordClickListener instances, validateAndUpdate checks the three fields, and
 * updatePasswordOnServer posts the old and new passwords with the session's API token. The server
 * reply comes back later to a ChangePasswordResponseListener. The public static handle* and
 * on*Click methods let code outside the class reach the private handlers by passing the activity
 * in explicitly. The screen closes on a successful reply or on the back button.
 */
package com.midalia.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private EditText etOldPassword, etNewPassword, etConfirmNewPassword;
    private TextView btnUpdatePassword;
    private SessionManager sessionManager;

    private void closeScreen(View view) {
        finish();
    }

    public static void onBackClick(ChangePasswordActivity activity, View view) {
        activity.closeScreen(view);
    }

    private void handleUpdateClick(View view) {
        validateAndUpdate();
    }

    public static void onUpdateClick(ChangePasswordActivity activity, View view) {
        activity.handleUpdateClick(view);
    }

    /**
     * Expects a JSON object reply. The "msg" text is shown whether or not the change worked, and
     * the screen closes only when "status" is true, so a missing or false status keeps the form
     * open for another try.
     */
    private void processUpdateResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            String msg = res.optString("msg", "");
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            if (res.optBoolean("status", false)) {
                finish();
            }
        } catch (Exception e) {
            // A reply that is not a JSON object lands here, and the parse error's message is shown
            // instead of a server message.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleUpdateResponse(ChangePasswordActivity activity, String response) {
        activity.processUpdateResponse(response);
    }

    private void showUpdateError(VolleyError error) {
        // ApiError.message gets the network_error string as the fallback text for this toast.
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void handleUpdateError(ChangePasswordActivity activity, VolleyError error) {
        activity.showUpdateError(error);
    }
    /**
     * Sent as the "tk" form field on the password request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        sessionManager = new SessionManager(this);

        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmNewPassword = findViewById(R.id.etConfirmNewPassword);
        btnUpdatePassword = findViewById(R.id.btnUpdatePassword);

        findViewById(R.id.btnBack).setOnClickListener(new ChangePasswordClickListener(this, 0));
        // Both buttons get the same listener class; the second argument, 0 for back and 1 for
        // update, is the only difference between them.
        btnUpdatePassword.setOnClickListener(new ChangePasswordClickListener(this, 1));

    }

    private void validateAndUpdate() {
        String oldPassStr = etOldPassword.getText().toString();
        String newPassStr = etNewPassword.getText().toString();
        String confirmStr = etConfirmNewPassword.getText().toString();

        // Checks run in order and stop at the first failure, marking and focusing only that field.
        // For example, old "abc", new "12" and confirm "12" pass the first two checks and fail the
        // length check on the new field.
        if (TextUtils.isEmpty(oldPassStr)) {
            etOldPassword.setError(getString(R.string.err_old_password_required));
            etOldPassword.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPassStr)) {
            etNewPassword.setError(getString(R.string.err_new_password_required));
            etNewPassword.requestFocus();
            return;
        }
        // A length of 4 is accepted, so only 1 to 3 characters fail here; an empty value is
        // already caught by the check above.
        if (newPassStr.length() < 4) {
            etNewPassword.setError(getString(R.string.err_new_password_short));
            etNewPassword.requestFocus();
            return;
        }
        // The comparison is exact and case-sensitive, so "Pass1" and "pass1" do not match.
        if (!newPassStr.equals(confirmStr)) {
            etConfirmNewPassword.setError(getString(R.string.err_passwords_do_not_match));
            etConfirmNewPassword.requestFocus();
            return;
        }

        updatePasswordOnServer(oldPassStr, newPassStr);

    }


    
    /**
     * The same listener class is passed as both the success and the error listener, so it must
     * implement both Volley listener interfaces.
     */
    private void updatePasswordOnServer(String oldPassStr, String newPassStr) {
        // A POST, so the map from getParams is sent as a form body.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://app.example/api2/userdataa.php",
                new ChangePasswordResponseListener(this),
                new ChangePasswordResponseListener(this)) {
            // Volley calls this when it builds the body, so the session token is read then, not
            // when the request object is made.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("update_password", "yes");
                params.put("old_password", oldPassStr);
                params.put("new_password", newPassStr);
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // Queuing returns at once; the reply or error arrives later through the listener given
        // above.
        VolleyQueue.get(this).add(request);
    }
}
