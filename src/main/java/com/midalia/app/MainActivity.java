/*
 * Splash screen. It fades in the logo and two title lines, then waits three seconds on the main
 * looper before running the update check. The update check hands this activity to a
 * MultiActionListener. openNextScreen leads to navigateNext, which picks language selection, home
 * or login from the stored session values and then finishes the splash.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView logo = findViewById(R.id.splash_logo);
        TextView titleLine1 = findViewById(R.id.mira1);
        TextView titleLine2 = findViewById(R.id.mira2);

        // Animate logo and title texts
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.splash_anim);
        // One Animation instance is shared by all three views, so they fade in together.
        logo.startAnimation(fadeIn);
        titleLine1.startAnimation(fadeIn);
        titleLine2.startAnimation(fadeIn);

        // After 3 seconds check for updates, then navigate
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(2, this), 3000);
    }

    private void checkForUpdates() {
        // Left with Back during the delay: nothing runs and no screen opens after the user.
        if (isFinishing()) return;
        UpdateChecker.check(this, new MultiActionListener(0, this));
    }

    public static void checkForUpdates(MainActivity activity) {
        activity.checkForUpdates();
    }

    private void navigateNext() {
        SessionManager sm = new SessionManager(this);

        // Order matters here. An empty language wins even for a logged-in user, and home also
        // needs a non-empty stored mobile, otherwise the login screen opens.
        if (sm.getLanguage().isEmpty()) {
            startActivity(new Intent(MainActivity.this, LanguageSelectionActivity.class));
        } else if (sm.isLoggedIn() && !sm.getMobile().isEmpty()) {
            startActivity(new Intent(MainActivity.this, Home.class));
        } else {
            startActivity(new Intent(MainActivity.this, Login.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }

    public static void openNextScreen(MainActivity activity) {
        activity.navigateNext();
    }
}
