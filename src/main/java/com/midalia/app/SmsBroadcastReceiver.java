/*
 * Filters what the SMS User Consent flow delivers. onReceive drops any broadcast whose action is
 * not SMS_RETRIEVED, any that arrives while no listener is set, and any whose extras carry no
 * Status. A SUCCESS status with a consent intent goes to onSuccess. A TIMEOUT goes to onFailure.
 * Every other status code, and a SUCCESS without a consent intent, produces no callback.
 */
package com.midalia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives SmsRetriever's SMS_RETRIEVED broadcast for the SMS User Consent flow and hands the
 * consent intent (or a timeout) to the listener.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Assigned by the owner before the broadcast arrives; while it is null the broadcast is
     * ignored.
     */
    public SmsBroadcastReceiverListener smsBroadcastReceiverListener;

    public interface SmsBroadcastReceiverListener {
        void onSuccess(Intent intent);

        void onFailure();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || smsBroadcastReceiverListener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Missing extras and a missing status are both treated as nothing to report.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            if (consentIntent != null) {
                smsBroadcastReceiverListener.onSuccess(consentIntent);
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            smsBroadcastReceiverListener.onFailure();
        }
    }
}
