/*
 * Sends a RecyclerView row click to a static handler on the adapter class that built the row,
 * passing the adapter, the row's item or holder, and the clicked view. Variant 0 picks the bet
 * table, 1 game options, 2 languages, and any other value starline times.
 */
package com.midalia.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterItemClickListener implements View.OnClickListener {
    public final int variant;

    public final RecyclerView.Adapter adapter;

    /**
     * Its runtime type must match variant, or the cast in onClick throws ClassCastException. For
     * variant 0 it is a BetTableAdapter.VH holder; for the other variants it is a model object.
     */
    public final Object item;

    public AdapterItemClickListener(RecyclerView.Adapter adapter, Object item, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                BetTableAdapter.handleRowDelete((BetTableAdapter) this.adapter, (BetTableAdapter.VH) this.item, view);
                break;
            case 1:
                GameOptionAdapter.bindOptionClick((GameOptionAdapter) this.adapter, (GameOptionModel) this.item, view);
                break;
            case 2:
                LanguageAdapter.dispatchItemClick((LanguageAdapter) this.adapter, (LanguageModel) this.item, view);
                break;
            default:
                StarlineTimeAdapter.dispatchPlayClick((StarlineTimeAdapter) this.adapter, (StarlineTimeModel) this.item, view);
                break;
        }
    }
}
