/*
 * Unlocks the app for a known mobile number, either by checking a 4-digit MPIN with the server or
 * through a biometric prompt. The mobile comes from the intent or the UserSession preferences, and
 * without one the user is sent to Login. A fingerprint is accepted only when the saved session
 * already belongs to that number. A successful server check saves a new session, logs the number
 * into OneSignal, asks for notification permission and opens Home in a fresh task. Listener and
 * response classes reach the private handlers through the static forward* methods.
 */
package com.midalia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class PIN_Verify extends BaseActivity {

    /**
     * Sent as the tk parameter with the MPIN check.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";
    private EditText etMpin;
    private Button btnLogin;
    private ImageView ivShowHidePin, ivFingerprint;
    private boolean isPinVisible = false;
    private RequestQueue requestQueue;
    /**
     * The number being unlocked, used for the server check, the session match and the OneSignal
     * login.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_verify);

        etMpin = findViewById(R.id.etMpin);
        btnLogin = findViewById(R.id.btnLogin);
        ivShowHidePin = findViewById(R.id.ivShowHidePin);
        ivFingerprint = findViewById(R.id.ivFingerprint);

        requestQueue = VolleyQueue.get(this);

        // Get mobile from intent or session
        mobile = getIntent().getStringExtra("mobile");
        if (mobile == null || mobile.isEmpty()) {
            SharedPreferences prefs = getSharedPreferences("UserSession", MODE_PRIVATE);
            mobile = prefs.getString("mobile", "");
        }

        // With no number from either source, the user is sent to Login and this screen finishes.
        if (mobile.isEmpty()) {
            Toast.makeText(this, R.string.err_session_expired_login, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login.class));
            finish();
        }

        ivShowHidePin.setOnClickListener(new PinVerifyClickListener(this, 0));
        btnLogin.setOnClickListener(new PinVerifyClickListener(this, 1));
        ivFingerprint.setOnClickListener(new PinVerifyClickListener(this, 2));
    }

    /**
     * isPinVisible holds the current state. A null transformation shows the digits as plain text,
     * and PasswordTransformationMethod masks them.
     */
    private void toggleVisibility(View v) {
        if (isPinVisible) {
            etMpin.setTransformationMethod(new PasswordTransformationMethod());
            ivShowHidePin.setImageResource(R.drawable.eye);
        } else {
            etMpin.setTransformationMethod(null);
            ivShowHidePin.setImageResource(R.drawable.eye);
        }
        isPinVisible = !isPinVisible;
        // Puts the cursor back at the end of the entered digits after the transformation changes.
        etMpin.setSelection(etMpin.getText().length());
    }

    public static void forwardToggleVisibilityClick(PIN_Verify activity, View v) {
        activity.toggleVisibility(v);
    }

    private void onLoginClick(View v) {
        String pin = ApiUtils.textOf(etMpin);
        // Only the length is checked here. Exactly four characters go to the server, and anything
        // else shows an error.
        if (pin.length() == 4) {
            verifyPinOnServer(pin);
        } else {
            Toast.makeText(this, R.string.err_enter_4_digit_pin, Toast.LENGTH_SHORT).show();
        }
    }

    public static void forwardVerifyClick(PIN_Verify activity, View v) {
        activity.onLoginClick(v);
    }

    private void onFingerprintClick(View v) {
        showBiometricPrompt();
    }

    public static void forwardFingerprintClick(PIN_Verify activity, View v) {
        activity.onFingerprintClick(v);
    }

    private void showBiometricPrompt() {
        // Callbacks run on the main thread, so they can show toasts and start activities directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Only success is handled. Failed or cancelled attempts leave the user on
                        // this screen.
                        super.onAuthenticationSucceeded(result);
                        // A fingerprint only unlocks the session that a server sign-in saved for
                        // this number; without one the MPIN goes to the server.
                        SessionManager sm = new SessionManager(PIN_Verify.this);
                        if (!sm.isLoggedIn() || !mobile.equals(sm.getMobile())) {
                            Toast.makeText(PIN_Verify.this, R.string.err_enter_4_digit_pin, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.d("OneSignalDebug", "PIN_Verify: Biometric Success. Logging in OneSignal with mobile: " + mobile);
                        // Links this device to the mobile number as the OneSignal external user.
                        OneSignal.login(mobile);
                        startActivity(new Intent(PIN_Verify.this, Home.class));
                        finish();
                    }
                });

        // BiometricPrompt requires negative-button text when device credentials are not allowed.
        // Pressing it just closes the prompt and returns to the PIN field.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.label_biometric_login))
                .setSubtitle(getString(R.string.label_use_fingerprint))
                .setNegativeButtonText(getString(R.string.label_use_pin))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private void verifyPinOnServer(String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("mpin", pin);
        params.put("tk", MIDALIA_TK);
        // The same listener class receives both the response and the error.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/api2/login_reg.php",
                new PinVerifyResponseListener(this),
                new PinVerifyResponseListener(this)) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        // 10 s timeout with Volley's default retry count.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void handlePinResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply without status, or a true status without data.user_id, throws JSONException
            // and ends in the parse-error toast.
            if (json.getBoolean("status")) {
                JSONObject data = json.getJSONObject("data");
                String userId = data.getString("user_id");
                // usrname falls back to the mobile number. money is truncated to an int, so 150.75
                // becomes 150, and a missing value becomes 0.
                String name = data.optString("usrname", mobile);
                int wallet = (int) data.optDouble("money", 0);

                SessionManager sm = new SessionManager(this);
                sm.createLoginSession(name, mobile, userId, 0, name, wallet);

                Log.d("OneSignalDebug", "PIN_Verify: Logging in OneSignal with mobile: " + mobile);
                OneSignal.login(mobile);

                // Continuation receives the result of the suspending permission request
                OneSignal.getNotifications().requestPermission(true, new Continuation<Boolean>() {
                    @NonNull
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(@NonNull Object result) {
                        Log.d("OneSignalDebug", "PIN_Verify: Notification permission result: " + result);
                    }
                });

                // Detailed Logging for debugging
                String oneSignalUserId = OneSignal.getUser().getOnesignalId();
                Log.d("OneSignalDebug", "PIN_Verify: OneSignal User ID: " + oneSignalUserId);
                // The push subscription id can still be null right after login, so both cases are
                // logged.
                String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
                if (subscriptionId != null) {
                    Log.d("OneSignalDebug", "PIN_Verify: Push Subscription ID: " + subscriptionId);
                } else {
                    Log.e("OneSignalDebug", "PIN_Verify: Push Subscription ID is null");
                }

                Intent intent = new Intent(this, Home.class);
                // Clearing the task means Back from Home does not return to this PIN screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // A false status keeps the user here to retry the PIN.
                Toast.makeText(this, R.string.err_wrong_mpin, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.err_data_parse, Toast.LENGTH_SHORT).show();
        }
    }

    public static void forwardVerifyResponse(PIN_Verify activity, String response) {
        activity.handlePinResponse(response);
    }

    private void handlePinError(VolleyError error) {
        // Shows the message ApiError derives from the Volley error, with a generic network error
        // as the fallback.
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void forwardVerifyError(PIN_Verify activity, VolleyError error) {
        activity.handlePinError(error);
    }
}
