/*
 * Exercises the funds screens under Robolectric against the Backend. Each test gets a fresh
 * account holding 2000 and opens its screen directly with an intent, passing the amount as an int
 * extra where one is needed. It drives the screen through the Screens helpers and checks toasts,
 * started intents and balances, both in WalletManager and on the server. Some tests reach into
 * StandInServer's private static fields by reflection to remove an order, stop its HTTP server or
 * change a setting. setting(...) records each original value so that restoreBackend can put it
 * back, and restoreBackend also clears the clock pinned by Backend.setClock.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Funds: the hub, deposit, withdrawal, bank details and the histories. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {

    /**
     * Used to seed and read the account's server state directly, without going through a screen.
     */
    private static final String USERDATA = "https://api.example/api2_kbsecure1/userdataa.php";

    private Backend.Session user;
    /**
     * Holds the original value of each setting a test changed; putIfAbsent keeps the first value
     * if the same key is changed twice.
     */
    private final Map<String, Object> changedSettings = new HashMap<>();

    @Before
    public void signIn() {
        // 2000 is the balance every assertion below starts from.
        user = Backend.newAccount(2000);
        Backend.signIn(user);
    }

    @After
    public void restoreBackend() throws Exception {
        // Withdrawal tests pin the clock to noon or 23:00, so it is cleared before the next test
        // runs.
        Backend.setClock(null);
        // Writes the recorded originals back into the live settings map.
        settings().putAll(changedSettings);
    }

    // ── Hub ──────────────────────────────────────────────────────────────────────────────

    @Test
    public void hubShowsBalanceOpensEachScreenAndRefreshesOnReturn() {
        // Kept as a controller so that the same hub can be paused and resumed later.
        ActivityController<FundsActivity> controller = Robolectric.buildActivity(FundsActivity.class).setup();
        FundsActivity hub = controller.get();
        assertEquals("Wallet balance: 2000", Screens.text(hub, R.id.tvWalletBalance));

        // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
        int[] ids = {R.id.cardAddFund, R.id.cardWithdrawFund, R.id.cardBankDetails, R.id.cardDepositHistory,
                R.id.cardWithdrawHistory, R.id.transaction, R.id.my_bids, R.id.chats};
        Class<?>[] screens = {AddFundActivity.class, WithdrawFundActivity.class, BankDetailsActivity.class,
                DepositHistoryActivity.class, WithdrawHistoryActivity.class, PassbookActivity.class,
                MyBidsActivity.class, ChatsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Screens.click(hub, ids[i]);
            assertEquals(screens[i].getName(), Screens.nextStarted(hub).getComponent().getClassName());
        }
        Screens.click(hub, R.id.funds);
        assertEquals("You are already on Funds", Screens.toast());

        new WalletManager(hub).setWalletBalance(1500);
        // After the resume, the label shows the locally stored 1500.
        controller.pause().resume();
        assertEquals("Wallet balance: 1500", Screens.text(hub, R.id.tvWalletBalance));

        Screens.click(hub, R.id.home);
        Intent home = Screens.nextStarted(hub);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP together with finishing the hub goes back to the Home already in the stack
        // instead of adding another one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(hub.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backClosesEveryFundsScreen() {
        // Pairs of screen class and back-button id. The first six screens use btnBack and the last
        // four use ivBack.
        Object[][] screens = {{FundsActivity.class, R.id.btnBack}, {AddFundActivity.class, R.id.btnBack},
                {AutoPaymentActivity.class, R.id.btnBack}, {PaymentSelectionActivity.class, R.id.btnBack},
                {ManualPaymentActivity.class, R.id.btnBack}, {WithdrawFundActivity.class, R.id.btnBack},
                {BankDetailsActivity.class, R.id.ivBack}, {DepositHistoryActivity.class, R.id.ivBack},
                {WithdrawHistoryActivity.class, R.id.ivBack}, {PassbookActivity.class, R.id.ivBack}};
        for (Object[] s : screens) {
            // 500 is above the 300 minimum deposit, so AutoPaymentActivity does not close on a
            // refused order before back is tapped.
            Activity screen = open((Class<Activity>) s[0], 500);
            Screens.click(screen, (int) s[1]);
            assertTrue(screen.getLocalClassName(), screen.isFinishing());
        }
    }

    // ── Deposit ──────────────────────────────────────────────────────────────────────────

    @Test
    public void addFundSendsAmountOnToQrPaymentAndOffersAdminContact() {
        AddFundActivity screen = Screens.open(AddFundActivity.class);
        assertEquals(user.name, Screens.text(screen, R.id.tvUserName));
        assertEquals("Wallet balance: 2000", Screens.text(screen, R.id.tvAvailableBalance));

        // The amount is passed on as the int extra "amount" to the QR payment screen.
        Screens.type(screen, R.id.etAmount, "1500");
        Screens.click(screen, R.id.btnProceed);
        Intent pay = Screens.nextStarted(screen);
        assertEquals(AutoPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1500, pay.getIntExtra("amount", 0));

        Intent[] dial = new Intent[1];
        // The call button starts a dial only once the admin's numbers have loaded, so the click is
        // repeated until an intent appears. The array carries that intent out of the lambda.
        Screens.waitFor("the admin's numbers", () -> {
            Screens.click(screen, R.id.btnCall);
            return (dial[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:+919800000001", dial[0].getDataString());
        Screens.click(screen, R.id.btnWhatsapp);
        assertEquals("https://wa.me/919800000002?text=Hello", Screens.nextStarted(screen).getDataString());
    }

    @Test
    public void addFundRefusesEmptyNonNumericAndOutOfLimitAmounts() throws Exception {
        setting("max_deposit", 5000);
        AddFundActivity screen = Screens.open(AddFundActivity.class);
        // Until fetch_settings answers, the screen's own maximum (100000) applies.
        Screens.type(screen, R.id.etAmount, "100001");
        // Retries 100001 until the toast names the server's 5000, which shows that fetch_settings
        // has replaced the screen's own limit.
        Screens.waitFor("the server's maximum", () -> {
            Screens.click(screen, R.id.btnProceed);
            return "The maximum amount is ₹5000".equals(ShadowToast.getTextOfLatestToast());
        });
        // Each case pairs an amount with its toast: empty, a decimal, one below the 300 minimum,
        // and one above the 5000 maximum.
        String[][] cases = {{"", "Please enter an amount"}, {"12.5", "Invalid amount"},
                {"299", "The minimum amount is ₹300"}, {"5001", "The maximum amount is ₹5000"}};
        for (String[] c : cases) {
            Screens.type(screen, R.id.etAmount, c[0]);
            Screens.click(screen, R.id.btnProceed);
            // The amount is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused amounts starts another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ── Deposit order ────────────────────────────────────────────────────────────────────

    @Test
    public void qrPaymentCreditsWalletCelebratesAndFinishesWhenGatewayReportsPaid() throws Exception {
        // showQr returns once the status message asks for the QR code to be scanned.
        AutoPaymentActivity pay = showQr(500);
        assertEquals("500.00", Screens.text(pay, R.id.tvAmount));
        // Marks the account's order paid on the server and returns its id, which the UPI link must
        // end with as its tr parameter.
        String order = Backend.markPaid(user);
        // Decodes the pixels actually shown, so the image must carry the amount 500 and that order
        // id.
        String upi = qrText(pay.findViewById(R.id.ivQrCode));
        assertTrue(upi, upi.startsWith("upi://pay?pa=midalia.games@upi") && upi.endsWith("&am=500&tr=" + order));

        idleFor(Duration.ofSeconds(5)); // the first status poll
        Screens.waitFor("the celebration", () -> pay.findViewById(R.id.flCelebration).getVisibility() == View.VISIBLE);
        // The 500 is credited both locally and on the server: 2000 + 500 = 2500.
        assertEquals(2500, new WalletManager(pay).getWalletBalance());
        assertEquals(2500.0, Backend.balance(user), 0);

        // Three more seconds of main-looper time let the celebration run out, after which the
        // screen toasts and finishes with RESULT_OK.
        idleFor(Duration.ofSeconds(3));
        assertEquals("₹500 added to your wallet", Screens.toast());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void qrPaymentClosesWhenServerRefusesTheOrder() {
        // 100 is under the server's 300 minimum, so the order is refused and the screen closes
        // with the server's message.
        AutoPaymentActivity pay = open(AutoPaymentActivity.class, 100);
        Screens.waitFor("the refusal", pay::isFinishing);
        assertEquals("The minimum deposit is 300", Screens.toast());
    }

    @Test
    public void failedPaymentIsShownAndScreenStaysOpen() throws Exception {
        AutoPaymentActivity pay = showQr(500);
        // Holds the same lock that setting(...) takes while editing the server's order map.
        synchronized (StandInServer.class) {
            Map<String, ?> orders = standIn("orders");
            String newest = null;
            // The loop leaves the last key in the map's iteration order.
            for (String id : orders.keySet()) newest = id;
            orders.remove(newest); // the gateway no longer knows the order: the poll reports "failed"
        }
        idleFor(Duration.ofSeconds(5));
        Screens.waitFor("the failure", () -> Screens.text(pay, R.id.tvStatusMessage).startsWith("Payment failed"));
        assertEquals("Payment failed. No money was added.", Screens.toast());
        // After a failed payment the spinner is hidden, the screen stays open and the wallet still
        // holds 2000.
        assertEquals(View.GONE, pay.findViewById(R.id.progressStatus).getVisibility());
        assertFalse(pay.isFinishing());
        assertEquals(2000, new WalletManager(pay).getWalletBalance());
    }

    @Test
    public void failedStatusPollKeepsScreenOpenAndQrExpiresAfterFiveMinutes() throws Exception {
        AutoPaymentActivity pay = showQr(500);
        // Stops the HTTP server and clears both the field and the standin.server property, so the
        // next poll cannot connect. Backend.start() in the finally block brings a server back for
        // the rest of the test.
        HttpServer server;
        synchronized (StandInServer.class) {
            server = standIn("server");
            server.stop(0);
            field("server").set(null, null);
            System.getProperties().remove("standin.server");
        }
        try {
            idleFor(Duration.ofSeconds(5)); // this poll meets no server
            // About 1.5 s of real time, with the looper idled every 20 ms, gives the failed
            // request's callback time to reach the main thread.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                Screens.idle();
                Thread.sleep(20);
            }
        } finally {
            Backend.start();
        }
        // A poll that cannot reach the server neither closes the screen nor shows a toast.
        assertFalse(pay.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // Five minutes of looper time runs the QR countdown down to 00:00.
        idleFor(Duration.ofMinutes(5));
        assertEquals("This QR code has expired. Please start a new deposit.", Screens.text(pay, R.id.tvStatusMessage));
        assertTrue(Screens.text(pay, R.id.tvTimer).endsWith("00:00"));
        assertEquals("This QR code has expired. Please start a new deposit.", Screens.toast());
        assertFalse(pay.isFinishing());
    }

    // ── Manual deposit ───────────────────────────────────────────────────────────────────

    @Test
    public void paymentSelectionPassesAmountToManualOrAutoPayment() {
        PaymentSelectionActivity pick = open(PaymentSelectionActivity.class, 700);
        // The amount extra of 700 is shown here and passed unchanged to both payment screens.
        assertEquals("Amount to pay: ₹700", Screens.text(pick, R.id.tvAmount));
        Screens.click(pick, R.id.cardManualPayment);
        Intent manual = Screens.nextStarted(pick);
        assertEquals(ManualPaymentActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(700, manual.getIntExtra("amount", 0));
        Screens.click(pick, R.id.cardAutoPayment);
        Intent auto = Screens.nextStarted(pick);
        assertEquals(AutoPaymentActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals(700, auto.getIntExtra("amount", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the QR image the screen loads
    public void manualPaymentShowsUpiCopiesItSavesQrAndSubmitsUtr() {
        ManualPaymentActivity manual = open(ManualPaymentActivity.class, 500);
        assertEquals("₹500", Screens.text(manual, R.id.tvAmount));
        // The UPI id appears only once the payment details have loaded from the server.
        Screens.waitFor("the payment details", () -> Screens.text(manual, R.id.tvUpiId).equals("midalia.games@upi"));
        assertTrue(Screens.text(manual, R.id.tvInstructions).startsWith("Pay by UPI to the id above"));
        // qrText throws while the image is still unset or cannot be decoded, so an exception
        // counts as not loaded yet.
        Screens.waitFor("the payee's QR code", () -> {
            try {
                return qrText(manual.findViewById(R.id.ivQrCode)).startsWith("upi://pay?pa=midalia.games@upi&");
            } catch (Exception e) {
                return false;
            }
        });

        Screens.click(manual, R.id.ivCopyUpi);
        assertEquals("UPI ID copied", Screens.toast());
        ClipboardManager clipboard = manual.getSystemService(ClipboardManager.class);
        assertEquals("midalia.games@upi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.click(manual, R.id.btnDownloadQr);
        assertEquals("QR code saved to the gallery", Screens.toast());
        // The saved image is found in MediaStore by the prefix of its display name.
        try (Cursor saved = manual.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(saved.moveToFirst() && saved.getString(0).startsWith("Payment_QR_"));
        }

        Screens.type(manual, R.id.etTransactionId, "UTR4567890");
        Screens.click(manual, R.id.btnSubmit);
        Screens.waitFor("the submission", manual::isFinishing);
        assertTrue(Screens.toast().startsWith("Deposit request submitted."));
        // The UTR must appear in the account's deposit history on the server.
        assertTrue(deposits().contains("UTR4567890"));
    }

    @Test
    public void manualPaymentRefusesMissingOrShortUtr() {
        ManualPaymentActivity manual = open(ManualPaymentActivity.class, 500);
        EditText utr = manual.findViewById(R.id.etTransactionId);
        // Problems with the UTR are reported as an error on the field, not as a toast.
        Screens.click(manual, R.id.btnSubmit);
        assertEquals("Enter the UTR / transaction ID", String.valueOf(utr.getError()));
        // Five characters is one short of the six that the error message asks for.
        Screens.type(manual, R.id.etTransactionId, "12345");
        Screens.click(manual, R.id.btnSubmit);
        assertEquals("Enter a valid UTR (at least 6 characters)", String.valueOf(utr.getError()));
        assertFalse(manual.isFinishing());
        // A refused UTR never reaches the server.
        assertFalse(deposits().contains("12345"));
    }

    // ── Withdrawal ───────────────────────────────────────────────────────────────────────

    @Test
    public void withdrawalInsideWindowIsSubmittedAndDebited() {
        // Noon falls inside the 10:00 AM to 10:00 PM window that the note below states.
        Backend.setClock(LocalDate.now().atTime(12, 0));
        // Gives the account a UPI id before the withdrawal.
        Backend.post(USERDATA, "update_user_bank_info", "yes", "upi_id", "asha@upi", "user_token", user.token);
        WithdrawFundActivity screen = openWithdraw();
        assertEquals("Wallet balance: 2000", Screens.text(screen, R.id.tvAvailableBalance));
        assertEquals("Withdrawals are open from 10:00 AM to 10:00 PM. Minimum withdrawal ₹500.",
                Screens.text(screen, R.id.tvMinWithdrawNote));

        Screens.type(screen, R.id.etAmount, "700");
        Screens.click(screen, R.id.btnSubmit);
        Screens.waitFor("the request", screen::isFinishing);
        assertEquals("Withdrawal request submitted", Screens.toast());
        // 2000 − 700 = 1300 on the server.
        assertEquals(1300.0, Backend.balance(user), 0);
    }

    /** A server that records the withdrawal but answers after the screen's 10 s timeout gets it once. */
    @Test
    public void aSlowServerGetsTheWithdrawalOnce() {
        Backend.setClock(LocalDate.now().atTime(12, 0));
        Backend.post(USERDATA, "update_user_bank_info", "yes", "upi_id", "asha@upi", "user_token", user.token);
        WithdrawFundActivity screen = openWithdraw();
        Screens.type(screen, R.id.etAmount, "700");
        // Only the submit reply is delayed, to 10.5 s, which is past the screen's 10 s timeout;
        // the server still records the request.
        StandInServer.replyDelays = Map.of("submit_withdraw_request", 10_500L);
        try {
            Screens.click(screen, R.id.btnSubmit);
            String timeout = screen.getString(R.string.err_network_check_internet);
            Screens.waitFor("the timeout", () -> timeout.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Cleared in finally so later requests are not delayed.
            StandInServer.replyDelays = Map.of();
        }
        // One debit of 700 leaves 1300. Two copies of the request would have left 600.
        assertEquals(1300.0, Backend.balance(user), 0);
    }

    @Test
    public void withdrawalRefusesBadAmountsAndAmountOverBalance() {
        Backend.setClock(LocalDate.now().atTime(12, 0));
        WithdrawFundActivity screen = openWithdraw();
        // The cases are empty, non-numeric, 499 under the 500 minimum, 50001 over the 50000
        // maximum, and 2001 over the 2000 balance.
        String[][] cases = {{"", "Please enter an amount"}, {"abc", "Invalid amount"},
                {"499", "The minimum amount is ₹500"}, {"50001", "The maximum amount is ₹50000"},
                {"2001", screen.getString(R.string.err_insufficient_balance)}};
        for (String[] c : cases) {
            Screens.type(screen, R.id.etAmount, c[0]);
            Screens.click(screen, R.id.btnSubmit);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        assertEquals(2000.0, Backend.balance(user), 0);
    }

    @Test
    public void withdrawalOutsideWindowShowsOpeningHours() {
        // 23:00 is after the 10 PM close, so the note changes and submitting opens a dialog.
        Backend.setClock(LocalDate.now().atTime(23, 0));
        WithdrawFundActivity screen = openWithdraw();
        assertEquals("Withdrawals are closed now. They open from 10:00 AM to 10:00 PM.",
                Screens.text(screen, R.id.tvMinWithdrawNote));
        Screens.type(screen, R.id.etAmount, "700");
        Screens.click(screen, R.id.btnSubmit);

        // Outside the window, submit shows the opening hours in a dialog instead of sending a
        // request.
        Dialog closed = ShadowDialog.getLatestDialog();
        assertTrue(closed.isShowing());
        assertEquals("10:00 AM", ((android.widget.TextView) closed.findViewById(R.id.tvOpenTime)).getText().toString());
        assertEquals("10:00 PM", ((android.widget.TextView) closed.findViewById(R.id.tvCloseTime)).getText().toString());
        closed.findViewById(R.id.btnDialogOk).performClick();
        assertFalse(closed.isShowing());
        assertEquals(2000.0, Backend.balance(user), 0);
    }

    // ── Bank details ─────────────────────────────────────────────────────────────────────

    @Test
    public void bankDetailsPrefillSavedDetailsAndShowBranch() {
        // Seeds every bank field so the screen has a full saved record to prefill.
        Backend.post(USERDATA, "update_user_bank_info", "yes", "bank_person_name", "Asha Rao", "bank_name", "Example Bank",
                "account_number", "123456789012", "ifsc_code", "EXMP0000001", "upi_id", "asha@upi",
                "upi_number", "9800000003", "user_token", user.token);
        BankDetailsActivity screen = Screens.open(BankDetailsActivity.class);
        Screens.waitFor("the saved details", () -> Screens.text(screen, R.id.etAccountHolderName).equals("Asha Rao"));
        // The confirm field is prefilled with the same saved account number.
        assertEquals("123456789012", Screens.text(screen, R.id.etConfirmAccountNumber));
        assertEquals("asha@upi", Screens.text(screen, R.id.etUpiId));
        assertEquals("9800000003", Screens.text(screen, R.id.etUpiNumber));
        assertEquals("EXMP0000001", Screens.text(screen, R.id.etIfscCode));

        // The branch details appear only after the IFSC lookup for the prefilled code has
        // answered.
        Screens.waitFor("the branch", () -> screen.findViewById(R.id.llIfscDetails).getVisibility() == View.VISIBLE);
        assertEquals("Fort", Screens.text(screen, R.id.etIfscBranch));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rowIfscAddress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rowIfscDistrict).getVisibility()); // district = city
    }

    @Test
    public void bankDetailsLookUpIfscAndSave() {
        BankDetailsActivity screen = Screens.open(BankDetailsActivity.class);
        Screens.type(screen, R.id.etIfscCode, "exmp0001234"); // pasted in lower case
        // The field upper-cases what is typed into it.
        assertEquals("EXMP0001234", Screens.text(screen, R.id.etIfscCode));
        Screens.waitFor("the branch", () -> screen.findViewById(R.id.llIfscDetails).getVisibility() == View.VISIBLE);
        assertEquals("Example Bank", Screens.text(screen, R.id.etBankName));
        assertEquals("Camp", Screens.text(screen, R.id.etIfscBranch));

        Screens.type(screen, R.id.etAccountHolderName, "Asha Rao");
        Screens.type(screen, R.id.etAccountNumber, "123456789012");
        Screens.type(screen, R.id.etConfirmAccountNumber, "123456789012");
        Screens.type(screen, R.id.etUpiId, "asha@upi");
        Screens.click(screen, R.id.btnSave);
        Screens.waitFor("the save", screen::isFinishing);
        assertEquals("Bank details saved successfully!", Screens.toast());
        // Reads back what the save sent to the server.
        String saved = Backend.post(USERDATA, "fetch_user_bank_detail", "yes", "user_token", user.token);
        assertTrue(saved, saved.contains("123456789012") && saved.contains("EXMP0001234") && saved.contains("asha@upi"));
    }

    @Test
    public void bankDetailsRefuseMismatchedAccountBadIfscAndBadUpiId() {
        BankDetailsActivity screen = Screens.open(BankDetailsActivity.class);
        Screens.type(screen, R.id.etIfscCode, "ABCD0999999"); // right shape, unknown to the IFSC service
        // The lookup error is shown on the IFSC field itself.
        Screens.waitFor("the lookup error", () -> error(screen, R.id.etIfscCode).equals("Invalid IFSC code"));

        Screens.type(screen, R.id.etAccountHolderName, "Asha Rao");
        Screens.type(screen, R.id.etBankName, "Example Bank");
        Screens.type(screen, R.id.etAccountNumber, "123456789012");
        // Differs from the account number only in its last digit.
        Screens.type(screen, R.id.etConfirmAccountNumber, "123456789013");
        Screens.type(screen, R.id.etIfscCode, "EXMP1234567");
        Screens.click(screen, R.id.btnSave);
        // Save first stops at the mismatched account numbers.
        assertEquals("Account numbers do not match", error(screen, R.id.etConfirmAccountNumber));

        Screens.type(screen, R.id.etConfirmAccountNumber, "123456789012");
        Screens.click(screen, R.id.btnSave);
        // Once the numbers agree, save stops at the IFSC code instead.
        assertEquals("Invalid IFSC code", error(screen, R.id.etIfscCode));

        Screens.type(screen, R.id.etIfscCode, "EXMP0000001");
        Screens.type(screen, R.id.etUpiId, "asha@upi1");
        Screens.click(screen, R.id.btnSave);
        // With a valid IFSC code, "asha@upi1" is the remaining error.
        assertEquals("Invalid UPI ID", error(screen, R.id.etUpiId));
        assertFalse(screen.isFinishing());
        // None of the refused saves reached the server.
        assertTrue(Backend.post(USERDATA, "fetch_user_bank_detail", "yes", "user_token", user.token).contains("No bank details"));
    }

    // ── Histories ────────────────────────────────────────────────────────────────────────

    @Test
    public void depositHistoryListsGatewayAndManualDeposits() {
        // Creates a gateway order of 800 and marks it paid, then files a manual deposit of 400
        // with a UTR.
        Backend.post("https://payments.example/api2_kbsecure1/generate_qr.php", "payment_amount", "800", "user_token", user.token);
        String paid = Backend.markPaid(user);
        Backend.post("https://payment-api.example/api/add_fund.php", "mobile", user.mobile, "amount", "400",
                "utr", "UTR7654321", "user_token", user.token);

        DepositHistoryActivity screen = Screens.open(DepositHistoryActivity.class);
        List<String> rows = rows(screen, R.id.rvDepositHistory, 2);
        // The manual deposit, made later, is listed first; it is pending and its order id starts
        // with MAN.
        assertTrue(rows.get(0), rows.get(0).startsWith("₹400 | PENDING | Order ID | MAN"));
        assertTrue(rows.get(0), rows.get(0).endsWith("Type | UPI | Confirmed | ---"));
        assertTrue(rows.get(1), rows.get(1).startsWith("₹800 | SUCCESS | Order ID | " + paid));
    }

    @Test
    public void withdrawHistoryListsRequests() {
        // Noon keeps the withdrawal request inside the window, so the server records it.
        Backend.setClock(LocalDate.now().atTime(12, 0));
        Backend.post(USERDATA, "update_user_bank_info", "yes", "upi_id", "asha@upi", "user_token", user.token);
        Backend.post(USERDATA, "submit_withdraw_request", "yes", "amount", "700", "user_token", user.token);

        WithdrawHistoryActivity screen = Screens.open(WithdrawHistoryActivity.class);
        String row = rows(screen, R.id.rvWithdrawalHistory, 1).get(0);
        // The request is pending, its id starts with W, and its remark names the saved UPI id.
        assertTrue(row, row.startsWith("₹700 | PENDING | Request ID | W"));
        assertTrue(row, row.endsWith("Mode | UPI | Remark | To asha@upi"));
    }

    @Test
    public void passbookListsCreditsAndBidDebits() {
        LocalDate today = LocalDate.now();
        // Pins the backend clock to 08:00 on the same day as the bid's date.
        Backend.setClock(today.atTime(8, 0));
        String bid = "[{\"gameid\":101,\"price\":\"20\",\"gametype\":\"singleank\",\"number\":\"5\",\"openclose\":\"open\","
                + "\"date\":\"" + today + "\"}]";
        // The server answers a placed bet with the plain text "yes".
        assertEquals("yes", Backend.post(USERDATA, "playbet", "true", "data", bid, "user_token", user.token));

        PassbookActivity screen = Screens.open(PassbookActivity.class);
        List<String> rows = rows(screen, R.id.rvPassbook, 2);
        // The debit is listed above the credit: the opening 2000 credit comes second, and the
        // 20-point bid takes the balance to 1980.
        assertTrue(rows.get(0), rows.get(0).startsWith("Debit | 20.00 ₹ | "));
        assertTrue(rows.get(0), rows.get(0).endsWith(
                "SUNRISE | Single Digit | 5 | open | Previous balance | ₹2000.00 | - 20.00 ₹ | Current Balance : 1980.00 ₹"));
        assertTrue(rows.get(1), rows.get(1).endsWith(
                "Opening balance | Previous balance | ₹0.00 | + 2000.00 ₹ | Current Balance : 2000.00 ₹"));
    }

    // ── helpers ──────────────────────────────────────────────────────────────────────────

    private static <T extends Activity> T open(Class<T> type, int amount) {
        // The amount travels as an int extra, which the deposit screens read as "amount".
        return Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("amount", amount));
    }

    /** Opens the QR payment screen as AddFund does and waits for the order's QR code. */
    private static AutoPaymentActivity showQr(int amount) {
        AutoPaymentActivity pay = open(AutoPaymentActivity.class, amount);
        Screens.waitFor("the QR code", () -> Screens.text(pay, R.id.tvStatusMessage).startsWith("Scan the QR code"));
        return pay;
    }

    private static WithdrawFundActivity openWithdraw() {
        WithdrawFundActivity screen = Screens.open(WithdrawFundActivity.class);
        Screens.waitFor("the withdrawal window", () -> !Screens.text(screen, R.id.tvMinWithdrawNote).isEmpty());
        return screen;
    }

    /**
     * Advances the main looper's clock so that posted timers, such as status polls and countdowns,
     * run without real waiting.
     */
    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Copies the drawable's pixels into a ZXing luminance source and decodes them. It throws if
     * the drawable is not a BitmapDrawable or holds no readable QR code.
     */
    private static String qrText(ImageView view) throws Exception {
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private static String error(Activity screen, int id) {
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private String deposits() {
        return Backend.post(USERDATA, "fetch_add_point_history_transaction_gateway", "yes", "user_token", user.token);
    }

    /** Waits for {@code count} rows, lays the list out and returns each row's visible texts, joined by " | ". */
    private static List<String> rows(Activity screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        // Waits for exactly count items, so a list that has not loaded yet, or that holds extra
        // rows, never passes.
        Screens.waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        // Lays the list out at 1080×4000 so that every row becomes a child; without a layout pass
        // the RecyclerView has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        // Children come in display order, so rows.get(0) is the top row.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", Screens.visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <T> T standIn(String name) throws Exception {
        // Reads a private static field, hence the null receiver.
        return (T) field(name).get(null);
    }

    private static Field field(String name) throws Exception {
        Field f = StandInServer.class.getDeclaredField(name);
        // Needed because the fields are private to StandInServer.
        f.setAccessible(true);
        return f;
    }

    private static Map<String, Object> settings() throws Exception {
        // The settings live under the seed map's "settings" key. Writing into this map changes
        // what the server answers from then on.
        Map<String, Object> seed = standIn("seed");
        @SuppressWarnings("unchecked")
        Map<String, Object> settings = (Map<String, Object>) seed.get("settings");
        return settings;
    }

    /** Changes one of the stand-in's settings for this test (restored afterwards). */
    private void setting(String key, Object value) throws Exception {
        // Holds the same lock as the order-map edit, so the record and the change are made
        // together.
        synchronized (StandInServer.class) {
            // Records the value first seen before any change, including null for a key that did
            // not exist.
            changedSettings.putIfAbsent(key, settings().get(key));
            settings().put(key, value);
        }
    }
}
