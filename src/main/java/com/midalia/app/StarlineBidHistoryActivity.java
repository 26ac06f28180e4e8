/*
 * Lists the user's Starline bids for one chosen date. Bids are loaded in pages of PAGE_SIZE rows
 * from a GET endpoint, and each page is filtered on the client by the date part of created_at. The
 * scroll listener, the post-layout check, the response handlers and the date picker share
 * currentPage, totalPages, isLoading and historyRequest. That shared state decides when
 * fetchBidHistory may send the next page. A page with fewer than PAGE_SIZE rows is taken as the
 * last one. Picking a date clears the rows, cancels the page in flight and starts again at page 1,
 * and the filter starts at today's date.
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

public class StarlineBidHistoryActivity extends BaseActivity {

    private static final String MIDALIA_TK = "YOUR_TK_PLACEHOLDER";

    /**
     * Serves as the request limit, the step between offsets and the full-page test that decides
     * whether another page may exist.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * How close to the end the last visible row must be before the next page loads. With 30 rows
     * loaded, reaching position 25 is enough.
     */
    private static final int    SCROLL_THRESHOLD = 5;

    private RecyclerView       rvBidHistory;
    private ImageView          ivLoader;
    private TextView           tvSelectedDate;
    private Button             btnSelectDate;

    private BidHistoryAdapter  adapter;
    private List<BidHistoryModel> bidList;
    private SessionManager     sessionManager;

    /**
     * Compared against the first ten characters of each bid's created_at, so both sides must be in
     * yyyy-MM-dd form.
     */
    private String selectedDate = "";
    private int    currentPage  = 1;
    /**
     * This is only an estimate: after a full page it is one past the current page, and after a
     * short page it equals the current page.
     */
    private int    totalPages   = 1;
    private boolean isLoading   = false;
    /** The page request last sent. A date change cancels it, so its rows never arrive. */
    private Request<?> historyRequest;

    // ─────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline_bid_history);

        sessionManager = new SessionManager(this);
        rvBidHistory   = findViewById(R.id.rvBidHistory);
        ivLoader       = findViewById(R.id.ivLoader);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        btnSelectDate  = findViewById(R.id.btnSelectDate);

        ImageView btnBack = findViewById(R.id.ivBack);
        if (btnBack != null) btnBack.setOnClickListener(new StarlineBidHistoryClickListener(this, 0));

        // Today's date as default
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(Calendar.getInstance().getTime());
        tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));

        btnSelectDate.setOnClickListener(new StarlineBidHistoryClickListener(this, 1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvBidHistory.setLayoutManager(layoutManager);
        rvBidHistory.setHasFixedSize(false);

        bidList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, bidList);
        rvBidHistory.setAdapter(adapter);

        rvBidHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can trigger a load; upward scrolls and layout passes with
                // dy of zero are ignored.
                if (dy <= 0) return;
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible   = layoutManager.findLastVisibleItemPosition();
                if (!isLoading
                        && currentPage < totalPages
                        && lastVisible >= totalItemCount - SCROLL_THRESHOLD) {
                    // The page number is raised before the request is sent, and onBidHistoryError
                    // lowers it again if that request fails.
                    currentPage++;
                    fetchBidHistory();
                }
            }
        });

        fetchBidHistory();
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void onBackClicked(StarlineBidHistoryActivity activity, View v) {
        activity.onBackClicked(v);
    }

    private void onSelectDateClicked(View v) {
        showDatePicker();
    }

    public static void onSelectDateClicked(StarlineBidHistoryActivity activity, View v) {
        activity.onSelectDateClicked(v);
    }

    // ─────────────────────────────────────────
    // API — Fetch Bid History
    // ─────────────────────────────────────────
    private void fetchBidHistory() {
        // Prevents overlapping requests. Both callbacks clear the flag, as does a date change once
        // it cancels the request in flight.
        if (isLoading) return;
        isLoading = true;
        LoaderHelper.show(ivLoader);

        String token  = sessionManager.getApiToken();
        // Zero-based row offset. For example, page 3 with a page size of 30 starts at row 60.
        int    offset = (currentPage - 1) * PAGE_SIZE;

        String url = "https://app-backend.example/api2_secure1/userdataa.php"
                + "?fetch_game_bid_history_starline=yes"
                + "&user_token=" + token
                + "&tk=" + MIDALIA_TK
                + "&limit=" + PAGE_SIZE
                + "&offset=" + offset;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new StarlineBidHistoryListener(this),
                new StarlineBidHistoryListener(this)
        );
        // The request is kept so that onDateSelected can cancel it.
        historyRequest = VolleyQueue.get(this).add(request);
    }

    private void onBidHistoryLoaded(JSONObject response) {
        // The flag is cleared first so that the post-layout check below is allowed to fetch again.
        isLoading = false;
        LoaderHelper.hide(ivLoader);

        try {
            JSONArray listArray = response.optJSONArray("list");
            int count = (listArray != null) ? listArray.length() : 0;
            // For example, 30 rows on page 1 give totalPages 2 and permit another request, while
            // 12 rows give totalPages 1 and stop paging.
            totalPages = (count < PAGE_SIZE) ? currentPage : currentPage + 1;

            for (int i = 0; listArray != null && i < listArray.length(); i++) {
                JSONObject item     = listArray.getJSONObject(i);
                String createdDate  = "";
                String createdAt    = item.optString("created_at", "");
                // A created_at shorter than ten characters leaves the date empty, and the filter
                // below then keeps that row whatever date is selected.
                if (createdAt.length() >= 10) createdDate = createdAt.substring(0, 10);

                // Client-side date filter
                if (!selectedDate.isEmpty() && !createdDate.isEmpty()
                        && !selectedDate.equals(createdDate)) continue;

                // Only status 1 counts as a win; any other value, including a missing one, shows
                // as pending.
                String status = item.optInt("status", 0) == 1 ? "WIN" : "PENDING";
                // The fields after created_at and before status are fixed texts, and the last
                // field is always "0".
                bidList.add(new BidHistoryModel(
                        item.optString("bazar",  "STARLINE"),
                        item.optString("number", "-"),
                        item.optString("amount", "0"),
                        "---",
                        "STARLINE",
                        createdAt,
                        status,
                        "0"
                ));
            }

            adapter.notifyDataSetChanged();
            // A list too short to scroll fires no scroll event, so the next page is asked for
            // here, once the list has been laid out.
            rvBidHistory.post(() -> {
                // canScrollVertically(1) is false when the bottom of the list is already on
                // screen. This also covers a full page whose rows were all filtered out.
                if (!isLoading && currentPage < totalPages && !rvBidHistory.canScrollVertically(1)) {
                    currentPage++;
                    fetchBidHistory();
                }
            });
            // This runs after the last page, once no page has added a row.
            if (bidList.isEmpty() && currentPage >= totalPages) {
                Toast.makeText(this, getString(R.string.err_no_starline_bid_history), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception's message is placed into the parse-error string, and rows added before
            // the failure stay in the list.
            Toast.makeText(this, getString(R.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onBidHistoryLoaded(StarlineBidHistoryActivity activity, JSONObject response) {
        activity.onBidHistoryLoaded(response);
    }

    private void onBidHistoryError(VolleyError error) {
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidHistoryError(StarlineBidHistoryActivity activity, VolleyError error) {
        activity.onBidHistoryError(error);
    }

    // ─────────────────────────────────────────
    // Date Picker
    // ─────────────────────────────────────────
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker always opens on today's date, not on the date currently selected.
        new DatePickerDialog(this, new DatePickerListener(this, 20),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onDateSelected(DatePicker view, int year, int month, int day) {
        Calendar selected = Calendar.getInstance();
        // The month is zero-based, as DatePickerDialog passes it. The time of day is left as it
        // is, since only the date is formatted.
        selected.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(selected.getTime());
        String todayStr = sdf.format(Calendar.getInstance().getTime());
        // The "today" label is used only when the chosen date formats to the same string as the
        // current date.
        if (selectedDate.equals(todayStr)) {
            tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));
        } else {
            tvSelectedDate.setText(getString(R.string.date_format, selectedDate));
        }
        bidList.clear();
        adapter.notifyDataSetChanged();
        // totalPages is left unchanged here; the first response for the new date recalculates it.
        currentPage = 1;
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        isLoading = false;
        fetchBidHistory();
    }

    public static void onDateSelected(StarlineBidHistoryActivity activity, DatePicker view, int year, int month,
            int day) {
        activity.onDateSelected(view, year, month, day);
    }
}
