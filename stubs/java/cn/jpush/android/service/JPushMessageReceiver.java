// Stand-in for the JPush SDK's JPushMessageReceiver: the app's receiver for
// cn.jpush.android.intent.RECEIVE_MESSAGE; onReceive hands each delivery to the callback for its kind.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final String CHANNEL = "jpush";

    /**
     * Sends a delivery to the app's receiver, as the push service does. kind is "message"
     * (CustomMessage), "arrived", "opened" or "dismiss" (NotificationMessage; an arrived one is
     * shown first), "alias" (JPushMessage), "cmd" (CmdMessage), "register" (String) or "connected" (Boolean).
     */
    public static void deliver(Context context, String kind, Serializable message) {
        context.sendBroadcast(intent(context, kind, message));
    }

    private static Intent intent(Context context, String kind, Serializable message) {
        return new Intent(ACTION).addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("message", message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra("message");
        switch (String.valueOf(intent.getStringExtra("kind"))) {
            case "message":
                onMessage(context, (CustomMessage) message);
                break;
            case "arrived":
                show(context, (NotificationMessage) message);
                onNotifyMessageArrived(context, (NotificationMessage) message);
                break;
            case "opened":
                onNotifyMessageOpened(context, (NotificationMessage) message);
                break;
            case "dismiss":
                onNotifyMessageDismiss(context, (NotificationMessage) message);
                break;
            case "alias":
                onAliasOperatorResult(context, (JPushMessage) message);
                break;
            case "cmd":
                onCommandResult(context, (CmdMessage) message);
                break;
            case "register":
                onRegister(context, (String) message);
                break;
            case "connected":
                onConnected(context, (Boolean) message);
                break;
        }
    }

    /**
     * In the SDK, the push service posts the notification itself, and onNotifyMessageArrived only
     * reports it; this stub posts it from the receiver, before the callback runs.
     */
    private void show(Context context, NotificationMessage message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(message.notificationId, getNotification(context, message));
    }

    /** The notification shown for an arrived message; a tap or a swipe comes back as opened or dismiss. */
    public Notification getNotification(Context context, NotificationMessage message) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, message.notificationId,
                        intent(context, "opened", message), flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, -1 - message.notificationId,
                        intent(context, "dismiss", message), flags))
                .build();
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }
}
