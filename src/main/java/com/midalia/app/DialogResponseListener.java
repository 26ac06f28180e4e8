/*
 * Success listener for bid submissions on nineteen game screens. Each request's listener captures
 * the screen, its progress dialog, its open dialog and the bids' total when the request is built.
 * When Volley delivers the String reply, variant selects the screen class, and the listener calls
 * that class's static handler with all five values. The listener holds no mutable state, so it
 * does not show, dismiss or change either dialog.
 */
package com.midalia.app;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.android.volley.Response;

/**
 * Success listener for bid submissions across the game screens. It carries the progress dialog,
 * the open dialog and the bids' total to the handler unchanged.
 */
public final class DialogResponseListener implements Response.Listener {
    /**
     * Selects the screen. Values 0 to 17 each name one activity, in alphabetical order of class
     * name from ChoicePannaActivity to TriplePannaBulkActivity. Every other value reaches
     * TwoDigitPanelActivity. The value must match the runtime class of activity.
     */
    public final int variant;
    public final BaseActivity activity;

    /**
     * Passed to the screen's handler together with the reply; this class never touches it itself.
     */
    public final ProgressDialog progressDialog;

    /**
     * The open dialog, forwarded to the handler unchanged.
     */
    public final Dialog dialog;

    /**
     * The bids' total points, passed through to the handler untouched.
     */
    public final int total;

    /**
     * All values are fixed here when the request is built. Because total is copied as an int, bids
     * of 10 and 20 points give 30, and the handler still receives 30 even if rows change before
     * the reply arrives.
     */
    public DialogResponseListener(BaseActivity baseActivity, ProgressDialog progressDialog, Dialog dialog, int total, int variant) {
        this.variant = variant;
        this.activity = baseActivity;
        this.progressDialog = progressDialog;
        this.dialog = dialog;
        this.total = total;
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.variant) {
            case 0:
                ChoicePannaActivity.onSubmitResponse((ChoicePannaActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 1:
                DigitPanelActivity.onSubmitResponse((DigitPanelActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 2:
                DoublePannaActivity.handleBidResponse((DoublePannaActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 3:
                DoublePannaBulkActivity.invokeBidResponse((DoublePannaBulkActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 4:
                GroupJodiActivity.forwardSubmitResponse((GroupJodiActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 5:
                JodiBulkActivity.dispatchSubmitResponse((JodiBulkActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 6:
                JodiDigitsActivity.onBidsSubmitResponse((JodiDigitsActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 7:
                OddEvenActivity.forwardBidsResponse((OddEvenActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 8:
                PanelGroupActivity.onSubmitBidResponse((PanelGroupActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 9:
                RedBracketActivity.onSubmitResponse((RedBracketActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 10:
                SangamActivity.invokeBidResponse((SangamActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 11:
                SingleBulkActivity.onSubmitResponse((SingleBulkActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 12:
                SingleDigitActivity.onBidsResponse((SingleDigitActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 13:
                SinglePannaActivity.handleBidResponse((SinglePannaActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 14:
                SinglePannaBulkActivity.handleBidResponse((SinglePannaBulkActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 15:
                SpDpTpActivity.onBidResponse((SpDpTpActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 16:
                TriplePannaActivity.dispatchBidResponse((TriplePannaActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            case 17:
                TriplePannaBulkActivity.callSubmitResponse((TriplePannaBulkActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
            // Any unlisted value lands here, including negatives and 19 or above. It casts
            // activity to TwoDigitPanelActivity.
            default:
                TwoDigitPanelActivity.onBidResponse((TwoDigitPanelActivity) this.activity, this.progressDialog, this.dialog, this.total, (String) obj);
                break;
        }
    }
}
