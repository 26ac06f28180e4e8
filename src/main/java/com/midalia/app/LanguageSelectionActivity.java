/*
 * Lets the user pick the app language from a fixed list of eight. The session's stored code
 * preselects a row; picking one stores the new code in the session, applies it through
 * LocaleHelper and restarts at Login with the activity stack cleared.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectionActivity extends BaseActivity {

    private RecyclerView rvLanguages;
    private LanguageAdapter adapter;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        
        sessionManager = new SessionManager(this);
        rvLanguages = findViewById(R.id.rvLanguages);
        rvLanguages.setLayoutManager(new LinearLayoutManager(this));

        // Each entry holds the English name, the name in its own script, and the code that is
        // stored and passed to LocaleHelper.
        List<LanguageModel> languages = new ArrayList<>();
        languages.add(new LanguageModel("English", "English", "en"));
        languages.add(new LanguageModel("Hindi", "हिन्दी", "hi"));
        languages.add(new LanguageModel("Tamil", "தமிழ்", "ta"));
        languages.add(new LanguageModel("Telugu", "తెలుగు", "te"));
        languages.add(new LanguageModel("Kannada", "ಕನ್ನಡ", "kn"));
        languages.add(new LanguageModel("Malayalam", "മലയാളം", "ml"));
        languages.add(new LanguageModel("Marathi", "मराठी", "mr"));
        languages.add(new LanguageModel("Gujarati", "ગુજરાતી", "gu"));

        // Preselect the language stored in the session
        adapter = new LanguageAdapter(languages, sessionManager.getLanguage(), new MultiActionListener(0, this));
        rvLanguages.setAdapter(adapter);
    }

    private void applyLanguage(LanguageModel language) {
        // The code is stored in the session, the same place onCreate reads the preselected code
        // from.
        sessionManager.setLanguage(language.getCode());
        LocaleHelper.setLocale(this, language.getCode());

        // Restart at Login so the new locale takes effect
        Intent intent = new Intent(LanguageSelectionActivity.this, Login.class);
        // CLEAR_TOP closes screens above an existing Login, and finish closes this one, so screens
        // drawn in the old language are not left behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public static void onLanguageChosen(LanguageSelectionActivity activity, LanguageModel language) {
        activity.applyLanguage(language);
    }

}
