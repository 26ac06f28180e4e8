/*
 * Binds a list of StarlineTimeModel slots to RecyclerView rows that show time, result and a
 * running or closed status. Each row's play button gets a listener object that can call back
 * through the static dispatchPlayClick. A press on a running slot opens StarlinePlayActivity with
 * the slot's id and time as extras; a press on a closed slot only shows a toast.
 */
package com.midalia.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StarlineTimeAdapter extends RecyclerView.Adapter<StarlineTimeAdapter.ViewHolder> {

    private final Context context;
    private final List<StarlineTimeModel> list;

    public StarlineTimeAdapter(Context context, List<StarlineTimeModel> list) {
        this.context = context;
        // The list is kept by reference, so a caller that changes it must notify the adapter
        // itself.
        this.list = list;
    }

    private void dispatchPlayClick(StarlineTimeModel model, View v) {

        // Closed slots stop here with a toast and launch nothing.
        if (!model.isRunning) {
            Toast.makeText(context, ResourceIds.string.msg_game_closed, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, StarlinePlayActivity.class);
        intent.putExtra("game_id", model.id);
        // The display name comes from a format string resource with the slot time as its argument,
        // and the raw time also goes out as open_time.
        intent.putExtra("game_name", context.getString(ResourceIds.string.label_starline_game, model.time));
        intent.putExtra("open_time", model.time);
        intent.putExtra("is_starline", true);
        intent.putExtra("is_gali", false);

        context.startActivity(intent);
    }

    /**
     * Static bridge to the private handler, so code outside this class can trigger the play action
     * for a given adapter and model.
     */
    public static void dispatchPlayClick(StarlineTimeAdapter adapter, StarlineTimeModel model, View v) {
        adapter.dispatchPlayClick(model, v);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.layout.item_starline_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        StarlineTimeModel model = list.get(position);

        holder.tvTime.setText(model.time);
        holder.tvResult.setText(model.result);

        holder.tvStatus.setText(
                model.isRunning
                        ? context.getString(ResourceIds.string.label_running_now)
                        : context.getString(ResourceIds.string.label_closed)
        );

        // The colour is chosen by the same isRunning flag as the status text, so text and colour
        // always agree.
        holder.tvStatus.setTextColor(
                model.isRunning ? 0xFF11C95D : 0xFFE44B4B
        );
        // ---------- PLAY BUTTON CLICK ----------
        holder.btnPlay.setOnClickListener(new AdapterItemClickListener(this, model, 3));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvStatus, tvResult;
        LinearLayout btnPlay;

        public ViewHolder(@NonNull View item) {
            super(item);
            tvTime = item.findViewById(ResourceIds.id.tvTime);
            tvStatus = item.findViewById(ResourceIds.id.tvStatus);
            tvResult = item.findViewById(ResourceIds.id.tvResult);
            btnPlay = item.findViewById(ResourceIds.id.btnPlayGame);
        }
    }
}
