/*
 * Shows a list of notice texts fetched from the server. On creation it wires the views, sets the
 * adapter and starts a form-encoded POST whose two callbacks are NotificationsResponseListener
 * instances. The static onNoticesLoaded and onNoticesError methods pass results to private
 * handlers. The success handler parses the reply as a JSON array and refills the shared notices
 * list, and NoticeAdapter renders rows from that list. The loader image is shown while the request
 * runs and hidden on either outcome.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NotificationsActivity extends BaseActivity {

    private static final String MIDALIA_TK = "YOUR_API_TK";

    private RecyclerView rvNotifications;
    private View tvEmpty;
    private ImageView ivLoader;
    private SessionManager sessionManager;
    private NoticeAdapter adapter;
    /**
     * The response handler refills this list and NoticeAdapter reads it. It is cleared before each
     * refill so a repeated load does not duplicate rows.
     */
    private final List<String> notices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        sessionManager = new SessionManager(this);
        rvNotifications = findViewById(R.id.rvNotifications);
        tvEmpty = findViewById(R.id.tvEmpty);
        ivLoader = findViewById(R.id.ivLoader);

        findViewById(R.id.btnBack).setOnClickListener(new MultiScreenClickListener(9, this));

        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter();
        // The adapter must be set before fetchNotices runs, because the response handler calls
        // notifyDataSetChanged on it.
        rvNotifications.setAdapter(adapter);

        fetchNotices();
    }

    private void handleBackClick(View v) {
        finish();
    }

    /**
     * Static entry point that lets an outside listener close the screen without reaching the
     * private handler.
     */
    public static void onBackClick(NotificationsActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void fetchNotices() {
        LoaderHelper.show(ivLoader);

        StringRequest request = new StringRequest(Request.Method.POST,

                "https://api.example/v2/userdataa.php",
                new NotificationsResponseListener(this),
                new NotificationsResponseListener(this)) {
            // Volley calls getParams when it builds the POST body, so the session token is read at
            // send time, not when the request object is created.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("get_all_notice", "yes");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void handleNoticesResponse(String response) {
        LoaderHelper.hide(ivLoader);
        try {
            // A reply that is not a JSON array throws and is only logged. The list and the empty
            // view then stay as they were, although the loader is already hidden.
            JSONArray array = new JSONArray(response);
            notices.clear();
            for (int i = 0; i < array.length(); i++) {
                // An element without a notice field becomes an empty string, so it still takes a
                // row.
                notices.add(array.getJSONObject(i).optString("notice", ""));
            }
            adapter.notifyDataSetChanged();
            // For example, a reply of [] clears the list and shows the empty view, while a
            // one-element array hides it.
            tvEmpty.setVisibility(!notices.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNoticesLoaded(NotificationsActivity activity, String response) {
        activity.handleNoticesResponse(response);
    }

    private void handleNoticesError(VolleyError error) {
        LoaderHelper.hide(ivLoader);
        // On any request error the empty view is shown, and notices from an earlier load, if any,
        // stay in the list.
        tvEmpty.setVisibility(View.VISIBLE);
    }

    public static void onNoticesError(NotificationsActivity activity, VolleyError error) {
        activity.handleNoticesError(error);
    }

    // NoticeAdapter
    public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.VH> {

        @Override
        @NonNull
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // position stays below notices.size() because getItemCount reads the same list.
            holder.tvNoticeText.setText(notices.get(position));
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            TextView tvNoticeText;

            public VH(View itemView) {
                super(itemView);
                tvNoticeText = itemView.findViewById(R.id.tvNoticeText);
            }
        }
    }
}
