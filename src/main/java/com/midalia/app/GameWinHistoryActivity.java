/*
 * Shows the signed-in user's winning bids for one date as an endlessly scrolling list fed by a
 * paged JSON endpoint. fetchWinHistory requests one page of 50 based on currentPage;
 * onHistoryResponse keeps the win rows for selectedDate, appends them to winList, which the
 * adapter displays, and infers whether another page exists. isLoading stops overlapping requests,
 * while both the scroll listener and a post-layout check advance currentPage. Picking a new date
 * cancels the pending request and restarts from page one.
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

public class GameWinHistoryActivity extends BaseActivity {

    private RecyclerView     rvHistory;
    private BidHistoryAdapter adapter;
    private ImageView        ivLoader;
    private TextView         tvSelectedDate;
    private Button           btnSelectDate;

    private List<BidHistoryModel> winList;
    private SessionManager sessionManager;

    private String selectedDate  = "";
    /**
     * currentPage is 1-based. totalPages is not a count from the server but an estimate: one more
     * than currentPage for as long as pages come back full.
     */
    private int    currentPage   = 1;
    private int    totalPages    = 1;
    /**
     * Set while a request is pending, and cleared by the response, by the error handler and by a
     * date change.
     */
    private boolean isLoading    = false;
    /** The page request last sent. A date change cancels it, so its rows never arrive. */
    private Request<?> historyRequest;
    private static final int PAGE_SIZE = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_bid_history);

        sessionManager = new SessionManager(this);

        rvHistory      = findViewById(R.id.rvBidHistory);
        ivLoader       = findViewById(R.id.ivLoader);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        btnSelectDate  = findViewById(R.id.btnSelectDate);

        findViewById(R.id.ivBack).setOnClickListener(new GameWinHistoryClickListener(this, 0));

        // Default: today
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(Calendar.getInstance().getTime());
        tvSelectedDate.setText(getString(R.string.date_today_format, selectedDate));
        btnSelectDate.setOnClickListener(new GameWinHistoryClickListener(this, 1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);
        winList = new ArrayList<>();
        adapter = new BidHistoryAdapter(this, winList);
        rvHistory.setAdapter(adapter);

        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading.
                if (dy <= 0) return;
                int totalItemCount      = layoutManager.getItemCount();
                int lastVisibleItem     = layoutManager.findLastVisibleItemPosition();
                int visibleThreshold    = 5;
                if (!isLoading && currentPage < totalPages) {
                    // Example: with 40 rows and a threshold of 5, the next page is requested once
                    // row 35 or a later one is visible.
                    if (lastVisibleItem >= totalItemCount - visibleThreshold) {
                        currentPage++;
                        fetchWinHistory();
                    }
                }
            }
        });

        // Loads the first page for today's date.
        fetchWinHistory();
    }

    // ── CLICK / CALLBACK ENTRY POINTS ────────────────────────────────────────
    public static void dispatchBackClick(GameWinHistoryActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static void dispatchSelectDateClick(GameWinHistoryActivity activity, View view) {
        activity.onSelectDateClick(view);
    }

    public static void dispatchDateSet(GameWinHistoryActivity activity, DatePicker picker,
                                       int year, int month, int dayOfMonth) {
        activity.onDateSet(picker, year, month, dayOfMonth);
    }

    public static void dispatchHistoryResponse(GameWinHistoryActivity activity, JSONObject response) {
        activity.onHistoryResponse(response);
    }

    public static void dispatchHistoryError(GameWinHistoryActivity activity, VolleyError error) {
        activity.onHistoryError(error);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSelectDateClick(View view) {
        showDatePicker();
    }

    // ── FETCH ────────────────────────────────────────────────────────────────
    private void fetchWinHistory() {
        // Drops a call while another page is pending, so the scroll listener and the post-layout
        // check cannot both request the same page.
        if (isLoading) return;
        isLoading = true;
        LoaderHelper.show(ivLoader);

        // Example: page 3 gives an offset of (3 - 1) * 50 = 100.
        int offset = (currentPage - 1) * PAGE_SIZE;
        // Endpoint: userdataa.php?fetch_game_bid_history=yes&user_token=TOKEN&tk=TK&limit=50&offset=N
        String url = "https://api.example/api2_kbsecure1/userdataa.php"
               + "?fetch_game_bid_history=yes"
               + "&user_token=" + sessionManager.getApiToken()
               + "&tk=" + MIDALIA_TK
               + "&limit=" + PAGE_SIZE
               + "&offset=" + offset;

        // One listener type fills both the success and the error position of the Volley
        // constructor.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new GameWinHistoryResponseListener(this),
                new GameWinHistoryResponseListener(this));

        // The queued request is kept so that onDateSet can cancel it.
        historyRequest = VolleyQueue.get(this).add(request);
    }

    // ── PARSE response from PHP endpoint ─────────────────────────────────────
    // Keeps only WIN bids matching the selected date
    private void onHistoryResponse(JSONObject response) {
        isLoading = false;
        LoaderHelper.hide(ivLoader);
        try {
            JSONArray results = response.optJSONArray("results");
            // A short page marks the end: 20 rows on page 2 set totalPages to 2 and paging stops,
            // while a full 50 set it to 3. When the results total an exact multiple of 50, paging
            // ends only after a further page comes back short.
            totalPages = (results != null ? results.length() : 0) < PAGE_SIZE
                    ? currentPage : currentPage + 1;

            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject bid = results.getJSONObject(i);

                    String status = bid.optString("status", "pending");
                    // A missing status defaults to pending and is dropped; the comparison ignores
                    // case.
                    if (!"win".equalsIgnoreCase(status)) continue;

                    String gDate = bid.optString("date", "");
                    // An empty selectedDate would keep every date; otherwise the row's date must
                    // equal the yyyy-MM-dd text exactly.
                    if (!selectedDate.isEmpty() && !selectedDate.equals(gDate)) continue;

                    // Page length is judged before filtering, so a full page may add no rows at
                    // all to the list.
                    winList.add(new BidHistoryModel(
                            bid.optString("game_name",        "N/A"),
                            bid.optString("bid_game_number",  "N/A"),
                            getString(R.string.rupee_symbol) + bid.optString("bid_amount", "0"),   // ₹
                            bid.optString("open_close",       "N/A").toUpperCase(),
                            bid.optString("game_type_full",   "N/A"),
                            bid.optString("createe_at",       gDate),
                            "WIN",
                            bid.optString("win_amount",       "0")
                    ));
                }
            }
            adapter.notifyDataSetChanged();
            // A list too short to scroll fires no scroll event, so the next page is asked for
            // here, once the list has been laid out.
            rvHistory.post(() -> {
                if (!isLoading && currentPage < totalPages && !rvHistory.canScrollVertically(1)) {
                    currentPage++;
                    fetchWinHistory();
                }
            });
            // The empty message appears only once the last page is reached, not after an early
            // page that filtered down to nothing.
            if (winList.isEmpty() && currentPage >= totalPages) {
                Toast.makeText(this, getString(R.string.err_no_win_history_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void onHistoryError(VolleyError error) {
        isLoading = false;
        // The failed page is asked for again on the next scroll.
        if (currentPage > 1) currentPage--;
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    // ── DATE PICKER ───────────────────────────────────────────────────────────
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        // The picker opens on today's date, not on the date currently selected.
        new DatePickerDialog(this, new DatePickerListener(this, 7),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Restarts the list from the first page for the picked date
    private void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // month is zero-based, as DatePickerDialog delivers it and Calendar.set expects it.
        cal.set(year, month, dayOfMonth);
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
        tvSelectedDate.setText(getString(R.string.date_format, selectedDate));
        currentPage = 1;
        winList.clear();
        adapter.notifyDataSetChanged();
        // A page still in flight is for the old date: once cancelled, Volley never delivers it.
        if (historyRequest != null) historyRequest.cancel();
        // Cleared after the cancel so that fetchWinHistory's guard does not drop the new request.
        isLoading = false;
        fetchWinHistory();
    }

    private static final String MIDALIA_TK = "YOUR_TK_TOKEN";
}
