/*
 * Robolectric tests drive Home as the splash screen reaches it for a signed-in user, and also
 * GuessNumberActivity opened on its own, against Backend. Before each test, Backend starts afresh,
 * a new account with 500 points is signed in, and the language is forced to English. home() walks
 * the splash screen, builds Home through a controller kept in a field so that the @After step can
 * pause it, and dismisses the admin notice before any check. Markets get unique names from a
 * static counter, and row() finds a market by binding every adapter position. Tests then click
 * rows, buttons and menu entries and check the intents started, toasts, dialogs and wallet values.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.midalia.app.standin.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/** Home as MainActivity opens it for a signed-in user, and GuessNumberActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Static so market names stay unique across every test instance in the run; market()
     * increments it before use, so the first name is "HOME MARKET 1".
     */
    private static int n;
    private Backend.Session user;
    /**
     * Set only by home(); tests that open only GuessNumberActivity leave it null, which pauseHome
     * checks.
     */
    private ActivityController<Home> controller;

    @Before
    public void signIn() {
        Backend.start();
        Backend.setClock(null);
        // The 500 here is the value the balance tests expect the server to report back.
        user = Backend.newAccount(500);
        Backend.signIn(user);
        // English is forced so the literal English strings asserted below match.
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("en");
    }

    /** Pausing Home stops its market timer, which would otherwise tick on into later tests. */
    @After
    public void pauseHome() {
        if (controller != null) controller.pause();
    }

    /** Splash → Home; waits for the admin notice (shown once per screen) and dismisses it. */
    private Home home() {
        MainActivity splash = Screens.open(MainActivity.class);
        // Advances the main looper three seconds so the splash screen has already started the next
        // screen when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Screens.nextStarted(splash);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // setup() runs Home through create, start and resume; the controller is kept so tests can
        // pause and resume it and @After can pause it.
        controller = Robolectric.buildActivity(Home.class, next).setup();
        Home home = controller.get();
        // The notice arrives asynchronously, so the test polls for it rather than reading it
        // straight away.
        Screens.waitFor("the admin notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Withdrawals are processed between 10:00 AM and 10:00 PM.",
                shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Confirms the positive button closed the notice, so later dialog lookups and clicks are
        // not blocked by it.
        assertFalse(notice.isShowing());
        return home;
    }

    private String name;

    /** Adds a main market open from midnight to close (HH:mm) and returns its id; its name goes to name. */
    private int market(String close) {
        // Pre-increment, then the name is stored in the name field so the caller can find the row
        // afterwards.
        name = "HOME MARKET " + (++n);
        return Backend.addMarket("main", name, "00:00", close);
    }

    /** The market's row as the list binds it (rows past the screen's end are bound the same way). */
    private static GameAdapter.ViewHolder row(Home home, String name) {
        RecyclerView list = home.findViewById(R.id.rvGames);
        // A one-element array lets the polling lambda hand the found holder back, since a lambda
        // cannot assign a local.
        GameAdapter.ViewHolder[] found = new GameAdapter.ViewHolder[1];
        Screens.waitFor("market " + name, () -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each position is bound into a fresh holder of view type 0 instead of reading
                // attached children, so rows scrolled off screen are still found; polling repeats
                // until the list has loaded a row with this name.
                GameAdapter.ViewHolder h = (GameAdapter.ViewHolder) adapter.createViewHolder(list, 0);
                ((GameAdapter) adapter).onBindViewHolder(h, i);
                if (name.contentEquals(h.tvName.getText())) {
                    found[0] = h;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the view and returns the short class name of the activity it started, for example
     * ".ChatsActivity", or null if nothing started; getNextStartedActivity consumes the intent, so
     * each call sees only its own click.
     */
    private static String started(Home home, int id) {
        Screens.click(home, id);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void j12_balanceComesFromServerOnStartResumeAndSwipe() throws Exception {
        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        // A local balance of 7 differs from the server's 500, so each step shows whether the value
        // really came from the server.
        wallet.setWalletBalance(7);
        Home home = home();
        Screens.waitFor("the server balance", () -> Screens.text(home, R.id.tvBalance).equals("Wallet balance: 500"));
        assertEquals(500, wallet.getWalletBalance());

        wallet.setWalletBalance(7);
        controller.pause().resume();
        // Straight after resume the label still shows the local 7; only after that does the wallet
        // store pick up the server's 500.
        assertEquals("Wallet balance: 7", Screens.text(home, R.id.tvBalance));
        Screens.waitFor("the balance on resume", () -> wallet.getWalletBalance() == 500);

        wallet.setWalletBalance(7);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefresh);
        // The refresh listener is private in SwipeRefreshLayout, so reflection invokes it just as
        // a swipe would; setRefreshing(true) first lets the test see the spinner stop afterwards.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Screens.waitFor("the balance on swipe", () -> Screens.text(home, R.id.tvBalance).equals("Wallet balance: 500"));
        Screens.waitFor("the spinner to stop", () -> !swipe.isRefreshing());
    }

    @Test
    public void j13_runningMarketShowsResultAndOpensPlayAndChart() {
        // Only the open part of today's result is declared, so the row shows it with the remaining
        // places masked.
        Backend.declare(market("23:59"), LocalDate.now().toString(), "128");
        Home home = home();
        GameAdapter.ViewHolder row = row(home, name);
        assertEquals("128-1*-***", row.tvResult.getText().toString());
        // Times stored as 00:00 and 23:59 come back in 12-hour form on the row and in the play
        // extra.
        assertEquals("12:00 AM", row.tvOpen.getText().toString());
        assertEquals("11:59 PM", row.tvClose.getText().toString());
        assertEquals(View.VISIBLE, row.ivPlay.getVisibility());

        row.itemView.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(name, play.getStringExtra("game_name"));
        assertEquals("11:59 PM", play.getStringExtra("close_time"));
        // The default of true makes a missing is_gali extra fail this check.
        assertFalse(play.getBooleanExtra("is_gali", true));

        row.btnChart.performClick();
        Intent chart = shadowOf(home).getNextStartedActivity();
        assertEquals(ChartsActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals(name, chart.getStringExtra("market_name"));
        // Default -1 makes a missing extra fail; tab 0 is the one a market row opens.
        assertEquals(0, chart.getIntExtra("selected_tab", -1));
    }

    @Test
    public void j13_timerClosesMarketWithTheClock() {
        // Local time is mid-day (Backend.start): a market closing in two minutes closes when the
        // app's clock moves an hour on.
        market(LocalTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("HH:mm")));
        Home home = home();
        assertEquals(View.VISIBLE, row(home, name).ivPlay.getVisibility());
        TimeZone zone = TimeZone.getDefault();
        try {
            // Sets the default zone one hour ahead of the current offset, so the app's local clock
            // reads past the two-minute close; the finally block restores the zone so later tests
            // keep the real time.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(zone.getOffset(System.currentTimeMillis()) / 1000 + 3600)));
            // Runs the timer task directly instead of waiting for its scheduled tick.
            new HomeTimerTask(home).run();
            Screens.idle();
            assertEquals(View.GONE, row(home, name).ivPlay.getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Closed: past its close time, or before it with the result declared in full. */
    @Test
    public void closedMarketRefusesToOpen() {
        market("00:00");
        // Kept because the next market() call overwrites name.
        String past = name;
        Backend.declare(market("23:59"), LocalDate.now().toString(), "128-347");
        Home home = home();
        for (String closed : new String[] {past, name}) {
            GameAdapter.ViewHolder row = row(home, closed);
            assertEquals(View.GONE, row.ivPlay.getVisibility());
            // Reset so the toast read below comes from this click alone.
            ShadowToast.reset();
            row.itemView.performClick();
            assertEquals(home.getString(R.string.label_game_closed_today), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void j14_everyActionReachesItsScreenOrSaysComingSoon() {
        Home home = home();
        // ids and screens are parallel arrays, matched by index, so they must stay the same length
        // and order; the resource entry name is the assertion message and names the failing
        // button.
        int[] ids = {R.id.chats, R.id.transaction, R.id.menuPassbook, R.id.menuGameRate, R.id.gameRates,
                R.id.starline, R.id.starlineBid, R.id.gali_disawar, R.id.funds, R.id.layoutWallet, R.id.menuFunds,
                R.id.btnNotification, R.id.menuNotification, R.id.menuNoticeBoard, R.id.menuTimeTable,
                R.id.menuHowToPlay, R.id.menuSettings, R.id.menuChangePassword, R.id.my_bids, R.id.menuMyBid,
                R.id.menuAccount};
        String[] screens = {".ChatsActivity", ".PassbookActivity", ".PassbookActivity", ".GameRateActivity",
                ".GameRateActivity", ".StarlineActivity", ".StarlineBidHistoryActivity", ".GaliDisawarActivity",
                ".FundsActivity", ".FundsActivity", ".FundsActivity", ".NotificationsActivity",
                ".NotificationsActivity", ".NotificationsActivity", ".TimeTableActivity", ".HowToPlayActivity",
                ".SettingsActivity", ".ChangePasswordActivity", ".MyBidsActivity", ".MyBidsActivity",
                ".BankDetailsActivity"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(home.getResources().getResourceEntryName(ids[i]), screens[i], started(home, ids[i]));
        }
        Screens.click(home, R.id.starlineChart);
        // The starline and jackpot chart buttons open the charts on tabs 1 and 2.
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("selected_tab", -1));
        Screens.click(home, R.id.jackpotChart);
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("selected_tab", -1));

        // These entries start nothing and only show a "Coming soon" toast; the toast is reset each
        // time so a stale one cannot pass.
        for (int id : new int[] {R.id.coinFlip, R.id.ogMatka, R.id.gameAb, R.id.gameBc, R.id.gameCd, R.id.gameLive,
                R.id.singleJodi, R.id.panaJodi}) {
            ShadowToast.reset();
            assertNull(started(home, id));
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }
        // The home entry also starts nothing; its toast text differs from "Coming soon", so no
        // reset is needed first.
        assertNull(started(home, R.id.home));
        assertEquals("You are on Home", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j15_logoutAfterConfirmClearsSessionAndOpensLogin() {
        Home home = home();
        Screens.click(home, R.id.menuLogout);
        // Logout asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        SessionManager session = new SessionManager(home);
        assertFalse(session.isLoggedIn());
        // After logout the token is an empty string, not null, and the local balance is reset to
        // 0.
        assertEquals("", session.getApiToken());
        assertEquals(0, new WalletManager(home).getWalletBalance());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TASK, so Login replaces the whole task
        // and back cannot return to Home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutNoKeepsTheSession() {
        Home home = home();
        Screens.click(home, R.id.menuLogout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must close the dialog and change nothing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(confirm.isShowing());
        assertTrue(new SessionManager(home).isLoggedIn());
        assertEquals(user.token, new SessionManager(home).getApiToken());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void j16_shareRateContactAndDrawer() {
        Home home = home();
        Screens.click(home, R.id.menuShare);
        // Share goes through a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));

        Screens.click(home, R.id.menuRateUs);
        // Rate us opens the store details page for the app's own package id.
        assertEquals("market://details?id=com.midalia.app", shadowOf(home).getNextStartedActivity().getDataString());

        // The contact numbers load asynchronously from the server, so the test waits for them
        // before clicking.
        Screens.waitFor("the admin numbers", () -> Screens.text(home, R.id.tvWhatsappNumber).equals("9800000002"));
        assertEquals("9800000001", Screens.text(home, R.id.tvPhoneNumber));
        Screens.click(home, R.id.whatsapp);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("https://wa.me/919800000002", chat.getDataString());
        // The chat intent is pinned to the WhatsApp package, while the call button uses
        // ACTION_DIAL, which only fills the dialer and needs no call permission.
        assertEquals("com.whatsapp", chat.getPackage());
        Screens.click(home, R.id.call);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919800000001", dial.getDataString());

        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        Screens.click(home, R.id.top_manu);
        // The drawer moves only as frames are drawn, so it is stepped to its end before its state
        // is checked.
        slide(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Screens.click(home, R.id.btnCloseDrawer);
        slide(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs the drawer's slide: it advances only as frames are drawn. */
    private static void slide(Home home) {
        // Drawing the decor view on a small offscreen bitmap drives the animation; 40 steps of 20
        // ms give 800 ms of animation time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void j17_guessIsPaidFromTheWalletAndShown() {
        int id = market("23:59");
        for (int d = 1; d <= 2; d++) {
            // Results declared for the previous two days give the guess history to work from;
            // today has no result.
            Backend.declare(id, LocalDate.now().minusDays(d).toString(), "478-120");
        }
        GuessNumberActivity guess = Screens.open(GuessNumberActivity.class);
        android.widget.Spinner markets = guess.findViewById(R.id.spinnerMarkets);
        // The fee is loaded from the server, so clicking before it shows could meet a different
        // state.
        Screens.waitFor("the fee", () -> Screens.text(guess, R.id.tvGuessFee).equals("Fee: 50 points"));

        Screens.click(guess, R.id.btnGetGuess);
        // With no market chosen, the request is refused locally with a toast.
        assertEquals("Select market", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < markets.getCount(); i++) {
            if (markets.getItemAtPosition(i).toString().equals(name)) markets.setSelection(i);
        }
        Screens.click(guess, R.id.btnGetGuess);
        Screens.waitFor("the fee toast", () -> "Fee of 50 points deducted".equals(ShadowToast.getTextOfLatestToast()));
        // The result card is checked only after a further second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, guess.findViewById(R.id.cardResult).getVisibility());
        assertEquals("478", Screens.text(guess, R.id.tvGuessedNumber));
        // 500 minus the 50-point fee gives the 450 the server reports back.
        Screens.waitFor("the server balance", () -> Screens.text(guess, R.id.tvWalletBalance).equals("Wallet balance: 450"));

        // The same guess again costs nothing on the server, and the screen follows it.
        ShadowToast.reset();
        Screens.click(guess, R.id.btnGetGuess);
        // Any toast is taken as the sign that the server replied; the balance checks then show
        // that no second fee was taken in either store.
        Screens.waitFor("the second reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(450.0, Backend.balance(user), 0);
        assertEquals(450, new WalletManager(guess).getWalletBalance());
        assertEquals("Wallet balance: 450", Screens.text(guess, R.id.tvWalletBalance));
    }

    @Test
    public void guessRefusedOnShortWalletAndOnServerError() {
        market("23:59");
        WalletManager wallet = new WalletManager(RuntimeEnvironment.getApplication());
        wallet.setWalletBalance(40);
        GuessNumberActivity guess = Screens.open(GuessNumberActivity.class);
        android.widget.Spinner markets = guess.findViewById(R.id.spinnerMarkets);
        // More than one entry means a real market is listed beyond the first; the last one is then
        // selected.
        Screens.waitFor("the markets", () -> markets.getCount() > 1);
        markets.setSelection(markets.getCount() - 1);
        Screens.click(guess, R.id.btnGetGuess);
        // A local balance of 40 is below the 50-point fee, so the refusal shows at once, with no
        // wait for the server.
        assertEquals("Insufficient balance for the fee", ShadowToast.getTextOfLatestToast());

        wallet.setWalletBalance(500);
        // A token the server does not know makes it reject the request.
        new SessionManager(guess).saveApiToken("expired");
        Screens.click(guess, R.id.btnGetGuess);
        Screens.waitFor("the error", () -> "Session expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the request is dismissed on error, and neither balance
        // changes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, guess.findViewById(R.id.cardResult).getVisibility());
        assertEquals(500.0, Backend.balance(user), 0);
        assertEquals(500, wallet.getWalletBalance());
    }
}
