/*
 * Shows the user's winning Starline bids for one chosen day, loaded page by page from a remote
 * history endpoint. onCreate sets today's date, builds the list and requests the first page.
 * Scrolling near the end, or a list too short to scroll, asks for the next page, while a date pick
 * clears the list, cancels any request in flight and starts again from page one. The server is not
 * told the date: each page's rows are kept only if their status is 1 and their created_at day
 * matches selectedDate. isLoading, currentPage and totalPages are shared by these paths and keep
 * at most one request running.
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

public class StarlineWinHistoryActivity extends BaseActivity {

    /**
     * Sent as the tk query parameter on every history request.
     */
    private static final String MIDALIA_TK =
            "YOUR_API_TK";

    private TextView tvSelectedDate;
    private Button btnSelectDate;
    private ImageView ivLoader;

    private RecyclerView rvHistory;
    private BidHistoryAdapter adapter;
    private List<BidHistoryModel> winList;

    private SessionManager sessionManager;
    /**
     * Held as yyyy-MM-dd so it can be compared directly with the first ten characters of each
     * row's created_at.
     */
    private String selectedDate = "";

    // Pagination
    private int currentPage = 1;
    /**
     * Also the page-end test: a page that returns fewer raw rows than this is taken as the last.
     */
    private static final int PAGE_SIZE = 30;
    private boolean isLoading = false;
    /** The page request last sent. A date change cancels it, so its rows never arrive. */
    private Request<?> historyRequest;
    /**
     * Not reported by the server but inferred after each page: currentPage + 1 while pages come
     * back full, and currentPage once one comes back short.
     */
    private int totalPages = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_starline_bid_history);

        sessionManager = new SessionManager(this);

        rvHistory = findViewById(ResourceIds.id.rvBidHistory);
        ivLoader = findViewById(ResourceIds.id.ivLoader);
        tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);
        btnSelectDate = findViewById(ResourceIds.id.btnSelectDate);

        ImageView btnBack = findViewById(ResourceIds.id.ivBack);
        if (btnBack != null) btnBack.setOnClickListener(new StarlineWinHistoryClickListener(this, 0));

        // Set today's date automatically
        Calendar c = Calendar.getInstance();
        // A fixed locale keeps ASCII digits whatever the device language, so the string comparison
        // with created_at still works.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(c.getTime());
        tvSelectedDate.setText(getString(ResourceIds.string.date_today_format, selectedDate));

        // Date Picker Click
        btnSelectDate.setOnClickListener(new StarlineWinHistoryClickListener(this, 1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);

        winList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, winList);
        rvHistory.setAdapter(adapter);

        // Pagination Scroll Listener
        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can bring the end closer, so upward or zero moves are
                // ignored.
                if (dy <= 0) return;

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && currentPage < totalPages) {
                    // Prefetches within five rows of the end: with 30 rows loaded (positions 0 to
                    // 29), showing position 25 triggers the next page.
                    if (lastVisibleItem >= totalItemCount - 5) {
                        currentPage = currentPage + 1;
                        fetchWinHistory();
                    }
                }
            }
        });

        fetchWinHistory();
    }

    private void onSelectDateClick(View v) {
        showDatePicker();
    }

    /**
     * Static bridge that lets a separate listener class reach the private click handler;
     * onDateSet, onWinHistoryResponse, onWinHistoryError and closeActivity follow the same
     * pattern.
     */
    public static void onDatePickerClick(StarlineWinHistoryActivity activity, View v) {
        activity.onSelectDateClick(v);
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();

        // The picker opens on today's date rather than on the date already selected.
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                new DatePickerListener(this, 21),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );

        dialog.show();
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        Calendar selected = Calendar.getInstance();
        // The month arrives zero-based from the picker, which is what Calendar expects; the time
        // of day stays at the current time and does not affect the formatted day.
        selected.set(year, month, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(selected.getTime());

        tvSelectedDate.setText(getString(ResourceIds.string.date_format, selectedDate));

        // Reset pagination and fetch fresh filtered data
        currentPage = 1;
        // Clearing and notifying first keeps the old date's rows from showing while the new first
        // page loads.
        winList.clear();
        adapter.notifyDataSetChanged();
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        // Cleared by hand because a cancelled request reaches neither callback, and
        // fetchWinHistory would otherwise return at once.
        isLoading = false;

        fetchWinHistory();
    }

    public static void onDateSet(StarlineWinHistoryActivity activity, DatePicker datePicker, int year, int month,
            int dayOfMonth) {
        activity.onDateSet(datePicker, year, month, dayOfMonth);
    }

    private void fetchWinHistory() {

        // Prevents overlapping requests. The flag is cleared in both the success and the error
        // callback, and by a date change once it cancels the request in flight.
        if (isLoading) return;

        isLoading = true;
        LoaderHelper.show(ivLoader);

        // Page numbers start at 1, so page 3 asks for rows starting at offset 60.
        int offset = (currentPage - 1) * PAGE_SIZE;

        String url = "https://app.example/api/userdataa.php?"
                + "fetch_game_bid_history_starline=yes&"
                + "user_token=" + sessionManager.getApiToken()
                + "&tk=" + MIDALIA_TK
                + "&limit=" + PAGE_SIZE
                + "&offset=" + offset;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new StarlineWinHistoryResponseListener(this),
                new StarlineWinHistoryResponseListener(this)
        );

        // The queue returns the request it was given; keeping it lets onDateSet cancel it.
        historyRequest = VolleyQueue.get(this).add(request);
    }

    private void onWinHistoryLoaded(JSONObject res) {

        // The flag is cleared before parsing, so a parse failure below still lets the next fetch
        // start.
        isLoading = false;
        LoaderHelper.hide(ivLoader);

        try {
            // The page-end test below counts raw rows before the win and date filters: a full page
            // of 30 on page 2 sets totalPages to 3, while a page of 12 sets it to 2 and stops
            // further fetches.
            JSONArray arr = res.optJSONArray("list");

            // Check if this is the last page
            if (arr == null || arr.length() < PAGE_SIZE) {
                totalPages = currentPage;
            } else {
                totalPages = currentPage + 1;
            }

            for (int i = 0; arr != null && i < arr.length(); i++) {

                JSONObject obj = arr.getJSONObject(i);

                int status = obj.optInt("status", 0);
                if (status != 1) continue; // ONLY WIN

                String dateTime = obj.optString("created_at", "");
                
                // Date filtering on frontend
                String itemDate = "";
                if (dateTime.length() >= 10) {
                    // A created_at shorter than ten characters leaves itemDate empty.
                    itemDate = dateTime.substring(0, 10);
                }

                // A row passes when either date is empty, so rows without a usable created_at
                // always show.
                if (selectedDate.isEmpty() || itemDate.isEmpty() || selectedDate.equals(itemDate)) {
                    // The fixed strings fill the model's remaining fields the same way for every
                    // row.
                    winList.add(new BidHistoryModel(
                            obj.optString("bazar", "STARLINE"),
                            obj.optString("number", "-"),
                            obj.optString("amount", "0"),
                            "---",
                            "STARLINE",
                            dateTime,
                            "WIN",
                            "0"
                    ));
                }
            }

            adapter.notifyDataSetChanged();
            // A list too short to scroll fires no scroll event, so the next page is asked for
            // here, once the list has been laid out.
            rvHistory.post(() -> {
                // Rechecked inside the post because the state may change between the response and
                // the layout pass; canScrollVertically(1) returning false means there is nothing
                // below to scroll to.
                if (!isLoading && currentPage < totalPages && !rvHistory.canScrollVertically(1)) {
                    currentPage = currentPage + 1;
                    fetchWinHistory();
                }
            });

            // The empty toast appears only after the last page, so earlier pages that add nothing
            // stay silent.
            if (winList.isEmpty() && currentPage >= totalPages) {
                Toast.makeText(this, getString(ResourceIds.string.err_no_win_history_found), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed response only shows this toast; the pagination state set above is kept.
            Toast.makeText(this, getString(ResourceIds.string.parse_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onWinHistoryResponse(StarlineWinHistoryActivity activity, JSONObject res) {
        activity.onWinHistoryLoaded(res);
    }

    private void onWinHistoryError(VolleyError e) {
        // Example for the step back below: if page 3 fails, currentPage drops to 2 and the next
        // scroll near the end raises it to 3 again; page 1 stays at 1.
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(e, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onWinHistoryError(StarlineWinHistoryActivity activity, VolleyError e) {
        activity.onWinHistoryError(e);
    }

    private void closeActivity(View v) {
        finish();
    }

    public static void closeActivity(StarlineWinHistoryActivity activity, View v) {
        activity.closeActivity(v);
    }
}
