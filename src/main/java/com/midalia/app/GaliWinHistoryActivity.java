/*
 * Shows a paged list of the user's winning Gali/Disawar bets for one date, starting with today.
 * fetchWinHistory sends a GET carrying mobile, token, page, a limit of 50 and the date, and the
 * reply is handed to listener objects; the public static handle methods let outside code reach the
 * private processWinHistory and processWinHistoryError, which append rows or roll the page back.
 * Further pages are asked for by the scroll listener and by a check after each layout, with
 * isLoading keeping one request in flight. Picking a date clears the list, cancels the pending
 * request and restarts at page 1.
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

public class GaliWinHistoryActivity extends BaseActivity {

    private RecyclerView rvHistory;
    private ImageView ivLoader;
    private TextView tvSelectedDate;
    private Button btnSelectDate;
    private List<BidHistoryModel> winList;
    private BidHistoryAdapter adapter;
    private SessionManager sessionManager;

    /**
     * Day in yyyy-MM-dd form, sent as the date query parameter of every page request.
     */
    private String selectedDate = "";
    /**
     * One-based page last asked for; it is raised before each follow-up fetch and lowered again
     * when that fetch fails.
     */
    private int currentPage = 1;
    /**
     * Taken from total_pages in each successful reply, with 1 as the default, so before the first
     * reply no second page is asked for.
     */
    private int totalPages = 1;
    /**
     * True from the moment a request is sent until its reply or error is handled; both paging
     * triggers and fetchWinHistory check it to avoid duplicate requests.
     */
    private boolean isLoading = false;
    /** The page request last sent, cancelled when the date changes so its rows never arrive. */
    private Request<?> historyRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gali_disawar_bid_history);

        sessionManager = new SessionManager(this);
        rvHistory = findViewById(R.id.rvBidHistory);
        ivLoader = findViewById(R.id.ivLoader);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        btnSelectDate = findViewById(R.id.btnSelectDate);

        findViewById(R.id.ivBack).setOnClickListener(new GaliWinHistoryClickListener(this, 0));

        // Default: today's date
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));

        btnSelectDate.setOnClickListener(new GaliWinHistoryClickListener(this, 1));

        // Setup Pagination Scroll Listener
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);
        winList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, winList);
        rvHistory.setAdapter(adapter);

        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (negative dy) and zero-distance callbacks never trigger a fetch.
                if (dy <= 0) return;
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && currentPage < totalPages) {
                    // Prefetches when the last visible row is within five of the end: with 50 rows
                    // loaded, reaching position 45 gives 45 >= 45 and page 2 is requested.
                    if (pastVisiblesItems >= totalItemCount - 5) {
                        currentPage++;
                        fetchWinHistory();
                    }
                }
            }
        });

        fetchWinHistory();
    }

    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerListener(this, 5),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void fetchWinHistory() {
        // A second call while a page is pending does nothing, so the page counter raised by the
        // caller is not fetched twice.
        if (isLoading) return;
        isLoading = true;
        LoaderHelper.show(ivLoader);

        String mobile = sessionManager.getMobile();
        String token = sessionManager.getApiToken();

        String url = "https://betting-host.example/api/get_gali_disawar_history.php?mobile=" + mobile +
                "&api_token=" + token + "&page=" + currentPage + "&limit=50&date=" + selectedDate;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new GaliWinHistoryCallback(this),
                new GaliWinHistoryCallback(this)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiHeaders.auth(getApplicationContext());
            }
        };
        // add returns the queued request, and it is kept so onDatePicked can cancel it.
        historyRequest = VolleyQueue.get(this).add(jsonRequest);
    }

    private void processWinHistory(JSONObject response) {
        // Cleared before parsing so that even a reply that fails to parse frees the loader for the
        // next request.
        isLoading = false;
        LoaderHelper.hide(ivLoader);

        try {
            // A reply counts as successful when either the success or the status flag is true.
            if (response.optBoolean("success") || response.optBoolean("status")) {
                totalPages = response.optInt("total_pages", 1);
                JSONArray data;
                // Rows may come as a plain array under data or as an object whose own data field
                // holds the array; a missing data key means no rows, and any other type fails the
                // cast and ends in the parse-error toast.
                if (response.has("data")) {
                    Object dataObj = response.get("data");
                    if (dataObj instanceof JSONObject) {
                        data = ((JSONObject) dataObj).getJSONArray("data");
                    } else {
                        data = (JSONArray) dataObj;
                    }
                } else {
                    data = new JSONArray();
                }
                
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    // display_status is preferred over status, with PENDING when both are absent;
                    // upper-casing lets "win" and "Win" match the WIN test below.
                    String status = obj.optString("display_status", obj.optString("status", "PENDING")).toUpperCase();

                    // Only rows whose status contains WIN are kept, so a page can add no rows at
                    // all while still advancing the page count.
                    if (status.contains("WIN")) {
                        // Each field falls back to a second key or a default; date and time are
                        // joined with a space, and the status is stored as the fixed text WIN.
                        winList.add(new BidHistoryModel(
                                obj.optString("game_name", "GALI/DISAWAR"),
                                obj.optString("bet_number", obj.optString("digit", "N/A")),
                                obj.optString("bet_amount", obj.optString("points", "0")),
                                obj.optString("session", "N/A").toUpperCase(),
                                obj.optString("bet_type", "N/A"),
                                obj.optString("date", "") + " " + obj.optString("time", ""),
                                "WIN",
                                obj.optString("win_amount", "0")
                        ));
                    }
                }
                adapter.notifyDataSetChanged();
                // A list too short to scroll fires no scroll event, so the next page is asked for
                // here, once the list has been laid out.
                rvHistory.post(() -> {
                    // After layout, if the list still cannot scroll down and pages remain, the
                    // next one is fetched; for example a page that kept 3 wins out of 50 rows
                    // fills too little of the screen to scroll, so page 2 is requested here.
                    if (!isLoading && currentPage < totalPages && !rvHistory.canScrollVertically(1)) {
                        currentPage++;
                        fetchWinHistory();
                    }
                });
                
                // The empty-result toast is shown only after the last page. Earlier pages that add
                // nothing stay silent.
                if (winList.isEmpty() && currentPage >= totalPages) {
                    Toast.makeText(this, R.string.no_history_found, Toast.LENGTH_SHORT).show();
                }
            } else {
                // An unsuccessful reply shows the server's message, or the generic no-history text
                // when the reply has none.
                Toast.makeText(this, response.optString("message", getString(R.string.no_history_found)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any JSON lookup or cast failure while reading the rows lands here; rows added before
            // the failure stay in the list.
            e.printStackTrace();
            Toast.makeText(this, R.string.err_parsing_history, Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleWinHistoryResponse(GaliWinHistoryActivity activity, JSONObject response) {
        activity.processWinHistory(response);
    }

    private void processWinHistoryError(VolleyError error) {
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.err_fetching_history)), Toast.LENGTH_SHORT).show();
    }

    public static void handleWinHistoryError(GaliWinHistoryActivity activity, VolleyError error) {
        activity.processWinHistoryError(error);
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void handleBackClick(GaliWinHistoryActivity activity, View view) {
        activity.onBackClick(view);
    }

    private void onSelectDateClick(View view) {
        showDatePicker();
    }

    public static void handleSelectDateClick(GaliWinHistoryActivity activity, View view) {
        activity.onSelectDateClick(view);
    }

    private void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedCal = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it is passed through unchanged;
        // only the date part is formatted afterwards.
        selectedCal.set(year, month, dayOfMonth);
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedCal.getTime());

        tvSelectedDate.setText(getString(R.string.date_format, selectedDate));

        // Reset and re-fetch
        currentPage = 1;
        winList.clear();
        adapter.notifyDataSetChanged();
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        // The cancelled request never calls back, so without this reset fetchWinHistory would
        // return early and nothing would load for the new date.
        isLoading = false;
        fetchWinHistory();
    }

    public static void onDateSet(GaliWinHistoryActivity activity, DatePicker view, int year, int month,
            int dayOfMonth) {
        activity.onDatePicked(view, year, month, dayOfMonth);
    }
}
