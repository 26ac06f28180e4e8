/*
 * Shows languages with native and English names and a check mark on the row whose code equals
 * selectedCode. Tapping a row makes its code the selected one, redraws every row so the mark
 * moves, and reports the language to the listener given at construction. The adapter keeps the
 * caller's list reference rather than a copy.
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

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private List<LanguageModel> languages;
    private String selectedCode;
    private OnLanguageSelectedListener listener;

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(LanguageModel language);
    }

    public LanguageAdapter(List<LanguageModel> languages, String selectedCode, OnLanguageSelectedListener listener) {
        this.languages = languages;
        this.selectedCode = selectedCode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LanguageModel language = languages.get(position);
        holder.tvNativeName.setText(language.getNativeName());
        holder.tvEnglishName.setText(language.getName());

        // A null selectedCode matches no row, so no mark shows; the else branch matters because
        // recycled holders keep the visibility of the row they showed before.
        if (language.getCode().equals(selectedCode)) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new AdapterItemClickListener(this, language, 2));
    }

    private void handleItemClick(LanguageModel language, View v) {
        // Updated before the redraw so onBindViewHolder moves the mark to the tapped row, and only
        // then is the listener told of the choice.
        selectedCode = language.getCode();
        notifyDataSetChanged();
        listener.onLanguageSelected(language);
    }

    public static void dispatchItemClick(LanguageAdapter adapter, LanguageModel language, View v) {
        adapter.handleItemClick(language, v);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNativeName, tvEnglishName;
        ImageView ivSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNativeName = itemView.findViewById(R.id.tvNativeName);
            tvEnglishName = itemView.findViewById(R.id.tvEnglishName);
            ivSelected = itemView.findViewById(R.id.ivSelected);
        }
    }
}
