/*
 * Robolectric tests that drive the splash screen (MainActivity) to the language list, Login or
 * Home, depending on what SessionManager holds, and through the update dialog it shows when
 * StandInServer reports a newer version. Each test starts the server in @Before. offerUpdate sets
 * a static reply that stopOffering clears after every test. The update tests set up the package
 * manager's view (install permission and signatures) before opening the splash. They then check
 * either the settings intent or the installer intent that the splash starts next.
 */
package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;
import com.midalia.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The splash and its update check (no newer version, the update dialog, download and install) and
 * the language choice.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void startBackend() {
        // Runs before every test because the splash's version check and any sign-in go to
        // StandInServer.
        Backend.start();
    }

    private Intent splashThenNext() {
        MainActivity splash = Screens.open(MainActivity.class);
        // Advances the paused main looper by three seconds so that work the splash posted with a
        // delay runs; without this, no next screen would have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Screens.nextStarted(splash);
        // Each normal route finishes the splash, while the update tests below expect it to stay
        // open.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void newUserGoesFromSplashToLanguageList() {
        // With no stored language and no session, the route is the language list.
        assertEquals(LanguageSelectionActivity.class.getName(), splashThenNext().getComponent().getClassName());
    }

    @Test
    public void userWithLanguageGoesFromSplashToLogin() {
        // A stored language without a login session leads to Login.
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("en");
        assertEquals(Login.class.getName(), splashThenNext().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesFromSplashToHome() {
        // signIn writes the account's session and its zero balance into preferences, and together
        // with a language the splash goes to Home.
        Backend.signIn(Backend.newAccount(0));
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("en");
        assertEquals(Home.class.getName(), splashThenNext().getComponent().getClassName());
    }

    /** Makes the stand-in report a newer version that {@code share_link} downloads. */
    private static void offerUpdate(int isRequire) {
        // The title is built from version, the message from apk_massage, and share_link is what
        // the download fetches; is_require 1 hides the Later button, as the required-update test
        // checks.
        StandInServer.appVersion = Map.of("version", "1.1", "is_require", isRequire,
                "share_link", "https://app.example/download/update.apk", "apk_massage", "Faster results");
    }

    @After
    public void stopOffering() {
        // appVersion is static and outlives the test, so clearing it keeps the other tests from
        // meeting an update dialog.
        StandInServer.appVersion = null;
    }

    /** Runs the splash until the update dialog shows. */
    private static AlertDialog updateDialog(MainActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits for the dialog rather than asserting at once, since it appears only after the
        // version reply has been handled.
        Screens.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available v1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("Faster results", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void laterOnTheUpdateDialogGoesOnToTheNextScreen() {
        offerUpdate(0);
        MainActivity splash = Screens.open(MainActivity.class);
        // On an optional update (isRequire 0) the negative button dismisses the dialog, and the
        // splash continues its normal route: language list for a new user.
        updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(LanguageSelectionActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
    }

    /**
     * The platform's view of the two packages: the installed app and the file the update downloads
     * are this app, signed with the same key. Returns the download's file.
     */
    private static File sameAppArchive() {
        // FileProvider caches the folders it shares for the whole run; each test's app has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Any bytes work here, as long as the installed package and the archive carry the same
        // Signature.
        Signature key = new Signature("3082010a0282010100c0ffee");
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
        // The name and folder must match where the app saves the download, because
        // assertInstallerStarted expects this file under the downloads path.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "acmegames_update.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {key};
        // From now on the package manager reports this PackageInfo for the path, whatever the file
        // holds.
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }

    private static void assertInstallerStarted(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Shows the app handing the installer a FileProvider content URI for the downloaded file
        // rather than a file path.
        assertEquals("content://com.midalia.app.fileprovider/downloads/acmegames_update.apk", install.getDataString());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void requiredUpdateWithoutInstallPermissionOpensItsSettingsAndDownloadsOnReturn() {
        offerUpdate(1);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Being unable to request installs is what makes the app ask for the permission before
        // downloading.
        pm.setCanRequestPackageInstalls(false);
        sameAppArchive();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();
        AlertDialog dialog = updateDialog(splash);
        // With a required update, only the Update button stays visible.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent settings = Screens.nextStarted(splash);
        // The settings screen for unknown sources opens for this package, named by the package:
        // URI.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.midalia.app", settings.getDataString());
        // The splash stays open so it can continue once the user returns.
        assertFalse(splash.isFinishing());

        // In the settings screen the user allows it, then comes back: the download starts.
        controller.pause().stop();
        pm.setCanRequestPackageInstalls(true);
        // Returning through restart and resume makes the splash check the permission again, and
        // now that it is granted, it downloads and starts the installer.
        controller.restart().resume();
        assertInstallerStarted(Screens.nextStarted(splash));
    }

    @Test
    public void updateNowDownloadsTheApkAndStartsTheInstaller() throws Exception {
        offerUpdate(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = sameAppArchive();

        MainActivity splash = Screens.open(MainActivity.class);
        updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstallerStarted(Screens.nextStarted(splash));
        // The bytes served at share_link are in the file, which shows the download wrote to the
        // path the installer is given.
        assertEquals("stand-in update package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Starting the installer leaves the splash open.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void pickingLanguageStoresItsCodeAndOpensLogin() {
        LanguageSelectionActivity screen = Screens.open(LanguageSelectionActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvLanguages);
        // Depends on the order of the adapter's languages and on the second row being laid out.
        list.getChildAt(1).performClick(); // Hindi
        // Lets the click's work and the started activity run before the checks.
        Screens.idle();

        assertEquals("hi", new SessionManager(screen).getLanguage());
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
    }
}
