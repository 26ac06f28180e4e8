/*
 * Binds DepositModel rows into RecyclerView items inflated from item_deposit. Each
 * DepositViewHolder looks up its six TextViews once, and onBindViewHolder copies the model's six
 * strings into them and picks a status badge background. The adapter keeps the very List passed to
 * its constructor, so whoever changes that list must notify the adapter afterwards.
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

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.DepositViewHolder> {

    private Context context;
    private List<DepositModel> depositList;

    public DepositAdapter(Context context, List<DepositModel> depositList) {
        this.context = context;
        this.depositList = depositList;
    }

    @NonNull
    @Override
    public DepositViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's width and height params resolve against it.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_deposit, parent, false);
        return new DepositViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DepositViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which is
        // depositList.size().
        DepositModel model = depositList.get(position);
        holder.tvDateTime.setText(model.getDateTime());
        holder.tvStatus.setText(model.getStatus());
        holder.tvAmount.setText(model.getAmount());
        holder.tvOrderId.setText(model.getOrderId());
        holder.tvType.setText(model.getType());
        holder.tvConfirmTime.setText(model.getConfirmTime());

        // ── Status badge color ──
        String statusUpper = model.getStatus().toUpperCase();
        // Matching is by substring on the upper-cased status, and FAILED/REJECTED is tested first,
        // so a status containing both FAILED and SUCCESS gets the failed badge. A background is
        // set on every bind, so a recycled row never keeps the previous row's badge.
        if (statusUpper.contains("FAILED")
                || statusUpper.contains("REJECTED")) {
            holder.tvStatus.setBackgroundResource(R.drawable.status_failed_bg);
        } else if (statusUpper.contains("SUCCESS")
                || statusUpper.contains("APPROVED")) {
            holder.tvStatus.setBackgroundResource(R.drawable.status_success_bg);
        } else if (statusUpper.contains("PENDING")) {
            holder.tvStatus.setBackgroundResource(R.drawable.status_pending_bg);
        } else {
            // Any other status, including an empty one, falls back to the pending badge.
            holder.tvStatus.setBackgroundResource(R.drawable.status_pending_bg);
        }
    }

    @Override
    public int getItemCount() {
        return depositList.size();
    }

    /**
     * Holds the row's TextViews so findViewById runs once per inflated row, not on every bind.
     */
    public static class DepositViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime, tvStatus, tvAmount, tvOrderId, tvType, tvConfirmTime;

        public DepositViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvType = itemView.findViewById(R.id.tvType);
            tvConfirmTime = itemView.findViewById(R.id.tvConfirmTime);
        }
    }
}
