package com.midalia.app;

/**
 * The main screen after sign-in (to be completed: issue 6).
 */
public class Home extends BaseActivity {
}
