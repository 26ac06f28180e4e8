package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Phone check, contact admin, sign-up, password, OTP and MPIN / fingerprint sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String LOGIN_REG = "https://api.example/v2/login_reg.php";
    /**
     * Started intents are masked with both flags and must carry both, so Home replaces the whole
     * back stack.
     */
    private static final int NEW_HOME_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void startBackend() {
        Backend.start();
        // A device has an ANDROID_ID, which the sign-in requests send; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static Intent intent(Class<?> screen, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as key, value pairs; a Boolean is put as a primitive boolean extra so
        // getBooleanExtra reads it, and any other value is cast to String, so an odd count or a
        // value of another type throws.
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (boolean) (Boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return i;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean registered(String mobile) {
        // Matches the raw reply text, so it relies on user_found being written with no space after
        // the colon.
        return Backend.post("https://login-api.example/api2_secure1/login_reg.php", "check_login", "yes", "phone", mobile)
                .contains("\"user_found\":true");
    }

    /** Waits for the next started screen and checks it is {@code screen}. */
    private static Intent opened(Activity from, Class<?> screen) {
        // Fails through Screens.waitFor if nothing is started within its 15 s.
        Intent next = Screens.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** What a signed-in user's next screens read: the session and the wallet. */
    private static void assertSignedIn(Backend.Session s) {
        // The session is read back from the application context, as the next screen would read it.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals(s.mobile, session.getMobile());
        // The saved API token must be accepted by the server, not just stored.
        assertTrue(Backend.post(ApiConfig.userDataUrl(session.getApiToken()), "fetch_user_balance", "yes").contains("\"status\":true"));
        assertEquals((int) Backend.balance(s), new WalletManager(RuntimeEnvironment.getApplication()).getWalletBalance());
    }

    private static final int[] OTP_BOXES = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};

    private static void typeOtp(Activity screen, String otp) {
        // Puts one character in each box in order, so the code may have at most six characters; a
        // shorter one leaves the later boxes as they were.
        for (int k = 0; k < otp.length(); k++) Screens.type(screen, OTP_BOXES[k], otp.substring(k, k + 1));
    }

    private static String typedOtp(Activity screen) {
        StringBuilder otp = new StringBuilder();
        // Joins the six boxes in order, so the result equals the code only when every box holds
        // its own digit.
        for (int id : OTP_BOXES) otp.append(Screens.text(screen, id));
        return otp.toString();
    }

    // ── Login ───────────────────────────────────────────────────────────────────────────────

    @Test
    public void phoneCheckOpensPasswordLoginForAKnownNumberAndSignUpForANewOne() {
        Backend.Session known = Backend.newAccount(0);
        Login login = Screens.open(Login.class);

        // Five digits fail the ten-digit check, so the screen shows its error and starts nothing.
        Screens.type(login, R.id.etPhone, "98765");
        Screens.click(login, R.id.btnGetOtp);
        assertEquals(str(R.string.err_enter_10_digit_phone), Screens.toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Screens.type(login, R.id.etPhone, known.mobile);
        Screens.click(login, R.id.btnGetOtp);
        // A registered number goes to password sign-in, carrying the number as the mobile extra.
        assertEquals(known.mobile, opened(login, PasswordLoginActivity.class).getStringExtra("mobile"));

        // Reset so the toast awaited below is the not-found message rather than an older one.
        ShadowToast.reset();
        Screens.type(login, R.id.etPhone, "9811100001");
        Screens.click(login, R.id.btnGetOtp);
        opened(login, SignUp.class);
        assertEquals(str(R.string.msg_user_not_found), Screens.toast());
    }

    @Test
    public void contactButtonsDialAndOpenWhatsAppWithTheAdminNumbers() {
        Login login = Screens.open(Login.class);
        Intent[] call = new Intent[1];
        // The admin numbers arrive from the server after the screen opens, so the tap is repeated
        // on each poll until a dial intent is started.
        Screens.waitFor("admin numbers", () -> {
            Screens.click(login, R.id.btnCall);
            return (call[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_DIAL, call[0].getAction());
        assertEquals("tel:+919800000001", call[0].getDataString());

        // The numbers are loaded by now, so one tap is enough for the chat intent.
        Screens.click(login, R.id.btnWhatsapp);
        Intent chat = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/919800000002?text=Hello", chat.getDataString());
        // The intent names the chat app's package, so only that app can handle it.
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void signUpLinkOpensSignUp() {
        Login login = Screens.open(Login.class);
        Screens.click(login, R.id.tvSignUp);
        opened(login, SignUp.class);
    }

    // ── Sign-up ─────────────────────────────────────────────────────────────────────────────

    private static void fillSignUp(SignUp screen, String name, String mobile, String pin, String confirm) {
        Screens.type(screen, R.id.etUsername, name);
        Screens.type(screen, R.id.etMobile, mobile);
        Screens.type(screen, R.id.etPin, pin);
        Screens.type(screen, R.id.etConfirmPassword, confirm);
        Screens.click(screen, R.id.btnSignup);
    }

    @Test
    public void creatingAnAccountSignsInAndOpensHome() {
        SignUp screen = Screens.open(SignUp.class);
        fillSignUp(screen, "Asha Rao", "9811100002", "4321", "4321");

        // Masking keeps only the two task flags, so other flags do not matter but both of these
        // must be set.
        assertEquals(NEW_HOME_TASK, opened(screen, Home.class).getFlags() & NEW_HOME_TASK);
        assertEquals("Account created!", Screens.toast());
        assertTrue(registered("9811100002"));
        SessionManager session = new SessionManager(screen);
        assertEquals("9811100002", session.getMobile());
        assertEquals("Asha Rao", session.getName());
        // A new account starts with an empty wallet.
        assertEquals(0, new WalletManager(screen).getWalletBalance());
    }

    @Test
    public void signUpRefusesDifferingPasswordsAndARegisteredNumber() {
        String taken = Backend.newAccount(0).mobile;
        SignUp screen = Screens.open(SignUp.class);

        // The confirmation differs from the PIN, which the screen refuses with its own message.
        fillSignUp(screen, "Ravi", "9811100003", "4321", "4312");
        assertEquals(str(R.string.err_passwords_dont_match), Screens.toast());

        ShadowToast.reset();
        fillSignUp(screen, "Ravi", taken, "4321", "4321");
        // Unlike the earlier refusal, this text is not a string resource and is expected verbatim.
        assertEquals("This mobile number is already registered", Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The first, refused attempt left no account on the server.
        assertFalse(registered("9811100003"));
    }

    // ── Password sign-in ────────────────────────────────────────────────────────────────────

    @Test
    public void passwordSignInSavesTheSessionAndOpensHome() {
        Backend.Session s = Backend.newAccount(750);
        PasswordLoginActivity screen = Screens.open(PasswordLoginActivity.class,
                intent(PasswordLoginActivity.class, "mobile", s.mobile));
        // The screen shows the number it was opened with.
        assertEquals(s.mobile, Screens.text(screen, R.id.tvPhoneDisplay));

        Screens.type(screen, R.id.etPassword, s.password);
        Screens.click(screen, R.id.btnLoginSubmit);

        assertEquals(NEW_HOME_TASK, opened(screen, Home.class).getFlags() & NEW_HOME_TASK);
        assertSignedIn(s);
    }

    @Test
    public void passwordSignInRefusesAnEmptyOrWrongPassword() {
        Backend.Session s = Backend.newAccount(0);
        PasswordLoginActivity screen = Screens.open(PasswordLoginActivity.class,
                intent(PasswordLoginActivity.class, "mobile", s.mobile));

        // Submitting with the field empty is refused with a local message.
        Screens.click(screen, R.id.btnLoginSubmit);
        assertEquals(str(R.string.err_enter_password), Screens.toast());

        ShadowToast.reset();
        Screens.type(screen, R.id.etPassword, "9999");
        Screens.click(screen, R.id.btnLoginSubmit);
        assertEquals("Wrong password", Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A wrong password leaves no session saved.
        assertFalse(new SessionManager(screen).isLoggedIn());
    }

    // ── OTP ─────────────────────────────────────────────────────────────────────────────────

    @Test
    public void otpFromTheSmsIsFilledInAndSignsInAKnownUser() {
        Backend.Session s = Backend.newAccount(300);
        Backend.post(LOGIN_REG, "mobile", s.mobile);
        String otp = Backend.otp(s.mobile);
        OTP_Verifay screen = Screens.open(OTP_Verifay.class, intent(OTP_Verifay.class, "mobile", s.mobile));

        // Play services: the SMS arrived, the user is asked to share it, and agrees.
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // The broadcast reports success and carries the consent intent the screen must start to
        // ask the user.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // The broadcast is sent requiring this permission, so the app is granted it first or its
        // receiver would not get it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        screen.sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION);
        Screens.idle();
        // The screen answers the broadcast by starting the consent intent.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(consent.getAction(), asked.getAction());
        // Returning RESULT_OK with the message stands for the user agreeing; the screen picks the
        // code out of the text.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your MidaLia code is " + otp + ". Do not share it."));
        // The code lands in the six boxes and, with no button pressed, is checked and leads on to
        // PIN_Verify.
        assertEquals(otp, typedOtp(screen));

        Intent next = opened(screen, PIN_Verify.class);
        assertEquals(s.mobile, next.getStringExtra("mobile"));
        // PIN_Verify is opened with the same task-clearing flags as Home.
        assertEquals(NEW_HOME_TASK, next.getFlags() & NEW_HOME_TASK);
        assertSignedIn(s);
    }

    @Test
    public void otpRegistersANewUserBeforePinVerify() {
        Backend.post(LOGIN_REG, "mobile", "9811100004");
        // With isNewUser, a username and a PIN, the screen creates the account once the code
        // checks out.
        OTP_Verifay screen = Screens.open(OTP_Verifay.class, intent(OTP_Verifay.class,
                "mobile", "9811100004", "username", "Meena", "pin", "2468", "isNewUser", true));

        typeOtp(screen, Backend.otp("9811100004"));
        Screens.click(screen, R.id.btnVerifyOtp);

        assertEquals("9811100004", opened(screen, PIN_Verify.class).getStringExtra("mobile"));
        // The account exists on the server, and the name given at sign-up is saved in the session.
        assertTrue(registered("9811100004"));
        assertEquals("Meena", new SessionManager(screen).getName());
    }

    @Test
    public void otpSignUpRefusedByTheServerSavesNoSession() {
        Backend.post(LOGIN_REG, "mobile", "9811100006");
        OTP_Verifay screen = Screens.open(OTP_Verifay.class, intent(OTP_Verifay.class,
                "mobile", "9811100006", "username", "Meena", "pin", "2468", "isNewUser", true));

        // The code is checked; before its reply arrives, the number is registered from another device.
        StandInServer.replyDelays = Map.of("otp", 1000L);
        try {
            typeOtp(screen, Backend.otp("9811100006"));
            Screens.click(screen, R.id.btnVerifyOtp);
            Screens.waitFor("the code checked", () -> Backend.otp("9811100006") == null);
            Backend.post("https://login-api.example/api2_secure1/login_reg.php", "create_new_account", "yes",
                    "username", "Ravi", "phone", "9811100006", "password", "1357");
        } finally {
            // replyDelays is static, so it is cleared even when the test fails, keeping later
            // tests from being slowed.
            StandInServer.replyDelays = Map.of();
        }

        // When the delayed reply arrives, the account creation that follows is refused because the
        // number is now taken.
        assertEquals("This mobile number is already registered", Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new SessionManager(screen).isLoggedIn());
    }

    @Test
    public void otpRefusesAShortOrWrongCode() {
        Backend.Session s = Backend.newAccount(0);
        Backend.post(LOGIN_REG, "mobile", s.mobile);
        OTP_Verifay screen = Screens.open(OTP_Verifay.class, intent(OTP_Verifay.class, "mobile", s.mobile));
        String otp = Backend.otp(s.mobile);

        // Five digits fail the six-digit check.
        typeOtp(screen, otp.substring(0, 5));
        Screens.click(screen, R.id.btnVerifyOtp);
        assertEquals(str(R.string.err_enter_6_digit_otp), Screens.toast());

        ShadowToast.reset();
        // Changing only the first digit, to 9 or to 0 if it already is 9, gives a six-digit code
        // that must differ: 123456 becomes 923456 and 912345 becomes 012345.
        typeOtp(screen, otp.charAt(0) == '9' ? "0" + otp.substring(1) : "9" + otp.substring(1));
        Screens.click(screen, R.id.btnVerifyOtp);
        assertEquals(str(R.string.err_invalid_otp), Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void otpCanBeResentOnlyAfterTheCountdown() {
        String mobile = Backend.newAccount(0).mobile;
        OTP_Verifay screen = Screens.open(OTP_Verifay.class, intent(OTP_Verifay.class, "mobile", mobile));
        // After 30 s of looper time the countdown has not ended, so the timer offers no resend,
        // and the tap below has no effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(Screens.text(screen, R.id.tvTimer).equals(str(R.string.resend_otp_caps)));
        Screens.click(screen, R.id.tvTimer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(str(R.string.resend_otp_caps), Screens.text(screen, R.id.tvTimer));
        // No code is held for the number even after the screen opened and the early tap, so the
        // resend below is what issues one.
        assertNull(Backend.otp(mobile));
        Screens.click(screen, R.id.tvTimer);

        // Once the countdown has run out, a tap resends, shows the notice and starts the countdown
        // again.
        assertEquals(str(R.string.msg_otp_resent), Screens.toast());
        assertNotNull(Backend.otp(mobile));
        assertFalse(Screens.text(screen, R.id.tvTimer).equals(str(R.string.resend_otp_caps)));
    }

    // ── MPIN and fingerprint ────────────────────────────────────────────────────────────────

    @Test
    public void mpinSignInOpensHomeAndRefusesAWrongPin() {
        Backend.Session s = Backend.newAccount(120);
        PIN_Verify screen = Screens.open(PIN_Verify.class, intent(PIN_Verify.class, "mobile", s.mobile));

        // A wrong PIN is refused with a toast and opens nothing.
        Screens.type(screen, R.id.etMpin, "9999");
        Screens.click(screen, R.id.btnLogin);
        assertEquals(str(R.string.err_wrong_mpin), Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The account's password is accepted as its MPIN.
        Screens.type(screen, R.id.etMpin, s.password);
        Screens.click(screen, R.id.btnLogin);
        assertEquals(NEW_HOME_TASK, opened(screen, Home.class).getFlags() & NEW_HOME_TASK);
        assertSignedIn(s);
    }

    @Test
    public void fingerprintUnlocksOnlyTheSessionSavedForTheNumber() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        // The biometric manager is set above to report that authentication is possible.
        Backend.Session s = Backend.newAccount(0);
        PIN_Verify screen = Screens.open(PIN_Verify.class, intent(PIN_Verify.class, "mobile", s.mobile));

        // No session saved on this device: the fingerprint alone signs nobody in.
        Screens.click(screen, R.id.ivFingerprint);
        // Completes the pending prompt as if a matching fingerprint had been read.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Screens.idle();
        // With no saved session, the screen falls back to asking for the PIN.
        assertEquals(str(R.string.err_enter_4_digit_pin), Screens.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // The session a sign-in saved for this number is unlocked.
        Backend.signIn(s);
        Screens.click(screen, R.id.ivFingerprint);
        // The prompt alone opens nothing; Home opens only once authentication succeeds.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Screens.idle();
        opened(screen, Home.class);
        // Home replaces the PIN screen.
        assertTrue(screen.isFinishing());
    }
}
