/*
 * Robolectric tests for the market screens. Each test opens an activity with the intent the app
 * would send, lays out its RecyclerView so every row exists, taps a tile or button, and checks
 * which activity the next Intent names and which extras it carries. Before each test, a fresh
 * account with a balance of 500 is signed in. On the first test only, two gali markets and two
 * Starline slots are registered, and their ids are kept in static fields. Each test picks its open
 * and close times against the fixed clock to land a market in the state it needs: not yet open,
 * half open, running or closed.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.midalia.app.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Market screens: main-market bet types, Gali Disawar list, history and bet types, Starline
 * slots, history and bet types, the hosted web game. The app reads the real
 * clock, which Backend.start keeps at mid-day local time, so markets are set at times that put them
 * where each test needs them ("12:00 AM" has passed, "11:59 PM" has not).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    /**
     * These are static, and the null check in signIn fills them, so the four markets are added
     * once per class load. Later tests reuse these ids to check the game_id extras.
     */
    private static Integer openGali, shutGali;
    /**
     * This is the account signed in for the current test. Its token and mobile number must appear
     * in the web game URL.
     */
    private Backend.Session session;

    @Before
    public void signIn() {
        // Backend.start runs before the account and markets are created, so they are registered
        // against the started backend.
        Backend.start();
        // The 500 here is the balance the gali tile screen later shows as "₹500".
        session = Backend.newAccount(500);
        Backend.signIn(session);
        if (openGali == null) {
            // Open from 00:00 to 23:59, so at the mid-day clock the list shows this market as
            // running.
            openGali = Backend.addMarket("gali", "OPEN GALI", "00:00", "23:59");
            // Open and close are both 00:00, which is already past, so tapping this market is
            // refused as closed.
            shutGali = Backend.addMarket("gali", "SHUT GALI", "00:00", "00:00");
            // Two nameless Starline slots: the 00:00 slot is listed as Closed, and the 23:59 slot
            // as Running now.
            Backend.addMarket("starline", null, "00:00", "00:00");
            Backend.addMarket("starline", null, "23:59", "23:59");
        }
    }

    /** Lays the list out tall enough for every row and returns the row showing {@code text}. */
    static View row(RecyclerView list, String text) {
        // An exact 1080 by 20000 size makes the RecyclerView bind a child view for every item, not
        // just those on a phone-sized screen. With a shorter height, the lower tiles would have no
        // child and the search below would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Matching is on a whole visible text, not a prefix, so "SINGLE" does not match the
        // "SINGLE PANNA" row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message gives the child count, so a row missing because of layout can be told apart
        // from a wrong label.
        throw new AssertionError("no row " + text + " in " + list.getChildCount() + " rows");
    }

    /**
     * The market is id 104, GOLDEN HOUR, not gali. Callers pass 12-hour times chosen against the
     * clock to put the market before open, between open and close, or after close.
     */
    private static Intent gamePlay(String open, String close) {
        // As GameAdapter sends it from Home's market list.
        return new Intent(RuntimeEnvironment.getApplication(), GamePlayActivity.class).putExtra("game_id", 104)
                .putExtra("game_name", "GOLDEN HOUR").putExtra("open_time", open).putExtra("close_time", close)
                .putExtra("is_gali", false);
    }

    /**
     * Clicks the row, then runs the main looper so the click's posted work happens. It returns the
     * Intent that the screen started last.
     */
    private static Intent tap(Activity screen, int list, String tile) {
        row(screen.findViewById(list), tile).performClick();
        Screens.idle();
        return Screens.nextStarted(screen);
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        // Compares by class name, because the Intent carries only a ComponentName.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void beforeOpenEveryBetTypeOpensItsBidScreenWithTheMarketsExtras() {
        // Open and close are both 11:59 PM, so the market has not opened yet and all 22 bet types
        // are offered.
        GamePlayActivity screen = Screens.open(GamePlayActivity.class, gamePlay("11:59 PM", "11:59 PM"));
        assertEquals("GOLDEN HOUR", Screens.text(screen, R.id.tvGameTitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvStatusInfo).getVisibility());
        // Before open, the status line shows both times joined by a middle dot.
        assertEquals("Open 11:59 PM · Close 11:59 PM", Screens.text(screen, R.id.tvStatusInfo));
        // Each pair is a tile label and the screen it should start. SP/DP MOTOR share
        // MotorActivity, and the three sangams share SangamActivity, so only the option_name check
        // tells those taps apart.
        Object[][] expected = {{"SINGLE", SingleDigitActivity.class}, {"SINGLE BULK DIGITS", SingleBulkActivity.class},
                {"JODI DIGITS", JodiDigitsActivity.class}, {"JODI BULK", JodiBulkActivity.class},
                {"SINGLE PANNA", SinglePannaActivity.class}, {"SINGLE PANNA BULK", SinglePannaBulkActivity.class},
                {"DOUBLE PANNA", DoublePannaActivity.class}, {"DOUBLE PANNA BULK", DoublePannaBulkActivity.class},
                {"TRIPLE PANNA", TriplePannaActivity.class}, {"PANEL GROUP", PanelGroupActivity.class},
                {"RED BRACKET", RedBracketActivity.class}, {"SP DP TP", SpDpTpActivity.class},
                {"CHOICE PANNA", ChoicePannaActivity.class}, {"SP MOTOR", MotorActivity.class},
                {"DP MOTOR", MotorActivity.class}, {"GROUP JODI", GroupJodiActivity.class},
                {"DIGIT PANEL", DigitPanelActivity.class}, {"ODD EVEN", OddEvenActivity.class},
                {"TWO DIGIT PANEL", TwoDigitPanelActivity.class}, {"HALF SANGAM A", SangamActivity.class},
                {"HALF SANGAM B", SangamActivity.class}, {"FULL SANGAM", SangamActivity.class}};
        RecyclerView options = screen.findViewById(R.id.rvOptions);
        // The item count must equal the table's 22 entries, so no extra tile can go unnoticed.
        assertEquals(expected.length, options.getAdapter().getItemCount());
        for (Object[] tile : expected) {
            // Each tap lays the list out again through row and reads the Intent started by that
            // tap.
            Intent next = tap(screen, R.id.rvOptions, (String) tile[0]);
            assertOpens((Class<?>) tile[1], next);
            assertEquals(tile[0], next.getStringExtra("option_name"));
        }
        // JODI DIGITS is tapped again to check that the market extras are passed on unchanged.
        Intent jodi = tap(screen, R.id.rvOptions, "JODI DIGITS");
        assertEquals(104, jodi.getIntExtra("game_id", -1));
        assertEquals("GOLDEN HOUR", jodi.getStringExtra("game_name"));
        assertEquals("11:59 PM", jodi.getStringExtra("open_time"));
        assertEquals("11:59 PM", jodi.getStringExtra("close_time"));
        // The default passed here is true, so the assert also fails if the extra was never put.
        assertFalse(jodi.getBooleanExtra("is_gali", true));
        assertFalse(jodi.getBooleanExtra("is_starline", true));
    }

    @Test
    public void afterOpenTheOpenOnlyTypesAreGoneAndAfterCloseTheMarketIsClosed() {
        // Open (12:00 AM) has passed but close (11:59 PM) has not. Only the 12 types kept after
        // open remain; the other 10, including the jodi, bracket, panel and sangam types, are
        // removed.
        GamePlayActivity screen = Screens.open(GamePlayActivity.class, gamePlay("12:00 AM", "11:59 PM"));
        // Called only to lay the list out; the returned row is not used.
        row(screen.findViewById(R.id.rvOptions), "SINGLE");
        // Reads the texts of the whole list in order, so the assert checks both order and that no
        // extra tile is left.
        List<String> shown = Screens.visibleTexts(screen.findViewById(R.id.rvOptions));
        assertEquals(Arrays.asList("SINGLE", "SINGLE BULK DIGITS", "SINGLE PANNA", "SINGLE PANNA BULK", "DOUBLE PANNA",
                "DOUBLE PANNA BULK", "TRIPLE PANNA", "PANEL GROUP", "SP DP TP", "CHOICE PANNA", "SP MOTOR", "DP MOTOR"),
                shown);
        assertOpens(TriplePannaActivity.class, tap(screen, R.id.rvOptions, "TRIPLE PANNA"));

        // Both times have passed, so the options list is hidden and the closed panel is shown in
        // its place.
        GamePlayActivity closed = Screens.open(GamePlayActivity.class, gamePlay("12:00 AM", "12:00 AM"));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.closedContainer).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.rvOptions).getVisibility());
        assertTrue(Screens.visibleTexts(closed.getWindow().getDecorView()).contains("Game closed for today"));
    }

    private GaliDisawarActivity galiList() {
        // Waits for the market list to fill from the backend, which happens after the activity has
        // opened.
        GaliDisawarActivity screen = Screens.open(GaliDisawarActivity.class); // Home opens it without extras
        RecyclerView list = screen.findViewById(R.id.rvGaliMarkets);
        Screens.waitFor("gali markets", () -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void runningGaliMarketOpensItsBetTypesWhichOpenTheDigitAndJodiScreens() {
        GaliDisawarActivity screen = galiList();
        View open = row(screen.findViewById(R.id.rvGaliMarkets), "OPEN GALI");
        // A running row shows "**", the running label, and its open and close times in 12-hour
        // form.
        assertTrue(Screens.visibleTexts(open).containsAll(Arrays.asList("**", "RUNNING FOR TODAY", "12:00 AM", "11:59 PM")));
        open.performClick();
        Intent play = Screens.nextStarted(screen);
        assertOpens(GaliDisawarPlayActivity.class, play);
        // game_id is the id that addMarket returned, not a row position.
        assertEquals((int) openGali, play.getIntExtra("game_id", -1));
        assertTrue(play.getBooleanExtra("is_gali", false));

        GaliDisawarPlayActivity tiles = Screens.open(GaliDisawarPlayActivity.class, play);
        assertEquals("OPEN GALI", Screens.text(tiles, R.id.tvGameTitle));
        // Gali shows only the closing time in its status line.
        assertEquals("Betting closes at: 11:59 PM", Screens.text(tiles, R.id.tvStatusInfo));
        // The wallet shows the 500 given to the account in signIn.
        assertEquals("₹500", Screens.text(tiles, R.id.tvWalletBalance));
        // LEFT DIGIT and RIGHT DIGIT both open SingleDigitActivity, and option_name is what tells
        // them apart.
        Intent left = tap(tiles, R.id.rvOptions, "LEFT DIGIT");
        assertOpens(SingleDigitActivity.class, left);
        assertEquals("LEFT DIGIT", left.getStringExtra("option_name"));
        assertOpens(SingleDigitActivity.class, tap(tiles, R.id.rvOptions, "RIGHT DIGIT"));
        Intent jodi = tap(tiles, R.id.rvOptions, "JODI DIGITS");
        assertOpens(JodiDigitsActivity.class, jodi);
        assertEquals((int) openGali, jodi.getIntExtra("game_id", -1));
        assertEquals("OPEN GALI", jodi.getStringExtra("game_name"));
        // A gali jodi bid passes an empty open_time and carries only the close time.
        assertEquals("", jodi.getStringExtra("open_time"));
        assertEquals("11:59 PM", jodi.getStringExtra("close_time"));
        assertTrue(jodi.getBooleanExtra("is_gali", false));
        assertFalse(jodi.getBooleanExtra("is_starline", true));
    }

    @Test
    public void closedGaliMarketRefusesToOpenAndItsChartAndHistoryOpen() {
        GaliDisawarActivity screen = galiList();
        View shut = row(screen.findViewById(R.id.rvGaliMarkets), "SHUT GALI");
        // Tapping a closed market shows a toast and starts nothing.
        shut.performClick();
        assertEquals("Game closed for today", Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The chart button inside the closed row still works, and it passes the market name.
        shut.findViewById(R.id.btnChart).performClick();
        Intent chart = Screens.nextStarted(screen);
        assertOpens(ChartsActivity.class, chart);
        assertEquals("SHUT GALI", chart.getStringExtra("market_name"));
        ChartsActivity charts = Screens.open(ChartsActivity.class, chart);
        // The market has no chart data, so the empty message is shown and the WebView stays
        // hidden.
        assertEquals(View.VISIBLE, charts.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, charts.findViewById(R.id.webViewChart).getVisibility());

        // The history button is on the list screen itself, not on a row, so it works even when
        // markets are closed.
        Screens.click(screen, R.id.btnHistory);
        assertOpens(GaliDisawarBidHistoryActivity.class, Screens.nextStarted(screen));
    }

    private StarlineActivity starline() {
        // Opened without extras; the slot list is fetched after the activity opens, so the helper
        // waits for it.
        StarlineActivity screen = Screens.open(StarlineActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvTimeSlots);
        Screens.waitFor("starline slots", () -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void starlineShowsRateAndSlotsAndARunningSlotOpensItsBetTypes() {
        StarlineActivity screen = starline();
        // The rates are fetched on their own and show "--" until they arrive, so the test waits
        // before reading them.
        Screens.waitFor("starline rate", () -> !Screens.text(screen, R.id.tvSingleDigitRate).equals("--"));
        assertEquals("10 ka 95", Screens.text(screen, R.id.tvSingleDigitRate));
        assertEquals("10 ka 1400", Screens.text(screen, R.id.tvSinglePannaRate));
        assertEquals("10 ka 2800", Screens.text(screen, R.id.tvDoublePannaRate));
        assertEquals("10 ka 7000", Screens.text(screen, R.id.tvTriplePannaRate));
        RecyclerView list = screen.findViewById(R.id.rvTimeSlots);
        // The 23:59 slot has not passed, so it is the running one.
        View slot = row(list, "11:59 PM");
        assertTrue(Screens.visibleTexts(slot).contains("Running now"));
        // For Starline, game_id is the slot's adapter position, not a market id.
        int position = list.getChildAdapterPosition(slot);
        slot.findViewById(R.id.btnPlayGame).performClick();
        Intent play = Screens.nextStarted(screen);
        assertOpens(StarlinePlayActivity.class, play);
        // The game name is "Starline " followed by the slot's time.
        assertEquals("Starline 11:59 PM", play.getStringExtra("game_name"));
        assertEquals(position, play.getIntExtra("game_id", -1));
        assertTrue(play.getBooleanExtra("is_starline", false));

        StarlinePlayActivity tiles = Screens.open(StarlinePlayActivity.class, play);
        assertEquals("Slot time: 11:59 PM", Screens.text(tiles, R.id.tvStatusInfo));
        // Each entry has three parts: the tile label in mixed case, the screen it opens, and the
        // upper-case option_name that screen is given.
        Object[][] expected = {{"Single Digit", SingleDigitActivity.class, "SINGLE DIGIT"},
                {"Single Panna", SinglePannaActivity.class, "SINGLE PANNA"},
                {"Double Panna", DoublePannaActivity.class, "DOUBLE PANNA"},
                {"Triple Panna", TriplePannaActivity.class, "TRIPLE PANNA"}};
        for (Object[] tile : expected) {
            Intent next = tap(tiles, R.id.rvOptions, (String) tile[0]);
            assertOpens((Class<?>) tile[1], next);
            assertEquals(tile[2], next.getStringExtra("option_name"));
            // The slot time is passed as both the open and the close time.
            assertEquals("11:59 PM", next.getStringExtra("open_time"));
            assertEquals("11:59 PM", next.getStringExtra("close_time"));
            // Different defaults (-1 and -2) make the check fail if either intent lacks game_id.
            assertEquals(play.getIntExtra("game_id", -1), next.getIntExtra("game_id", -2));
            assertTrue(next.getBooleanExtra("is_starline", false));
            assertFalse(next.getBooleanExtra("is_gali", true));
        }
        Screens.click(tiles, R.id.btnHistory);
        assertOpens(StarlineBidHistoryActivity.class, Screens.nextStarted(tiles));
    }

    /** The slot list is fetched on create and on every resume, all through the app's one request queue. */
    @Test
    public void starlineFetchesDoNotPileUpNetworkThreads() {
        // setup runs create, start and resume, so one fetch is made here.
        ActivityController<StarlineActivity> screen = Robolectric.buildActivity(StarlineActivity.class).setup();
        // Each of the three resumes fetches again, which makes four fetches in all.
        for (int i = 0; i < 3; i++) screen.pause().resume();
        Screens.waitFor("starline slots", () -> ((RecyclerView) screen.get().findViewById(R.id.rvTimeSlots)).getAdapter().getItemCount() > 0);
        // Counts the live NetworkDispatcher threads in the whole JVM. A Volley RequestQueue starts
        // four by default, so a count over four means a second queue was created.
        long network = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        assertTrue(network + " network threads", network <= 4);
    }

    @Test
    public void closedStarlineSlotRefusesToOpenAndHistoryOpens() {
        StarlineActivity screen = starline();
        // The 00:00 slot has already passed, so its row is marked Closed.
        View slot = row(screen.findViewById(R.id.rvTimeSlots), "12:00 AM");
        assertTrue(Screens.visibleTexts(slot).contains("Closed"));
        slot.findViewById(R.id.btnPlayGame).performClick();
        // A closed slot shows a toast and starts nothing.
        assertEquals("This game is closed", Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Screens.click(screen, R.id.btnHistory);
        assertOpens(StarlineBidHistoryActivity.class, Screens.nextStarted(screen));

        // A play screen opened for a slot whose time has passed shows no bet types.
        StarlinePlayActivity late = Screens.open(StarlinePlayActivity.class,
                new Intent(screen, StarlinePlayActivity.class).putExtra("game_id", 0).putExtra("open_time", "12:00 AM")
                        .putExtra("game_name", "Starline 12:00 AM").putExtra("is_starline", true));
        // Here only open_time is given, and it is already past. The options are hidden and the
        // closed text is shown.
        assertEquals(View.GONE, late.findViewById(R.id.rvOptions).getVisibility());
        assertTrue(Screens.visibleTexts(late.getWindow().getDecorView()).contains("Game closed for today"));
    }

    @Test
    public void webGameLoadsItsUrlWithTheSessionAndBackWalksItsHistory() {
        // The URL already has a query, so the session values are added with "&".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebViewActivity.class)
                .putExtra("url", "https://games.example/play?g=7").putExtra("title", "Lucky Seven");
        GameWebViewActivity screen = Screens.open(GameWebViewActivity.class, intent);
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("Lucky Seven", Screens.text(screen, R.id.tvTitle));
        // An https URL on the game host gets the session token and mobile number added to its
        // query before it is loaded.
        assertEquals("https://games.example/play?g=7&token=" + session.token + "&mobile=" + session.mobile,
                shadowOf(web).getLastLoadedUrl());
        // The same token is also set as an api_token cookie for the game host.
        assertTrue(CookieManager.getInstance().getCookie("https://games.example").contains("api_token=" + session.token));

        // With WebView history present, back steps back inside the page and leaves the screen
        // open.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // With no history left, back finishes the activity.
        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // Other hosts, and the game host over plain http, get no session.
        GameWebViewActivity plain = Screens.open(GameWebViewActivity.class,
                new Intent(intent).putExtra("url", "http://games.example/play?g=7"));
        // Plain http on the game host is loaded exactly as given.
        assertEquals("http://games.example/play?g=7", shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());
        GameWebViewActivity other = Screens.open(GameWebViewActivity.class,
                new Intent(intent).putExtra("url", "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
        // The toolbar back button finishes the screen directly.
        Screens.click(other, R.id.btnBack);
        assertTrue(other.isFinishing());
    }
}
