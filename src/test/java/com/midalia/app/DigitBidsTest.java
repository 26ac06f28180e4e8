/*
 * Drives the bid screens end to end under Robolectric. Each test opens a market menu the way Home
 * does, finds a tile by its label and follows the intent the tile starts. It fills in the fields,
 * submits through the confirm dialog, and then checks the toast, the local WalletManager balance
 * and the bids the Backend reports back. signIn creates the two markets once per JVM and a fresh
 * account with 1000 points before each test. Every balance in the assertions therefore starts from
 * 1000, and every bid list starts empty.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The digit and jodi bid screens, each opened from its market screen's tile, placing bids on
 * the backend stand-in; and the rules every bid screen shares (shown here on SingleDigit and JodiDigits).
 */
@RunWith(RobolectricTestRunner.class)
public class DigitBidsTest {

    /** A main and a Gali market that stay open until 23:59 on the app's clock and the stand-in's. */
    private static int market, gali;
    /**
     * A new account for each test, so bids(…) returns only the bids this test placed.
     */
    private Backend.Session account;

    @Before
    public void signIn() {
        // The backend is started before the markets and the account are added to it.
        Backend.start();
        // The markets are static and made only while market is still 0. The lock and the check
        // keep a second test from adding them again, so every test bids on the same two ids.
        synchronized (DigitBidsTest.class) {
            if (market == 0) {
                market = Backend.addMarket("main", "DIGIT TEST", "23:59", "23:59");
                gali = Backend.addMarket("gali", "DIGIT GALI", "00:00", "23:59");
            }
        }
        // 1000 is the balance that placed(...) subtracts the bid total from.
        account = Backend.newAccount(1000);
        Backend.signIn(account);
    }

    /**
     * Expected toasts are read from the app's string resources rather than written as literals, so
     * they match the resolved texts.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the main market's GamePlayActivity as Home does, taps the tile and opens the screen it starts. */
    private <T extends Activity> T fromTile(String tile, Class<T> screen) {
        // Carries the same extras Home passes for a main market. The 11:59 PM open and close times
        // are the 12-hour form of the market's 23:59.
        return fromTile(new Intent(RuntimeEnvironment.getApplication(), GamePlayActivity.class)
                .putExtra("game_id", market).putExtra("game_name", "DIGIT TEST").putExtra("open_time", "11:59 PM")
                .putExtra("close_time", "11:59 PM").putExtra("is_gali", false), GamePlayActivity.class, tile, screen);
    }

    /**
     * Walks the menu one adapter position at a time and matches the tile's tvName text exactly. On
     * the first match it clicks the tile, asserts that the started intent names the expected
     * class, and opens that class with the same intent. If no tile matches, it fails with the
     * missing label.
     */
    private <T extends Activity> T fromTile(Intent in, Class<? extends Activity> play, String tile, Class<T> screen) {
        Activity menu = Screens.open(play, in);
        RecyclerView rv = menu.findViewById(R.id.rvOptions);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // Scrolling and then idling the main looper lets the holder at position i be bound;
            // findViewHolderForAdapterPosition gives null for a position that is not laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View tileView = rv.findViewHolderForAdapterPosition(i).itemView;
            if (tile.equals(((TextView) tileView.findViewById(R.id.tvName)).getText().toString())) {
                tileView.performClick();
                Intent next = Screens.nextStarted(menu);
                assertEquals(screen.getName(), next.getComponent().getClassName());
                return Screens.open(screen, next);
            }
        }
        throw new AssertionError("no tile " + tile);
    }

    /** Types the texts into the fields (id, text, id, text…) and taps the button. */
    private static void enter(Activity s, int button, Object... fieldsAndTexts) {
        // The varargs alternate an Integer view id and a String text. An odd count or a swapped
        // pair fails on the index or the cast.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            Screens.type(s, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
        }
        Screens.click(s, button);
    }

    /** The toast that the action shows. */
    private static String toastOf(Runnable action) {
        // Clearing earlier toasts first means the text returned is the one this action showed, or
        // null if it showed none.
        ShadowToast.reset();
        action.run();
        return Screens.toast();
    }

    /** The rows of a bet list as "number points session", in screen order. */
    private static List<String> rows(Activity s, int list) {
        RecyclerView rv = s.findViewById(list);
        List<String> out = new ArrayList<>();
        // Uses the same scroll-then-idle step as fromTile, so off-screen rows are bound before
        // they are read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Screens.idle();
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Each row is read as number, points and session label, for example "5 20 OPEN".
            out.add(((TextView) row.findViewById(R.id.tvRowAnk)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvRowPoint)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvRowType)).getText());
        }
        return out;
    }

    private static String totals(Activity s) {
        // Reads as, for example, "3 bids, 90 points" after three bets of 20, 30 and 40.
        return Screens.text(s, R.id.tvTotalBids) + " bids, " + Screens.text(s, R.id.tvTotalPoints) + " points";
    }

    /** Taps submit and returns the confirm dialog (dialog_bid_confirm). */
    private static Dialog submit(Activity s) {
        // A validation toast shown instead of the dialog makes this assertion fail here, not in a
        // later step.
        Screens.click(s, R.id.btnSubmit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The confirm dialog's summary: total bids, total amount, balance before and after. */
    private static String summary(Dialog d) {
        // For bids totalling 60 on a balance of 1000 this reads "2 bids, 60 points, 1000 -> 940".
        return ((TextView) d.findViewById(R.id.tvDialogTotalBids)).getText() + " bids, "
                + ((TextView) d.findViewById(R.id.tvDialogTotalAmount)).getText() + " points, "
                + ((TextView) d.findViewById(R.id.tvDialogBalanceBefore)).getText() + " -> "
                + ((TextView) d.findViewById(R.id.tvDialogBalanceAfter)).getText();
    }

    /** Confirms in the dialog and waits for the server's reply; returns the toast. */
    private static String confirm(Dialog d) {
        // The toast returned is shown once the screen has handled the server's reply to the
        // submission.
        return toastOf(() -> d.findViewById(R.id.btnConfirmSubmit).performClick());
    }

    /** Confirms, and checks the success path: toast, screen closed, local wallet and server debited alike. */
    private void placed(Activity s, Dialog d, int total) {
        // With a total of 60, both WalletManager and Backend.balance must read 940. The backend
        // value is a double, compared with zero tolerance.
        assertEquals(str(R.string.bids_placed_success), confirm(d));
        assertTrue(s.isFinishing());
        assertFalse(d.isShowing());
        assertEquals(1000 - total, new WalletManager(s).getWalletBalance());
        assertEquals(1000 - total, Backend.balance(account), 0);
    }

    /** The account's bids on the stand-in, as "number session points", sorted. */
    private List<String> bids(boolean gali) throws Exception {
        // Main and Gali bids come from different endpoints with different field names. Both are
        // reduced to "number session points", for example "5 open 20", and then sorted, so the
        // server's ordering does not matter.
        JSONArray rows = gali
                ? new JSONObject(Backend.post("https://api.example/get_gali_disawar_history.php",
                        "user_token", account.token, "mobile", account.mobile, "date", "")).getJSONArray("data")
                : new JSONObject(Backend.post("https://api.example/api2/userdataa.php",
                        "fetch_game_bid_history", "yes", "user_token", account.token)).getJSONArray("results");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            out.add(gali ? r.getString("bet_number") + " " + r.getString("session") + " " + r.getInt("bet_amount")
                    : r.getString("bid_game_number") + " " + r.getString("open_close") + " " + r.getInt("bid_amount"));
        }
        Collections.sort(out);
        return out;
    }

    // ── Bid screens ──────────────────────────────────────────────────────────────────────

    @Test
    public void singleDigitBidsAreAddedRemovedAndPlaced() throws Exception {
        SingleDigitActivity s = fromTile("SINGLE", SingleDigitActivity.class);
        assertEquals("DIGIT TEST SINGLE", Screens.text(s, R.id.tvTitle));
        assertEquals("Wallet balance: 1000", Screens.text(s, R.id.tvWalletBalance));
        // The single test exercises adding, deleting and placing bids.
        Screens.click(s, R.id.btnAddBet); // "Next" moves to the points field
        assertTrue(s.findViewById(R.id.etPoints).isFocused());
        enter(s, R.id.btnAdd, R.id.etDigit, "5", R.id.etPoints, "20");
        enter(s, R.id.btnAdd, R.id.etDigit, "7", R.id.etPoints, "30");
        ((Spinner) s.findViewById(R.id.spinnerGameType)).setSelection(1); // CLOSE
        // The session is taken from the spinner at the moment each bet is added, so only the bet
        // added after selecting CLOSE is marked CLOSE.
        enter(s, R.id.btnAdd, R.id.etDigit, "9", R.id.etPoints, "40");
        assertEquals(List.of("5 20 OPEN", "7 30 OPEN", "9 40 CLOSE"), rows(s, R.id.rvDigits));
        assertEquals("3 bids, 90 points", totals(s));

        RecyclerView list = s.findViewById(R.id.rvDigits);
        list.scrollToPosition(1);
        Screens.idle();
        // Deleting row 1 (digit 7, 30 points) lowers the totals from 3 bids and 90 points to 2
        // bids and 60 points.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRowDelete).performClick();
        Screens.idle();
        assertEquals(List.of("5 20 OPEN", "9 40 CLOSE"), rows(s, R.id.rvDigits));
        assertEquals("2 bids, 60 points", totals(s));

        Dialog d = submit(s);
        assertEquals("2 bids, 60 points, 1000 -> 940", summary(d));
        assertEquals("DIGIT TEST", ((TextView) d.findViewById(R.id.tvDialogGameName)).getText().toString());
        placed(s, d, 60);
        // The server stores the session in lower case.
        assertEquals(List.of("5 open 20", "9 close 40"), bids(false));
    }

    @Test
    public void galiLeftDigitBidsTakeTheirSessionFromTheTile() throws Exception {
        // The Gali menu gets no open_time extra. The session here comes from the tile, so the row
        // reads LEFT DIGIT rather than OPEN or CLOSE.
        SingleDigitActivity s = fromTile(new Intent(RuntimeEnvironment.getApplication(), GaliDisawarPlayActivity.class)
                .putExtra("game_id", gali).putExtra("game_name", "DIGIT GALI").putExtra("close_time", "11:59 PM"),
                GaliDisawarPlayActivity.class, "LEFT DIGIT", SingleDigitActivity.class);
        enter(s, R.id.btnAdd, R.id.etDigit, "4", R.id.etPoints, "25");
        assertEquals(List.of("4 25 LEFT DIGIT"), rows(s, R.id.rvDigits));
        placed(s, submit(s), 25);
        // Read through the Gali history endpoint, where the session is stored as "left digit".
        assertEquals(List.of("4 left digit 25"), bids(true));
    }

    @Test
    public void singleBulkAddsPointsPerTapFromTheSingleScreensBulkMode() throws Exception {
        SingleDigitActivity single = fromTile("SINGLE", SingleDigitActivity.class);
        // Bulk mode finishes the single-digit screen and passes the market's game_id on to
        // SingleBulkActivity.
        Screens.click(single, R.id.btnBulkMode);
        Intent next = Screens.nextStarted(single);
        assertTrue(single.isFinishing());
        assertEquals(market, next.getIntExtra("game_id", 0));
        SingleBulkActivity s = Screens.open(SingleBulkActivity.class, next);
        assertEquals("DIGIT TEST, Single Bulk", Screens.text(s, R.id.tvTitle));

        // Tapping a digit before any points are entered gives only a toast and adds nothing.
        assertEquals(str(R.string.err_enter_points_first), toastOf(() -> Screens.click(s, R.id.layout_3)));
        Screens.type(s, R.id.etBulkPoints, "50");
        // Each tap adds the current 50 points to that digit: 3 twice gives 100, 7 gives 50 and 1
        // gives 50. The long press then clears 1, leaving 2 bids and 150 points.
        Screens.click(s, R.id.layout_3);
        Screens.click(s, R.id.layout_3);
        Screens.click(s, R.id.layout_7);
        Screens.click(s, R.id.layout_1);
        s.findViewById(R.id.layout_1).performLongClick();
        assertEquals("100", ((TextView) s.findViewById(R.id.layout_3).findViewById(R.id.tvPoints)).getText().toString());
        assertEquals("", ((TextView) s.findViewById(R.id.layout_1).findViewById(R.id.tvPoints)).getText().toString());
        assertEquals("2 bids, 150 points", totals(s));

        Dialog d = submit(s);
        assertEquals("2 bids, 150 points, 1000 -> 850", summary(d));
        placed(s, d, 150);
        assertEquals(List.of("3 open 100", "7 open 50"), bids(false));
    }

    @Test
    public void jodiDigitsBidsArePlacedAsCloseJodis() throws Exception {
        JodiDigitsActivity s = fromTile("JODI DIGITS", JodiDigitsActivity.class);
        assertEquals("DIGIT TEST Jodi Digits", Screens.text(s, R.id.tvTitle));
        // Both Add and Add More accept an entry. The list shows the later entry first, so 07 is
        // listed above 45.
        enter(s, R.id.btnAdd, R.id.etJodiDigit, "45", R.id.etJodiPoints, "20");
        enter(s, R.id.btnAddMore, R.id.etJodiDigit, "07", R.id.etJodiPoints, "30");
        assertEquals(List.of("07 30 JODI", "45 20 JODI"), rows(s, R.id.rvJodiList));
        assertEquals("2 bids, 50 points", totals(s));
        placed(s, submit(s), 50);
        // Jodi bids reach the server with the session close.
        assertEquals(List.of("07 close 30", "45 close 20"), bids(false));

        JodiDigitsActivity again = fromTile("JODI DIGITS", JodiDigitsActivity.class);
        // This button only moves focus to the points field.
        Screens.click(again, R.id.btnNextToPoints);
        assertTrue(again.findViewById(R.id.etJodiPoints).isFocused());
        Screens.click(again, R.id.btnBulkMode);
        Intent bulk = Screens.nextStarted(again);
        assertEquals(JodiBulkActivity.class.getName(), bulk.getComponent().getClassName());
        assertEquals(market, bulk.getIntExtra("game_id", 0));
        assertTrue(again.isFinishing());
    }

    @Test
    public void jodiBulkAddsEachJodiAsItsTwoDigitsAreTypedAndSwitchesToEasyMode() throws Exception {
        JodiBulkActivity s = fromTile("JODI BULK", JodiBulkActivity.class);
        assertEquals("DIGIT TEST, Jodi Bulk", Screens.text(s, R.id.tvTitle));
        // Typing a jodi before points are set gives the enter_points toast and adds nothing.
        assertEquals(str(R.string.enter_points), toastOf(() -> Screens.type(s, R.id.etJodiEntry, "12")));
        Screens.type(s, R.id.etBulkPoints, "15");
        // Each jodi is taken as soon as its second digit is typed, and the field is then cleared.
        // Typing 12 again keeps one row at 15, so the totals stay at 2 bids and 30 points.
        for (String jodi : new String[] {"12", "34", "12"}) {
            Screens.type(s, R.id.etJodiEntry, jodi);
        }
        assertEquals("", Screens.text(s, R.id.etJodiEntry));
        assertEquals(List.of("34 15 JODI", "12 15 JODI"), rows(s, R.id.rvJodiList));
        assertEquals("2 bids, 30 points", totals(s));
        placed(s, submit(s), 30);
        assertEquals(List.of("12 close 15", "34 close 15"), bids(false));

        JodiBulkActivity again = fromTile("JODI BULK", JodiBulkActivity.class);
        Screens.click(again, R.id.btnEasyMode);
        Intent easy = Screens.nextStarted(again);
        assertEquals(JodiDigitsActivity.class.getName(), easy.getComponent().getClassName());
        // Easy mode opens JodiDigitsActivity and passes the tile label JODI BULK as option_name.
        assertEquals("JODI BULK", easy.getStringExtra("option_name"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void groupJodiBetsOnTheJodisWholeGroup() throws Exception {
        GroupJodiActivity s = fromTile("GROUP JODI", GroupJodiActivity.class);
        assertEquals("DIGIT TEST, Group Jodi", Screens.text(s, R.id.tvTitle));
        // The single entry 12 becomes the eight jodis asserted below, each at 10 points, which
        // gives 80 points.
        enter(s, R.id.btnAddMore, R.id.etJodi, "12", R.id.etPoints, "10");
        assertEquals("8 bids, 80 points", totals(s));
        placed(s, submit(s), 80);
        assertEquals(List.of("12 close 10", "17 close 10", "21 close 10", "26 close 10", "62 close 10",
                "67 close 10", "71 close 10", "76 close 10"), bids(false));
    }

    @Test
    public void redBracketBetsOnTheChosenBracket() throws Exception {
        RedBracketActivity s = fromTile("RED BRACKET", RedBracketActivity.class);
        assertEquals("DIGIT TEST, Red Bracket", Screens.text(s, R.id.tvTitle));
        // The full bracket gives the ten doubled jodis from 00 to 99, each at 10 points: 10 bids
        // and 100 points.
        Screens.click(s, R.id.rbFullBracket);
        Screens.type(s, R.id.etPoints, "10");
        assertEquals(str(R.string.red_brackets_added), toastOf(() -> Screens.click(s, R.id.btnAddMore)));
        assertEquals("10 bids, 100 points", totals(s));
        placed(s, submit(s), 100);
        assertEquals(List.of("00 close 10", "11 close 10", "22 close 10", "33 close 10", "44 close 10",
                "55 close 10", "66 close 10", "77 close 10", "88 close 10", "99 close 10"), bids(false));
    }

    @Test
    public void oddEvenBetsOnAllEvenDigitsOfTheChosenSession() throws Exception {
        OddEvenActivity s = fromTile("ODD EVEN", OddEvenActivity.class);
        assertEquals("DIGIT TEST, Odd Even", Screens.text(s, R.id.tvTitle));
        ((Spinner) s.findViewById(R.id.spinnerSlot)).setSelection(1); // CLOSE
        ((Spinner) s.findViewById(R.id.spinnerType)).setSelection(1); // EVEN
        // EVEN on CLOSE adds the five even digits at 20 each, 100 in all. The list shows 8, the
        // last of them, first.
        enter(s, R.id.btnAddMore, R.id.etPoints, "20");
        assertEquals("5 bids, 100 points", totals(s));
        assertEquals("8 20 CLOSE", rows(s, R.id.rvBetList).get(0));
        placed(s, submit(s), 100);
        assertEquals(List.of("0 close 20", "2 close 20", "4 close 20", "6 close 20", "8 close 20"), bids(false));
    }

    // ── Rules every bid screen shares ────────────────────────────────────────────────────

    @Test
    public void entriesAreCheckedAndTheSameNumberReplacesItsAmount() {
        SingleDigitActivity s = fromTile("SINGLE", SingleDigitActivity.class);
        // Submitting with no bids gives only a toast.
        assertEquals(str(R.string.err_add_some_bids), toastOf(() -> Screens.click(s, R.id.btnSubmit)));
        // 9 points is under the minimum of 10, so the bet is refused.
        assertEquals(str(R.string.err_min_bet_10),
                toastOf(() -> enter(s, R.id.btnAdd, R.id.etDigit, "5", R.id.etPoints, "9")));
        assertEquals("Enter a single digit (0-9)",
                toastOf(() -> enter(s, R.id.btnAdd, R.id.etDigit, "", R.id.etPoints, "20")));
        assertEquals("0 bids, 0 points", totals(s));

        // Adding 5 a second time replaces its 20 with 600 instead of adding a second row.
        enter(s, R.id.btnAdd, R.id.etDigit, "5", R.id.etPoints, "20");
        enter(s, R.id.btnAdd, R.id.etDigit, "5", R.id.etPoints, "600");
        assertEquals(List.of("5 600 OPEN"), rows(s, R.id.rvDigits));
        // 600 + 401 = 1001 is more than the 1000 balance. Submit therefore toasts, and no confirm
        // dialog is ever created.
        enter(s, R.id.btnAdd, R.id.etDigit, "6", R.id.etPoints, "401");
        assertEquals(str(R.string.err_insufficient_balance), toastOf(() -> Screens.click(s, R.id.btnSubmit)));
        assertNull(ShadowDialog.getLatestDialog());

        JodiDigitsActivity j = fromTile("JODI DIGITS", JodiDigitsActivity.class);
        // A single digit is not accepted as a jodi, and 5 points is refused for a jodi.
        assertEquals(str(R.string.enter_digits),
                toastOf(() -> enter(j, R.id.btnAdd, R.id.etJodiDigit, "4", R.id.etJodiPoints, "20")));
        assertEquals(str(R.string.min_points_required),
                toastOf(() -> enter(j, R.id.btnAdd, R.id.etJodiDigit, "45", R.id.etJodiPoints, "5")));
        assertEquals("0 bids, 0 points", totals(j));
    }

    @Test
    public void aRefusedBidShowsTheServersMessageAndLeavesBothWalletsAlone() throws Exception {
        // The local wallet is stale (higher than the server's), so only the server sees the bids exceed the balance.
        JodiDigitsActivity s = fromTile("JODI DIGITS", JodiDigitsActivity.class);
        new WalletManager(s).setWalletBalance(5000);
        enter(s, R.id.btnAdd, R.id.etJodiDigit, "45", R.id.etJodiPoints, "2000");

        Dialog d = submit(s);
        // The toast carries the server's own refusal text, which the screen shows as it is.
        assertEquals("Insufficient balance: the bids total 2000 points and the wallet holds 1000", confirm(d));
        // After a refusal the screen stays open, the raised local balance of 5000 is kept, the
        // server still holds 1000, and no bid is recorded.
        assertFalse(s.isFinishing());
        assertEquals(5000, new WalletManager(s).getWalletBalance());
        assertEquals(1000, Backend.balance(account), 0);
        assertEquals(List.of(), bids(false));
    }
}
