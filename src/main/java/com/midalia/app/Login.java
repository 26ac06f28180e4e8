/*
 * Drives the phone-number login screen. On load it asks login_reg.php for the admin contact
 * numbers. On Get OTP it asks the same endpoint whether a 10-digit number is registered, then
 * opens password login or sign-up with that number attached. LoginClickListener instances built
 * with indexes 0 to 4 reach the private handlers through the public static bridges, and network
 * replies come back through listener objects in the same way. The two contact fields stay empty
 * until the admin-detail reply arrives, so Call and WhatsApp show a not-available toast before
 * then.
 */
package com.midalia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    /**
     * Sent as the tk form field with both requests to login_reg.php.
     */
    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    EditText etPhone;
    Button btnGetOtp;

    /**
     * Set only by handleAdminDetail, and stored without a leading 91. An empty value means no
     * contact is known yet, which onCallClick and onWhatsappClick check before building an intent.
     */
    private String phoneNumber = "";
    private String whatsappNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        etPhone = findViewById(R.id.etPhone);
        btnGetOtp = findViewById(R.id.btnGetOtp);

        // Fetch admin contact details on load
        fetchAdminDetail();

        btnGetOtp.setOnClickListener(new LoginClickListener(this, 0));

        // Sign Up click  →  SignUp activity
        findViewById(R.id.tvSignUp).setOnClickListener(new LoginClickListener(this, 1));

        // Forget Password – not available yet
        findViewById(R.id.tvForgetPassword).setOnClickListener(new LoginClickListener(this, 2));

        // Call Now — dials the admin phone number obtained from API
        findViewById(R.id.btnCall).setOnClickListener(new LoginClickListener(this, 3));

        // WhatsApp Now — opens chat with the whatsapp number from API
        findViewById(R.id.btnWhatsapp).setOnClickListener(new LoginClickListener(this, 4));
    }

    private void onGetOtpClick(View v) {
        String phone = etPhone.getText().toString().trim();

        // Only the trimmed length is tested here. "98765 43210" has 11 characters and gets the
        // error toast, while any 10-character entry is sent.
        if (phone.length() == 10) {
            // Check whether the number is registered
            sendOtpRequest(phone);
        } else {
            Toast.makeText(this, getString(R.string.err_enter_10_digit_phone), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each static bridge forwards to the private instance method of the same name, so listener
     * classes can reach handlers that are not public.
     */
    public static void onGetOtpClick(Login login, View v) {
        login.onGetOtpClick(v);
    }

    private void onSignUpClick(View v) {
        startActivity(new Intent(this, SignUp.class));
    }

    public static void onSignUpClick(Login login, View v) {
        login.onSignUpClick(v);
    }

    private void onForgetPasswordClick(View v) {
        Toast.makeText(this, "Forget Password - coming soon", Toast.LENGTH_SHORT).show();
    }

    public static void onForgetPasswordClick(Login login, View v) {
        login.onForgetPasswordClick(v);
    }

    private void onCallClick(View v) {
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_contact_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Adds +91 back, because handleAdminDetail strips a leading 91 from 12-digit values.
        // ACTION_DIAL only fills in the dialer and does not place the call.
        callIntent.setData(Uri.parse("tel:+91" + phoneNumber));
        startActivity(callIntent);
    }

    public static void onCallClick(Login login, View v) {
        login.onCallClick(v);
    }

    private void onWhatsappClick(View v) {
        if (whatsappNumber.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_contact_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            // A wa.me link takes the country code without a plus, so 91 is put before the stored
            // 10-digit number.
            waIntent.setData(Uri.parse("https://wa.me/91" + whatsappNumber + "?text=Hello"));
            // Pinning the package makes startActivity throw when that app is missing. The catch
            // then opens the plain link with no package and without the text parameter.
            waIntent.setPackage("com.whatsapp");
            startActivity(waIntent);
        } catch (Exception e) {
            // Fallback: open the link without forcing the WhatsApp app
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            waIntent.setData(Uri.parse("https://wa.me/91" + whatsappNumber));
            startActivity(waIntent);
        }
    }

    public static void onWhatsappClick(Login login, View v) {
        login.onWhatsappClick(v);
    }

    /**
     * Fetches the admin phone and WhatsApp numbers from the API.
     */
    private void fetchAdminDetail() {
        String url = "https://login-api.example/api2_secure1/login_reg.php";

        // A failed request is ignored by the empty error lambda, which leaves both contact numbers
        // empty.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new LoginResponseListener(this),
                error -> { }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley sends these pairs as a form-encoded POST body.
                Map<String, String> p = new HashMap<>();
                p.put("get_admin_detail", "yes");
                p.put("tk", MIDALIA_TK);
                return p;
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void handleAdminDetail(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            // Extract phone and whatsapp numbers
            String phone = obj.optString("p", "");
            String whatsapp = obj.optString("w", "");

            // Clean numbers (remove country code if present)
            phoneNumber = phone.replaceFirst("^91(?=\\d{10}$)", "");
            whatsappNumber = whatsapp.replaceFirst("^91(?=\\d{10}$)", "");

        } catch (JSONException e) {
            // If the body is not valid JSON, the parse fails before any assignment and both fields
            // keep their previous values.
            e.printStackTrace();
        }
    }

    public static void handleAdminDetail(Login login, String response) {
        login.handleAdminDetail(response);
    }

    /**
     * Checks whether the phone number is registered and opens the password login or sign up screen.
     */
    private void sendOtpRequest(String phone) {
        // The success listener carries the phone so the reply can be paired with the number that
        // was checked, and errors go to a LoginResponseListener.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://login-api.example/api2_secure1/login_reg.php",
                new ActivityResponseListener(this, phone, 9),
                new LoginResponseListener(this)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("check_login", "yes");
                params.put("phone", phone);
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void handleOtpResponse(String phone, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // A missing user_found counts as false, so the user is sent to sign-up.
            boolean userFound = obj.optBoolean("user_found", false);
            if (userFound) {
                Intent i = new Intent(this, PasswordLoginActivity.class);
                // Both branches attach the checked number under the "mobile" extra for the next
                // screen.
                i.putExtra("mobile", phone);
                startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.msg_user_not_found), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(this, SignUp.class);
                i.putExtra("mobile", phone);
                startActivity(i);
            }
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleOtpResponse(Login login, String phone, String response) {
        login.handleOtpResponse(phone, response);
    }

    private void onOtpError(VolleyError error) {
        // The network-check string is the fallback text passed to ApiError.message.
        Toast.makeText(this, ApiError.message(error, getString(R.string.err_network_check)), Toast.LENGTH_SHORT).show();
    }

    public static void onOtpError(Login login, VolleyError error) {
        login.onOtpError(error);
    }
}
