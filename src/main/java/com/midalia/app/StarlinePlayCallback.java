package com.midalia.app;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley listener for a placed Starline bid; target must be a StarlinePlayActivity, or the cast
 * throws ClassCastException.
 */
public final class StarlinePlayCallback implements Response.Listener {
    public final Object target;
    public final int points;

    public StarlinePlayCallback(int points, Object target) {
        this.target = target;
        this.points = points;
    }

    @Override
    public void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        StarlinePlayActivity.onBidPlaced((StarlinePlayActivity) this.target, this.points, response);
    }
}
