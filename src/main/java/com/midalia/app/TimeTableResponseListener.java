/*
 * Forwards Volley's callbacks for the time table request to static handlers on TimeTableActivity.
 * The success path casts the payload to String, so this listener belongs on a request that yields
 * raw text, such as a StringRequest.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class TimeTableResponseListener implements Response.Listener, Response.ErrorListener {
    public final TimeTableActivity activity;

    public TimeTableResponseListener(TimeTableActivity timeTableActivity) {
        this.activity = timeTableActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        TimeTableActivity.onTimeTableError(this.activity, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        TimeTableActivity.onTimeTableResponse(this.activity, (String) obj);
    }
}
