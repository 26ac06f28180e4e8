/*
 * Shows the user's bid history for one date, starting with today, a page at a time.
 * fetchBidHistory asks for PAGE_SIZE rows at an offset taken from currentPage, and the server
 * sends no page count, so processBidHistory judges from the row count whether another page exists.
 * Rows whose date differs from selectedDate are dropped on the device, so a page may add few or no
 * rows, and the check after each layout then asks for the next page. isLoading keeps one request
 * in flight, and picking a date clears the list, cancels the pending request and restarts at page
 * 1.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBidHistoryActivity extends BaseActivity {

    private RecyclerView rvBidHistory;
    private ImageView ivLoader;
    private TextView tvSelectedDate;
    private Button btnSelectDate;
    private List<BidHistoryModel> bidList;
    private BidHistoryAdapter adapter;
    private SessionManager sessionManager;

    /**
     * Day in yyyy-MM-dd form that rows are matched against; the request itself carries no date.
     */
    private String selectedDate = "";
    /**
     * One-based page last asked for; raised before each follow-up fetch and lowered again when
     * that fetch fails.
     */
    private int currentPage = 1;
    /**
     * Never comes from the server: it is set after each reply to either the current page or the
     * one after it.
     */
    private int totalPages = 1;
    /**
     * True from the moment a request is sent until its reply or error is handled, guarding against
     * duplicate fetches.
     */
    private boolean isLoading = false;
    /** The page request last sent. A date change cancels it, so its rows never arrive. */
    private Request<?> historyRequest;
    private static final String MIDALIA_TK = "YOUR_API_TK";
    /**
     * Rows asked for per request; a reply shorter than this marks the last page.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_bid_history);

        sessionManager = new SessionManager(this);
        rvBidHistory = findViewById(R.id.rvBidHistory);
        ivLoader = findViewById(R.id.ivLoader);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        btnSelectDate = findViewById(R.id.btnSelectDate);

        findViewById(R.id.ivBack).setOnClickListener(new GameBidHistoryClickListener(this, 0));

        // Default: Today
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));

        btnSelectDate.setOnClickListener(new GameBidHistoryClickListener(this, 1));

        // Pagination Scroll Listener
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvBidHistory.setLayoutManager(layoutManager);
        rvBidHistory.setHasFixedSize(false);
        bidList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, bidList);
        rvBidHistory.setAdapter(adapter);

        rvBidHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and zero-distance callbacks never trigger a fetch.
                if (dy <= 0) return;
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && currentPage < totalPages) {
                    // Prefetches when the last visible row is within five of the end, for example
                    // position 45 of 50 rows.
                    if (pastVisiblesItems >= totalItemCount - 5) {
                        currentPage++;
                        fetchBidHistory();
                    }
                }
            }
        });

        fetchBidHistory();
    }

    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerListener(this, 6),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void fetchBidHistory() {
        // A call while a page is pending does nothing, so a page is never requested twice at once.
        if (isLoading) return;
        isLoading = true;
        LoaderHelper.show(ivLoader);

        String token = sessionManager.getApiToken();
        // Page 1 maps to offset 0 and page 3 to offset 100 with 50 rows per page.
        int offset = (currentPage - 1) * PAGE_SIZE;
        
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, 
                "https://betting-host.example/api2_kbsecure1/userdataa.php?fetch_game_bid_history=yes&user_token=" + token + "&tk=" + MIDALIA_TK + "&limit=" + PAGE_SIZE + "&offset=" + offset, 
                null, 
                new GameBidHistoryResponseListener(this),
                new GameBidHistoryResponseListener(this)
        );
        // The queued request is kept so onDatePicked can cancel it.
        historyRequest = VolleyQueue.get(this).add(jsonRequest);
    }

    private void processBidHistory(JSONObject response) {
        // Cleared before parsing so a failed parse still frees the loader for the next request.
        isLoading = false;
        LoaderHelper.hide(ivLoader);

        try {
            JSONArray data = response.optJSONArray("results");

            // A full page implies there may be more: page 3 returning 50 rows sets totalPages to
            // 4, while 12 rows or a missing results array sets it to 3 and stops paging.
            totalPages = (data == null || data.length() < PAGE_SIZE) ? currentPage : currentPage + 1;

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    String recordDate = obj.optString("date", "");

                    // Only rows whose date equals selectedDate are kept, and an empty selectedDate
                    // keeps every row.
                    if (!selectedDate.isEmpty() && !selectedDate.equals(recordDate)) continue;

                    // Missing status becomes PENDING after upper-casing.
                    String status = obj.optString("status", "pending").toUpperCase();

                    // The amount is shown with a rupee sign, the session is upper-cased, and the
                    // timestamp falls back to the record's date when createe_at is absent.
                    bidList.add(new BidHistoryModel(
                            obj.optString("game_name", "N/A"),
                            obj.optString("bid_game_number", "N/A"),
                            "₹" + obj.optString("bid_amount", "0"),
                            obj.optString("open_close", "N/A").toUpperCase(),
                            obj.optString("game_type_full", "N/A"),
                            obj.optString("createe_at", recordDate),
                            status,
                            obj.optString("win_amount", "0")
                    ));
                }
            }
            adapter.notifyDataSetChanged();
            // A list too short to scroll fires no scroll event, so the next page is asked for
            // here, once the list has been laid out.
            rvBidHistory.post(() -> {
                // After layout, if the list cannot scroll down and another page may exist, it is
                // fetched; this keeps loading when the date filter left too few rows to scroll.
                if (!isLoading && currentPage < totalPages && !rvBidHistory.canScrollVertically(1)) {
                    currentPage++;
                    fetchBidHistory();
                }
            });
            
            // This toast appears after the last page, when no page has added a row.
            if (bidList.isEmpty() && currentPage >= totalPages) {
                Toast.makeText(this, R.string.no_history_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The parse error's own message is shown inside the error text; rows added before the
            // failure stay in the list.
            Toast.makeText(this, getString(R.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onHistoryResponse(GameBidHistoryActivity activity, JSONObject response) {
        activity.processBidHistory(response);
    }

    private void processBidHistoryError(VolleyError error) {
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onHistoryError(GameBidHistoryActivity activity, VolleyError error) {
        activity.processBidHistoryError(error);
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void onBackClick(GameBidHistoryActivity activity, View view) {
        activity.onBackClick(view);
    }

    private void onSelectDateClick(View view) {
        showDatePicker();
    }

    public static void onDatePickerClick(GameBidHistoryActivity activity, View view) {
        activity.onSelectDateClick(view);
    }

    private void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedCal = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it is passed through unchanged.
        selectedCal.set(year, month, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(selectedCal.getTime());

        String todayStr = sdf.format(Calendar.getInstance().getTime());
        // The label uses the today wording only when the picked day equals the current date.
        if (selectedDate.equals(todayStr)) {
            tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));
        } else {
            tvSelectedDate.setText(getString(R.string.date_format, selectedDate));
        }

        bidList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        // The cancelled request never calls back, so without this reset fetchBidHistory would
        // return early and nothing would load for the new date.
        isLoading = false;
        fetchBidHistory();
    }

    public static void onDateSet(GameBidHistoryActivity activity, DatePicker view, int year, int month,
            int dayOfMonth) {
        activity.onDatePicked(view, year, month, dayOfMonth);
    }
}
