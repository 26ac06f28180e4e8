/*
 * Shows a list of games with their open and close times, fetched once when the screen is created.
 * fetchTimeTable posts the request with form parameters. The response handler parses a JSON array
 * into GameTime entries in the shared games list, which the inner adapter reads directly for its
 * count and rows. An empty view appears when the parsed list is empty or the request fails.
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
import org.json.JSONObject;

public class TimeTableActivity extends BaseActivity {

    /**
     * Sent as the tk form parameter with the time table request.
     */
    private static final String MIDALIA_TK =
            "YOUR_API_TK";

    private RecyclerView rvTimeTable;
    private ImageView ivLoader;
    private View tvEmpty;

    private SessionManager sessionManager;
    private GameTimeAdapter adapter;
    /**
     * Filled only by onTimeTableLoaded and read by GameTimeAdapter, a non-static inner class that
     * reaches this list through the activity.
     */
    private final List<GameTime> games = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_time_table);

        sessionManager = new SessionManager(this);

        rvTimeTable = findViewById(ResourceIds.id.rvTimeTable);
        tvEmpty = findViewById(ResourceIds.id.tvEmpty);
        ivLoader = findViewById(ResourceIds.id.ivLoader);
        View btnBack = findViewById(ResourceIds.id.btnBack);

        btnBack.setOnClickListener(new MultiScreenClickListener(13, this));

        rvTimeTable.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GameTimeAdapter();
        rvTimeTable.setAdapter(adapter);

        fetchTimeTable();
    }

    private void onBackClick(View v) {
        finish();
    }

    public static void onBackClick(TimeTableActivity activity, View v) {
        activity.onBackClick(v);
    }

    /**
     * No loading flag is kept because this runs only once, from onCreate.
     */
    private void fetchTimeTable() {
        LoaderHelper.show(ivLoader);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://app.example/api/userdataa.php",
                new TimeTableResponseListener(this),
                new TimeTableResponseListener(this)
        ) {
            // Volley calls getParams when it builds the POST body, so the token is read then
            // rather than when the request is created.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_game_time_table", "yes");
                map.put("user_token", sessionManager.getApiToken());
                map.put("tk", MIDALIA_TK);
                return map;
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void onTimeTableLoaded(String response) {
        LoaderHelper.hide(ivLoader);

        try {
            // The body must be a bare JSON array; anything else throws here, before clear runs, so
            // the list keeps what it had.
            JSONArray arr = new JSONArray(response);
            games.clear();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                GameTime g = new GameTime();
                // Missing keys become empty strings instead of failing the row.
                g.name = o.optString("game_name", "");
                g.open = o.optString("open_time", "");
                g.close = o.optString("close_time", "");

                games.add(g);
            }

            adapter.notifyDataSetChanged();
            // The empty view follows the parsed size, so a valid but empty array also shows it.
            tvEmpty.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTimeTableResponse(TimeTableActivity activity, String response) {
        activity.onTimeTableLoaded(response);
    }

    private void onTimeTableError(VolleyError e) {
        LoaderHelper.hide(ivLoader);
        // No retry is made; the loader is hidden and the empty view shown.
        tvEmpty.setVisibility(View.VISIBLE);
    }

    public static void onTimeTableError(TimeTableActivity activity, VolleyError e) {
        activity.onTimeTableError(e);
    }

    /* ================= DATA MODEL ================= */

    public static class GameTime {
        /**
         * Package-private fields, written by the response handler and read by the adapter.
         */
        String name, open, close;
    }

    /* ================= ADAPTER ================= */

    public class GameTimeAdapter extends RecyclerView.Adapter<GameTimeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.layout.item_time_table, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            GameTime g = games.get(position);

            holder.tvGameName.setText(g.name);
            // Each time line is the localized label, a space, then the raw server time.
            holder.tvOpenTime.setText(holder.itemView.getContext().getString(ResourceIds.string.time_open_label) + " " + g.open);
            holder.tvCloseTime.setText(holder.itemView.getContext().getString(ResourceIds.string.time_close_label) + " " + g.close);
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            TextView tvGameName, tvOpenTime, tvCloseTime;

            public VH(@NonNull View itemView) {
                super(itemView);
                tvGameName = itemView.findViewById(ResourceIds.id.tvGameName);
                tvOpenTime = itemView.findViewById(ResourceIds.id.tvOpenTime);
                tvCloseTime = itemView.findViewById(ResourceIds.id.tvCloseTime);
            }
        }
    }
}
