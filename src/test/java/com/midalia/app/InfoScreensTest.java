/*
 * Robolectric tests open the information screens directly, after Backend is started afresh and an
 * account with 300 points is signed in, and check what each one shows. They cover the chart URL
 * loaded for each market and tab, the rate cards, time table rows, notices including the empty
 * state, back buttons, the order of the password form's checks and its server update, and the
 * WhatsApp handoff. Helpers read a rate card's two labels as one string and wait until a list has
 * rows, and MarketsTest.row finds a list row. The notices test edits StandInServer's seed map
 * through reflection and restores it in finally.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Information screens: charts, game rates, time table, notices, how to play and settings,
 * change password, support chat on WhatsApp. Home opens each of them
 * without extras, but for the charts.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Base that every expected chart URL starts with; tests append the page and query.
     */
    private static final String CHARTS = "https://app.example/api2/";
    private Backend.Session session;

    @Before
    public void signIn() {
        Backend.start();
        session = Backend.newAccount(300);
        Backend.signIn(session);
    }

    /**
     * Joins a card's type and value with one space, for example "JODI" and "N/A" give "JODI N/A".
     */
    private static String rate(Activity screen, int card) {
        View v = screen.findViewById(card);
        return ((TextView) v.findViewById(R.id.tvRateType)).getText() + " "
                + ((TextView) v.findViewById(R.id.tvRateValue)).getText();
    }

    /**
     * Blocks until the adapter has at least one row, so callers never search an empty list.
     */
    private static RecyclerView filled(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        Screens.waitFor("rows", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void chartsPreselectTheTappedMarketAndLoadEachTabsChart() {
        // As GameAdapter's chart icon opens it from Home's market list.
        ChartsActivity screen = Screens.open(ChartsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChartsActivity.class).putExtra("market_name", "Midday").putExtra("selected_tab", 0));
        Spinner markets = screen.findViewById(R.id.spinnerMarket);
        WebView chart = screen.findViewById(R.id.webViewChart);
        // Waits for the market list, then idles so the preselection from the extra has been
        // applied; the extra "Midday" selects the entry "MIDDAY", so the match ignores case.
        Screens.waitFor("markets", () -> markets.getCount() > 0);
        Screens.idle();
        assertEquals("MIDDAY", markets.getSelectedItem().toString());
        assertEquals(CHARTS + "panelchart.php?id=103", shadowOf(chart).getLastLoadedUrl());

        // Choosing another market loads that market's chart in the same WebView.
        for (int i = 0; i < markets.getCount(); i++) {
            if (markets.getItemAtPosition(i).toString().equals("NIGHT KING")) markets.setSelection(i);
        }
        Screens.idle();
        assertEquals(CHARTS + "panelchart.php?id=106", shadowOf(chart).getLastLoadedUrl());

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Tab 1 loads a single starline page and hides the market picker; tab 2 shows the empty
        // view and hides the WebView.
        tabs.getTabAt(1).select();
        assertEquals(CHARTS + "starline_chart.php", shadowOf(chart).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.cardSpinner).getVisibility());
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, chart.getVisibility());
    }

    @Test
    public void gameRatesShowMainAndStarlineRates() {
        GameRateActivity screen = Screens.open(GameRateActivity.class);
        // Only the gali jodi card is waited on; the other cards are assumed filled by then and are
        // read at once.
        Screens.waitFor("starline rates", () -> rate(screen, R.id.rateGaliJodi).equals("JODI N/A"));
        assertEquals("SINGLE DIGIT 10 ka 95", rate(screen, R.id.rateSingleDigit));
        assertEquals("JODI DIGIT 10 ka 950", rate(screen, R.id.rateJodiDigit));
        assertEquals("FULL SANGAM 10 ka 100000", rate(screen, R.id.rateFullSangam));
        assertEquals("SINGLE 10 ka 95", rate(screen, R.id.rateStarlineSingle));
        assertEquals("SINGLE PANNA 10 ka 1400", rate(screen, R.id.rateStarlineSinglePanna));
        assertEquals("DOUBLE PANNA 10 ka 2800", rate(screen, R.id.rateStarlineDoublePanna));
        assertEquals("TRIPLE PANNA 10 ka 7000", rate(screen, R.id.rateStarlineTriplePanna));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void timeTableListsEachMarketsTimes() {
        TimeTableActivity screen = Screens.open(TimeTableActivity.class);
        View row = MarketsTest.row(filled(screen, R.id.rvTimeTable), "SUNRISE");
        // visibleTexts gives only the row's visible texts, in order.
        assertEquals(Arrays.asList("SUNRISE", "Open: 09:30 AM", "Close: 10:30 AM"), Screens.visibleTexts(row));
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivLoader).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noticesAreListedAndAnEmptyListShowsTheEmptyView() throws Exception {
        NotificationsActivity screen = Screens.open(NotificationsActivity.class);
        RecyclerView list = filled(screen, R.id.rvNotifications);
        assertEquals(3, list.getAdapter().getItemCount());
        MarketsTest.row(list, "Keep your password private. Support will never ask for it.");
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());

        Field f = StandInServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        // seed is a static map, so the change reaches any screen opened later; put returns the old
        // list so finally can restore it for later tests.
        Map<String, Object> seed = (Map<String, Object>) f.get(null);
        Object notices = seed.put("notices", List.of());
        try {
            // A new screen instance is needed so it loads from the emptied seed.
            NotificationsActivity empty = Screens.open(NotificationsActivity.class);
            Screens.waitFor("empty view", () -> empty.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvNotifications)).getAdapter().getItemCount());
        } finally {
            seed.put("notices", notices);
        }
    }

    @Test
    public void howToPlayAndSettingsShowAndGoBack() {
        HowToPlayActivity how = Screens.open(HowToPlayActivity.class);
        assertEquals("How to Play", Screens.text(how, R.id.tvTitle));
        Screens.click(how, R.id.btnBack);
        assertTrue(how.isFinishing());
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        Screens.click(settings, R.id.btnBack);
        assertTrue(settings.isFinishing());
    }

    /**
     * Returns the error on the given field after a click, or null when the field has none.
     */
    private static String errorAfterUpdate(ChangePasswordActivity screen, int field) {
        Screens.click(screen, R.id.btnUpdatePassword);
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void changePasswordChecksItsFieldsInOrder() {
        ChangePasswordActivity screen = Screens.open(ChangePasswordActivity.class);
        // Each click stops at the first failing field, so filling the fields one at a time reveals
        // each next error; "567" fails the four-character minimum and "5678" passes it.
        assertEquals("Enter your old password", errorAfterUpdate(screen, R.id.etOldPassword));
        Screens.type(screen, R.id.etOldPassword, "1234");
        assertEquals("Enter a new password", errorAfterUpdate(screen, R.id.etNewPassword));
        Screens.type(screen, R.id.etNewPassword, "567");
        assertEquals("The new password needs at least 4 characters", errorAfterUpdate(screen, R.id.etNewPassword));
        Screens.type(screen, R.id.etNewPassword, "5678");
        Screens.type(screen, R.id.etConfirmNewPassword, "5679");
        assertEquals("Passwords do not match", errorAfterUpdate(screen, R.id.etConfirmNewPassword));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenUpdatesIt() {
        ChangePasswordActivity screen = Screens.open(ChangePasswordActivity.class);
        Screens.type(screen, R.id.etOldPassword, "9999");
        Screens.type(screen, R.id.etNewPassword, "5678");
        Screens.type(screen, R.id.etConfirmNewPassword, "5678");
        Screens.click(screen, R.id.btnUpdatePassword);
        // The wrong old password is reported by toast while the screen stays open.
        assertEquals("The old password is wrong", Screens.toast());
        assertFalse(screen.isFinishing());

        // "1234" is the password the new account signs in with, so the update now succeeds and the
        // screen closes.
        Screens.type(screen, R.id.etOldPassword, "1234");
        Screens.click(screen, R.id.btnUpdatePassword);
        Screens.waitFor("update", () -> "Password updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Logging in with the new password proves the server stored it.
        assertTrue(Backend.post(ApiConfig.LOGIN_URL, "appuser", session.mobile, "apppass", "5678")
                .contains("Login successful"));
    }

    @Test
    public void chatsOpensAdminWhatsappAndCloses() {
        ChatsActivity screen = Screens.open(ChatsActivity.class);
        // Chats hands off to WhatsApp as soon as it opens and finishes itself, with a greeting
        // preset in the link.
        Intent chat = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("https://wa.me/919800000002?text=Hello"));
        assertTrue(screen.isFinishing());
    }
}
