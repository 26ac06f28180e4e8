/*
 * Shows bet options as grid cells with an icon, a name and a tint taken from each model's
 * colorHex, and turns a tap on a cell into a bet screen. A tap reaches handleOptionClick through
 * the static bindOptionClick. That method picks an activity by exact match on the option's
 * internalName. Every screen it opens gets the same seven extras: the game id, the game name, the
 * option key, the open and close times, and the gali and starline flags. A key with no match shows
 * a "Coming Soon" toast instead. The shorter constructors chain upward and leave the flags false
 * and gameId at -1.
 */
package com.midalia.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GameOptionAdapter extends RecyclerView.Adapter<GameOptionAdapter.VH> {

    /**
     * Used both to build each Intent and to start it or show the toast, so it has to be a context
     * that can launch activities; GamePlayActivity passes itself.
     */
    private final Context context;
    /**
     * Kept by reference with no copy, so getItemCount and onBindViewHolder always read whatever
     * this list holds now.
     */
    private final List<GameOptionModel> list;
    private final String gameName, openTime, closeTime;

    /**
     * Defaults for the five-argument constructor: not gali, not starline, and gameId -1, the same
     * value GamePlayActivity falls back to when its intent has no game_id.
     */
    private boolean isGali = false;
    private boolean isStarline = false;
    private int gameId = -1;

    public GameOptionAdapter(Context context, List<GameOptionModel> list,
                             String gameName, String openTime, String closeTime) {
        this.context = context;
        this.list = list;
        this.gameName = gameName;
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    /**
     * Runs the five-argument constructor first, then sets the two flags.
     */
    public GameOptionAdapter(Context context, List<GameOptionModel> list,
            String gameName, String openTime, String closeTime,
            boolean isGali, boolean isStarline) {
        this(context, list, gameName, openTime, closeTime);
        this.isGali = isGali;
        this.isStarline = isStarline;
    }

    /**
     * Runs the seven-argument constructor, so all eight fields are set by the time the adapter is
     * used.
     */
    public GameOptionAdapter(Context context, List<GameOptionModel> list,
                             String gameName, String openTime, String closeTime,
                             boolean isGali, boolean isStarline, int gameId) {
        this(context, list, gameName, openTime, closeTime, isGali, isStarline);
        this.gameId = gameId;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.layout.item_game_option, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Color.parseColor throws on a malformed colorHex, which would crash the bind. mutate()
        // gives this cell its own copy of the circle drawable, so tinting one cell does not
        // recolour other cells that share the same background.
        GameOptionModel item = list.get(position);

        // TEXT
        holder.tvName.setText(item.name);

        // ICON
        holder.ivIcon.setImageResource(item.iconRes);

        // COLOR
        int color = Color.parseColor(item.colorHex);

        // ICON CIRCLE COLOR
        holder.iconCircle.getBackground().mutate().setTint(color);

        // UNDERLINE COLOR
        holder.underline.setBackgroundColor(color);

        // CLICK (one bet screen per option)
        holder.itemView.setOnClickListener(new AdapterItemClickListener(this, item, 1));
    }

    /**
     * An exact, case-sensitive string chain where several keys share one screen: SINGLE, SINGLE
     * DIGIT, LEFT DIGIT and RIGHT DIGIT all open SingleDigitActivity, the two MOTOR keys open
     * MotorActivity, and the three SANGAM keys open SangamActivity. Between those screens the
     * option_name extra is the only value that differs. A null internalName throws at the first
     * equals.
     */
    private void handleOptionClick(GameOptionModel item, View v) {
        Intent intent = null;
        String option = item.internalName;

        if (option.equals("SINGLE") || option.equals("SINGLE DIGIT") || 
            option.equals("LEFT DIGIT") || option.equals("RIGHT DIGIT")) {
            intent = new Intent(context, SingleDigitActivity.class);
        } 
        else if (option.equals("SINGLE BULK DIGITS")) {
            intent = new Intent(context, SingleBulkActivity.class);
        }
        else if (option.equals("JODI DIGITS")) {
            intent = new Intent(context, JodiDigitsActivity.class);
        } 
        else if (option.equals("JODI BULK")) {
            intent = new Intent(context, JodiBulkActivity.class);
        }
        else if (option.equals("SINGLE PANNA")) {
            intent = new Intent(context, SinglePannaActivity.class);
        }
        else if (option.equals("SINGLE PANNA BULK")) {
            intent = new Intent(context, SinglePannaBulkActivity.class);
        }
        else if (option.equals("DOUBLE PANNA")) {
            intent = new Intent(context, DoublePannaActivity.class);
        }
        else if (option.equals("DOUBLE PANNA BULK")) {
            intent = new Intent(context, DoublePannaBulkActivity.class);
        }
        else if (option.equals("TRIPLE PANNA")) {
            intent = new Intent(context, TriplePannaActivity.class);
        }
        else if (option.equals("PANEL GROUP")) {
            intent = new Intent(context, PanelGroupActivity.class);
        }
        else if (option.equals("RED BRACKET")) {
            intent = new Intent(context, RedBracketActivity.class);
        }
        else if (option.equals("SP DP TP")) {
            intent = new Intent(context, SpDpTpActivity.class);
        }
        else if (option.equals("CHOICE PANNA")) {
            intent = new Intent(context, ChoicePannaActivity.class);
        } 
        else if (option.equals("SP MOTOR") || option.equals("DP MOTOR")) {
            intent = new Intent(context, MotorActivity.class);
        }
        else if (option.equals("GROUP JODI")) {
            intent = new Intent(context, GroupJodiActivity.class);
        }
        else if (option.equals("DIGIT PANEL")) {
            intent = new Intent(context, DigitPanelActivity.class);
        }
        else if (option.equals("ODD EVEN")) {
            intent = new Intent(context, OddEvenActivity.class);
        }
        // SANGAM Types
        else if (option.equals("HALF SANGAM A") || option.equals("HALF SANGAM B") || option.equals("FULL SANGAM")) {
            intent = new Intent(context, SangamActivity.class);
        }
        else if (option.equals("TWO DIGIT PANEL")) {
            intent = new Intent(context, TwoDigitPanelActivity.class);
        }

        // intent stays null only when no branch matched. The extra keys must match what the target
        // screens read, for example game_id, which GamePlayActivity itself reads with a default of
        // -1.
        if (intent != null) {
            intent.putExtra("game_id", gameId);
            intent.putExtra("game_name", gameName);
            intent.putExtra("option_name", option);
            intent.putExtra("open_time", openTime);
            intent.putExtra("close_time", closeTime);
            intent.putExtra("is_gali", isGali);
            intent.putExtra("is_starline", isStarline);
            context.startActivity(intent);
        } else {
            // Shows the display name, not the internal key. For example, an internalName of "X"
            // with name "Y" would show the game name, an arrow, then "Y (Coming Soon)".
            Toast.makeText(context, gameName + " \u2192 " + item.name + " (Coming Soon)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static entry point to the private handler, so code outside the adapter can trigger the same
     * routing.
     */
    public static void bindOptionClick(GameOptionAdapter adapter, GameOptionModel item, View v) {
        adapter.handleOptionClick(item, v);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four views once per inflated cell, so onBindViewHolder runs no findViewById
     * calls while the list scrolls.
     */
    public static class VH extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName;
        View iconCircle;
        View underline;

        public VH(@NonNull View itemView) {
            super(itemView);

            // findViewById returns null if the layout lacks an id, and onBindViewHolder would then
            // throw on that view.
            ivIcon = itemView.findViewById(ResourceIds.id.ivIcon);
            tvName = itemView.findViewById(ResourceIds.id.tvName);
            iconCircle = itemView.findViewById(ResourceIds.id.iconCircle);
            underline = itemView.findViewById(ResourceIds.id.underline);
        }
    }
}
