/*
 * Binds PassbookModel rows into item_passbook views for a RecyclerView, reading from the list it
 * was handed, so the owner's in-place changes appear once it notifies the adapter. ViewHolder
 * looks each child view up once when a row is inflated. onBindViewHolder fills those cached views
 * for a position: amounts, balances, the credit or debit label color, and either the bid details
 * group or the plain description.
 */
package com.midalia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.ViewHolder> {

    private List<PassbookModel> list;

    public PassbookAdapter(List<PassbookModel> list) {
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCd;
        TextView tvAmount;
        TextView tvDate;
        TextView tvBalance;
        TextView tvDesc;

        View groupBidDetails;
        TextView tvBidPlay;
        TextView tvGame;
        TextView tvType;
        TextView tvMarket;

        TextView tvPreviousBalance;
        TextView tvTxnAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCd = itemView.findViewById(R.id.tvPassbookCd);
            tvAmount = itemView.findViewById(R.id.tvPassbookAmount);
            tvDate = itemView.findViewById(R.id.tvPassbookDate);
            tvBalance = itemView.findViewById(R.id.tvPassbookBalance);
            tvDesc = itemView.findViewById(R.id.tvPassbookDesc);

            groupBidDetails = itemView.findViewById(R.id.groupBidDetails);
            tvBidPlay = itemView.findViewById(R.id.tvPassbookBidPlay);
            tvGame = itemView.findViewById(R.id.tvPassbookGame);
            tvType = itemView.findViewById(R.id.tvPassbookType);
            tvMarket = itemView.findViewById(R.id.tvPassbookMarket);

            tvPreviousBalance = itemView.findViewById(R.id.tvPassbookPreviousBalance);
            tvTxnAmount = itemView.findViewById(R.id.tvPassbookTxnAmount);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_passbook, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PassbookModel item = list.get(position);

        holder.tvCd.setText(item.getCd());
        holder.tvDate.setText(item.getDateTime());
        // For an amount of 500 on a credit row this gives 500 ₹ here and + 500 ₹ in the
        // transaction line; a debit row gets - 500 ₹ there.
        holder.tvAmount.setText(item.getAmount() + " ₹");
        holder.tvPreviousBalance.setText("₹" + item.getPreviousBalance());
        holder.tvTxnAmount.setText((item.isCredit() ? "+ " : "- ") + item.getAmount() + " ₹");
        holder.tvBalance.setText("Current Balance : " + item.getFinalBalance() + " ₹");

        int color;
        // Only the cd label is colored: dark green for credits and the app's midalia_color for
        // everything else.
        if (item.isCredit()) {
            color = ContextCompat.getColor(holder.itemView.getContext(), android.R.color.holo_green_dark);
        } else {
            color = ContextCompat.getColor(holder.itemView.getContext(), R.color.midalia_color);
        }
        holder.tvCd.setTextColor(color);

        // Show bid details or description
        if (item.isBid()) {
            // Both visibilities are set on every bind because holders are recycled, and setting
            // only one would let a row keep the layout of the row it last showed.
            holder.groupBidDetails.setVisibility(View.VISIBLE);
            holder.tvDesc.setVisibility(View.GONE);

            holder.tvBidPlay.setText(item.getBidPlay());
            holder.tvGame.setText(item.getGameName());
            holder.tvType.setText(item.getGameType());
            holder.tvMarket.setText(item.getMarket());
        } else {
            holder.groupBidDetails.setVisibility(View.GONE);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(item.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
