/*
 * Runs the OTP step of sign-in or sign-up. Six one-digit boxes collect the code, a 60-second
 * countdown gates resending, and the SMS User Consent API can fill the boxes from an incoming
 * message. Verify, resend and sign-up are all JSON POSTs to one endpoint that differ in their
 * parameters, with OtpVerifyResponseListener instances of different mode codes as callbacks. After
 * a successful verify, an existing user goes straight to session creation, while a new user is
 * first registered with the name and pin from the intent. Session creation stores the user fields
 * from the server, logs the mobile into OneSignal and opens PIN_Verify in a fresh task.
 */
package com.midalia.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.onesignal.OneSignal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP_Verifay extends BaseActivity {

    private static final String MIDALIA_TK = "YOUR_API_TK";

    /**
     * The boxes hold one digit each, left to right, and handleVerifyClick joins them in that
     * order.
     */
    private EditText otp1, otp2, otp3, otp4, otp5, otp6;
    private TextView tvTimer;
    private Button btnVerifyOtp;
    private RequestQueue requestQueue;
    /**
     * These are read once from the launching intent. mobile goes with every request, while name
     * and pin are only sent by the sign-up call made when isNewUser is true.
     */
    private String mobile, name, pin;
    private boolean isNewUser;

    private SmsBroadcastReceiver smsBroadcastReceiver;
    /**
     * Request code that matches the consent screen's result to this flow in onActivityResult.
     */
    private static final int REQ_USER_CONSENT = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verifay);

        otp1 = findViewById(R.id.otp1);
        otp2 = findViewById(R.id.otp2);
        otp3 = findViewById(R.id.otp3);
        otp4 = findViewById(R.id.otp4);
        otp5 = findViewById(R.id.otp5);
        otp6 = findViewById(R.id.otp6);
        tvTimer = findViewById(R.id.tvTimer);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        requestQueue = VolleyQueue.get(this);

        mobile = getIntent().getStringExtra("mobile");
        name = getIntent().getStringExtra("username");
        pin = getIntent().getStringExtra("pin");
        isNewUser = getIntent().getBooleanExtra("isNewUser", false);

        setupOtpInputs();
        startTimer();
        startSmsUserConsent();

        tvTimer.setOnClickListener(new OtpVerifyClickListener(this, 0));

        btnVerifyOtp.setOnClickListener(new OtpVerifyClickListener(this, 1));
    }

    /**
     * Called from onStart, so each start creates a new receiver that onStop unregisters. The two
     * must stay paired, because unregisterReceiver throws for a receiver that is not registered.
     */
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();
        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                // The intent from the receiver is launched for a result under REQ_USER_CONSENT, so
                // its outcome comes back in onActivityResult.
                startActivityForResult(intent, REQ_USER_CONSENT);
            }

            @Override
            public void onFailure() {}
        };
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From API 33 a receiver registered at runtime must declare whether it is exported, and
        // older releases lack that overload. The send permission limits broadcasts to senders that
        // hold it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    private void getOtpFromMessage(String message) {
        // The empty first alternative matches anywhere, so this finds the first run of six digits.
        // For example, for "code 4829137" group 0 is 482913.
        Pattern otpPattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = otpPattern.matcher(message);
        if (matcher.find()) {
            String otp = matcher.group(0);
            if (otp != null && otp.length() == 6) {
                otp1.setText(String.valueOf(otp.charAt(0)));
                otp2.setText(String.valueOf(otp.charAt(1)));
                otp3.setText(String.valueOf(otp.charAt(2)));
                otp4.setText(String.valueOf(otp.charAt(3)));
                otp5.setText(String.valueOf(otp.charAt(4)));
                otp6.setText(String.valueOf(otp.charAt(5)));
                // Setting each box fires its watcher, which moves focus along. The code is then
                // verified at once, with no button press.
                verifyOtpOnServer(otp);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data carries the message, so a declined consent is ignored and the
        // user can still type the code.
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == RESULT_OK && data != null) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                getOtpFromMessage(message);
            }
        }
    }

    private void startSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // A null sender accepts a consent message from any number. The success callback does
        // nothing because the message itself arrives through the broadcast receiver.
        client.startSmsUserConsent(null)
                .addOnSuccessListener(OTP_Verifay::handleSmsConsentSuccess)
                .addOnFailureListener(new ErrorCallbackDispatcher(0));
    }

    private static void handleSmsConsentSuccess(Void unused) {
    }

    static void onSmsConsentFailure(Exception e) {
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(smsBroadcastReceiver);
    }

    private void setupOtpInputs() {
        // Each watcher knows its neighbours: otp1 has no previous box and otp6 has no next one, so
        // focus stops at both ends.
        otp1.addTextChangedListener(new GenericTextWatcher(otp1, otp2, null));
        otp2.addTextChangedListener(new GenericTextWatcher(otp2, otp3, otp1));
        otp3.addTextChangedListener(new GenericTextWatcher(otp3, otp4, otp2));
        otp4.addTextChangedListener(new GenericTextWatcher(otp4, otp5, otp3));
        otp5.addTextChangedListener(new GenericTextWatcher(otp5, otp6, otp4));
        otp6.addTextChangedListener(new GenericTextWatcher(otp6, null, otp5));

        // Backspace in an empty box moves focus to the previous box
        View.OnKeyListener keyListener = (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only an already empty box moves focus back. In a box that still has text the
                // delete goes ahead, and the watcher moves focus once the box is empty.
                if (((EditText) v).getText().length() == 0) {
                    if (v == otp2) otp1.requestFocus();
                    else if (v == otp3) otp2.requestFocus();
                    else if (v == otp4) otp3.requestFocus();
                    else if (v == otp5) otp4.requestFocus();
                    else if (v == otp6) otp5.requestFocus();
                }
            }
            // Returning false lets the key event continue to the box's normal handling, so the
            // delete still takes effect.
            return false;
        };

        // otp1 gets no key listener because no box comes before it.
        otp2.setOnKeyListener(keyListener);
        otp3.setOnKeyListener(keyListener);
        otp4.setOnKeyListener(keyListener);
        otp5.setOnKeyListener(keyListener);
        otp6.setOnKeyListener(keyListener);
    }

    private void startTimer() {
        // Counts 60 s in 1 s steps. Each tick shows whole seconds left, so about 59999 ms shows
        // 59, and it keeps the text disabled so it cannot be used for resending.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(getString(R.string.wait_format, millisUntilFinished / 1000));
                tvTimer.setEnabled(false);
                tvTimer.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }

            // When the countdown ends, the text switches to the resend label and is enabled again.
            public void onFinish() {
                tvTimer.setText(R.string.resend_otp_caps);
                tvTimer.setEnabled(true);
                tvTimer.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }
        }.start();
    }

    private void handleTimerClick(View v) {
        // Resend fires only when the label equals the resend string, so a click during the
        // countdown does nothing even if it reaches here.
        if (tvTimer.getText().toString().equals(getString(R.string.resend_otp_caps))) {
            resendOtpRequest();
        }
    }

    public static void onTimerClick(OTP_Verifay activity, View v) {
        activity.handleTimerClick(v);
    }

    private void resendOtpRequest() {
        JSONObject params = new JSONObject();
        try {
            // This request carries only the mobile. The verify call adds otp and the sign-up call
            // adds username and pin, all to the same endpoint. A JSONException is only logged, and
            // the request still goes out.
            params.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/v2/login_reg.php",
                params,
                new OtpVerifyResponseListener(this, 1),
                new OtpVerifyResponseListener(this, 2));
        requestQueue.add(request);
    }

    private void handleResendResponse(JSONObject response) {
        Toast.makeText(OTP_Verifay.this, R.string.msg_otp_resent, Toast.LENGTH_SHORT).show();
        // Restarting the timer blocks resending for another 60 seconds. The earlier timer has
        // already finished, because resend is reachable only from its finished label.
        startTimer();
    }

    public static void onResendResponse(OTP_Verifay activity, JSONObject response) {
        activity.handleResendResponse(response);
    }

    private void handleResendError(VolleyError error) {
        Toast.makeText(OTP_Verifay.this, ApiError.message(error, getString(R.string.err_failed_to_resend)), Toast.LENGTH_SHORT).show();
    }

    public static void onResendError(OTP_Verifay activity, VolleyError error) {
        activity.handleResendError(error);
    }

    private void handleVerifyClick(View v) {
        // An empty box adds nothing, so a missing digit leaves the length under 6 and shows the
        // error instead of sending.
        String otp = otp1.getText().toString() + otp2.getText().toString() +
                otp3.getText().toString() + otp4.getText().toString() +
                otp5.getText().toString() + otp6.getText().toString();

        if (otp.length() == 6) {
            verifyOtpOnServer(otp);
        } else {
            Toast.makeText(OTP_Verifay.this, R.string.err_enter_6_digit_otp, Toast.LENGTH_SHORT).show();
        }
    }

    public static void onVerifyClick(OTP_Verifay activity, View v) {
        activity.handleVerifyClick(v);
    }

    private void verifyOtpOnServer(String otp) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/v2/login_reg.php",
                params,
                new OtpVerifyResponseListener(this, 3),
                new OtpVerifyResponseListener(this, 3));
        requestQueue.add(request);
    }

    private void handleVerifyResponse(JSONObject response) {
        try {
            // getBoolean throws if success is missing or not a boolean. The catch only logs it,
            // and the user sees no message.
            if (response.getBoolean("success")) {
                if (isNewUser) {
                    saveUserToDatabase();
                } else {
                    // Missing fields fall back to the intent's values, or to "" and 0. For
                    // example, a reply with only success true still creates a session with the
                    // mobile the user entered and an empty token.
                    String userName = response.optString("username", name);
                    String userMobile = response.optString("mobile", mobile);
                    String apiToken = response.optString("api_token", "");
                    int userId = response.optInt("user_id", 0);
                    String dispName = response.optString("name", userName);
                    int walletBalance = response.optInt("wallet_balance", 0);
                    navigateToDashboard(userName, userMobile, apiToken, userId, dispName, walletBalance);
                }
            } else {
                Toast.makeText(OTP_Verifay.this, R.string.err_invalid_otp, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onVerifyResponse(OTP_Verifay activity, JSONObject response) {
        activity.handleVerifyResponse(response);
    }

    private void handleVerifyError(VolleyError error) {
        Toast.makeText(OTP_Verifay.this, ApiError.message(error, getString(R.string.err_verification_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onVerifyError(OTP_Verifay activity, VolleyError error) {
        activity.handleVerifyError(error);
    }

    /**
     * Sends the intent's name, mobile and pin only after the OTP was accepted. The reply is read
     * for the same user fields as a verify reply.
     */
    private void saveUserToDatabase() {
        JSONObject params = new JSONObject();
        try {
            params.put("username", name);
            params.put("mobile", mobile);
            params.put("pin", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/v2/login_reg.php",
                params,
                new OtpVerifyResponseListener(this, 0),
                new OtpVerifyResponseListener(this, 0));
        requestQueue.add(request);
    }

    private void handleSaveUserResponse(JSONObject response) {
        // A refused sign-up (for example a number registered meanwhile) saves no session.
        if (!response.optBoolean("success")) {
            // The server's message is shown when it has one, otherwise the generic sign-up failure
            // text.
            Toast.makeText(OTP_Verifay.this, response.optString("message", getString(R.string.err_signup_failed)), Toast.LENGTH_SHORT).show();
            return;
        }
        String userName = response.optString("username", name);
        String userMobile = response.optString("mobile", mobile);
        String apiToken = response.optString("api_token", "");
        int userId = response.optInt("user_id", 0);
        String dispName = response.optString("name", userName);
        int walletBalance = response.optInt("wallet_balance", 0);
        navigateToDashboard(userName, userMobile, apiToken, userId, dispName, walletBalance);
    }

    public static void onSaveUserResponse(OTP_Verifay activity, JSONObject response) {
        activity.handleSaveUserResponse(response);
    }

    private void handleSaveUserError(VolleyError error) {
        Toast.makeText(OTP_Verifay.this, ApiError.message(error, getString(R.string.err_signup_failed)), Toast.LENGTH_SHORT).show();
    }

    public static void onSaveUserError(OTP_Verifay activity, VolleyError error) {
        activity.handleSaveUserError(error);
    }

    private void navigateToDashboard(String userName, String userMobile, String apiToken, int userId, String dispName, int walletBalance) {
        SessionManager session = new SessionManager(this);
        // The session is saved before OneSignal login and navigation, so it already exists when
        // the next screen opens.
        session.createLoginSession(userName, userMobile, apiToken, userId, dispName, walletBalance);

        Log.d("OneSignalDebug", "OTP_Verifay: Logging in OneSignal with mobile: " + userMobile);
        // Sets the mobile number as this user's OneSignal external id, so pushes can be aimed at
        // the account.
        OneSignal.login(userMobile);

        // true lets OneSignal send the user to the app's settings if permission was denied
        // earlier. The Continuation only logs the result.
        OneSignal.getNotifications().requestPermission(true, new Continuation<Boolean>() {
            @NonNull
            @Override
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override
            public void resumeWith(@NonNull Object result) {
                Log.d("OneSignalDebug", "OTP_Verifay: Notification permission result: " + result);
            }
        });

        Log.d("OneSignalDebug", "OTP_Verifay: OneSignal User ID: " + OneSignal.getUser().getOnesignalId());
        // The push subscription id may still be null right after login. It is only logged here,
        // and navigation goes ahead either way.
        String pushSubId = OneSignal.getUser().getPushSubscription().getId();
        if (pushSubId != null && !pushSubId.isEmpty()) {
            Log.d("OneSignalDebug", "OTP_Verifay: Push Subscription ID: " + pushSubId);
        } else {
            Log.e("OneSignalDebug", "OTP_Verifay: Push Subscription ID is null. Reason: Subscription might not be initialized yet or permission denied.");
        }

        Intent intent = new Intent(OTP_Verifay.this, PIN_Verify.class);
        intent.putExtra("mobile", userMobile);
        // NEW_TASK together with CLEAR_TASK removes this screen and everything beneath it, so Back
        // from PIN_Verify cannot return to the OTP step.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Moves focus forward after a digit is typed and backward when a box is cleared. A null
     * neighbour means no move at that end.
     */
    public class GenericTextWatcher implements TextWatcher {
        private final View currentView, nextView, prevView;

        public GenericTextWatcher(View currentView, View nextView, View prevView) {
            this.currentView = currentView;
            this.nextView = nextView;
            this.prevView = prevView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Length 1 moves focus to the next box and length 0 to the previous one. Any other
            // length, such as two pasted characters, leaves focus where it is.
            if (s.length() == 1 && nextView != null) {
                nextView.requestFocus();
            } else if (s.length() == 0 && prevView != null) {
                prevView.requestFocus();
            }
        }
    }
}
