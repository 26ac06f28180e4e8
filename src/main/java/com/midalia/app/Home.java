/*
 * Keeps the signed-in user's main screen current. onCreate wires views and clicks and loads the
 * admin contacts and notice once. onResume shows the stored balance, fetches the server balance
 * and the markets, and starts a timer that rechecks market states every minute until onPause.
 * Market rows come from the time table reply and are marked running or closed from is_bid_active
 * and today's close time. Clicks, replies and timer ticks reach the screen through listener
 * objects that hold it and an action number; these call the public static entry points at the
 * bottom, which forward to private methods.
 */
package com.midalia.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen after sign-in: the wallet balance, the day's main markets, the admin contacts,
 * a bottom bar and a drawer that reach every other screen.
 */
public class Home extends BaseActivity {

    /**
     * Channel names passed to contactAdmin and carried through loadContacts as then. Any value
     * other than CALL opens the chat link.
     */
    private static final String CALL = "call";
    private static final String WHATSAPP = "whatsapp";
    /**
     * How often the markets' open/closed states are checked against the clock.
     */
    private static final long TIMER_PERIOD_MS = 60_000;

    private SessionManager session;
    private WalletManager walletManager;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvBalance, tvPhoneNumber, tvWhatsappNumber;
    /**
     * The adapter was built on this list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<GameModel> gameList = new ArrayList<>();
    private GameAdapter adapter;
    /**
     * A new daemon Timer is made on each resume and cancelled on each pause.
     */
    private Timer timer;
    /**
     * Admin numbers with any leading 91 removed; null until the admin-detail reply arrives.
     */
    private String phoneNumber, whatsappNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        session = new SessionManager(this);
        walletManager = new WalletManager(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvBalance = findViewById(R.id.tvBalance);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        tvWhatsappNumber = findViewById(R.id.tvWhatsappNumber);
        ((TextView) findViewById(R.id.tvUserName)).setText(session.getName());
        ((TextView) findViewById(R.id.tvUserPhone)).setText(session.getMobile());

        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, new HomeListener(this, 0));
        swipeRefresh.setOnRefreshListener(new HomeListener(this, 0));

        RecyclerView rvGames = findViewById(R.id.rvGames);
        rvGames.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GameAdapter(gameList, this);
        rvGames.setAdapter(adapter);

        // View id and HomeClickDispatcher action; -1 opens the drawer.
        int[][] clicks = {
                {R.id.top_manu, -1}, {R.id.chats, 0}, {R.id.transaction, 1}, {R.id.menuGameRate, 2},
                {R.id.starlineChart, 3}, {R.id.jackpotChart, 4}, {R.id.starline, 5}, {R.id.starlineBid, 6},
                {R.id.coinFlip, 7}, {R.id.gali_disawar, 8}, {R.id.ogMatka, 9}, {R.id.gameAb, 10},
                {R.id.gameBc, 11}, {R.id.gameCd, 12}, {R.id.gameLive, 13}, {R.id.singleJodi, 14},
                {R.id.panaJodi, 15}, {R.id.gameRates, 16}, {R.id.funds, 17}, {R.id.layoutWallet, 17},
                {R.id.menuFunds, 17}, {R.id.menuPassbook, 18}, {R.id.menuAccount, 19},
                {R.id.btnNotification, 20}, {R.id.menuNotification, 20}, {R.id.menuNoticeBoard, 20},
                {R.id.menuShare, 21}, {R.id.whatsapp, 22}, {R.id.menuRateUs, 23}, {R.id.menuLogout, 24}};
        // Some views share an action: funds, layoutWallet and menuFunds all use 17, and three
        // notification views use 20.
        for (int[] click : clicks) {
            findViewById(click[0]).setOnClickListener(new HomeClickDispatcher(this, click[1]));
        }

        // No dispatcher action covers these.
        findViewById(R.id.home).setOnClickListener(v -> toast(R.string.msg_you_are_on_home));
        findViewById(R.id.my_bids).setOnClickListener(v -> open(MyBidsActivity.class));
        findViewById(R.id.menuMyBid).setOnClickListener(v -> open(MyBidsActivity.class));
        findViewById(R.id.menuTimeTable).setOnClickListener(v -> open(TimeTableActivity.class));
        findViewById(R.id.menuHowToPlay).setOnClickListener(v -> open(HowToPlayActivity.class));
        findViewById(R.id.menuSettings).setOnClickListener(v -> open(SettingsActivity.class));
        findViewById(R.id.menuChangePassword).setOnClickListener(v -> open(ChangePasswordActivity.class));
        findViewById(R.id.btnCloseDrawer).setOnClickListener(v -> closeDrawer());
        findViewById(R.id.menuHome).setOnClickListener(v -> closeDrawer());
        findViewById(R.id.call).setOnClickListener(v -> contactAdmin(CALL));

        // Contacts and the notice load once per creation, not on every resume.
        loadSecondaryData();
    }

    /**
     * Every start or return shows the stored balance at once, then asks the server for the
     * current one and reloads the markets; the timer runs only while the screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        showBalance();
        refresh();
        // The first check comes one full period after resume; later checks follow every period
        // after that.
        timer = new Timer(true);
        timer.schedule(new HomeTimerTask(this), TIMER_PERIOD_MS, TIMER_PERIOD_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer can't be scheduled again, which is why onResume makes a new one.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // --- Data ---

    /**
     * fetchAndUpdateBalance is what fills the wallet balance every bid screen checks.
     */
    private void refresh() {
        // The balance fetch and the market load start together; neither waits for the other.
        walletManager.fetchAndUpdateBalance(this, session, new HomeRunnable(this, 2));
        loadMarkets();
    }

    private void showBalance() {
        tvBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    /**
     * The day's main markets, from the same time table the Time Table and Charts screens use.
     */
    private void loadMarkets() {
        // On failure the refresh spinner stops and the current rows stay as they are.
        postToUserData("fetch_game_time_table", new HomeListener(this, 0), error -> {
            swipeRefresh.setRefreshing(false);
            toast(R.string.err_failed_get_games);
        });
    }

    private void onMarketsLoaded(String response) {
        // The spinner stops first so it ends even when the reply can't be parsed.
        swipeRefresh.setRefreshing(false);
        try {
            // The reply must be a JSON array; anything else goes to the catch. The list is cleared
            // only after the array parses, so an unreadable reply leaves the old rows.
            JSONArray markets = new JSONArray(response);
            gameList.clear();
            for (int i = 0; i < markets.length(); i++) {
                JSONObject market = markets.getJSONObject(i);
                // As on the Gali Disawar list, a missing, empty or "--" result shows as "**".
                String result = market.optString("result_digit", "--");
                gameList.add(new GameModel(market.optInt("id", 0), market.optString("game_name", ""),
                        result.isEmpty() || result.equals("--") ? "**" : result, "",
                        market.optString("open_time", ""), market.optString("close_time", ""),
                        market.optBoolean("is_bid_active", false)));
            }
            // The adapter is told of the new rows only through updateMarketStates, which ends with
            // notifyDataSetChanged.
            updateMarketStates();
            if (gameList.isEmpty()) {
                toast(R.string.msg_no_games_found);
            }
        } catch (Exception e) {
            toast(R.string.err_failed_get_games);
        }
    }

    /**
     * A market is open while the server takes its bids (is_bid_active, read at load) and until its
     * close time today; the play screen reads the times the same way ("hh:mm a"). A time that
     * doesn't parse counts as closed. The timer only closes rows; the next load reopens them.
     */
    private void updateMarketStates() {
        for (GameModel game : gameList) {
            // The AND means a closed row stays closed on every later tick. E.g. with is_bid_active
            // true and a close time of 02:00 PM, the row is running at 01:59 PM and closed from
            // 02:00 PM on.
            game.isRunning = game.isRunning && isBeforeTodayAt(game.closeTime);
            game.statusText = getString(game.isRunning ? R.string.label_running_today : R.string.label_closed_today);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses only the clock time, which lands on the epoch date, then moves it to today's year,
     * month and day with the hours and minutes kept; e.g. "10:30 PM" becomes today at 22:30.
     * Locale.ENGLISH lets AM and PM parse whatever the device language. A failed parse, a null
     * time included, returns false.
     */
    private static boolean isBeforeTodayAt(String time) {
        try {
            Calendar now = Calendar.getInstance();
            Calendar at = Calendar.getInstance();
            at.setTime(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time));
            at.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            return now.before(at);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loaded once per screen: the admin contacts and the admin notice.
     */
    private void loadSecondaryData() {
        // The empty then means no contact opens afterwards and a failed load stays silent.
        loadContacts("");
        // Errors from the notice load are ignored.
        postToUserData("get_all_notice", new HomeListener(this, 1), error -> { });
    }

    /**
     * then names the contact to open once the numbers arrive ("" for none).
     */
    private void loadContacts(String then) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiConfig.loginUrl() + "&get_admin_detail=yes", null,
                new ActivityResponseListener(this, then, 6), error -> {
                    // Only a request the user started by tapping reports a failed load.
                    if (!then.isEmpty()) {
                        toast(ApiError.message(error, getString(R.string.network_error)));
                    }
                });
        VolleyQueue.get(this).add(request);
    }

    private void onContactsLoaded(String then, JSONObject response) {
        // Strips 91 only when exactly ten digits follow, e.g. 911234567890 becomes 1234567890
        // while 9112345 is kept. A missing field becomes an empty string, so after this call both
        // numbers are non-null.
        phoneNumber = response.optString("p", "").replaceFirst("^91(?=\\d{10}$)", "");
        whatsappNumber = response.optString("w", "").replaceFirst("^91(?=\\d{10}$)", "");
        tvPhoneNumber.setText(phoneNumber);
        tvWhatsappNumber.setText(whatsappNumber);
        // A call or chat that was waiting on the numbers now carries on. whatsappNumber is set, so
        // contactAdmin won't ask for the numbers again.
        if (!then.isEmpty()) {
            contactAdmin(then);
        }
    }

    /**
     * Shows the first notice, if any, once per screen.
     */
    private void onNoticesLoaded(String response) {
        try {
            JSONArray notices = new JSONArray(response);
            // Only the first notice is shown, and no dialog opens on a screen that is already
            // finishing.
            if (notices.length() > 0 && !isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_admin_notice)
                        .setMessage(notices.getJSONObject(0).optString("notice", ""))
                        .setPositiveButton(R.string.btn_understand, new HomeDialogClickListener())
                        .show();
            }
        } catch (Exception e) {
            // Without a readable notice there is nothing to show.
        }
    }

    /**
     * Sends a form POST to the user-data URL with the action set to yes, the user token and the
     * shared tk. Volley calls getParams when it builds the body, so the token is read then, not
     * when this method runs.
     */
    private void postToUserData(String action, Response.Listener listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.USERDATA_URL, listener, errorListener) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(action, "yes");
                params.put("user_token", session.getApiToken());
                params.put("tk", ApiConfig.SHARED_TK);
                return params;
            }
        };
        VolleyQueue.get(this).add(request);
    }

    // --- Actions ---

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void openChart(int tab) {
        // selected_tab picks the chart tab; the starline entry point passes 1 and the jackpot
        // entry point passes 2.
        startActivity(new Intent(this, ChartsActivity.class).putExtra("selected_tab", tab));
    }

    private void showComingSoon() {
        toast(R.string.msg_coming_soon);
    }

    private void showDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void shareApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        // The chooser lets the user pick any app that takes plain text.
        startActivity(Intent.createChooser(send, getString(R.string.share_via)));
    }

    private void rateApp() {
        // The store scheme is tried first. When no app handles it, the same page opens through the
        // web URL.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Dials or opens WhatsApp with the admin numbers; before they have arrived, asks for them and
     * carries on when they do.
     */
    private void contactAdmin(String via) {
        // Only whatsappNumber is tested, since onContactsLoaded sets both numbers together.
        if (whatsappNumber == null) {
            toast(R.string.msg_wait_contact_info);
            loadContacts(via);
            return;
        }
        String number = CALL.equals(via) ? phoneNumber : whatsappNumber;
        // A number the server sent empty gives a message instead of an empty link.
        if (number.isEmpty()) {
            toast(R.string.err_contact_not_available);
            return;
        }
        if (CALL.equals(via)) {
            // Numbers are kept without 91, so it is added back here, e.g. 1234567890 dials
            // tel:+911234567890. ACTION_DIAL only fills in the dialer.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+91" + number)));
            return;
        }
        toast(R.string.opening_whatsapp);
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/91" + number));
        // Pinning the package makes a missing WhatsApp throw; the link then opens in any handler.
        chat.setPackage("com.whatsapp");
        try {
            startActivity(chat);
        } catch (ActivityNotFoundException e) {
            // setPackage(null) clears the pin and returns the same intent, which is then started
            // again.
            startActivity(chat.setPackage(null));
        }
    }

    private void confirmLogout() {
        // Only the positive button logs out; the negative one just dismisses through
        // handleDialogClick.
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_label)
                .setMessage(R.string.msg_logout_confirm)
                .setPositiveButton(R.string.logout_label, (dialog, which) -> logoutNow())
                .setNegativeButton(R.string.btn_no, new HomeDialogClickListener())
                .show();
    }

    /**
     * Clears the session and the stored balance and opens Login as a new task, so Back cannot
     * return here.
     */
    private void logoutNow() {
        // The session and the stored balance are cleared before Login starts.
        session.logoutUser();
        walletManager.clearBalance();
        Intent login = new Intent(this, Login.class);
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    /**
     * Pads the view by the system bar sizes and returns the insets unchanged, so they still pass
     * on to the children.
     */
    private WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // --- Dispatcher entry points (HomeClickDispatcher 0-24 and default, HomeListener, HomeRunnable,
    // HomeDialogClickListener, ActivityResponseListener 6, HomeTimerTask) ---

    public static void openChat(Home home, View v) {
        // Each entry point forwards to a private member. Eight of them (coin flip, Ogmatka, Ab,
        // Bc, Cd, Live, SingleJodi and PanaJodi) only show the coming-soon message.
        home.open(ChatsActivity.class);
    }

    public static void openPassbook(Home home, View v) {
        home.open(PassbookActivity.class);
    }

    public static void openGameRates(Home home, View v) {
        home.open(GameRateActivity.class);
    }

    public static void openStarlineChart(Home home, View v) {
        home.openChart(1);
    }

    public static void openJackpotChart(Home home, View v) {
        home.openChart(2);
    }

    public static void openStarline(Home home, View v) {
        home.open(StarlineActivity.class);
    }

    public static void openStarlineBid(Home home, View v) {
        home.open(StarlineBidHistoryActivity.class);
    }

    public static void openCoinFlip(Home home, View v) {
        home.showComingSoon();
    }

    public static void openJackpotGames(Home home, View v) {
        // The jackpot games entry opens GaliDisawarActivity.
        home.open(GaliDisawarActivity.class);
    }

    public static void openOgmatka(Home home, View v) {
        home.showComingSoon();
    }

    public static void openAb(Home home, View v) {
        home.showComingSoon();
    }

    public static void openBc(Home home, View v) {
        home.showComingSoon();
    }

    public static void openCd(Home home, View v) {
        home.showComingSoon();
    }

    public static void openLive(Home home, View v) {
        home.showComingSoon();
    }

    public static void openSingleJodi(Home home, View v) {
        home.showComingSoon();
    }

    public static void openPanaJodi(Home home, View v) {
        home.showComingSoon();
    }

    public static void openFund(Home home, View v) {
        home.open(FundsActivity.class);
    }

    public static void openAccount(Home home, View v) {
        home.open(BankDetailsActivity.class);
    }

    public static void openNotifications(Home home, View v) {
        home.open(NotificationsActivity.class);
    }

    public static void share(Home home, View v) {
        home.shareApp();
    }

    public static void complaint(Home home, View v) {
        // The complaint entry opens the chat with the admin's chat number.
        home.contactAdmin(WHATSAPP);
    }

    public static void rateUs(Home home, View v) {
        home.rateApp();
    }

    public static void logout(Home home, View v) {
        home.confirmLogout();
    }

    public static void openDrawer(Home home, View v) {
        home.showDrawer();
    }

    public static WindowInsetsCompat handleInsets(Home home, View v, WindowInsetsCompat insets) {
        return home.applySystemBarInsets(v, insets);
    }

    public static void onSwipeRefresh(Home home) {
        // A swipe refresh runs refresh again, so both the balance and the markets reload.
        home.refresh();
    }

    public static void onMarketsLoaded(Home home, String response) {
        home.onMarketsLoaded(response);
    }

    public static void onNoticesLoaded(Home home, String response) {
        home.onNoticesLoaded(response);
    }

    public static void loadMarkets(Home home) {
        home.loadMarkets();
    }

    public static void loadSecondaryData(Home home) {
        home.loadSecondaryData();
    }

    public static void showBalance(Home home) {
        home.showBalance();
    }

    public static void updateMarketStates(Home home) {
        home.updateMarketStates();
    }

    /**
     * Both of Home's dialogs use this for their dismissing button ("No", "I understand").
     */
    public static void handleDialogClick(DialogInterface dialog, int which) {
        // Takes no Home, because all it does is dismiss the dialog.
        dialog.dismiss();
    }

    public static void onContactsLoaded(Home home, String then, JSONObject response) {
        // then is the channel that loadContacts handed to ActivityResponseListener with action 6.
        home.onContactsLoaded(then, response);
    }
}
