package com.midalia.app;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.android.volley.Response;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import org.json.JSONObject;

/**
 * One class serves two roles, and target must match the role used. As a Volley listener it needs a
 * StarlinePlayActivity. As an accessibility command it needs a SideSheetBehavior. Any other type
 * throws ClassCastException.
 */
public final class StarlinePlayCallback implements Response.Listener, AccessibilityViewCommand {
    public final Object target;
    public final int value;

    public StarlinePlayCallback(int value, Object target) {
        this.target = target;
        this.value = value;
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        StarlinePlayActivity.onBidPlaced((StarlinePlayActivity) this.target, this.value, response);
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        // Throws NullPointerException here when target is null.
        sideSheetBehavior.getClass();
        int i = this.value;
        // States 1 and 2 are refused with IllegalArgumentException. All others proceed.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(RequestListeners.TextJoiner.join(new StringBuilder("STATE_"), i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.p;
        // With no referenced view, the state is applied at once.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.a(i);
        } else {
            View view2 = (View) sideSheetBehavior.p.get();
            androidx.core.content.res.a_2 stateTask = new androidx.core.content.res.a_2(sideSheetBehavior, i, 1);
            ViewParent parent = view2.getParent();
            // Defer until layout completes when the sheet view is still being laid out
            if (parent == null || !parent.isLayoutRequested() || !ViewCompat.isAttachedToWindow(view2)) {
                stateTask.run();
            } else {
                view2.post(stateTask);
            }
        }
        return true;
    }
}
