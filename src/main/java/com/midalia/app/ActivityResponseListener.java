/*
 * Receives Volley callbacks for many screens through one class. The int selector chosen at
 * construction picks which static handler gets the success or failure, together with the target
 * and one extra object. Success and error share one numbering, and extra must fit the branch: a
 * String for Home and Login, an update listener for UpdateChecker, a Runnable for WalletManager,
 * and a ProgressDialog for every error branch.
 */
package com.midalia.app;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ActivityResponseListener implements Response.ErrorListener, Response.Listener {
	// Picks which screen's handler receives the callback.
	public final int selector;
	/**
	 * The object the handler acts on, cast in each branch to the screen, checker or wallet type
	 * that branch expects.
	 */
	public final Object target;
	public final Object extra;

	public ActivityResponseListener(Object target, Object extra, int selector) {
		this.selector = selector;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public void onResponse(Object response) {
		// Only 6, 9 and 23 have their own success branch; every other selector lands on
		// WalletManager, which expects a Runnable extra and a String response.
		switch (selector) {
			case 6: {
				// The response arrives as a JSONObject here and for selector 23, but as a String
				// for the login and wallet branches. The request made for each selector must
				// therefore yield that type, or the cast throws.
				Home.onContactsLoaded((Home) target, (String) extra, (JSONObject) response);
				return;
			}
			case 9: {
				Login.handleOtpResponse((Login) target, (String) extra, (String) response);
				return;
			}
			case 23: {
				UpdateChecker.handleVersionResponse((Activity) target, (UpdateChecker.OnNoUpdateListener) extra, (JSONObject) response);
				return;
			}
		}
		WalletManager.handleBalanceResponse((WalletManager) target, (Runnable) extra, (String) response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Screen submit failures use 0–21, skipping 6 and 9, which appear only in onResponse. Each
		// error handler gets the ProgressDialog held in extra, and any selector not listed falls
		// through to TwoDigitPanelActivity.
		switch (selector) {
			case 0: {
				ChoicePannaActivity.onSubmitError((ChoicePannaActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 1: {
				DigitPanelActivity.onSubmitError((DigitPanelActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 2: {
				DoublePannaActivity.handleBidError((DoublePannaActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 3: {
				DoublePannaBulkActivity.invokeBidError((DoublePannaBulkActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 4: {
				GroupJodiActivity.forwardSubmitError((GroupJodiActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 5: {
				GuessNumberActivity.onGuessError((GuessNumberActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 7: {
				JodiBulkActivity.dispatchSubmitError((JodiBulkActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 8: {
				JodiDigitsActivity.onBidsSubmitError((JodiDigitsActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 10: {
				MotorActivity.onSubmitError((MotorActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 11: {
				OddEvenActivity.forwardSubmitError((OddEvenActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 12: {
				PanelGroupActivity.onSubmitBidError((PanelGroupActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 13: {
				RedBracketActivity.onSubmitError((RedBracketActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 14: {
				SangamActivity.invokeBidError((SangamActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 15: {
				SingleBulkActivity.onBidError((SingleBulkActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 16: {
				SingleDigitActivity.onBidsError((SingleDigitActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 17: {
				SinglePannaActivity.onBidRequestError((SinglePannaActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 18: {
				SinglePannaBulkActivity.onBidRequestError((SinglePannaBulkActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 19: {
				SpDpTpActivity.onBidVolleyError((SpDpTpActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 20: {
				TriplePannaActivity.dispatchBidError((TriplePannaActivity) target, (ProgressDialog) extra, error);
				return;
			}
			case 21: {
				TriplePannaBulkActivity.callSubmitError((TriplePannaBulkActivity) target, (ProgressDialog) extra, error);
				return;
			}
		}
		TwoDigitPanelActivity.onBidError((TwoDigitPanelActivity) target, (ProgressDialog) extra, error);
	}
}
