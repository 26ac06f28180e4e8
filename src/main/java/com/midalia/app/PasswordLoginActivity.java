/*
 * Completes a password sign-in for the number passed in the launching Intent's mobile extra. The
 * toggle and submit buttons get PasswordLoginClickListener objects, and the static wrappers give
 * such outside classes access to the private handlers. attemptLogin posts the number, password and
 * device id with PasswordLoginListener objects as success and error listeners, and results come
 * back through onLoginLoaded or onLoginFailed. A true status stores a session and restarts the
 * task at Home; anything else stays on this screen with a toast.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginActivity extends BaseActivity {
    private static final String MIDALIA_TK = "YOUR_TK_HERE";

    private String mobile;
    private TextView tvPhoneDisplay;
    private EditText etPassword;
    private ImageView btnTogglePassword;
    private Button btnLoginSubmit;
    /**
     * Tracks which input type is current so each toggle flips between hidden and visible; it
     * starts false, so the first toggle shows the password.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);

        mobile = getIntent().getStringExtra("mobile");
        tvPhoneDisplay = findViewById(R.id.tvPhoneDisplay);
        etPassword = findViewById(R.id.etPassword);
        btnTogglePassword = findViewById(R.id.btnTogglePassword);
        btnLoginSubmit = findViewById(R.id.btnLoginSubmit);

        tvPhoneDisplay.setText(mobile);

        btnTogglePassword.setOnClickListener(new PasswordLoginClickListener(this, 0));
        btnLoginSubmit.setOnClickListener(new PasswordLoginClickListener(this, 1));
    }

    private void onTogglePasswordClicked() {
        togglePasswordVisibility();
    }

    public static void onToggleClicked(PasswordLoginActivity activity, View v) {
        activity.onTogglePasswordClicked();
    }

    private void onLoginSubmitClicked() {
        attemptLogin();
    }

    public static void onSubmitClicked(PasswordLoginActivity activity, View v) {
        activity.onLoginSubmitClicked();
    }

    private void togglePasswordVisibility() {
        // Either branch replaces the input type, which can move the cursor, hence the move back to
        // the end afterwards.
        if (passwordVisible) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisible = false;
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisible = true;
        }
        // move cursor to end
        etPassword.setSelection(etPassword.getText().length());
        // The icon shows the close mark while the password is visible and the view icon while it
        // is hidden.
        btnTogglePassword.setImageResource(passwordVisible
                ? android.R.drawable.ic_menu_close_clear_cancel
                : android.R.drawable.ic_menu_view);
    }

    private void attemptLogin() {
        final String password = etPassword.getText().toString();
        // An empty password stops here with a toast and sends no request.
        if (password.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_password), Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest req = new StringRequest(Request.Method.POST, "https://api.example/api2_kbsecure1/login_reg.php",
                new PasswordLoginListener(this),
                new PasswordLoginListener(this)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("appuser", mobile);
                p.put("apppass", password);
                // Sends the platform's ANDROID_ID for this device along with the credentials.
                p.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                p.put("fmctoken", "");
                p.put("tk", MIDALIA_TK);
                return p;
            }
        };
        VolleyQueue.get(this).add(req);
    }

    private void onLoginLoaded(String response) {
        try {
            JSONObject res = new JSONObject(response);
            // getBoolean throws when status is missing or not readable as a boolean, which lands
            // in the server-error toast, as does a missing data object or user_id.
            if (res.getBoolean("status")) {
                JSONObject data = res.getJSONObject("data");
                String userId = data.getString("user_id");
                // money defaults to 0 and is truncated when cast to int below, so 150.75 is stored
                // as 150.
                double money = data.optDouble("money", 0);
                // The server's usrname key is read, falling back to the mobile number when absent.
                String username = data.optString("usrname", mobile);
                new SessionManager(this).createLoginSession(username, mobile, userId, 0, username, (int) money);
                Intent intent = new Intent(this, Home.class);
                // NEW_TASK with CLEAR_TASK clears the current task, so Back from Home cannot
                // return to the login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // A false status shows the server's msg, or the bid_failed string when msg is
                // absent.
                Toast.makeText(this, res.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onLoginLoaded(PasswordLoginActivity activity, String response) {
        activity.onLoginLoaded(response);
    }

    private void onLoginFailed(VolleyError e) {
        Toast.makeText(this, ApiError.message(e, getString(R.string.err_network_check)), Toast.LENGTH_SHORT).show();
    }

    public static void onLoginFailed(PasswordLoginActivity activity, VolleyError e) {
        activity.onLoginFailed(e);
    }

}
