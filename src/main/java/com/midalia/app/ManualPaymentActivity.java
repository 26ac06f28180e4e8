/*
 * Manual UPI deposit screen. It reads the amount from the launching intent and loads the UPI id,
 * instructions and QR image from the payment-info endpoint. The user can then copy the UPI id,
 * save the QR to the gallery and submit a UTR for that amount. Clicks come in through
 * ManualPaymentClickListener indexes 0 to 3, and network replies through the two response-listener
 * classes, both using the static bridges at the end of the class. The deposit request takes the
 * mobile and API token from SessionManager, and a successful submit closes the screen.
 */
package com.midalia.app;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ManualPaymentActivity extends BaseActivity {
    private TextView tvUpiId, tvInstructions, tvAmount;
    private EditText etTransactionId;
    private ImageView ivQrCode;
    /**
     * Read from the "amount" int extra. It is 0 when the extra is absent and is sent unchanged in
     * the deposit request.
     */
    private int amount;
    private String whatsappNumber = "+910000000000"; // Default or fetched
    private String upiId = "";
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_payment);
        sessionManager = new SessionManager(this);
        amount = getIntent().getIntExtra("amount", 0);

        etTransactionId = findViewById(R.id.etTransactionId);
        tvUpiId = findViewById(R.id.tvUpiId);
        ivQrCode = findViewById(R.id.ivQrCode);
        tvInstructions = findViewById(R.id.tvInstructions);
        tvAmount = findViewById(R.id.tvAmount);

        if (tvAmount != null) {
            tvAmount.setText(getString(R.string.rupee_symbol) + amount);
        }

        findViewById(R.id.btnBack).setOnClickListener(new ManualPaymentClickListener(this, 0));
        // Started during onCreate, so the UPI id and QR load while the screen is shown. Volley
        // delivers the reply later on the main thread.
        fetchPaymentInfo();

        findViewById(R.id.ivCopyUpi).setOnClickListener(new ManualPaymentClickListener(this, 1));

        findViewById(R.id.btnSubmit).setOnClickListener(new ManualPaymentClickListener(this, 2));

        // Download QR button click
        findViewById(R.id.btnDownloadQr).setOnClickListener(new ManualPaymentClickListener(this, 3));
    }

    private void downloadQrCode() {
        // Needs a drawable on the image view. The cast below expects a BitmapDrawable, and any
        // other drawable type throws ClassCastException, which the catch reports as a failed save.
        if (ivQrCode == null || ivQrCode.getDrawable() == null) {
            Toast.makeText(this, R.string.err_qr_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Bitmap bitmap = ((BitmapDrawable)ivQrCode.getDrawable()).getBitmap();
            // The millisecond timestamp gives each save its own file name.
            String fileName = "Payment_QR_" + System.currentTimeMillis() + ".jpg";
            OutputStream fos;

            // From Android 10 (API 29) the image is inserted through MediaStore under Pictures.
            // Older versions write a File straight into the public Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = getContentResolver().openOutputStream(imageUri);
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, fileName);
                fos = new FileOutputStream(image);
            }

            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (fos != null) {
                fos.close();
            }
            Toast.makeText(this, R.string.msg_qr_saved_gallery, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.err_qr_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchPaymentInfo() {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://payment-api.example/api/get_payment_info.php",
                new ManualPaymentResponseListener(this),
                new ManualPaymentResponseListener(this)) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiHeaders.auth(getApplicationContext());
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void handlePaymentInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A true status or a true success flag counts as success. Anything else leaves the
            // screen as it is, with no message.
            if (json.optBoolean("status", false) || json.optBoolean("success", false)) {
                JSONObject data = json.getJSONObject("data");

                // Tries upi_id, then upi_details, then falls back to an empty string.
                upiId = data.optString("upi_id", data.optString("upi_details", ""));
                if (tvUpiId != null) tvUpiId.setText(upiId);

                whatsappNumber = data.optString("whatsapp", "+910000000000");

                String note = data.optString("deposit_note", "UPI se payment karke UTR number enter karein");
                if (tvInstructions != null) tvInstructions.setText(note);

                // Glide shows the logo while loading and also if the load fails. An empty URL
                // skips loading and keeps whatever the layout shows.
                String qrUrl = data.optString("qr_image", "");
                if (!qrUrl.isEmpty() && ivQrCode != null) {
                    Glide.with(this)
                            .load(qrUrl)
                            .placeholder(R.drawable.mira_logo)
                            .error(R.drawable.mira_logo)
                            .into(ivQrCode);
                }
            }
        } catch (Exception e) {
            // A missing data object makes getJSONObject throw; it lands here and is only logged.
            e.printStackTrace();
        }
    }

    private void handlePaymentInfoError(VolleyError error) {
        Toast.makeText(this, ApiError.message(error, getString(R.string.err_failed_load_payment_info)), Toast.LENGTH_SHORT).show();
    }

    private void onCopyUpiClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the displayed text, so before the info loads this is whatever the layout holds.
        ClipData clip = ClipData.newPlainText("UPI ID", tvUpiId.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.msg_upi_id_copied, Toast.LENGTH_SHORT).show();
    }

    private void validateAndSubmit() {
        String txnId = etTransactionId.getText().toString().trim();
        if (txnId.isEmpty()) {
            etTransactionId.setError(getString(R.string.err_enter_utr));
            etTransactionId.requestFocus();
            return;
        }
        // A 5-character UTR such as 12345 is rejected. Six or more characters pass with no further
        // format check.
        if (txnId.length() < 6) {
            etTransactionId.setError(getString(R.string.err_invalid_txn_id));
            return;
        }
        submitDepositRequest(txnId);
    }

    private void submitDepositRequest(String txnId) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_submitting_request));
        // Non-cancelable, so the user cannot act until a handler dismisses the dialog, and each of
        // the two handlers dismisses it first.
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://payment-api.example/api/add_fund.php",
                new ManualPaymentResponseListener2(this, pd),
                new ManualPaymentResponseListener2(this, pd)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Builds the bearer header from the session token, instead of using ApiHeaders as
                // fetchPaymentInfo does.
                headers.put("Authorization", "Bearer " + sessionManager.getApiToken());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", sessionManager.getMobile());
                params.put("amount", String.valueOf(amount));
                // The same UTR is sent under both utr and txn_id.
                params.put("utr", txnId);
                params.put("txn_id", txnId);
                params.put("type", "manual");
                return params;
            }
        };

        VolleyQueue.get(this).add(stringRequest);
    }

    private void handleDepositResponse(ProgressDialog pd, String response) {
        pd.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("status", false) || json.optBoolean("success", false)) {
                Toast.makeText(this, R.string.msg_deposit_submitted_wait, Toast.LENGTH_LONG).show();
                // The screen closes only on success. On failure it stays open with the entered UTR
                // so the user can retry.
                finish();
            } else {
                // Shows the server's message when there is one, otherwise a generic one.
                Toast.makeText(this, json.optString("message", getString(R.string.err_something_went_wrong)), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Reached when the body is not JSON; the exception message fills the format argument.
            Toast.makeText(this, getString(R.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleDepositError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the screen without sending anything.
     */
    public static void onBackClick(ManualPaymentActivity activity, View view) {
        activity.finish();
    }

    public static void onCopyUpiClick(ManualPaymentActivity activity, View view) {
        activity.onCopyUpiClick(view);
    }

    public static void onSubmitClick(ManualPaymentActivity activity, View view) {
        activity.validateAndSubmit();
    }

    public static void onDownloadQrClick(ManualPaymentActivity activity, View view) {
        activity.downloadQrCode();
    }

    public static void handlePaymentInfo(ManualPaymentActivity activity, String response) {
        activity.handlePaymentInfo(response);
    }

    public static void handlePaymentInfoError(ManualPaymentActivity activity, VolleyError error) {
        activity.handlePaymentInfoError(error);
    }

    /**
     * The dialog is passed along so the handler dismisses the same one that submitDepositRequest
     * showed.
     */
    public static void handleDepositResponse(ManualPaymentActivity activity, ProgressDialog pd, String response) {
        activity.handleDepositResponse(pd, response);
    }

    public static void handleDepositError(ManualPaymentActivity activity, ProgressDialog pd, VolleyError error) {
        activity.handleDepositError(pd, error);
    }
}
