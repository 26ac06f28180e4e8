/*
 * Binds WithdrawalModel rows to item_withdrawal views in a RecyclerView. It keeps the caller's
 * list by reference and never edits it, so the owner changes that list and calls
 * notifyDataSetChanged; each bind copies six strings into cached views and picks a status
 * background.
 */
package com.midalia.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WithdrawalAdapter extends RecyclerView.Adapter<WithdrawalAdapter.WithdrawalViewHolder> {

    private Context context;
    /**
     * The very list the activity fills; its size is the item count, and get(position) relies on
     * the owner notifying after every change.
     */
    private List<WithdrawalModel> withdrawalList;

    public WithdrawalAdapter(Context context, List<WithdrawalModel> withdrawalList) {
        this.context = context;
        this.withdrawalList = withdrawalList;
    }

    @NonNull
    @Override
    public WithdrawalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal, parent, false);
        return new WithdrawalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawalViewHolder holder, int position) {
        WithdrawalModel withdrawal = withdrawalList.get(position);

        holder.tvDateTime.setText(withdrawal.getDateTime());
        holder.tvStatus.setText(withdrawal.getStatus());
        holder.tvAmount.setText(withdrawal.getAmount());
        holder.tvOrderId.setText(withdrawal.getOrderId());
        holder.tvBankDetails.setText(withdrawal.getBankDetails());
        holder.tvConfirmTime.setText(withdrawal.getConfirmTime());

        // Color status background according to status value
        String status = withdrawal.getStatus().toUpperCase();
        // Status is upper-cased first, so case does not matter: "approved" becomes APPROVED and
        // takes the success background, and a value such as PROCESSING takes the pending one.
        int statusBg = status.equals("FAILED") || status.equals("REJECTED")
                ? R.drawable.status_failed_bg
                : status.equals("SUCCESS") || status.equals("APPROVED") ? R.drawable.status_success_bg
                : R.drawable.status_pending_bg; // default for PENDING and any other status

        holder.tvStatus.setBackgroundResource(statusBg);
    }

    @Override
    public int getItemCount() {
        return withdrawalList.size();
    }

    public static class WithdrawalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when a row view is created, so each bind reuses them instead of searching
         * the row again.
         */
        TextView tvDateTime, tvStatus, tvAmount, tvOrderId, tvBankDetails, tvConfirmTime;

        public WithdrawalViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvBankDetails = itemView.findViewById(R.id.tvBankDetails);
            tvConfirmTime = itemView.findViewById(R.id.tvConfirmTime);
        }
    }
}
