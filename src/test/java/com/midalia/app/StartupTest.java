package com.midalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.midalia.app.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J1 (splash, update check with no newer version) and J2 (language choice). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    private Intent splashThenNext() {
        MainActivity splash = Screens.open(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Screens.nextStarted(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void newUserGoesFromSplashToLanguageList() {
        assertEquals(LanguageSelectionActivity.class.getName(), splashThenNext().getComponent().getClassName());
    }

    @Test
    public void userWithLanguageGoesFromSplashToLogin() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("en");
        assertEquals(Login.class.getName(), splashThenNext().getComponent().getClassName());
    }

    @Test
    public void pickingLanguageStoresItsCodeAndOpensLogin() {
        LanguageSelectionActivity screen = Screens.open(LanguageSelectionActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvLanguages);
        list.getChildAt(1).performClick(); // Hindi
        Screens.idle();

        assertEquals("hi", new SessionManager(screen).getLanguage());
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
    }
}
