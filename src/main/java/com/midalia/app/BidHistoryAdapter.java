/*
 * Binds bid history records to cards that show the game with its session, the digits, points, bid
 * type and transaction time. A status line and its colour are chosen from the record's status
 * text: a win, a loss, or still pending. The adapter keeps the list reference it is given and
 * reads it on each bind.
 */
package com.midalia.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BidHistoryAdapter
        extends RecyclerView.Adapter<BidHistoryAdapter.ViewHolder> {

    private Context context;
    private List<BidHistoryModel> bidList;

    public BidHistoryAdapter(
            Context context,
            List<BidHistoryModel> bidList
    ) {
        this.context = context;
        this.bidList = bidList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater
                .from(context)
                .inflate(
                        R.layout.item_bid_history,
                        parent,
                        false
                );

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder holder,
            int position
    ) {
        BidHistoryModel model = bidList.get(position);

        // The session is uppercased and placed in parentheses after the game name. For example a
        // game "Morning" with session "open" shows "Morning(OPEN)". The session must not be null,
        // because toUpperCase is called on it.
        holder.tvGameName.setText(
                model.getGameName() + "(" + model.getSession().toUpperCase() + ")"
        );

        holder.tvDigits.setText(
                model.getDigits()
        );

        holder.tvPoints.setText(
                model.getPoints()
        );

        holder.tvBidType.setText(
                model.getBidType()
        );

        holder.tvDateTime.setText(
                "Transaction: " + model.getDateTime()
        );

        // The status must not be null. Matching uses contains on the uppercased text, so "win",
        // "Winner" and "WIN" all count as wins.
        String apiStatus = model.getStatus().toUpperCase();

        // WIN is tested before LOSS, so a status containing both words is shown as a win.
        if (apiStatus.contains("WIN")) {
            String win = model.getWinAmount();
            holder.tvStatus.setText(
                    (win != null && !win.isEmpty() && !"0".equals(win))
                            ? "🎉 You Won ₹" + win
                            : "🎉 You Won!"
            );
            holder.tvStatus.setTextColor(
                    ContextCompat.getColor(
                            context,
                            android.R.color.holo_green_dark
                    )
            );
        } else if (apiStatus.contains("LOSS")) {
            holder.tvStatus.setText("Better luck next time");
            holder.tvStatus.setTextColor(
                    ContextCompat.getColor(
                            context,
                            android.R.color.darker_gray
                    )
            );
        } else {
            // Any status that names neither a win nor a loss, including an empty one, is shown as
            // pending in the app colour.
            holder.tvStatus.setText("Best of luck ⏳");
            holder.tvStatus.setTextColor(
                    ContextCompat.getColor(
                            context,
                            R.color.midalia_color

                    )
            );
        }
    }

    @Override
    public int getItemCount() {
        return bidList.size();
    }

    /**
     * Looks up each text view once per inflated card, so binding only sets text and colour.
     */
    public static class ViewHolder
            extends RecyclerView.ViewHolder {
        TextView tvGameName;
        TextView tvDigits;
        TextView tvPoints;
        TextView tvBidType;
        TextView tvSession;
        TextView tvDateTime;
        TextView tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGameName =
                    itemView.findViewById(
                            R.id.tvGameName
                    );
            tvDigits =
                    itemView.findViewById(
                            R.id.tvDigits
                    );
            tvPoints =
                    itemView.findViewById(
                            R.id.tvPoints
                    );
            tvBidType =
                    itemView.findViewById(
                            R.id.tvBidType
                    );
            tvSession =
                    itemView.findViewById(
                            R.id.tvSession
                    );
            tvDateTime =
                    itemView.findViewById(
                            R.id.tvDateTime
                    );
            tvStatus =
                    itemView.findViewById(
                            R.id.tvStatus
                    );
        }
    }
}
