/*
 * Binds ChartModel rows into a four-column row layout, and tabType chooses which columns are
 * shown. Tab 0 shows all four columns and the divider, 1 hides the fourth, and any other value
 * hides the second, the fourth and the divider, leaving only the first and third. The list is held
 * by reference, so the caller changes it and sends the notify calls; setTabType rebinds every row
 * after a tab change.
 */
package com.midalia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChartsAdapter extends RecyclerView.Adapter<ChartsAdapter.VH> {

    /**
     * This is the caller's list object itself, not a copy, so changes to it show only after a
     * notify call.
     */
    private final List<ChartModel> list;
    private int tabType = 0;

    public ChartsAdapter(List<ChartModel> list) {
        this.list = list;
    }

    /** Call this whenever the chart tab changes. */
    public void setTabType(int tabType) {
        this.tabType = tabType;
        notifyDataSetChanged(); // repaint visible rows with the right column visibility
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart_row, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        ChartModel m = list.get(pos);

        // ── Set text ──────────────────────────────────────────────────
        h.tvCol1.setText(m.getCol1());
        // Text is set for all four columns even when some will be hidden, so a later tab change
        // needs only a rebind, not new data.
        h.tvCol2.setText(m.getCol2());
        h.tvCol3.setText(m.getCol3());
        h.tvCol4.setText(m.getCol4());

        // ── Column visibility per tab ─────────────────────────────────
        if (tabType == 0) {
            // ── 4 visible columns ────────────────────────────────────
            h.tvCol2.setVisibility(View.VISIBLE);
            // Every branch sets all three toggled views because holders are recycled. Otherwise a
            // row once bound with tabType 2 would keep its second column hidden on tab 0.
            h.tvCol4.setVisibility(View.VISIBLE);
            h.divider.setVisibility(View.VISIBLE);

        } else if (tabType == 1) {
            // ── col4 hidden ───────────────────────────────────────────
            h.tvCol2.setVisibility(View.VISIBLE);
            h.tvCol4.setVisibility(View.GONE);
            h.divider.setVisibility(View.VISIBLE);

        } else {
            // ── only col1 + col3 ─────────────────────────────────────
            h.tvCol2.setVisibility(View.GONE);
            h.tvCol4.setVisibility(View.GONE);
            h.divider.setVisibility(View.GONE);
        }
    }

    // ── ViewHolder ────────────────────────────────────────────────────────
    public static class VH extends RecyclerView.ViewHolder {
        TextView tvCol1, tvCol2, tvCol3, tvCol4;
        View divider;

        /**
         * Views are looked up once per holder, and the generic column fields map in order onto the
         * row layout's ids.
         */
        public VH(@NonNull View v) {
            super(v);
            tvCol1   = v.findViewById(R.id.tvDate);
            tvCol2   = v.findViewById(R.id.tvOpenPanna);
            tvCol3   = v.findViewById(R.id.tvJodi);
            tvCol4   = v.findViewById(R.id.tvClosePanna);
            divider  = v.findViewById(R.id.divider1);
        }
    }
}
