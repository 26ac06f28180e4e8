/*
 * One class serves five callback interfaces for many screens, with target holding the receiving
 * screen. onDelete and onErrorResponse choose a handler by variant. The language, no-update and
 * success callbacks ignore variant and each call a single fixed handler. A single numbering covers
 * both switches and follows the alphabetical order of the receiving class names, so error variants
 * 15 and 20 sit between the delete variants.
 */
package com.midalia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class MultiActionListener implements Response.Listener, BetTableAdapter.OnRowDeleteListener, LanguageAdapter.OnLanguageSelectedListener,
        UpdateChecker.OnNoUpdateListener, Response.ErrorListener {
    /**
     * Read only by onDelete and onErrorResponse; the other three callbacks ignore it.
     */
    public final int variant;

    /**
     * Cast to a different type in each branch, so its runtime class must match the callback and
     * variant that will fire.
     */
    public final Object target;

    public MultiActionListener(int variant, Object obj) {
        this.variant = variant;
        this.target = obj;
    }

    @Override
    public void onDelete(int position) {
        // Listed values are 1 to 7, 10 to 14, 16 to 19, 21 and 22. The values 0, 8, 9, 15, 20 and
        // anything above 22 fall to the default and cast target to TwoDigitPanelActivity. For
        // example, 15 sends a row delete there, not to SignUp.
        switch (this.variant) {
            case 1:
                ChoicePannaActivity.onBetRemoveClick((ChoicePannaActivity) this.target, position);
                break;
            case 2:
                DigitPanelActivity.onBetRemoved((DigitPanelActivity) this.target, position);
                break;
            case 3:
                DoublePannaActivity.removeBetAt((DoublePannaActivity) this.target, position);
                break;
            case 4:
                DoublePannaBulkActivity.invokeRemoveBet((DoublePannaBulkActivity) this.target, position);
                break;
            case 5:
                GroupJodiActivity.forwardBidRemove((GroupJodiActivity) this.target, position);
                break;
            case 6:
                JodiBulkActivity.dispatchRemoveBet((JodiBulkActivity) this.target, position);
                break;
            case 7:
                JodiDigitsActivity.onBetRemoved((JodiDigitsActivity) this.target, position);
                break;
            case 10:
                MotorActivity.onBidRemoved((MotorActivity) this.target, position);
                break;
            case 11:
                OddEvenActivity.forwardRemoveBid((OddEvenActivity) this.target, position);
                break;
            case 12:
                PanelGroupActivity.removeBetAt((PanelGroupActivity) this.target, position);
                break;
            case 13:
                RedBracketActivity.removeBet((RedBracketActivity) this.target, position);
                break;
            case 14:
                SangamActivity.invokeRemoveBet((SangamActivity) this.target, position);
                break;
            case 16:
                SingleDigitActivity.removeBetAt((SingleDigitActivity) this.target, position);
                break;
            case 17:
                SinglePannaActivity.removeBetAt((SinglePannaActivity) this.target, position);
                break;
            case 18:
                SinglePannaBulkActivity.removeBetAt((SinglePannaBulkActivity) this.target, position);
                break;
            case 19:
                SpDpTpActivity.removeBetAt((SpDpTpActivity) this.target, position);
                break;
            case 21:
                TriplePannaActivity.dispatchRemoveBet((TriplePannaActivity) this.target, position);
                break;
            case 22:
                TriplePannaBulkActivity.callRemoveBetAt((TriplePannaBulkActivity) this.target, position);
                break;
            default:
                TwoDigitPanelActivity.onBetRemoveClick((TwoDigitPanelActivity) this.target, position);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Variant 15 goes to SignUp and 20 goes to StarlinePlayActivity. Every other value,
        // including the delete variants, reaches UpdateChecker.onCheckError with target cast to
        // UpdateChecker.OnNoUpdateListener.
        switch (this.variant) {
            case 15:
                SignUp.invokeRegisterError((SignUp) this.target, volleyError);
                break;
            case 20:
                StarlinePlayActivity.onBidError((StarlinePlayActivity) this.target, volleyError);
                break;
            default:
                UpdateChecker.onCheckError((UpdateChecker.OnNoUpdateListener) this.target, volleyError);
                break;
        }
    }

    @Override
    public void onLanguageSelected(LanguageModel languageModel) {
        LanguageSelectionActivity.onLanguageChosen((LanguageSelectionActivity) this.target, languageModel);
    }

    @Override
    public void onNoUpdate() {
        MainActivity.openNextScreen((MainActivity) this.target);
    }

    @Override
    public void onResponse(Object obj) {
        ChartsActivity.handleMarketsResponse((ChartsActivity) this.target, (String) obj);
    }
}
