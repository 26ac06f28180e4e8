/*
 * Routes three kinds of callbacks to static methods on Home: window-inset changes,
 * swipe-to-refresh gestures and Volley string responses. The mode fixed at construction decides
 * where a response goes: mode 0 treats it as market data, any other mode as notice data.
 */
package com.midalia.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;

public final class HomeListener implements Response.Listener, SwipeRefreshLayout.OnRefreshListener, OnApplyWindowInsetsListener {
    public final int mode;
    public final Home home;

    public HomeListener(Home home, int mode) {
        this.mode = mode;
        this.home = home;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return Home.handleInsets(this.home, view, windowInsetsCompat);
    }

    @Override
    public void onRefresh() {
        Home.onSwipeRefresh(this.home);
    }

    @Override
    public void onResponse(Object object) {
        switch (this.mode) {
            case 0: {
                // The response is cast to String, so a request paired with this listener must
                // deliver a String body or the cast throws.
                Home.onMarketsLoaded(this.home, (String) object);
                return;
            }
            default: {
                Home.onNoticesLoaded(this.home, (String) object);
                return;
            }
        }
    }
}
