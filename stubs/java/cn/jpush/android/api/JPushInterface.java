// Stand-in for the JPush SDK's JPushInterface. No push service can be reached here: the registration
// id is made once on this device, and alias operations are answered to the app's receiver as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this device: the receiver hears onRegister and onConnected. */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debugMode) Log.d(TAG, "init, registration id " + id);
        JPushMessageReceiver.deliver(context, "register", id);
        JPushMessageReceiver.deliver(context, "connected", true);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        // The SDK returns an empty id until its server has registered the device; this stub makes
        // a random 19-character id at once and keeps it.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        answerAlias(context, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        answerAlias(context, sequence, prefs(context).getString("alias", null));
    }

    /**
     * The SDK reports the outcome to the receiver's onMobileNumberOperatorResult; this stub only
     * stores the number.
     */
    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        if (debugMode) Log.d(TAG, "setMobileNumber " + sequence + ": " + mobileNumber);
        prefs(context).edit().putString("mobile_number", mobileNumber).apply();
    }

    /** Page statistics, which go nowhere here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        if (debugMode) Log.d(TAG, "alias " + sequence + ": " + alias);
        JPushMessage message = new JPushMessage();
        message.alias = alias;
        message.sequence = sequence;
        message.errorCode = 0;
        JPushMessageReceiver.deliver(context, "alias", message);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
