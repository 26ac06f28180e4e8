/*
 * Hosts a game page in a WebView and hands the signed-in user's token and mobile number to it, but
 * only while the page is on the game domain over https. onCreate reads both values from the
 * session, appends them to a matching start URL, stores them as cookies, and configures the
 * WebView with a JavaScript bridge and two clients. isGameHost is the one gate shared by the URL
 * rewrite, the page-finished script and the bridge getters, which test pageUrl as the WebView
 * client keeps it updated. Back navigation walks the WebView history before closing the activity.
 */
package com.midalia.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class GameWebViewActivity extends BaseActivity {

    private WebView     webView;
    private ProgressBar progressBar;
    /**
     * Both credentials hold an empty string rather than null when the session lacks them, so the
     * concatenations below can never insert the text null.
     */
    private String      userMobile = "";
    private String      userToken  = "";
    /**
     * Written by the WebView client callbacks and read by the bridge methods, which WebView runs
     * on its own background thread, hence volatile.
     */
    private volatile String pageUrl = "";

    /**
     * Passes an https URL only when its lowercased host is the game domain itself or ends with a
     * dot followed by it, so a host merely ending in the same letters without that dot fails. A
     * null URL, or one with no scheme or host, yields false.
     */
    private static boolean isGameHost(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        // Only https: the session goes into the URL, the page and the bridge, never over plain http.
        if (!"https".equalsIgnoreCase(scheme)) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("games.example") || host.endsWith(".games.example");
    }

    // Entry point used by the back button's click listener
    public static void dispatchBackClick(GameWebViewActivity activity, View view) {
        activity.onBackClick(view);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_web_view);

        String url   = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        SessionManager sm = new SessionManager(this);
        userToken  = sm.getApiToken()  != null ? sm.getApiToken()  : "";
        userMobile = sm.getMobile()    != null ? sm.getMobile()    : "";

        // Example: a URL ending in "?id=3" gets "&token=…&mobile=…" appended, while one with no
        // query gets "?token=…&mobile=…". The values are appended as they are, without URL
        // encoding.
        if (!userToken.isEmpty() && url != null && isGameHost(url)) {
            String sep = url.contains("?") ? "&" : "?";
            url = url + sep + "token=" + userToken + "&mobile=" + userMobile;
        }

        // Cookies are written whenever a token exists, even if the start URL is not a game host;
        // flush persists them to storage.
        if (!userToken.isEmpty()) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setCookie("https://games.example", "api_token=" + userToken + "; path=/");
            cm.setCookie("https://games.example", "user_mobile=" + userMobile + "; path=/");
            cm.flush();
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null && title != null) tvTitle.setText(title);

        ImageView btnBack = findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(new MultiScreenClickListener(7, this));

        progressBar = findViewById(R.id.progressBar);
        webView     = findViewById(R.id.webView);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setMediaPlaybackRequiresUserGesture(false);

        // Visible to every page as the global AndroidBridge; its getters hand out the credentials
        // only while pageUrl is a game host.
        webView.addJavascriptInterface(new AndroidBridge(), "AndroidBridge");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar stays shown below 100 percent and is removed from layout once
                    // loading completes.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
                // Recorded at start as well as at finish, so the bridge judges the page now
                // loading rather than the previous one.
                pageUrl = startedUrl != null ? startedUrl : "";
                super.onPageStarted(view, startedUrl, favicon);
            }
            @Override public void onPageFinished(WebView view, String finishedUrl) {
                pageUrl = finishedUrl != null ? finishedUrl : "";
                // The script runs only on game pages. It seeds globals from the values embedded in
                // the string, then overwrites them with the bridge's values when the bridge
                // exists, and swallows any script error.
                if (!isGameHost(finishedUrl)) return;
                view.loadUrl(
                    "javascript:(function(){" +
                    "try{" +
                        "  if(typeof window.MIRA_MOBILE === 'undefined'){" +
                            "    window.MIRA_MOBILE = '" + userMobile + "';" +
                            "    window.MIRA_TOKEN  = '" + userToken  + "';" +
                        "  }" +
                        "  if(typeof AndroidBridge !== 'undefined'){" +
                            "    window.MIRA_MOBILE = AndroidBridge.getMobile();" +
                            "    window.MIRA_TOKEN  = AndroidBridge.getToken();" +
                        "  }" +
                    "}catch(e){}" +
                    "})()"
                );
            }
            // Game-host links are loaded explicitly and reported as handled; returning false for
            // any other URL lets the WebView load it itself.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                if (newUrl != null && isGameHost(newUrl)) {
                    view.loadUrl(newUrl);
                    return true;
                }
                return false;
            }
        });

        if (url != null && !url.isEmpty()) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; the activity closes only when no earlier page
        // remains.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    public class AndroidBridge {
        @JavascriptInterface public String getMobile() { return isGameHost(pageUrl) ? userMobile : ""; }
        @JavascriptInterface public String getToken()  { return isGameHost(pageUrl) ? userToken  : ""; }
    }
}
