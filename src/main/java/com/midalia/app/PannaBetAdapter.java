/*
 * Shows a list of BetModel rows with digit, points and a session label, each with a remove button
 * that reports its row position to an OnItemRemoveListener. The adapter only reads the list it is
 * given, so the owner must remove the item itself and refresh the adapter.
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

public class PannaBetAdapter extends RecyclerView.Adapter<PannaBetAdapter.VH> {

    /**
     * Receives the adapter position of the row whose remove button was tapped.
     */
    public interface OnItemRemoveListener {
        void onRemove(int position);
    }

    private final List<BetModel> list;
    private final OnItemRemoveListener listener;

    public PannaBetAdapter(List<BetModel> list, OnItemRemoveListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.layout.item_panna_bet, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        BetModel model = list.get(position);

        holder.tvDigit.setText(model.getDigit());
        holder.tvPoints.setText(model.getPoints());
        // OPEN, CLOSE and JODI are matched regardless of case and shown as localized labels. Any
        // other type is shown as stored. A null type clears the text so that a recycled holder
        // does not keep an old label.
        if (model.getType() != null) {
            if (model.getType().equalsIgnoreCase("OPEN")) holder.tvType.setText(holder.itemView.getContext().getString(ResourceIds.string.label_open_caps));
            else if (model.getType().equalsIgnoreCase("CLOSE")) holder.tvType.setText(holder.itemView.getContext().getString(ResourceIds.string.label_close_caps));
            else if (model.getType().equalsIgnoreCase("JODI")) holder.tvType.setText(holder.itemView.getContext().getString(ResourceIds.string.jodi_digits_label));
            else holder.tvType.setText(model.getType());
        } else {
            holder.tvType.setText("");
        }

        // The position is captured when the row is bound. After a removal, the owner must rebind
        // (for example with notifyDataSetChanged) so that the remaining rows report their new
        // positions.
        holder.btnRemove.setOnClickListener(new BetClickListener(this, position, 1));
    }

    /**
     * Static forwarder that hands the captured position to the owner's listener.
     */
    public static void onRemoveClick(PannaBetAdapter adapter, int position, View v) {
        adapter.listener.onRemove(position);
    }

    @Override
    public int getItemCount() { return list.size(); }

    public static class VH extends RecyclerView.ViewHolder {
        TextView tvDigit, tvPoints, tvType;
        ImageView btnRemove;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvDigit  = itemView.findViewById(ResourceIds.id.tvBetDigit);
            tvPoints = itemView.findViewById(ResourceIds.id.tvBetPoints);
            tvType   = itemView.findViewById(ResourceIds.id.tvBetType);
            btnRemove = itemView.findViewById(ResourceIds.id.btnRemove);
        }
    }
}
