/*
 * Shows a list of bets as table rows with number, points and type, each row having a delete icon.
 * The adapter keeps the caller's list reference and reads it on every bind. A tap on a row's
 * delete icon is passed through AdapterItemClickListener and handleRowDelete to onRowDelete, which
 * reports the row's current position to the OnRowDeleteListener. Changing the list is left to that
 * listener.
 */
package com.midalia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BetTableAdapter extends RecyclerView.Adapter<BetTableAdapter.VH> {

    private final List<BetModel> list;
    private final OnRowDeleteListener listener;

    @Override
    public void onBindViewHolder(
            @NonNull VH h,
            int pos
    ) {
        BetModel bet = list.get(pos);
        h.tvAnk.setText(bet.getNumber());
        h.tvPoint.setText(bet.getAmount());
        h.tvType.setText(bet.getType());

        // A new click listener is attached on every bind, so a recycled holder never keeps the
        // callback of its previous row.
        h.btnDelete.setOnClickListener(new AdapterItemClickListener(this, h, 0));
    }

    public interface OnRowDeleteListener {
        void onDelete(int position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_bet_row,
                        parent,
                        false
                );
        return new VH(v);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        TextView  tvAnk, tvPoint, tvType;
        ImageView btnDelete;

        public VH(@NonNull View v) {
            super(v);
            tvAnk     = v.findViewById(R.id.tvRowAnk);
            tvPoint   = v.findViewById(R.id.tvRowPoint);
            tvType    = v.findViewById(R.id.tvRowType);
            btnDelete = v.findViewById(R.id.btnRowDelete);
        }
    }

    public BetTableAdapter(
            @NonNull List<BetModel> list,
            OnRowDeleteListener listener
    ) {
        this.list = list;
        this.listener = listener;
    }

    private void onRowDelete(VH h, View v) {
        // The position is read at click time rather than captured in onBindViewHolder, so it stays
        // correct after earlier rows are removed. NO_POSITION, for a row being removed or not yet
        // laid out, is ignored, and a null listener makes the tap do nothing.
        int pos = h.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && listener != null) {
            listener
                    .onDelete(
                            pos
                    );
        }
    }

    public static void handleRowDelete(BetTableAdapter adapter, VH h, View v) {
        adapter.onRowDelete(h, v);
    }
}
