/*
 * Binds GameModel rows into item_game views and routes the taps on them. Running games show their
 * status in green and a play button, while other games hide both. Play and chart taps open a
 * screen chosen by whether the context is a GaliDisawarActivity and pass the game's fields as
 * extras. The public static handle methods let listener classes outside this adapter reach the
 * private click handlers.
 */
package com.midalia.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so the caller's changes show up once it notifies
     * the adapter.
     */
    private final List<GameModel> gameList;
    /**
     * Used for colours, strings, toasts and starting activities, and its type picks the
     * Gali/Disawar or regular screens.
     */
    private final Context context;

    public GameAdapter(List<GameModel> gameList, Context context) {
        this.gameList = gameList;
        this.context = context;
    }

    @NonNull
    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GameModel g = gameList.get(position);

        holder.tvName.setText(g.gameName);
        holder.tvResult.setText(g.resultNumber);
        holder.tvOpen.setText(g.openTime);
        holder.tvClose.setText(g.closeTime);

        // Both branches set visibility because a recycled holder may still show the state of the
        // game it was last bound to.
        if (g.isRunning) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(g.statusText);
            holder.tvStatus.setTextColor(context.getColor(R.color.market_open_green));

            // Show play button for running games
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivPlay.setImageResource(R.drawable.ic_play_ring);

        } else {
            holder.tvStatus.setVisibility(View.GONE);

            holder.ivPlay.setVisibility(View.GONE);
        }

        // Click to Play
        holder.ivPlay.setOnClickListener(new GameClickListener(this, g, 0));

        holder.btnChart.setOnClickListener(new GameClickListener(this, g, 1));

        // Row click forwards to the play button
        holder.itemView.setOnClickListener(new MultiScreenClickListener(4, holder));
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    private void onPlayClick(GameModel g, View v) {
        if (g.isRunning) {
            Intent intent = null;
            // Inside a GaliDisawarActivity the Gali play screen opens with is_gali true; from any
            // other context GamePlayActivity opens with is_gali false.
            if (context instanceof GaliDisawarActivity) {
                intent = new Intent(context, GaliDisawarPlayActivity.class);
                intent.putExtra("is_gali", true);
            } else {
                intent = new Intent(context, GamePlayActivity.class);
                intent.putExtra("is_gali", false);
            }
            intent.putExtra("game_id", g.id);
            intent.putExtra("game_name", g.gameName);
            intent.putExtra("open_time", g.openTime);
            intent.putExtra("close_time", g.closeTime);
            context.startActivity(intent);
        } else {
            // A tap on a game that is not running only shows the closed-today toast.
            Toast.makeText(context, context.getString(R.string.label_game_closed_today), Toast.LENGTH_SHORT).show();
        }
    }

    public static void handlePlayClick(GameAdapter adapter, GameModel g, View v) {
        adapter.onPlayClick(g, v);
    }

    private void onChartClick(GameModel g, View v) {
        Intent intent = new Intent(context, ChartsActivity.class);
        intent.putExtra("market_name", g.gameName);
        // Gali/Disawar games open the charts screen on tab 2, all others on tab 0.
        if (context instanceof GaliDisawarActivity) {
            intent.putExtra("selected_tab", 2);
        } else {
            intent.putExtra("selected_tab", 0);
        }
        context.startActivity(intent);
    }

    public static void handleChartClick(GameAdapter adapter, GameModel g, View v) {
        adapter.onChartClick(g, v);
    }

    public static void handleRowClick(ViewHolder holder, View v) {
        // performClick runs the play listener even when the button is GONE, so tapping a closed
        // game's row still reaches onPlayClick and shows the closed toast.
        holder.ivPlay.performClick();
    }

    /**
     * Holds the row's view lookups, made once per inflated view and reused across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvResult, tvStatus, tvOpen, tvClose;
        ImageView ivPlay, btnChart;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvGameName);
            tvResult = v.findViewById(R.id.tvGameResult);
            tvStatus = v.findViewById(R.id.tvGameStatus);
            tvOpen = v.findViewById(R.id.tvOpenTime);
            tvClose = v.findViewById(R.id.tvCloseTime);
            ivPlay = v.findViewById(R.id.ivPlayBtn);
            btnChart = v.findViewById(R.id.btnChart);
        }
    }
}
