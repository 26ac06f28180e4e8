/*
 * Stand-in for the OneSignal push SDK (com.onesignal:OneSignal), which is not rebuilt here: only
 * the members the app calls. It keeps the external id it was given and answers a permission
 * request at once with "granted" through the Kotlin continuation. No push service is reached, so
 * the OneSignal user and subscription ids stay null.
 */
package com.onesignal;

import kotlin.coroutines.Continuation;

public final class OneSignal {

    private static final User USER = new User();
    private static final Notifications NOTIFICATIONS = new Notifications();

    private OneSignal() {}

    public static void login(String externalId) {
        USER.externalId = externalId;
    }

    public static Notifications getNotifications() {
        return NOTIFICATIONS;
    }

    public static User getUser() {
        return USER;
    }

    public static final class Notifications {
        public Object requestPermission(boolean fallbackToSettings, Continuation<? super Boolean> continuation) {
            // A successful kotlin.Result is passed to Java as the bare value.
            continuation.resumeWith(Boolean.TRUE);
            return Boolean.TRUE;
        }
    }

    public static final class User {
        String externalId;
        private final PushSubscription pushSubscription = new PushSubscription();

        public String getOnesignalId() {
            return null;
        }

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }
    }

    public static final class PushSubscription {
        public String getId() {
            return null;
        }
    }
}
