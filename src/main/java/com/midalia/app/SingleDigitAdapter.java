/*
 * Shows ten fixed rows, one per digit from 0 to 9, each with a points field, and stores the typed
 * amounts in betMap keyed by row position. Each bind sets up a fresh TextWatcher for the holder,
 * and every edit recounts the filled rows and their sum and reports both through
 * OnBetChangeListener. Callers read the entries through getBetMap.
 */
package com.midalia.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class SingleDigitAdapter extends RecyclerView.Adapter<SingleDigitAdapter.ViewHolder> {

    private final String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Because the digits are in order, a row's position equals its digit. Empty text removes the
     * entry, so the map's size is the number of filled rows. getBetMap returns this map itself.
     */
    private final Map<Integer, String> betMap = new HashMap<>();
    private final OnBetChangeListener listener;

    public interface OnBetChangeListener {
        void onBetChanged(int count, int total);
    }

    public SingleDigitAdapter(OnBetChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.layout.item_single_digit_bet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvDigit.setText(digits[position]);

        // Removing the old watcher before setText keeps binding from setting off a listener
        // callback, and it keeps exactly one watcher on each field.
        if (holder.textWatcher != null) {
            holder.etPoints.removeTextChangedListener(holder.textWatcher);
        }

        holder.etPoints.setText(betMap.getOrDefault(position, ""));

        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is looked up when the text changes, not captured at bind time, so a
                // row that has moved still updates its current key; a holder that is no longer in
                // the list is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                String val = s.toString();
                if (val.isEmpty()) {
                    betMap.remove(pos);
                } else {
                    betMap.put(pos, val);
                }
                calculateTotals();
            }
        };

        holder.etPoints.addTextChangedListener(holder.textWatcher);
    }

    /**
     * The count includes entries that do not parse, but only parsable ones are added to the sum;
     * for example, "20" and "abc" give a count of 2 and a total of 20.
     */
    private void calculateTotals() {
        int totalBids = betMap.size();
        int totalPoints = 0;
        for (String amount : betMap.values()) {
            try {
                totalPoints += Integer.parseInt(amount);
            } catch (NumberFormatException ignored) {
            }
        }
        listener.onBetChanged(totalBids, totalPoints);
    }

    @Override
    public int getItemCount() {
        return digits.length;
    }

    public Map<Integer, String> getBetMap() {
        return betMap;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigit;
        EditText etPoints;
        TextWatcher textWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(ResourceIds.id.tvDigit);
            etPoints = itemView.findViewById(ResourceIds.id.etPoints);
        }
    }
}
