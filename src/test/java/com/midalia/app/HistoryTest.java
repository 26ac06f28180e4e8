/*
 * Robolectric tests that drive the My Bids hub and its six bid and win history screens against
 * Backend, then compare what each screen lists. Every test gets a fresh signed-in account from
 * signIn. It posts bids through the same playbet request a bid screen sends, declares a result for
 * D1, then opens a screen and picks dates through its date picker. The helpers chain: pick calls
 * choose and then loaded, and rows binds every adapter position to read its texts. The default
 * Locale and StandInServer.replyDelays are JVM-wide, so the tests that change them restore them in
 * finally.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * My Bids and the bid and win histories of main, Starline and Gali Disawar markets. Bids
 * go in through the stand-in as a bid screen sends them (playbet), for a future date D1 (settled,
 * one won and one lost) and the day after, D2 (pending); the screens open on today, which has no bids.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Computed once per class load. The main-market rows stamp their transaction with this
     * placement day, while the Starline and Gali rows show the bid's own date (D1 or D2).
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Set anew before each test by signIn; its token authorises every playbet post, and its
     * starting balance of 2000 is what the hub shows.
     */
    private Backend.Session s;
    /**
     * ISO yyyy-MM-dd strings, the form the bids are posted with and the date picker is fed from.
     */
    private String D1, D2;

    /** A fresh account, and two future dates of its own (results are per market and date, for the whole JVM). */
    @Before
    public void signIn() {
        s = Backend.newAccount(2000);
        Backend.signIn(s);
        // The offset grows by two days per step of the mobile number's digits after its first two
        // characters, which must parse as an int. For example, suffix 7 gives today+34 for D1 and
        // today+35 for D2, while suffix 8 gives today+36 and today+37. Accounts therefore never
        // share a date, and declared results cannot leak between tests.
        LocalDate d = LocalDate.now().plusDays(20 + 2L * Integer.parseInt(s.mobile.substring(2)));
        D1 = d.toString();
        D2 = d.plusDays(1).toString();
    }

    private void bid(int game, String type, String session, String number, int points, String date) {
        // A one-element JSON array: gameid goes unquoted, while price, number, date and openclose
        // (the session) go as strings.
        String data = "[{\"gameid\":" + game + ",\"price\":\"" + points + "\",\"gametype\":\"" + type
                + "\",\"number\":\"" + number + "\",\"date\":\"" + date + "\",\"openclose\":\"" + session + "\"}]";
        // Any reply other than "yes" fails the test at the point where the bid was placed, not
        // later at a row assertion.
        assertEquals("yes", Backend.post("https://bets.example/api2_secure1/userdataa.php",
                "playbet", "true", "data", data, "user_token", s.token, "tk", "YOUR_API_TK"));
    }

    /** Places n bids of 10 points in one playbet, on digits 0 to 9 in turn, as a bulk bid screen sends them. */
    private void bids(int n, int game, String type, String session, String date) {
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // A comma goes before every element but the first. The number cycles through i % 10,
            // so 55 bids cover digits 0 to 9 five times and then 0 to 4.
            data.append(i == 0 ? "" : ",").append("{\"gameid\":").append(game).append(",\"price\":\"10\",\"gametype\":\"")
                    .append(type).append("\",\"number\":\"").append(i % 10).append("\",\"date\":\"").append(date)
                    .append("\",\"openclose\":\"").append(session).append("\"}");
        }
        assertEquals("yes", Backend.post("https://bets.example/api2_secure1/userdataa.php",
                "playbet", "true", "data", data + "]", "user_token", s.token, "tk", "YOUR_API_TK"));
    }

    /** SUNRISE (101): on D1 digit 1 wins, digit 5 loses (result 128); MORNING STAR jodi 14 on D2, pending. */
    private void mainBids() {
        bid(101, "singleank", "open", "1", 10, D1);
        bid(101, "singleank", "open", "5", 20, D1);
        bid(102, "jodi", "close", "14", 30, D2);
        // The result is declared after the bids, so D1's bids settle while D2's stay pending.
        Backend.declare(101, D1, "128");
    }

    /** Starline 10:00 slot (0): on D1 digit 1 wins, panna 370 loses (result 137); digit 4 on D2, pending. */
    private void starlineBids() {
        bid(0, "singleank", "single digit", "1", 10, D1);
        bid(0, "SinglePana", "open", "370", 20, D1);
        bid(0, "singleank", "single digit", "4", 30, D2);
        Backend.declare(0, D1, "137");
    }

    /** GALI (201): on D1 jodi 45 wins, left digit 3 loses (result 45); right digit 7 on D2, pending. */
    private void galiBids() {
        bid(201, "jodi", "close", "45", 10, D1);
        bid(201, "singleank", "left digit", "3", 20, D1);
        bid(201, "singleank", "right digit", "7", 30, D2);
        Backend.declare(201, D1, "45");
    }

    /** Opens a history screen (on today, which has no bids) and checks its empty message. */
    private <T extends Activity> T openEmpty(Class<T> type, String empty) {
        // The screen opens on today, which has no bids. The label reads "Today: ", whereas after a
        // pick it reads "Date: ".
        T screen = Screens.open(type);
        loaded(screen);
        assertEquals("Today: " + TODAY, Screens.text(screen, R.id.tvSelectedDate));
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(screen).getAdapter().getItemCount());
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        // All six history screens use this same list id, which lets one set of helpers serve them
        // all.
        return screen.findViewById(R.id.rvBidHistory);
    }

    private static void loaded(Activity screen) {
        // The loader view going GONE is the sign that a page request has finished and the adapter
        // holds its rows.
        Screens.waitFor("history", () -> screen.findViewById(R.id.ivLoader).getVisibility() == View.GONE);
    }

    /** Picks a date in the screen's date picker and waits for the list. */
    private static void pick(Activity screen, String date) {
        choose(screen, date);
        loaded(screen);
        assertEquals("Date: " + date, Screens.text(screen, R.id.tvSelectedDate));
    }

    /** Picks a date in the screen's date picker. */
    private static void choose(Activity screen, String date) {
        // Cleared first so a later toast check, or the assertNull in the beyond-the-first-page
        // test, sees only what this pick caused.
        ShadowToast.reset();
        Screens.click(screen, R.id.btnSelectDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(date);
        // DatePicker months run from 0, while LocalDate months run from 1, so March (3) is passed
        // as 2.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // Pressing the positive button fires the screen's date-set listener, which starts the
        // request for that date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a date whose first page holds 50 rows and brings row 45 into view, five short of the end. */
    private static void nearEndOfFirstPage(Activity screen, String date) {
        pick(screen, date);
        // The first page holds 50 rows; the tests post 55 bids so that a second page of 5 exists.
        assertEquals(50, list(screen).getAdapter().getItemCount());
        list(screen).scrollToPosition(45);
        // Lets the scroll and layout settle, so that the following scrollBy counts as a scroll
        // near the end.
        Screens.idle();
    }

    /** Each row as its visible texts, bound by the screen's adapter; times of day read "T". */
    private static List<String> rows(Activity screen) {
        RecyclerView rv = list(screen);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder outside the layout, so rows scrolled out of
            // view are read as well.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            // Times of day differ from run to run, so each HH:mm:ss is replaced before comparing.
            out.add(String.join(" | ", Screens.visibleTexts(h.itemView)).replaceAll("\\d\\d:\\d\\d:\\d\\d", "T"));
        }
        return out;
    }

    @Test
    public void myBidsShowsBalanceAndOpensEachHistoryAndTab() {
        MyBidsActivity hub = Screens.open(MyBidsActivity.class);
        assertEquals("Wallet balance: 2000", Screens.text(hub, R.id.tvWalletBalance));
        // These card ids and the activity classes in next must stay in the same order, since index
        // i pairs them.
        int[] ids = {R.id.cardGameBidHistory, R.id.cardStarlineBidHistory, R.id.cardGaliDisawarBidHistory,
                R.id.cardGameWinHistory, R.id.cardStarlineWinHistory, R.id.cardGaliWinHistory, R.id.transaction,
                R.id.funds, R.id.chats};
        Class<?>[] next = {GameBidHistoryActivity.class, StarlineBidHistoryActivity.class,
                GaliDisawarBidHistoryActivity.class, GameWinHistoryActivity.class, StarlineWinHistoryActivity.class,
                GaliWinHistoryActivity.class, PassbookActivity.class, FundsActivity.class, ChatsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Screens.click(hub, ids[i]);
            assertEquals(next[i].getName(), Screens.nextStarted(hub).getComponent().getClassName());
        }
        // Pressing the hub's own tab only shows a toast and leaves the hub open.
        Screens.click(hub, R.id.my_bids);
        assertEquals("You are on My Bids", Screens.toast());
        assertFalse(hub.isFinishing());
        closesOn(hub, R.id.btnBack);

        Screens.click(hub, R.id.home);
        Intent home = Screens.nextStarted(hub);
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP, and the hub itself finishes.
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(hub.isFinishing());
    }

    private static void closesOn(Activity screen, int back) {
        Screens.click(screen, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gameBidHistoryListsEachDatesBidsWonLostAndPending() {
        mainBids();
        GameBidHistoryActivity screen = openEmpty(GameBidHistoryActivity.class, "No bids on this date");
        pick(screen, D1);
        // Newest first: digit 5 was placed after digit 1. The 10-point win pays ₹95, and the loss
        // reads "Better luck next time".
        assertEquals(List.of(
                "SUNRISE(OPEN) | Single Digit | Number:  | 5 | Points:  | ₹20 | Transaction: " + TODAY + " T | Better luck next time",
                "SUNRISE(OPEN) | Single Digit | Number:  | 1 | Points:  | ₹10 | Transaction: " + TODAY + " T | 🎉 You Won ₹95"),
                rows(screen));
        pick(screen, D2);
        assertEquals(List.of("MORNING STAR(CLOSE) | Jodi Digit | Number:  | 14 | Points:  | ₹30 | Transaction: "
                + TODAY + " T | Best of luck ⏳"), rows(screen));
        closesOn(screen, R.id.ivBack);
    }

    @Test
    public void gameWinHistoryKeepsOnlyWins() {
        mainBids();
        GameWinHistoryActivity screen = openEmpty(GameWinHistoryActivity.class, "No wins on this date");
        pick(screen, D1);
        assertEquals(List.of("SUNRISE(OPEN) | Single Digit | Number:  | 1 | Points:  | ₹10 | Transaction: "
                + TODAY + " T | 🎉 You Won ₹95"), rows(screen));
        pick(screen, D2);
        // D2 holds only a pending bid, so the win list is empty and the screen shows its empty
        // toast.
        assertEquals(List.of(), rows(screen));
        assertEquals("No wins on this date", Screens.toast());
        closesOn(screen, R.id.ivBack);
    }

    @Test
    public void gameBidHistoryLoadsTheNextPageOnScroll() {
        bids(55, 101, "singleank", "open", D1);
        GameBidHistoryActivity screen = openEmpty(GameBidHistoryActivity.class, "No bids on this date");
        nearEndOfFirstPage(screen, D1);
        // Scrolling past row 45 of 50 requests the second page, which adds the remaining 5 rows.
        list(screen).scrollBy(0, 50);
        loaded(screen);
        assertEquals(55, list(screen).getAdapter().getItemCount());
    }

    /** D1's bid is older than a full page of D2's: the list, too short to scroll, loads the next page itself. */
    @Test
    public void gameBidHistoryFindsADatesBidsBeyondTheFirstPage() {
        bid(101, "singleank", "open", "1", 10, D1);
        // Placed after D1's bid, these 50 bids fill the newest-first first page, so D1's bid
        // arrives only on page two.
        bids(50, 101, "singleank", "open", D2);
        GameBidHistoryActivity screen = openEmpty(GameBidHistoryActivity.class, "No bids on this date");
        pick(screen, D1);
        assertEquals(List.of("SUNRISE(OPEN) | Single Digit | Number:  | 1 | Points:  | ₹10 | Transaction: "
                + TODAY + " T | Best of luck ⏳"), rows(screen));
        // No toast means the empty message was not shown while the first page had no D1 rows.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void starlineBidHistoryListsEachDatesBidsWithLossesAsPending() {
        starlineBids();
        StarlineBidHistoryActivity screen = openEmpty(StarlineBidHistoryActivity.class, "No Starline bids on this date");
        pick(screen, D1);
        // The losing panna 370 shows as pending here. The win carries no amount, and points carry
        // no ₹ sign.
        assertEquals(List.of(
                "STARLINE 10:00 AM(---) | STARLINE | Number:  | 370 | Points:  | 20 | Transaction: " + D1 + " T | Best of luck ⏳",
                "STARLINE 10:00 AM(---) | STARLINE | Number:  | 1 | Points:  | 10 | Transaction: " + D1 + " T | 🎉 You Won!"),
                rows(screen));
        pick(screen, D2);
        assertEquals(List.of("STARLINE 10:00 AM(---) | STARLINE | Number:  | 4 | Points:  | 30 | Transaction: "
                + D2 + " T | Best of luck ⏳"), rows(screen));
        closesOn(screen, R.id.ivBack);
    }

    /** Under a locale whose digits are not ASCII, the picked date still matches the server's dates. */
    @Test
    public void starlineBidHistoryMatchesDatesUnderALocaleWithOtherDigits() {
        starlineBids();
        Locale before = Locale.getDefault();
        // Under ar-EG, default number formatting yields Arabic-Indic digits. The screen must still
        // send and match ASCII dates, or D2's bid would not be found.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            StarlineBidHistoryActivity screen = Screens.open(StarlineBidHistoryActivity.class);
            loaded(screen);
            // choose is used instead of pick, so the date label is not compared under this locale.
            choose(screen, D2);
            loaded(screen);
            assertEquals(List.of("STARLINE 10:00 AM(---) | STARLINE | Number:  | 4 | Points:  | 30 | Transaction: "
                    + D2 + " T | Best of luck ⏳"), rows(screen));
        } finally {
            // The default locale is JVM-wide, so it is put back even if an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void starlineWinHistoryKeepsOnlyWins() {
        starlineBids();
        StarlineWinHistoryActivity screen = openEmpty(StarlineWinHistoryActivity.class, "No wins on this date");
        pick(screen, D1);
        assertEquals(List.of("STARLINE 10:00 AM(---) | STARLINE | Number:  | 1 | Points:  | 10 | Transaction: "
                + D1 + " T | 🎉 You Won!"), rows(screen));
        pick(screen, D2);
        assertEquals(List.of(), rows(screen));
        assertEquals("No wins on this date", Screens.toast());
        closesOn(screen, R.id.ivBack);
    }

    @Test
    public void galiBidHistoryAsksForTheDateAndListsItsBids() {
        galiBids();
        GaliDisawarBidHistoryActivity screen = openEmpty(GaliDisawarBidHistoryActivity.class, "No bids on this date");
        pick(screen, D1);
        assertEquals(List.of(
                "GALI(LEFT DIGIT) | Left Digit | Number:  | 3 | Points:  | 20 | Transaction: " + D1 + " T | Better luck next time",
                "GALI(CLOSE) | Jodi Digit | Number:  | 45 | Points:  | 10 | Transaction: " + D1 + " T | 🎉 You Won ₹950"),
                rows(screen));
        pick(screen, D2);
        assertEquals(List.of("GALI(RIGHT DIGIT) | Right Digit | Number:  | 7 | Points:  | 30 | Transaction: "
                + D2 + " T | Best of luck ⏳"), rows(screen));
        closesOn(screen, R.id.ivBack);
    }

    /** D2 is picked while D1's page is still on its way: the list shows D2's bid alone. */
    @Test
    public void galiBidHistoryShowsTheLastPickedDateWhenAnEarlierPageIsInFlight() {
        galiBids();
        GaliDisawarBidHistoryActivity screen = openEmpty(GaliDisawarBidHistoryActivity.class, "No bids on this date");
        // Page replies are held back for one second, so D1's request is still outstanding when D2
        // is picked. D1's late reply must not replace or join D2's rows.
        StandInServer.replyDelays = Map.of("page", 1000L);
        try {
            choose(screen, D1);
            pick(screen, D2);
        } finally {
            // replyDelays is static, so it is reset here or later tests would be slowed.
            StandInServer.replyDelays = Map.of();
        }
        assertEquals(List.of("GALI(RIGHT DIGIT) | Right Digit | Number:  | 7 | Points:  | 30 | Transaction: "
                + D2 + " T | Best of luck ⏳"), rows(screen));
    }

    /** A next page that meets no server is asked for again on the next scroll. */
    @Test
    public void galiBidHistoryAsksAgainForAPageThatFailed() {
        bids(55, 201, "singleank", "left digit", D1);
        GaliDisawarBidHistoryActivity screen = openEmpty(GaliDisawarBidHistoryActivity.class, "No bids on this date");
        nearEndOfFirstPage(screen, D1);
        // With the server stopped, the next-page request fails and the screen toasts its error
        // text.
        Backend.stop();
        try {
            list(screen).scrollBy(0, 50);
            assertEquals("Could not load the history. Please try again.", Screens.toast());
        } finally {
            // The server is restarted in finally so later tests can reach it even if the toast
            // check fails.
            Backend.start();
        }
        // The failed page must still count as unloaded; this second scroll asks for it again and
        // reaches 55 rows.
        list(screen).scrollBy(0, 50);
        loaded(screen);
        assertEquals(55, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void galiWinHistoryKeepsOnlyWins() {
        galiBids();
        // This win screen's empty message is "No bids on this date", unlike the "No wins" text of
        // the other two win screens.
        GaliWinHistoryActivity screen = openEmpty(GaliWinHistoryActivity.class, "No bids on this date");
        pick(screen, D1);
        assertEquals(List.of("GALI(CLOSE) | Jodi Digit | Number:  | 45 | Points:  | 10 | Transaction: "
                + D1 + " T | 🎉 You Won ₹950"), rows(screen));
        pick(screen, D2);
        assertEquals(List.of(), rows(screen));
        assertEquals("No bids on this date", Screens.toast());
        closesOn(screen, R.id.ivBack);
    }
}
