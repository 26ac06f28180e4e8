/*
 * Opens a WhatsApp support chat with the admin as soon as the screen is created. onCreate posts a
 * form request for admin details. The reply's "w" field is reduced to a bare number and turned
 * into a wa.me link that carries a prefilled support message. The reply and the error each come
 * back through a static bridge that forwards to a private handler. Every outcome ends in finish(),
 * so the activity only lasts long enough to hand off to another app or show a toast.
 */
package com.midalia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatsActivity extends BaseActivity {

    private static final String MIDALIA_TK = "YOUR_API_KEY";
    private static final String SUPPORT_MESSAGE = "Hello, I need help with my Example Games account.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);

        // Starts the network call straight away; the layout is only seen while the reply is
        // awaited.
        fetchAdminWhatsappAndRedirect();
    }

    private void fetchAdminWhatsappAndRedirect() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.example/api2_kbsecure1/login_reg.php",
                new ChatsResponseListener(this),
                new ChatsResponseListener(this)
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("get_admin_detail", "yes");
                map.put("tk", MIDALIA_TK);
                return map;
            }
        };
        VolleyQueue.get(ChatsActivity.this).add(request);
    }

    private void handleAdminDetail(String response) {
        // Stays empty if the body is not valid JSON, which makes openWhatsapp show the
        // contact-not-available toast.
        String whatsappNumber = "";
        try {
            JSONObject json = new JSONObject(response);
            // A missing "w" gives an empty string. In the next step, "910123456789" becomes
            // "0123456789", while a ten-digit value is left as it is, because the lookahead needs
            // exactly ten digits after the 91.
            whatsappNumber = json.optString("w", "");
            // Strip a leading 91 country code from a 12-digit number (we add it back in the URL)
            whatsappNumber = whatsappNumber.replaceFirst("^91(?=\\d{10}$)", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        openWhatsapp(whatsappNumber);
    }

    public static void onAdminDetailResponse(ChatsActivity activity, String response) {
        activity.handleAdminDetail(response);
    }

    private void handleRequestError(VolleyError error) {
        // The error details are not used: any failure shows the generic network message and closes
        // the screen.
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    public static void onRequestError(ChatsActivity activity, VolleyError error) {
        activity.handleRequestError(error);
    }

    private void openWhatsapp(String number) {
        // A null or empty number leaves nothing to dial, so the screen closes with a message
        // instead of opening a link.
        if (number == null || number.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_contact_not_available), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            // Try WhatsApp first
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The 91 prefix is put back and the fixed message is URL-encoded into the text query.
            intent.setData(Uri.parse("https://wa.me/91" + number + "?text=" + Uri.encode(SUPPORT_MESSAGE)));
            // Restricting the intent to the WhatsApp package makes startActivity throw when that
            // app is absent, which sends control to the fallback below.
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            // WhatsApp not installed — try without package restriction
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://wa.me/91" + number + "?text=" + Uri.encode(SUPPORT_MESSAGE)));
                // Without a package restriction, any app that handles the link, such as a browser,
                // can open it.
                startActivity(intent);
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.err_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        }

        // Close activity after launching intent
        finish();
    }
}
