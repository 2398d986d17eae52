/*
 * Keeps the id of one notification, taken from a NotificationConfig when constructed, and cancels
 * that notification through the system NotificationManager when dismiss is called, then clears the
 * held builder and text.
 */
package com.project.romk_.design;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {

    Notification.Builder builder= null;

    Context context;

    int notificationId;

    private String text;

    /**
     * Holds the id of the notification managed by the helper.
     */
    public final static class NotificationConfig {

        int notificationId;
    }

    public NotificationHelper(Context context, NotificationConfig config) {
        this.context = context;
        // The int id is copied once, so later changes to the config object do not reach this
        // helper.
        notificationId = config.notificationId;
    }

    public final void dismiss() {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(notificationId);
            builder = null;
            text = null;
    }
}
