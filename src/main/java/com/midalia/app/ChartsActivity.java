/*
 * Shows market charts in a WebView under two tabs. Tab 0 lists markets fetched from the server in
 * a spinner and loads each one's panel chart by id, tab 1 loads a single starline chart, and any
 * other tab index shows an empty view. onCreate sets up the views, reads the optional
 * "market_name" and "selected_tab" extras, starts the market fetch and then draws the starting
 * tab. selectedTab, mainMarkets and pendingMarketName are shared by the tab listener, the spinner
 * listener and the fetch reply, and updateUIForTab is the one place that turns them into visible
 * state.
 */
package com.midalia.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartsActivity extends BaseActivity {

    private WebView webViewChart;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private TabLayout tabLayout;
    private View cardSpinner;
    private Spinner spinnerMarket;
    private ArrayAdapter<Market> spinnerAdapter;
    private SessionManager sessionManager;

    /**
     * Market name asked for by the launching intent. It stays set until a market with that name,
     * ignoring case, is found, so it survives any pass made before the market list has arrived.
     */
    private String pendingMarketName;

    private static final String BASE = "https://app.example/api2/";
    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    // Main markets list fetched from API
    private final List<Market> mainMarkets = new ArrayList<>();
    // Selected tab index (0=Main, 1=Starline)
    private int selectedTab = 0;

    // ===== Inner model for spinner =====
    public static class Market {
        String name;
        int id;

        public Market(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * The spinner's ArrayAdapter displays this text, so each row shows the market name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);

        sessionManager = new SessionManager(this);

        findViewById(R.id.btnBack).setOnClickListener(new MultiScreenClickListener(1, this));

        tabLayout = findViewById(R.id.tabLayout);
        cardSpinner = findViewById(R.id.cardSpinner);
        spinnerMarket = findViewById(R.id.spinnerMarket);
        webViewChart = findViewById(R.id.webViewChart);
        progressBar = findViewById(R.id.progressBar);
        tvEmpty = findViewById(R.id.tvEmpty);

        // These setup calls must run before the tab is chosen below, because selecting a tab runs
        // updateUIForTab, which uses the adapter and spinner they prepare. The tab listener also
        // has to be in place for select() to reach it.
        setupWebView();
        setupSpinner();
        setupTabLayout();

        pendingMarketName = getIntent().getStringExtra("market_name");
        selectedTab = getIntent().getIntExtra("selected_tab", 0);

        // The fetch is asynchronous, so the updateUIForTab that follows runs on tab 0 with an
        // empty market list. No chart loads until processMarketsResponse fills the list and
        // refreshes.
        fetchMainMarkets();

        // Tab 0 goes to the else branch, where updateUIForTab is called directly. A value at or
        // beyond the tab count also falls there and is drawn as it stands, so with two tabs a
        // selected_tab of 5 shows the empty view.
        if (selectedTab != 0 && selectedTab < tabLayout.getTabCount()) {
            // Setting the tab will trigger onTabSelected -> updateUIForTab
            tabLayout.getTabAt(selectedTab).select();
        } else {
            updateUIForTab();
        }
    }

    // ===== TabLayout Setup =====
    private void setupTabLayout() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before the refresh because updateUIForTab switches on this field.
                // Reselecting the current tab does nothing, since onTabReselected is empty.
                selectedTab = tab.getPosition();
                updateUIForTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // ===== WebView Setup =====
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webViewChart.getSettings();
        // JavaScript is on for the chart pages. Wide viewport with overview mode lets a page laid
        // out wider than the screen open zoomed out to fit its width.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webViewChart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar that loadChart showed, once each page finishes.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    // ===== Spinner Setup =====
    private void setupSpinner() {
        // Starts empty; updateUIForTab refills it from mainMarkets whenever tab 0 is drawn.
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<Market>());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMarket.setAdapter(spinnerAdapter);

        spinnerMarket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick loads that market's panel chart by its id, whether the user made it or
                // setSelection in updateUIForTab did.
                Market selected = spinnerAdapter.getItem(position);
                if (selected != null) {
                    loadChart(BASE + "panelchart.php?id=" + selected.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // ===== API: Fetch main markets =====
    private void fetchMainMarkets() {
        // A MultiActionListener built with code 0 takes the reply, and errors go to
        // processMarketsError as a toast.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                BASE + "userdataa.php",
                new MultiActionListener(0, this),
                e -> processMarketsError(e)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fetch_game_time_table", "yes");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        VolleyQueue.get(this).add(request);
    }

    private void processMarketsResponse(String response) {
        try {
            // The reply must be a top-level JSON array of objects. If it does not parse, the catch
            // only logs it. If an element is not an object, the loop stops with the markets read
            // so far kept, and the spinner is not refreshed.
            JSONArray data = new JSONArray(response);
            // Clearing first makes a repeated reply replace the list instead of adding to it.
            mainMarkets.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                String name = obj.optString("game_name", "");
                // Missing fields fall back to an empty name and id 0, so such entries still appear
                // and load panelchart.php?id=0.
                int id = obj.optInt("id", 0);
                mainMarkets.add(new Market(name, id));
            }

            // Only update spinner immediately if we are already on the main tab.
            // If user is on another tab, the spinner will update when they select the main tab.
            if (selectedTab == 0) {
                updateUIForTab();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry that lets code outside the class pass a reply to the private processor.
     */
    public static void handleMarketsResponse(ChartsActivity activity, String response) {
        activity.processMarketsResponse(response);
    }

    private void processMarketsError(VolleyError error) {
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }


    // ===== Tab switch UI update =====
    private void updateUIForTab() {
        // The switch reads only selectedTab; mainMarkets and pendingMarketName matter only in case
        // 0.
        switch (selectedTab) {
            case 0: // Main markets
                tvEmpty.setVisibility(View.GONE);
                cardSpinner.setVisibility(View.VISIBLE);
                webViewChart.setVisibility(View.VISIBLE);

                // Rebuild spinner adapter with real markets from API
                spinnerAdapter.clear();
                // The spinner is rebuilt from mainMarkets every time tab 0 is drawn, so switching
                // back to it shows the latest fetched list.
                spinnerAdapter.addAll(mainMarkets);
                spinnerAdapter.notifyDataSetChanged();

                // Check if we need to pre-select a pending market
                int targetPos = 0;
                // For markets "Alpha" and "Beta" and a pending "beta", the loop sets targetPos to
                // 1 and clears the name. With no match, targetPos stays 0, the first market, and
                // the name stays pending.
                if (pendingMarketName != null) {
                    for (int i = 0; i < mainMarkets.size(); i++) {
                        if (mainMarkets.get(i).name.equalsIgnoreCase(pendingMarketName)) {
                            targetPos = i;
                            pendingMarketName = null; // clear once found
                            break;
                        }
                    }
                }

                // Force-load the target market.
                // If it's already selected, call loadChart directly because setSelection won't trigger listener.
                if (!mainMarkets.isEmpty()) {
                    if (spinnerMarket.getSelectedItemPosition() == targetPos) {
                        loadChart(BASE + "panelchart.php?id=" + mainMarkets.get(targetPos).id);
                    } else {
                        spinnerMarket.setSelection(targetPos);
                    }
                }
                break;

            case 1: // Starline
                cardSpinner.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.GONE);
                webViewChart.setVisibility(View.VISIBLE);
                // The starline chart takes no id and is reloaded each time this tab is drawn.
                loadChart(BASE + "starline_chart.php");
                break;

            default: // No chart: show the empty view
                cardSpinner.setVisibility(View.GONE);
                webViewChart.setVisibility(View.GONE);
                // The progress bar is hidden here too, since a load begun on another tab would
                // otherwise leave it showing over the empty view until that page finishes.
                progressBar.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }



    private void loadChart(String url) {
        // Each load shows the progress bar, and only onPageFinished hides it again.
        progressBar.setVisibility(View.VISIBLE);
        webViewChart.loadUrl(url);
    }

    private void closeScreen(View view) {
        finish();
    }

    public static void onBackClick(ChartsActivity activity, View view) {
        activity.closeScreen(view);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and only if onCreate got far enough to
        // find it.
        if (webViewChart != null)
            webViewChart.destroy();
        super.onDestroy();
    }
}
