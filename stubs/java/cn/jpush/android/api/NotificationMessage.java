// Stand-in for the JPush SDK's NotificationMessage: a pushed notification.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationBigText;
    /** JSON of the extra fields sent with the notification. */
    public String notificationExtras;
}
