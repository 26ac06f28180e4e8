/*
 * Fills the read-only bid summary in the confirmation dialog, one row per bet with its digit,
 * points and session label. It reads the caller's list directly, so rows and getItemCount follow
 * that list as it stands at bind time.
 */
package com.midalia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ConfirmBidAdapter extends RecyclerView.Adapter<ConfirmBidAdapter.ViewHolder> {

    private final List<BetModel> betList;

    public ConfirmBidAdapter(List<BetModel> betList) {
        this.betList = betList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bid_confirm_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BetModel bet = betList.get(position);
        holder.tvDigit.setText(bet.getDigit());
        holder.tvPoints.setText(bet.getPoints());

        // OPEN, CLOSE and JODI are matched ignoring case and shown with localized labels. Any
        // other value appears as it is, and null appears as empty text.
        String apiType = bet.getType();
        if (apiType != null) {
            if (apiType.equalsIgnoreCase("OPEN")) {
                holder.tvType.setText(holder.itemView.getContext().getString(R.string.label_open_caps));
            } else if (apiType.equalsIgnoreCase("CLOSE")) {
                holder.tvType.setText(holder.itemView.getContext().getString(R.string.label_close_caps));
            } else if (apiType.equalsIgnoreCase("JODI")) {
                holder.tvType.setText(holder.itemView.getContext().getString(R.string.jodi_digits_label));
            } else {
                holder.tvType.setText(apiType);
            }
        } else {
            holder.tvType.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return betList.size();
    }

    /**
     * Holds the three text views of a row, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigit, tvPoints, tvType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(R.id.tvConfirmDigit);
            tvPoints = itemView.findViewById(R.id.tvConfirmPoints);
            tvType = itemView.findViewById(R.id.tvConfirmType);
        }
    }
}
