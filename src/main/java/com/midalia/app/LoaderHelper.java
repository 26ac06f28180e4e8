package com.midalia.app;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * Helper for showing/hiding in-content loading indicators.
 * 
 * Usage:
 *   LoaderHelper.show(loaderView);
 *   LoaderHelper.hide(loaderView);
 */
public class LoaderHelper {

    /**
     * Shows the loader ImageView and plays the loading_block animation in it.
     * Uses {@link Glide} to load the raw resource as a GIF.
     */
    public static void show(@Nullable ImageView loaderView) {
        // A null view makes this a no-op.
        if (loaderView == null) return;
        loaderView.setVisibility(View.VISIBLE);
        // Every call starts a new GIF load. hide only changes visibility and leaves the GIF loaded
        // in the view.
        Glide.with(loaderView.getContext())
                .asGif()
                .load(R.raw.loading_block)
                .into(loaderView);
    }

    /**
     * Hides the loader ImageView.
     */
    public static void hide(@Nullable ImageView loaderView) {
        if (loaderView == null) return;
        loaderView.setVisibility(View.GONE);
    }
}
