/*
 * Robolectric tests for the bid screens that spread one entry over many numbers, and for the
 * sangam screens. Before each test a new market and a new 5000-point account are created, so the
 * bid history read back holds only that test's bids. Each test follows the same path: open
 * GamePlayActivity, tap a tile and open the screen it starts, type numbers with add, check the
 * rows newest first and the bids/points totals, delete the top row, then place to submit and
 * confirm. place checks the dialog, the local wallet and the balance the backend holds, and
 * recorded reads the bids back from the backend. The slow-server test checks that a reply arriving
 * after the timeout does not make a screen send its bids twice.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The panel group, SP DP TP, choice panna, motor, digit panel, two digit panel and sangam
 * bid screens, opened from their tiles on GamePlayActivity for a market that is open today until
 * 23:58 on both clocks.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelBidsTest {

    /**
     * Starting balance of every new account. The slow-server test subtracts its bids from it.
     */
    private static final int START = 5000;
    private Backend.Session user;
    /**
     * Id of this test's market. It is passed as game_id so the bids go to this market.
     */
    private int market;

    @Before
    public void signIn() {
        // Open 23:58 and close 23:59 are still ahead of the clock, so both open and close bet
        // types are offered.
        market = Backend.addMarket("main", "PANEL TEST", "23:58", "23:59");
        user = Backend.newAccount(START);
        Backend.signIn(user);
    }

    /** Taps the option's tile on GamePlayActivity, opened for the market, and opens the screen it starts. */
    private <T extends Activity> T open(Class<T> type, String option) {
        // The times here are the same 23:58 and 23:59 as the market, written in 12-hour form.
        GamePlayActivity play = Screens.open(GamePlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GamePlayActivity.class).putExtra("game_id", market).putExtra("game_name", "PANEL TEST")
                .putExtra("open_time", "11:58 PM").putExtra("close_time", "11:59 PM"));
        RecyclerView grid = laidOut(play, R.id.rvOptions);
        // Clicks every child whose visible text equals the option exactly, so "SINGLE PANNA" does
        // not click "SINGLE PANNA BULK".
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Screens.visibleTexts(grid.getChildAt(i)).contains(option)) grid.getChildAt(i).performClick();
        }
        // Runs the click's posted work before reading the started Intent.
        Screens.idle();
        Intent next = Screens.nextStarted(play);
        // Checks the tile opened the expected class before opening that screen with the same
        // Intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.open(type, next);
    }

    /** The list laid out tall enough for every row. */
    private static RecyclerView laidOut(Activity s, int list) {
        RecyclerView rv = s.findViewById(list);
        // 50000 px is tall enough for the longest table, the 22 rows of the digit panel, to be
        // bound as children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 50000);
        return rv;
    }

    /** Types {@code id, text} pairs, taps the add button and returns the toast (null when none). */
    private static String add(Activity s, int button, Object... idText) {
        // The arguments come in pairs: a view id, then its text. For example, ids A and B with "1"
        // and "2" type 1 into A and 2 into B.
        for (int i = 0; i < idText.length; i += 2) Screens.type(s, (int) idText[i], (String) idText[i + 1]);
        // Clears earlier toasts, so a null result means this click showed none.
        ShadowToast.reset();
        Screens.click(s, button);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Gives "rows/points", for example "6/60" for six rows of 10.
     */
    private static String totals(Activity s) {
        return Screens.text(s, R.id.tvTotalBids) + "/" + Screens.text(s, R.id.tvTotalPoints);
    }

    /** The numbers in the bet table, top row first. */
    private static List<String> rows(Activity s, int list) {
        RecyclerView rv = laidOut(s, list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Reads each row's number from tvRowAnk. Index 0 is the top row, which is the newest.
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvRowAnk)).getText().toString());
        }
        return out;
    }

    /** Taps the delete button of the top row. */
    private static void removeTop(Activity s, int list) {
        // Child 0 is the top row, which is the bid added last, so this removes the newest entry.
        laidOut(s, list).getChildAt(0).findViewById(R.id.btnRowDelete).performClick();
        Screens.idle();
    }

    /** Submits, checks the confirm dialog, confirms and waits for the screen to close after the server's yes. */
    private void place(Activity s, int total) {
        // The balance before submitting, which both balance checks below are compared against.
        int before = new WalletManager(s).getWalletBalance();
        Screens.click(s, R.id.btnSubmit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog shows the total and the balance after it. For example, 5000 and a total of 50
        // show 4950.
        assertEquals(String.valueOf(total), ((TextView) confirm.findViewById(R.id.tvDialogTotalAmount)).getText().toString());
        assertEquals(String.valueOf(before - total), ((TextView) confirm.findViewById(R.id.tvDialogBalanceAfter)).getText().toString());
        confirm.findViewById(R.id.btnConfirmSubmit).performClick();
        // The screen finishes only after the backend accepts the bids, so the test waits for that.
        Screens.waitFor("the bids placed", s::isFinishing);
        assertEquals(s.getString(R.string.bids_placed_success), ShadowToast.getTextOfLatestToast());
        // Both the local wallet and the backend's balance must drop by exactly the total.
        assertEquals(before - total, new WalletManager(s).getWalletBalance());
        assertEquals(before - total, Backend.balance(user), 0);
    }

    /** The bids the server holds, newest first, as "number game-type session points". */
    private List<String> recorded() throws Exception {
        // Asks the backend for this user's bid history by token and keeps the results array.
        JSONArray rows = new JSONObject(Backend.post("https://api.example/api/userdataa.php",
                "fetch_game_bid_history", "yes", "user_token", user.token)).getJSONArray("results");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // Joins each bid into one line, for example "112 Double Panna open 10".
            out.add(r.getString("bid_game_number") + " " + r.getString("game_type_full") + " "
                    + r.getString("open_close") + " " + r.getInt("bid_amount"));
        }
        return out;
    }

    @Test
    public void panelGroupBetsEveryPannaOfTheGroup() throws Exception {
        PanelGroupActivity s = open(PanelGroupActivity.class, "PANEL GROUP");
        // Panna 112 with 10 points adds six group pannas, shown newest first, for 60 points in
        // all.
        assertEquals("6 pannas added", add(s, R.id.btnAddMore, R.id.etPannaDigit, "112", R.id.etPannaPoints, "10"));
        assertEquals(List.of("667", "266", "167", "126", "117", "112"), rows(s, R.id.rvPannaList));
        assertEquals("6/60", totals(s));

        // Removes 667, the top row, leaving 5 rows and 50 points.
        removeTop(s, R.id.rvPannaList);
        assertEquals("5/50", totals(s));
        place(s, 50);
        List<String> bids = recorded();
        assertEquals(5, bids.size());
        // Pannas with a repeated digit, such as 112 and 266, are recorded as Double Panna; 126 is
        // recorded as Single Panna.
        assertTrue(bids.containsAll(List.of("112 Double Panna open 10", "126 Single Panna open 10", "266 Double Panna open 10")));
    }

    @Test
    public void spDpTpBetsAllDoublePannasOfADigit() throws Exception {
        SpDpTpActivity s = open(SpDpTpActivity.class, "SP DP TP");
        ((android.widget.RadioButton) s.findViewById(R.id.rbDP)).setChecked(true);
        // With DP chosen, digit 2 gives the nine double pannas whose digit sum ends in 2. For
        // example, 7+7+8=22 and 1+1+0=2.
        assertEquals("9 pannas added", add(s, R.id.btnAddMore, R.id.etDigit, "2", R.id.etPoints, "10"));
        assertEquals(List.of("778", "688", "660", "499", "336", "200", "255", "228", "110"), rows(s, R.id.rvBetList));

        // Removes 778, the top row, leaving 8 rows of 10.
        removeTop(s, R.id.rvBetList);
        assertEquals("8/80", totals(s));
        place(s, 80);
        List<String> bids = recorded();
        assertEquals(8, bids.size());
        assertTrue(bids.containsAll(List.of("110 Double Panna open 10", "688 Double Panna open 10")));
    }

    @Test
    public void choicePannaBetsThePannasMatchingTheChosenPositions() throws Exception {
        ChoicePannaActivity s = open(ChoicePannaActivity.class, "CHOICE PANNA");
        ((android.widget.CheckBox) s.findViewById(R.id.cbDP)).setChecked(true);
        // Left 1 and middle 2 give 120 and 122 to 129. These are nine pannas at 15 points each,
        // 135 in all.
        assertEquals("9 pannas added", add(s, R.id.btnAddBid, R.id.etLeftDigit, "1", R.id.etMiddleDigit, "2", R.id.etPoints, "15"));
        assertEquals(List.of("120", "129", "128", "127", "126", "125", "124", "123", "122"), rows(s, R.id.rvBetList));
        assertEquals("9/135", totals(s));
        // The same choice again adds no panna but shows the replaced amounts, with no error.
        assertNull(add(s, R.id.btnAddBid, R.id.etLeftDigit, "1", R.id.etMiddleDigit, "2", R.id.etPoints, "20"));
        assertEquals("9/180", totals(s));

        // Removes 120, leaving 8 rows of 20, which makes 160.
        removeTop(s, R.id.rvBetList);
        assertEquals("8/160", totals(s));
        place(s, 160);
        assertTrue(recorded().containsAll(List.of("122 Double Panna open 20", "129 Single Panna open 20")));
    }

    @Test
    public void spMotorBetsEveryThreeDigitSet() throws Exception {
        MotorActivity s = open(MotorActivity.class, "SP MOTOR");
        assertEquals("PANEL TEST, SP MOTOR", Screens.text(s, R.id.tvTitle));
        // The four digits 1234 give every three-digit set: 123, 124, 134 and 234.
        assertEquals("4 bids added", add(s, R.id.btnAddMore, R.id.etDigits, "1234", R.id.etPoints, "25"));
        assertEquals(List.of("234", "134", "124", "123"), rows(s, R.id.rvBetList));

        // Removes 234, leaving 3 bids of 25 points.
        removeTop(s, R.id.rvBetList);
        assertEquals("3/75", totals(s));
        place(s, 75);
        assertEquals(List.of("123 Single Panna open 25", "124 Single Panna open 25", "134 Single Panna open 25"), recorded());
    }

    @Test
    public void dpMotorNeedsTwoDigitsAndBetsTheirDoublePannas() throws Exception {
        MotorActivity s = open(MotorActivity.class, "DP MOTOR");
        // "11" has only one distinct digit, which DP motor refuses.
        assertEquals(s.getString(R.string.err_dp_motor_min_digits), add(s, R.id.btnAddMore, R.id.etDigits, "11", R.id.etPoints, "10"));
        // Digits 1 and 2 give their two double pannas, 112 and 122.
        assertEquals("2 bids added", add(s, R.id.btnAddMore, R.id.etDigits, "12", R.id.etPoints, "10"));
        assertEquals(List.of("122", "112"), rows(s, R.id.rvBetList));

        place(s, 20);
        assertEquals(List.of("112 Double Panna open 10", "122 Double Panna open 10"), recorded());
    }

    @Test
    public void digitPanelBetsTheTwentyTwoPannasOfADigitOnAPickedDate() throws Exception {
        DigitPanelActivity s = open(DigitPanelActivity.class, "DIGIT PANEL");
        // The date row opens a DatePickerDialog, whose month is zero-based, hence the -1.
        Screens.click(s, R.id.dateRow);
        java.time.LocalDate tomorrow = java.time.LocalDate.now().plusDays(1);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The chosen date is shown as dd-MM-yyyy.
        assertEquals(tomorrow.format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")), Screens.text(s, R.id.tvSelectedDate));

        ((Spinner) s.findViewById(R.id.spinnerDigit)).setSelection(7);
        ((Spinner) s.findViewById(R.id.spinnerType)).setSelection(1);
        // Only the points are typed, because the digit and type come from the spinners.
        add(s, R.id.btnAddMore, R.id.etPoints, "10");
        List<String> shown = rows(s, R.id.rvBetList);
        assertEquals(22, shown.size());
        assertEquals(List.of("999", "566", "557"), shown.subList(0, 3));
        assertEquals("22/220", totals(s));

        // Removes 999, the top row, leaving 21 rows and 210 points.
        removeTop(s, R.id.rvBetList);
        assertEquals("21/210", totals(s));
        place(s, 210);
        List<String> bids = recorded();
        assertEquals(21, bids.size());
        assertTrue(bids.containsAll(List.of("700 Double Panna close 10", "124 Single Panna close 10")));
    }

    @Test
    public void twoDigitPanelBetsTheTenPannasHoldingBothDigits() throws Exception {
        TwoDigitPanelActivity s = open(TwoDigitPanelActivity.class, "TWO DIGIT PANEL");
        // Digits 2 and 1 give the ten pannas that hold both: 112, 120 and 122 to 129.
        add(s, R.id.btnAddMore, R.id.etDigit1, "2", R.id.etDigit2, "1", R.id.etPoints, "10");
        assertEquals(List.of("129", "128", "127", "126", "125", "124", "123", "122", "120", "112"), rows(s, R.id.rvBetList));
        assertEquals("10/100", totals(s));

        // Removes 129, the top row, leaving 9 rows and 90 points.
        removeTop(s, R.id.rvBetList);
        assertEquals("9/90", totals(s));
        place(s, 90);
        assertTrue(recorded().containsAll(List.of("112 Double Panna open 10", "120 Single Panna open 10")));
    }

    @Test
    public void sangamPlacesHalfSangamAAndBAndFullSangam() throws Exception {
        // Each row lists the tile, the panel that should be visible, two field id and value pairs,
        // and the bid line the backend should record.
        Object[][] kinds = {
                {"HALF SANGAM A", R.id.containerHalfSangamA, R.id.etOpenDigit, "1", R.id.etClosePanna, "128", "1-128 Half Sangam"},
                {"HALF SANGAM B", R.id.containerHalfSangamB, R.id.etOpenPanna, "128", R.id.etCloseDigit, "4", "128-4 Half Sangam"},
                {"FULL SANGAM", R.id.containerFullSangam, R.id.etOpenPannaFull, "128", R.id.etClosePannaFull, "347", "128-347 Full Sangam"}};
        for (Object[] k : kinds) {
            SangamActivity s = open(SangamActivity.class, (String) k[0]);
            for (int box : new int[] {R.id.containerHalfSangamA, R.id.containerHalfSangamB, R.id.containerFullSangam}) {
                // Only the panel for the tapped sangam kind is visible.
                assertEquals(box == (int) k[1], s.findViewById(box).getVisibility() == View.VISIBLE);
            }
            // The same numbers are added twice, with 10 and then 20 points, giving two rows and 30
            // points.
            add(s, R.id.btnAddMore, k[2], k[3], k[4], k[5], R.id.etPoints, "10");
            add(s, R.id.btnAddMore, k[2], k[3], k[4], k[5], R.id.etPoints, "20");
            // The number is the text before the first space, for example "1-128".
            String number = ((String) k[6]).split(" ")[0];
            assertEquals(List.of(number, number), rows(s, R.id.rvBetList));
            assertEquals("2/30", totals(s));

            // Removes the 20-point row, leaving the 10-point bid.
            removeTop(s, R.id.rvBetList);
            assertEquals("1/10", totals(s));
            place(s, 10);
            // A sangam bid is recorded against close, and recorded lists it first as the newest.
            assertEquals(k[6] + " close 10", recorded().get(0));
        }
    }

    /** A server that records the bids but answers after the screens' 10 s timeout gets each screen's bids once. */
    @Test
    public void aSlowServerGetsEachScreensBidsOnce() throws Exception {
        // Each screen gets bids whose count and points are known: 1 at 20, 1 at 10, 4 at 25, 10 at
        // 10, 1 at 30 and 1 at 50.
        SinglePannaActivity single = open(SinglePannaActivity.class, "SINGLE PANNA");
        add(single, R.id.btnAdd, R.id.etPannaDigit, "370", R.id.etPannaPoints, "20");
        TriplePannaActivity triple = open(TriplePannaActivity.class, "TRIPLE PANNA");
        add(triple, R.id.btnAdd, R.id.etPannaDigit, "777", R.id.etPannaPoints, "10");
        MotorActivity motor = open(MotorActivity.class, "SP MOTOR");
        add(motor, R.id.btnAddMore, R.id.etDigits, "1234", R.id.etPoints, "25");
        TwoDigitPanelActivity two = open(TwoDigitPanelActivity.class, "TWO DIGIT PANEL");
        add(two, R.id.btnAddMore, R.id.etDigit1, "2", R.id.etDigit2, "1", R.id.etPoints, "10");
        TriplePannaActivity toBulk = open(TriplePannaActivity.class, "TRIPLE PANNA");
        Screens.click(toBulk, R.id.btnBulkMode);
        // The bulk mode button on the triple panna screen starts TriplePannaBulkActivity.
        Activity tripleBulk = Screens.open(TriplePannaBulkActivity.class, Screens.nextStarted(toBulk));
        add(tripleBulk, R.id.btnBulk_1, R.id.etBulkPoints, "30");
        Activity singleBulk = open(SingleBulkActivity.class, "SINGLE BULK DIGITS");
        add(singleBulk, R.id.layout_3, R.id.etBulkPoints, "50");

        // The playbet reply comes 10.5 s late, after the 10 s timeout, but the bids are still
        // recorded.
        StandInServer.replyDelays = Map.of("playbet", 10_500L);
        try {
            // Four at a time, as many as the request queue sends at once.
            for (Activity[] batch : new Activity[][] {{single, triple, motor, two}, {tripleBulk, singleBulk}}) {
                // Zeroing the toast count before each batch makes the wait below count only this
                // batch's timeouts.
                ShadowToast.reset();
                for (Activity s : batch) {
                    Screens.click(s, R.id.btnSubmit);
                    ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmSubmit).performClick();
                }
                // Each screen reports its timeout once, after its one attempt.
                Screens.waitFor("the timeouts", () -> ShadowToast.shownToastCount() == batch.length);
            }
        } finally {
            // The delay is cleared even if a wait fails, so later tests get prompt replies.
            StandInServer.replyDelays = Map.of();
        }
        // 18 bids recorded means no screen resent its bids after the timeout.
        assertEquals(1 + 1 + 4 + 10 + 1 + 1, recorded().size());
        // 20 + 10 + 100 + 100 + 30 + 50 = 310, so the balance must be 4690.
        assertEquals(START - 20 - 10 - 100 - 100 - 30 - 50, Backend.balance(user), 0);
    }

    @Test
    public void motorRefusesDigitsItCannotMakePannasFrom() {
        MotorActivity s = open(MotorActivity.class, "SP MOTOR");
        // Each bad input is refused with its own message: empty digits, a letter, only two
        // distinct digits, and points too large for an int.
        assertEquals(s.getString(R.string.err_enter_digits), add(s, R.id.btnAddMore, R.id.etDigits, "", R.id.etPoints, "10"));
        assertEquals(s.getString(R.string.err_numbers_only), add(s, R.id.btnAddMore, R.id.etDigits, "12a4", R.id.etPoints, "10"));
        assertEquals(s.getString(R.string.err_sp_motor_min_digits), add(s, R.id.btnAddMore, R.id.etDigits, "1121", R.id.etPoints, "10"));
        assertEquals(s.getString(R.string.err_invalid_amount), add(s, R.id.btnAddMore, R.id.etDigits, "123", R.id.etPoints, "99999999999"));
        // None of the refused inputs added a row.
        assertEquals("0/0", totals(s));
    }

    @Test
    public void sangamRefusesNumbersOfTheWrongShape() {
        Object[][] kinds = {
                {"HALF SANGAM A", R.id.etOpenDigit, "1", R.id.etClosePanna, "12", R.string.err_valid_digit_panna},
                {"HALF SANGAM B", R.id.etOpenPanna, "128", R.id.etCloseDigit, "", R.string.err_valid_panna_digit},
                {"FULL SANGAM", R.id.etOpenPannaFull, "12", R.id.etClosePannaFull, "347", R.string.err_valid_pannas}};
        for (Object[] k : kinds) {
            SangamActivity s = open(SangamActivity.class, (String) k[0]);
            assertEquals(s.getString((int) k[5]), add(s, R.id.btnAddMore, k[1], k[2], k[3], k[4], R.id.etPoints, "10"));
            assertEquals("0/0", totals(s));
        }
        // Points too long for an int are cut to six digits as they are typed.
        SangamActivity s = open(SangamActivity.class, "HALF SANGAM A");
        add(s, R.id.btnAddMore, R.id.etOpenDigit, "1", R.id.etClosePanna, "128", R.id.etPoints, "99999999999");
        // The cut value still adds one bid of 999999 points.
        assertEquals("1/999999", totals(s));
    }

    @Test
    public void panelScreensRefuseTheirOwnMalformedInput() {
        PanelGroupActivity group = open(PanelGroupActivity.class, "PANEL GROUP");
        // "12" has two digits, so it is refused as a panna.
        assertEquals(group.getString(R.string.invalid_panna), add(group, R.id.btnAddMore, R.id.etPannaDigit, "12", R.id.etPannaPoints, "10"));

        SpDpTpActivity spDpTp = open(SpDpTpActivity.class, "SP DP TP");
        assertEquals(spDpTp.getString(R.string.err_enter_target_digit), add(spDpTp, R.id.btnAddMore, R.id.etDigit, "", R.id.etPoints, "10"));

        TwoDigitPanelActivity two = open(TwoDigitPanelActivity.class, "TWO DIGIT PANEL");
        // Only the first digit is typed, so both-digits is required.
        assertEquals(two.getString(R.string.err_enter_both_digits), add(two, R.id.btnAddMore, R.id.etDigit1, "4", R.id.etPoints, "10"));

        ChoicePannaActivity choice = open(ChoicePannaActivity.class, "CHOICE PANNA");
        assertEquals(choice.getString(R.string.err_enter_at_least_one_digit), add(choice, R.id.btnAddBid, R.id.etPoints, "10"));
        // Left 9 with middle 1 matches no panna of the chosen types.
        assertEquals(choice.getString(R.string.err_no_valid_panna_found),
                add(choice, R.id.btnAddBid, R.id.etLeftDigit, "9", R.id.etMiddleDigit, "1", R.id.etPoints, "10"));
        ((android.widget.CheckBox) choice.findViewById(R.id.cbSP)).setChecked(false);
        // With SP unchecked and DP as the screen opened, no panna type is chosen.
        assertEquals(choice.getString(R.string.err_select_panna_type), add(choice, R.id.btnAddBid, R.id.etLeftDigit, "1", R.id.etPoints, "10"));

        // No refused input on any of the four screens added a row.
        for (Activity s : new Activity[] {group, spDpTp, two, choice}) assertEquals("0/0", totals(s));
    }
}
