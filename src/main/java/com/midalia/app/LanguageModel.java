package com.midalia.app;

/**
 * A language the app offers: its English name, its name in its own script, and the code stored in
 * the session and used for the locale.
 */
public class LanguageModel {
    private final String name;
    private final String nativeName;
    private final String code;

    public LanguageModel(String name, String nativeName, String code) {
        this.name = name;
        this.nativeName = nativeName;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getCode() {
        return code;
    }
}
