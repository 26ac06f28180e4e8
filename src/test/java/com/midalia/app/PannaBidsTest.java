package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The single, double and triple panna screens and their bulk modes, opened as the option
 * grid of GamePlayActivity (or of StarlinePlayActivity) opens them, bidding for tomorrow on seed
 * market 101 (or starline slot 11) so both the app's and the stand-in's clocks see it open.
 * The bid rules the screens share with the other bid screens are tested once in the digit tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PannaBidsTest {

    /**
     * The endpoint placed() queries for bid history; the starline test posts a different action to
     * the same address.
     */
    private static final String URL = "https://betting.example/api2_kbsecure1/userdataa.php";
    /**
     * Bids are made for the next day: pickTomorrow() sets it in the picker, and expected() writes
     * it into each recorded row as the yyyy-mm-dd text LocalDate.toString() gives.
     */
    private final String tomorrow = LocalDate.now().plusDays(1).toString();
    private Backend.Session user;

    @Before
    public void signIn() {
        Backend.setClock(null);
        // Every balance check in placeAndCheckDebit() assumes this starting 1000.
        user = Backend.newAccount(1000);
        Backend.signIn(user);
    }

    /**
     * Taps an option tile the way the option grid's adapter does, for main market 101 (as
     * GamePlayActivity builds it) or starline slot 11 (as StarlinePlayActivity builds it), and
     * opens the screen it starts.
     */
    private <T extends Activity> T open(Class<T> type, String option, boolean starline) {
        // The host is the activity class the adapter would run in; it is only built, not created,
        // and serves as the context the tile click starts from.
        Class<? extends Activity> opener = starline ? StarlinePlayActivity.class : GamePlayActivity.class;
        Activity host = Robolectric.buildActivity(opener).get();
        GameOptionAdapter grid = starline
                ? new GameOptionAdapter(host, new ArrayList<>(), "STARLINE 11:58 PM", "11:58 PM", "11:58 PM", false, true, 11)
                : new GameOptionAdapter(host, new ArrayList<>(), "SUNRISE", "11:58 PM", "11:59 PM", false, false, 101);
        // Calls the adapter's own click binding, so the intent is built exactly as a tap builds
        // it; Robolectric records the start on the host's shadow instead of launching it.
        GameOptionAdapter.bindOptionClick(grid, new GameOptionModel(option, 0, false), null);
        Intent next = shadowOf(host).getNextStartedActivity();
        // Fails early if the tile routes to a different screen than the test expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Screens.open(type, next);
        // Every screen returned here already has tomorrow picked, so its bids are for a day both
        // clocks see as open.
        pickTomorrow(screen);
        return screen;
    }

    private <T extends Activity> T open(Class<T> type, String option) {
        return open(type, option, false);
    }

    private void pickTomorrow(Activity screen) {
        Screens.click(screen, R.id.dateRow);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.parse(tomorrow);
        // DatePicker months count from zero while LocalDate's count from one, hence the minus one:
        // a day in March is passed as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Confirming through the positive button runs the screen's date listener; idling then lets
        // anything it posted run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Clicks a mode button: the other mode opens with the same extras and this screen closes. */
    private void switches(Activity screen, int button, Class<?> other) {
        Screens.click(screen, button);
        Intent next = Screens.nextStarted(screen);
        assertEquals(other.getName(), next.getComponent().getClassName());
        // Each extra is compared through String.valueOf, so a key absent from both intents
        // compares as "null" and passes, and a Boolean such as is_starline compares by its text.
        for (String key : new String[] {"game_id", "game_name", "option_name", "open_time", "is_starline"}) {
            assertEquals(key, String.valueOf(screen.getIntent().getExtras().get(key)), String.valueOf(next.getExtras().get(key)));
        }
        // Switching modes must replace the screen, not stack a second one on top of it.
        assertTrue(screen.isFinishing());
    }

    private void add(Activity screen, String panna, String points, int button) {
        // Text is set directly on the fields; nothing is added until the button is clicked.
        Screens.type(screen, R.id.etPannaDigit, panna);
        Screens.type(screen, R.id.etPannaPoints, points);
        Screens.click(screen, button);
    }

    private void bulk(Activity screen, String points, int... digitButtons) {
        Screens.type(screen, R.id.etBulkPoints, points);
        // Each digit button adds its pannas at the one points value typed before, so several
        // buttons can be pressed in one call.
        for (int b : digitButtons) Screens.click(screen, b);
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rvPannaList);
        // A RecyclerView only creates row views during layout; laying it out exactly 20000 px tall
        // leaves room for every row these tests make (at most twelve), so getChildCount() counts
        // them all.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv;
    }

    /** The rows of the bet table, "number points session", top first. */
    private static List<String> rows(Activity screen) {
        RecyclerView rv = list(screen);
        List<String> out = new ArrayList<>();
        // Child order is layout order, so index 0 is the top row; the expected lists show the
        // latest-added bid on top.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(text(row, R.id.tvRowAnk) + " " + text(row, R.id.tvRowPoint) + " " + text(row, R.id.tvRowType));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void removeRow(Activity screen, int index) {
        // Deletes through the row's own button, indexed from the top as in rows(); the idle lets
        // the table and totals refresh.
        list(screen).getChildAt(index).findViewById(R.id.btnRowDelete).performClick();
        Screens.idle();
    }

    private static String totals(Activity screen) {
        // Both totals are read as displayed, so "1 bids" is the screen's own wording and is
        // matched as such.
        return Screens.text(screen, R.id.tvTotalBids) + " bids, " + Screens.text(screen, R.id.tvTotalPoints) + " points";
    }

    /**
     * Submits, checks the confirm dialog's total and balances, confirms and waits for the reply:
     * on `yes` the toast, the closed screen and the debit both locally and on the server.
     */
    private void placeAndCheckDebit(Activity screen, int total) {
        // Submit opens a confirm dialog rather than sending at once; getLatestDialog() fetches it.
        Screens.click(screen, R.id.btnSubmit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(total), text(confirm.getWindow().getDecorView(), R.id.tvDialogTotalAmount));
        // Balances assume the 1000 the account started with: a total of 20 must show 1000 before
        // and 980 after.
        assertEquals("1000", text(confirm.getWindow().getDecorView(), R.id.tvDialogBalanceBefore));
        assertEquals(String.valueOf(1000 - total), text(confirm.getWindow().getDecorView(), R.id.tvDialogBalanceAfter));
        // Clearing earlier toasts makes Screens.toast() wait for the one the server's reply
        // brings, instead of returning an older one at once.
        ShadowToast.reset();
        confirm.findViewById(R.id.btnConfirmSubmit).performClick();
        assertEquals(screen.getString(R.string.bids_placed_success), Screens.toast());
        assertTrue(screen.isFinishing());
        assertEquals(1000 - total, new WalletManager(screen).getWalletBalance());
        // Compared as floating values with a zero delta, so the server balance must match exactly.
        assertEquals(1000 - total, Backend.balance(user), 0);
    }

    /** The main-market bids the server recorded, "number session points date", sorted. */
    private List<String> placed() throws Exception {
        // Only main-market bids are fetched here; the starline test reads its bids through its own
        // action.
        JSONArray r = new JSONObject(Backend.post(URL, "fetch_game_bid_history", "true", "user_token", user.token))
                .getJSONArray("results");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.length(); i++) {
            JSONObject b = r.getJSONObject(i);
            // Every recorded bid must belong to the market the tile named, so a bid filed under
            // another market fails here.
            assertEquals("SUNRISE", b.getString("game_name"));
            out.add(b.getString("bid_game_number") + " " + b.getString("open_close") + " " + b.getInt("bid_amount")
                    + " " + b.getString("date"));
        }
        Collections.sort(out);
        return out;
    }

    private List<String> expected(String session, int points, String... numbers) {
        List<String> out = new ArrayList<>();
        // Each expected row uses the same "number session points date" layout as placed(); the
        // session is passed in lower case to match the server's open_close value.
        for (String n : numbers) out.add(n + " " + session + " " + points + " " + tomorrow);
        Collections.sort(out);
        return out;
    }

    @Test
    public void singlePannaBidsAreSortedListedAndPlaced() throws Exception {
        // The mode button is checked on a throwaway screen; a fresh one is opened for the bids,
        // since switches() leaves the first one finishing.
        switches(open(SinglePannaActivity.class, "SINGLE PANNA"), R.id.btnBulkMode, SinglePannaBulkActivity.class);

        SinglePannaActivity screen = open(SinglePannaActivity.class, "SINGLE PANNA");
        assertEquals("SUNRISE SINGLE PANNA", Screens.text(screen, R.id.tvTitle));
        // Typed as 307 and 821, the pannas are listed as 370 and 128: their digits are reordered
        // with 0 after 9, and the later bid is on top.
        add(screen, "307", "20", R.id.btnAdd);
        add(screen, "821", "30", R.id.btnAddMore);
        assertEquals(Arrays.asList("128 30 OPEN", "370 20 OPEN"), rows(screen));
        // Two bids of 20 and 30 make 50 points.
        assertEquals("2 bids, 50 points", totals(screen));

        // Removing the top row drops the 128 bid, leaving one bid of 20.
        removeRow(screen, 0);
        assertEquals(Arrays.asList("370 20 OPEN"), rows(screen));
        assertEquals("1 bids, 20 points", totals(screen));

        placeAndCheckDebit(screen, 20);
        // Only the remaining 370 bid reaches the server, in the open session, for tomorrow.
        assertEquals(expected("open", 20, "370"), placed());
    }

    @Test
    public void singlePannaBulkDigitAddsItsTwelvePannas() throws Exception {
        switches(open(SinglePannaBulkActivity.class, "SINGLE PANNA BULK"), R.id.btnEasyMode, SinglePannaActivity.class);

        SinglePannaBulkActivity screen = open(SinglePannaBulkActivity.class, "SINGLE PANNA BULK");
        assertEquals(screen.getString(R.string.sp_bulk_title_format, "SUNRISE"), Screens.text(screen, R.id.tvTitle));
        // Bulk digit 0 adds the twelve single pannas whose digits sum to a number ending in 0 (for
        // example 1+2+7 = 10), each at 10 points, so 120 in all.
        bulk(screen, "10", R.id.btnBulk_0);
        assertEquals("12 bids, 120 points", totals(screen));
        // 578 (5+7+8 = 20) is listed first, so it is the row removed next.
        assertEquals("578 10 OPEN", rows(screen).get(0));

        removeRow(screen, 0);
        assertEquals("11 bids, 110 points", totals(screen));

        // Twelve bids minus the removed 578 leaves eleven bids of 10, so 110 is debited.
        placeAndCheckDebit(screen, 110);
        assertEquals(expected("open", 10, "127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569"),
                placed());
    }

    @Test
    public void doublePannaBidsAreSortedListedAndPlaced() throws Exception {
        switches(open(DoublePannaActivity.class, "DOUBLE PANNA"), R.id.btnBulkMode, DoublePannaBulkActivity.class);

        DoublePannaActivity screen = open(DoublePannaActivity.class, "DOUBLE PANNA");
        // 010 and 121 are listed as 100 and 112, with 0 again sorting after the other digits, and
        // the later bid is on top.
        add(screen, "010", "25", R.id.btnAdd);
        add(screen, "121", "15", R.id.btnAddMore);
        assertEquals(Arrays.asList("112 15 OPEN", "100 25 OPEN"), rows(screen));
        assertEquals("2 bids, 40 points", totals(screen));

        // Index 1 is the lower row, the 100 bid, so only the 112 bid of 15 remains.
        removeRow(screen, 1);
        assertEquals("1 bids, 15 points", totals(screen));

        placeAndCheckDebit(screen, 15);
        assertEquals(expected("open", 15, "112"), placed());
    }

    @Test
    public void doublePannaBulkDigitAddsItsNinePannas() throws Exception {
        switches(open(DoublePannaBulkActivity.class, "DOUBLE PANNA BULK"), R.id.btnEasyMode, DoublePannaActivity.class);

        DoublePannaBulkActivity screen = open(DoublePannaBulkActivity.class, "DOUBLE PANNA BULK");
        assertEquals(screen.getString(R.string.dp_bulk_title_format, "SUNRISE"), Screens.text(screen, R.id.tvTitle));
        // Bulk digit 1 adds the nine double pannas whose digit sum ends in 1, such as 1+0+0 = 1
        // and 6+6+9 = 21, at 20 points each: 180.
        bulk(screen, "20", R.id.btnBulk_1);
        assertEquals("9 bids, 180 points", totals(screen));

        // Which of the nine is on top is not pinned here, so after the removal the test only
        // checks that eight of the nine were placed.
        removeRow(screen, 0);
        assertEquals("8 bids, 160 points", totals(screen));

        placeAndCheckDebit(screen, 160);
        List<String> all = expected("open", 20, "100", "119", "155", "227", "335", "344", "399", "588", "669");
        List<String> got = placed();
        assertEquals(8, got.size());
        assertTrue(all.containsAll(got));
    }

    @Test
    public void triplePannaBidsAreListedAndPlaced() throws Exception {
        TriplePannaActivity screen = open(TriplePannaActivity.class, "TRIPLE PANNA");
        // Triple pannas have no order to change, so 777 and 000 are listed as typed, with the
        // latest on top.
        add(screen, "777", "50", R.id.btnAdd);
        add(screen, "000", "10", R.id.btnAddMore);
        assertEquals(Arrays.asList("000 10 OPEN", "777 50 OPEN"), rows(screen));
        assertEquals("2 bids, 60 points", totals(screen));

        // Index 1 is 777, so only the 000 bid of 10 is left.
        removeRow(screen, 1);
        assertEquals("1 bids, 10 points", totals(screen));

        placeAndCheckDebit(screen, 10);
        assertEquals(expected("open", 10, "000"), placed());
    }

    /** TriplePannaBulk is opened only from TriplePanna's bulk button. */
    @Test
    public void triplePannaBulkDigitAddsItsTriplePanna() throws Exception {
        // Opened through open(), so tomorrow is already picked before the bulk button is clicked.
        TriplePannaActivity single = open(TriplePannaActivity.class, "TRIPLE PANNA");
        Screens.click(single, R.id.btnBulkMode);
        Intent next = Screens.nextStarted(single);
        assertTrue(single.isFinishing());
        // The same intent is used twice: once to check the switch back to easy mode, and once for
        // the screen that takes the bids.
        switches(Screens.open(TriplePannaBulkActivity.class, next), R.id.btnEasyMode, TriplePannaActivity.class);
        TriplePannaBulkActivity screen = Screens.open(TriplePannaBulkActivity.class, next);
        // Screens.open() skips the tile path, so the date has to be picked here.
        pickTomorrow(screen);
        assertEquals(screen.getString(R.string.tp_bulk_title_format, "SUNRISE"), Screens.text(screen, R.id.tvTitle));

        // Buttons 1, 2 and 0 add 777, 444 and 000 (digit sums 21, 12 and 0), each at 30, and the
        // last one added is listed first.
        bulk(screen, "30", R.id.btnBulk_1, R.id.btnBulk_2, R.id.btnBulk_0);
        assertEquals(Arrays.asList("000 30 OPEN", "444 30 OPEN", "777 30 OPEN"), rows(screen));
        // Removing the top row drops 000, leaving 444 and 777 for 60 points.
        removeRow(screen, 0);
        assertEquals("2 bids, 60 points", totals(screen));

        placeAndCheckDebit(screen, 60);
        assertEquals(expected("open", 30, "444", "777"), placed());
    }

    @Test
    public void pointsTooLongForAnIntAreCutToSixDigits() {
        TriplePannaActivity triple = open(TriplePannaActivity.class, "TRIPLE PANNA");
        // An eleven-digit value overflows int; the screen cuts it to six digits, which for all
        // nines gives 999999.
        add(triple, "777", "99999999999", R.id.btnAdd);
        assertEquals("1 bids, 999999 points", totals(triple));

        DoublePannaBulkActivity bulk = open(DoublePannaBulkActivity.class, "DOUBLE PANNA BULK");
        bulk(bulk, "99999999999", R.id.btnBulk_1);
        // The bulk screen cuts the same way, and nine pannas at 999999 each total 8999991.
        assertEquals("9 bids, 8999991 points", totals(bulk));
    }

    /** Starline tiles open the same screens flagged is_starline: no session choice, bids go in as open. */
    @Test
    public void starlineTileOpensPannaScreenWithoutSession() throws Exception {
        DoublePannaActivity screen = open(DoublePannaActivity.class, "DOUBLE PANNA", true);
        // With is_starline set, the session spinner is hidden, yet the row below still shows OPEN.
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerGameType).getVisibility());
        add(screen, "443", "10", R.id.btnAdd);
        // 443 is listed as 344, its digits in ascending order.
        assertEquals(Arrays.asList("344 10 OPEN"), rows(screen));

        placeAndCheckDebit(screen, 10);
        // Starline bids are not in the main history, so they are read from their own action, whose
        // reply keeps them under "list" rather than "results".
        JSONArray list = new JSONObject(Backend.post(URL, "fetch_game_bid_history_starline", "true",
                "user_token", user.token)).getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("344", list.getJSONObject(0).getString("number"));
    }

    /** A number that is not a panna of the screen's kind is refused and nothing is listed. */
    @Test
    public void numbersThatAreNotThatKindOfPannaAreRefused() {
        SinglePannaActivity sp = open(SinglePannaActivity.class, "SINGLE PANNA");
        // 121 repeats a digit, so it is not a single panna; this screen reports it as an error on
        // the field rather than as a toast.
        add(sp, "121", "10", R.id.btnAdd);
        assertEquals(sp.getString(R.string.err_invalid_single_panna),
                ((TextView) sp.findViewById(R.id.etPannaDigit)).getError().toString());
        assertEquals("0 bids, 0 points", totals(sp));

        DoublePannaActivity dp = open(DoublePannaActivity.class, "DOUBLE PANNA");
        // 123 has three different digits and 555 three equal ones, so neither is a double panna;
        // the toast is reset each round so the second check waits for its own message.
        for (String n : new String[] {"123", "555"}) {
            ShadowToast.reset();
            add(dp, n, "10", R.id.btnAdd);
            assertEquals(n, dp.getString(R.string.invalid_panna), Screens.toast());
        }
        assertEquals("0 bids, 0 points", totals(dp));

        TriplePannaActivity tp = open(TriplePannaActivity.class, "TRIPLE PANNA");
        // 778 is not three equal digits, and the triple screen refuses it with a toast.
        add(tp, "778", "10", R.id.btnAdd);
        assertEquals(tp.getString(R.string.err_invalid_triple_panna), Screens.toast());
        // Nothing refused is listed, so each screen's totals stay at zero.
        assertEquals("0 bids, 0 points", totals(tp));
    }
}
