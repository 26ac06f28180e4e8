/*
 * Click listener for a game row that forwards the click, together with its GameModel and view, to
 * a static GameAdapter handler chosen by kind: play for 0, chart otherwise.
 */
package com.midalia.app;

import android.view.View;

public final class GameClickListener implements View.OnClickListener {

    public final int kind;
    public final GameAdapter adapter;
    public final GameModel model;

    public GameClickListener(GameAdapter adapter, GameModel model, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                GameAdapter.handlePlayClick(adapter, model, v);
                break;
            // Any value other than 0 opens the chart.
            default:
                GameAdapter.handleChartClick(adapter, model, v);
                break;
        }
    }
}
