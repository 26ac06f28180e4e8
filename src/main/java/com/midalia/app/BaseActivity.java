/*
 * Base for app screens: before any other setup, it wraps the incoming context with the locale from
 * the language saved in the session.
 */
package com.midalia.app;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        SessionManager lm = new SessionManager(newBase);
        super.attachBaseContext(LocaleHelper.setLocale(newBase, lm.getLanguage()));
    }
}
