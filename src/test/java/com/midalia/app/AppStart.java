package com.midalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.midalia.app.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (not part of `mvn test`): brings the backend stand-in up, starts the
 * launcher activity from the manifest under Robolectric, lets the splash run and prints the screen
 * it lands on with its visible texts. -Dactivity=Name opens that activity instead, with extras from
 * -Dextras=key=value,key:int=value,key:bool=value.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start(); // not Backend.start(): the app runs on the real time zone
        Context app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, which the sign-in requests send; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = launch(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = Screens.nextStarted(splash);
        } else {
            intent = new Intent(app, Class.forName("com.midalia.app." + name));
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                if (kv[0].endsWith(":int")) {
                    intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
                } else if (kv[0].endsWith(":bool")) {
                    intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        Activity screen = launch(intent);
        // Let the screen's first requests come back from the stand-in.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Screens.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
