package com.midalia.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Its worker threads start with the first request and serve
 * every screen after it, instead of each request starting a queue of its own that is never stopped.
 */
public final class VolleyQueue {

    private static RequestQueue queue;

    private VolleyQueue() {
    }

    /** The application's queue; the context only serves to reach the application. */
    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
