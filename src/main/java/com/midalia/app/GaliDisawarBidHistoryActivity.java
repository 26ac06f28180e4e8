/*
 * Shows the user's Gali/Disawar bid history for one date, loaded page by page from the server with
 * 50 rows per page. The date starts as today and can be changed in a date picker; each change
 * empties the list, cancels any page still in flight and starts again at page 1. Scrolling down
 * near the end requests the next page until currentPage reaches totalPages, while isLoading keeps
 * a second request from starting. Each successful page is appended to bidList, and a failed page
 * is rolled back so a later scroll asks for it again.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaliDisawarBidHistoryActivity extends BaseActivity {

    private RecyclerView rvBidHistory;
    private BidHistoryAdapter adapter;
    private List<BidHistoryModel> bidList;
    private ImageView ivLoader;
    private TextView tvSelectedDate;
    private Button btnSelectDate;

    private String selectedDate = "";
    private SessionManager sessionManager;

    /**
     * The 1-based number of the last page requested; it is advanced before the request for that
     * page is sent.
     */
    private int currentPage = 1;
    /**
     * Set from each successful response's total_pages, default 1, so paging stops after the first
     * page unless the server reports more.
     */
    private int totalPages = 1;
    /**
     * Stays true while a request is in flight. It blocks overlapping fetches and is cleared in
     * both the response and error handlers, and by a date change once it cancels the request.
     */
    private boolean isLoading = false;
    /** The page request last sent. A date change cancels it, so its rows never arrive. */
    private Request<?> historyRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_gali_disawar_bid_history);

        sessionManager = new SessionManager(this);

        rvBidHistory = findViewById(ResourceIds.id.rvBidHistory);
        ivLoader = findViewById(ResourceIds.id.ivLoader);
        tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);
        btnSelectDate = findViewById(ResourceIds.id.btnSelectDate);
        ImageView ivBack = findViewById(ResourceIds.id.ivBack);

        ivBack.setOnClickListener(new GaliDisawarBidClickListener(this, 0));
        btnSelectDate.setOnClickListener(new GaliDisawarBidClickListener(this, 1));

        // Locale.US keeps the yyyy-MM-dd string in ASCII digits whatever the device locale, since
        // the same string is sent as the date parameter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(Calendar.getInstance().getTime());
        tvSelectedDate.setText(getString(ResourceIds.string.date_today_format, selectedDate));

        rvBidHistory.setLayoutManager(new LinearLayoutManager(this));
        rvBidHistory.setHasFixedSize(false);
        bidList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, bidList);
        rvBidHistory.setAdapter(adapter);

        rvBidHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach new rows, so upward or zero movement is ignored.
                if (dy <= 0) return;
                LinearLayoutManager lm = (LinearLayoutManager) rvBidHistory.getLayoutManager();
                int totalItemCount = lm.getItemCount();
                int lastVisibleItem = lm.findLastVisibleItemPosition();
                // Loading starts when the last visible row is within five of the end: with 50 rows
                // loaded, pivot is 45, so seeing row 45 or later requests the next page.
                int pivot = totalItemCount - 5;
                if (!isLoading && currentPage < totalPages) {
                    if (lastVisibleItem >= pivot) {
                        // The page is advanced before the fetch so the URL below asks for it; the
                        // error handler steps it back if that page fails.
                        currentPage++;
                        fetchBidHistory();
                    }
                }
            }
        });

        fetchBidHistory();
    }

    private void fetchBidHistory() {
        // Covers calls from the scroll listener. A date change clears the flag first.
        if (isLoading) return;
        isLoading = true;
        LoaderHelper.show(ivLoader);

        String mobile = sessionManager.getMobile();
        String token = sessionManager.getApiToken();

        String url = "https://games.example/api/get_gali_disawar_history.php"
                + "?mobile=" + mobile
                + "&api_token=" + token
                + "&page=" + currentPage
                + "&limit=50"
                + "&date=" + selectedDate;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new GaliDisawarResponseListener2(this),
                new GaliDisawarResponseListener2(this)) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiHeaders.auth(GaliDisawarBidHistoryActivity.this.getApplicationContext());
            }
        };

        // Volley's add returns the same request, kept so a date change can cancel it.
        historyRequest = VolleyQueue.get(this).add(request);
    }

    private void handleHistoryResponse(JSONObject response) {
        // The flag is cleared before parsing, so a parse failure does not stop further paging.
        isLoading = false;
        LoaderHelper.hide(ivLoader);
        try {
            if (response.optBoolean("success") || response.optBoolean("status")) {
                // Read on each page, so the last successful response decides when scrolling stops
                // fetching.
                totalPages = response.optInt("total_pages", 1);
                JSONArray jsonArray = response.getJSONArray("data");
                
                // Rows are appended, not replaced, because each response holds only one page; the
                // list is emptied only on a date change.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String market = obj.optString("game_name", "GALI/DISAWAR");
                    // Each field falls back to another key when its primary key is absent:
                    // bet_number, then digit, then N/A; and bet_amount, then points, then 0.
                    String bid = obj.optString("bet_number", obj.optString("digit", "N/A"));
                    String amt = obj.optString("bet_amount", obj.optString("points", "0"));
                    String session = obj.optString("session", "N/A").toUpperCase();
                    String type = obj.optString("bet_type", "N/A");
                    // Date and time are joined with a space, so a row with neither gives a single
                    // space.
                    String dateTime = obj.optString("date", "") + " " + obj.optString("time", "");
                    String status = obj.optString("display_status", obj.optString("status", "PENDING")).toUpperCase();
                    String winAmount = obj.optString("win_amount", "0");

                    bidList.add(new BidHistoryModel(market, bid, amt, session, type, dateTime, status, winAmount));
                }
                adapter.notifyDataSetChanged();
                // The list is empty here only when page 1 came back with no rows, since later
                // pages append to earlier ones.
                if (bidList.isEmpty()) {
                    Toast.makeText(this, getString(ResourceIds.string.no_history_found), Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = response.optString("message", getString(ResourceIds.string.no_history_found));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(ResourceIds.string.err_parsing_history), Toast.LENGTH_SHORT).show();
        }
    }

    public static void historyResponseReceived(GaliDisawarBidHistoryActivity activity, JSONObject response) {
        activity.handleHistoryResponse(response);
    }

    private void handleHistoryError(VolleyError error) {
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.err_fetching_history)), Toast.LENGTH_SHORT).show();
    }

    public static void historyErrorReceived(GaliDisawarBidHistoryActivity activity, VolleyError error) {
        activity.handleHistoryError(error);
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void backClicked(GaliDisawarBidHistoryActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void handleDatePickerClick(View v) {
        showDatePicker();
    }

    public static void datePickerClicked(GaliDisawarBidHistoryActivity activity, View v) {
        activity.handleDatePickerClick(v);
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerListener(this, 4),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void handleDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass through unchanged; only
        // the date part is formatted below.
        c.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(c.getTime());

        Calendar today = Calendar.getInstance();
        String todayStr = sdf.format(today.getTime());
        if (selectedDate.equals(todayStr)) {
            tvSelectedDate.setText(getString(ResourceIds.string.date_today_format, selectedDate));
        } else {
            tvSelectedDate.setText(getString(ResourceIds.string.date_format, selectedDate));
        }

        bidList.clear();
        adapter.notifyDataSetChanged();
        // The list, page and loading flag are reset together so the new date starts a fresh fetch
        // of page 1, which the isLoading guard would otherwise refuse while an old page is
        // pending.
        currentPage = 1;
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        isLoading = false;
        fetchBidHistory();
    }

    public static void dateSelected(GaliDisawarBidHistoryActivity activity, DatePicker view, int year, int month,
            int day) {
        activity.handleDateSet(view, year, month, day);
    }
}
