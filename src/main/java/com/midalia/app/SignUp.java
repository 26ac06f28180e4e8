/*
 * Registers a new account: onRegisterClicked checks the form, registerUser POSTs it with the
 * device id, and handleRegisterResponse saves a session and opens Home. Errors from the network go
 * through a MultiActionListener to the public static invokeRegisterError bridge and are shown as a
 * toast. The success path stores its result through SessionManager's full sign-in overload, which
 * also sets the WalletManager balance.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends BaseActivity {

    // ── Constants ──────────────────────────────────────────────────────────────
    private static final String TK  = "YOUR_TK_PLACEHOLDER";
    private static final String URL = "https://api.example/api/login_reg.php";

    // ── Views ──────────────────────────────────────────────────────────────────
    EditText etUsername, etMobile, etPin, etConfirmPassword;
    Button   btnSignup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_sign_up);

        // ── Bind views ────────────────────────────────────────────────────────
        etUsername        = findViewById(ResourceIds.id.etUsername);
        etMobile          = findViewById(ResourceIds.id.etMobile);
        etPin             = findViewById(ResourceIds.id.etPin);
        etConfirmPassword = findViewById(ResourceIds.id.etConfirmPassword);
        btnSignup         = findViewById(ResourceIds.id.btnSignup);

        btnSignup.setOnClickListener(new MultiScreenClickListener(12, this));
    }

    private void onRegisterClicked(View v) {

        // ── Read inputs ───────────────────────────────────────────────────
        String name            = ApiUtils.textOf(etUsername);
        String phone           = ApiUtils.textOf(etMobile);
        // The PIN and its confirmation are read raw, not through ApiUtils.textOf, so any spaces
        // count when the two are compared.
        String pin             = etPin.getText().toString();
        String confirmPin      = etConfirmPassword.getText().toString();

        // ── Validate ──────────────────────────────────────────────────────
        if (name.isEmpty() || phone.length() != 10 || pin.isEmpty()) {
            Toast.makeText(this, ResourceIds.string.err_enter_details_correctly, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!pin.equals(confirmPin)) {
            Toast.makeText(this, ResourceIds.string.err_passwords_dont_match, Toast.LENGTH_SHORT).show();
            return;
        }

        // ── Call API ──────────────────────────────────────────────────────
        registerUser(name, phone, pin);
    }

    public static void invokeRegisterClick(SignUp activity, View v) {
        activity.onRegisterClicked(v);
    }

    private void registerUser(String name, String phone, String password) {

        StringRequest request = new StringRequest(Request.Method.POST, URL,

                /* ✅ SUCCESS */
                response -> handleRegisterResponse(name, phone, response),

                /* ❌ ERROR */
                new MultiActionListener(15, this)) {

            @Override
            public Map<String, String> getParams() {
                // The map starts with create_new_account set to "yes", and the form fields are
                // added to it.
                HashMap<String, String> p = ApiUtils.singleParamMap("create_new_account", "yes");

                p.put("username", name);
                p.put("phone",    phone);
                p.put("password", password);

                // The Android ID is read when Volley builds the body and identifies this device to
                // the server.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                p.put("device_id", deviceId);

                String fcmToken = "";
                p.put("fmctoken", fcmToken);

                p.put("tk", TK);

                return p;
            }
        };

        RequestQueue queue = VolleyQueue.get(SignUp.this);
        queue.add(request);
    }

    private void handleRegisterResponse(String name, String phone, String response) {

        try {
            JSONObject res = new JSONObject(response);

            // A reply without a status or data field throws JSONException and ends in the
            // server_error toast.
            if (res.getBoolean("status")) {

                JSONObject data = res.getJSONObject("data");

                // The response's user_id value is what gets saved as the API token, and later
                // requests send it as user_token.
                String apiToken = data.getString("user_id");
                // The money value is read as a double and cut to an int: 150.75 becomes 150, and a
                // missing field gives 0.
                int balance     = (int) data.optDouble("money", 0);

                // ── Save session ──────────────────────────────────────
                SessionManager session = new SessionManager(this);
                session.createLoginSession(
                        data.optString("usrname", name),
                        phone,
                        apiToken,
                        0,
                        name,       // display name — use entered name
                        balance
                );

                Toast.makeText(this, "Account created!", Toast.LENGTH_SHORT).show();

                // ── Go to Home ────────────────────────────────────────
                Intent intent = new Intent(this, Home.class);
                // Clearing the task means Back from Home cannot return to the sign-up screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else {
                // The server's msg is shown when it is present, otherwise a fixed failure text;
                // the form is kept so the user can fix it and try again.
                Toast.makeText(this,
                        res.optString("msg", "Registration failed"),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleRegisterError(VolleyError error) {
        // ApiError picks the message, with server_error as the fallback text.
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.server_error)), Toast.LENGTH_SHORT).show();
    }

    public static void invokeRegisterError(SignUp activity, VolleyError error) {
        activity.handleRegisterError(error);
    }
}
