/*
 * Turns JPush callbacks into app actions: opening a notification, a notification arriving, and
 * custom messages. When a notification is opened, its JSON extras pick the screen to launch, and
 * the click is reported to the server through addLog. When a notification arrives, the screen is
 * briefly woken using a PowerManager and wake lock that are created once and kept in fields.
 * Custom messages are pipe-separated text; each one is turned into an AllMessagBean, stored at the
 * front of the shared Constant.jpushMessage list unless it repeats the newest entry, and announced
 * on EventBus as a FirstEvent.
 */
package com.alvavo.dailypay.common.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.AllMessagBean
import com.alvavo.dailypay.bean.PushMessageBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.event.CashierFragmentClientEvent
import com.alvavo.dailypay.common.event.FirstEvent
import com.alvavo.dailypay.common.helper.TagAliasOperatorHelper
import com.alvavo.dailypay.utils.OkGoUtils

import org.greenrobot.eventbus.EventBus


class MyJPushMessageReceiver : JPushMessageReceiver() {

    companion object {

        const val TAG = "MyJPushMessageReceiver"
    }


    /**
     * Both fields are filled lazily on the first arrival and reused for later notifications
     * handled by this receiver instance.
     */
    private var pm: PowerManager? = null
    private var wakeLock: PowerManager.WakeLock? = null

    override fun getNotification(context: Context?, notificationMessage: NotificationMessage?): Notification {
        Log.i(TAG, "getNotification")
        return super.getNotification(context, notificationMessage)
    }

    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Log.i(TAG, "onNotifyMessageOpened" + notificationMessage)
        try {
            val intent = Intent()
            //打开自定义的Activity
            if (notificationMessage.notificationExtras.isNullOrEmpty()){
                intent.setClassName("com.alvavo.dailypay","com.alvavo.dailypay.act.MainActivity")
            }else{
                val notificationBean = Gson().fromJson(notificationMessage.notificationExtras, PushMessageBean::class.java)

                // The value "0" and an empty id both mean there is nothing to count, so no click
                // report is sent.
                if (notificationBean.messageId != "0" && !notificationBean.messageId.isNullOrEmpty()) {
                    addLog(context, notificationBean.messageId!!)
                }

                // skipType 0 opens the main screen, 1 opens the web page in h5Page, and 2 opens
                // the activity class named by androidPage; any other value leaves the intent
                // without a target.
                when (notificationBean.skipType) {
                    0->{
                        intent.setClassName("com.alvavo.dailypay","com.alvavo.dailypay.act.MainActivity")

                    }
                    1 -> {
                        intent.putExtra("url", notificationBean.h5Page)
                        // When the notification has no title, a default title string is used.
                        intent.putExtra("title", if(notificationMessage.notificationTitle.isNullOrEmpty()) "通知消息" else notificationMessage.notificationTitle)
                        intent.setClassName("com.alvavo.dailypay","com.alvavo.dailypay.base.BoseWebActivity")
                    }
                    2 -> {
                        // The component is set before the page-specific extras, so an unlisted
                        // page name still launches but gets no extras.
                        intent.setClassName("com.alvavo.dailypay",notificationBean.androidPage)
                        when (notificationBean.androidPage) {
                            "com.alvavo.dailypay.act.shouye.OrderDetailActivity" ->{
                                intent.putExtra("OutTradeNo",notificationBean.out_trade_no)
                                intent.putExtra("MerchantId", UserProperties.getInstance().merchantId)
                                intent.putExtra("OrderType",notificationBean.order_type)
                                intent.putExtra("PayTime",notificationBean.pay_time)

                            }
                            "com.alvavo.dailypay.act.shouye.RemittanceDetailActivity" ->{
                                intent.putExtra("DayTime",notificationBean.selectTime)
                            }
                            "MerchantLoan" ->{
                                // This case posts an event so the listening fragment can react;
                                // the intent is still started below with this name as its class.
                                EventBus.getDefault().post(CashierFragmentClientEvent(notificationBean.androidPage))
                            }

                        }
                    }

                    else -> {

                    }
                }
            }
            //打开一个Activity
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an Activity.
            context.startActivity(intent)
        } catch (throwable: Exception) {
            // If anything fails, such as bad JSON or a failed startActivity, the user still ends
            // up on MainActivity.
            Log.i(TAG, "ex : $throwable")
            val intent = Intent(context, MainActivity::class.java)
            //打开一个Activity
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage)
        Log.i(TAG, "onNotifyMessageArrived")
        val notificationTitle = notificationMessage.notificationTitle
        val notificationBigText = notificationMessage.notificationBigText
        // The local value shadows the parameter and holds only the extras JSON for the log line.
        val notificationMessage = notificationMessage.notificationExtras
        Log.i(TAG, " title : $notificationTitle" + "," + "extras : $notificationBigText" + "," + "message : " + notificationMessage)

        if (pm == null) {
            pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        }
        if (wakeLock == null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on instead of only
            // keeping it on.
            wakeLock = pm!!.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeAndLock")
        }
        // The lock is used only while the screen is off, so a screen that is already on is left
        // alone.
        if (!pm!!.isScreenOn) {
            //点亮屏幕
            wakeLock!!.acquire()
            wakeLock!!.release()
        }

    }

    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, notificationMessage)
        Log.i(TAG, "onNotifyMessageDismiss")
    }

    override fun onRegister(context: Context?, s: String?) {
        super.onRegister(context, s)
        Log.i(TAG, "onRegister")
    }

    override fun onConnected(context: Context?, b: Boolean) {
        super.onConnected(context, b)
        Log.i(TAG, "onConnected")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        super.onCommandResult(context, cmdMessage)
        Log.i(TAG, "onCommandResult")
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        super.onMessage(context, customMessage)
        val message = customMessage.message
        Log.i(TAG, "message = $message")
        // dropLastWhile removes trailing empty pieces, so "1|a|T9|5.00|" yields four fields, the
        // same as "1|a|T9|5.00".
        val split = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A message needs at least four fields; shorter ones are ignored without posting any
        // event.
        if (split.size > 3) {
            // The numeric channel code in field 0 is replaced by a display label; codes 3 and 5
            // share one label, and unknown codes become empty.
            if (split[0] == "1") {
                split[0] = "微信支付"
            } else if (split[0] == "2") {
                split[0] = "支付宝"
            } else if (split[0] == "3") {
                split[0] = "银联"
            } else if (split[0] == "5") {
                split[0] = "银联"
            } else if (split[0] == "8") {
                split[0] = "云闪付"
            } else if (split[0] == "9") {
                split[0] = "翼支付"
            } else {
                split[0] = ""
            }
            // For "1|a|T9|5.00", the fields are passed in reverse order after the label: 5.00, T9,
            // a.
            val allMessagBean = AllMessagBean(split[0] + "收款", split[3], split[2], split[1])
            if (Constant.jpushMessage.size > 0) {
                val danhao = Constant.jpushMessage[0].danhao
                // Only the newest stored entry is checked, so a duplicate of an older entry is
                // still added; a duplicate of the newest one returns before the event is posted.
                if (TextUtils.equals(split[2], danhao)) {
                    return
                } else {
                    Constant.jpushMessage.add(0, allMessagBean)
                }
            } else {
                Constant.jpushMessage.add(0, allMessagBean)
            }
            EventBus.getDefault().post(FirstEvent(message))
        }
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // The helper gets the alias result before the superclass handles it.
        TagAliasOperatorHelper.instance.onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }


    /**
     * 服务器统计
     */
    private fun addLog(context: Context, msgId: String) {
        // The request body is JSON with the message id and the cashier id as objectId; success is
        // ignored and failure is only logged.
        val map = HashMap<String, String>()
        map["messageId"] = msgId
        map["objectId"] = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(context, Gson().toJson(map), "api.dailypay.pushmessage.updatejpushmessageclickcount", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {

            }

            override fun onFail(errMsg: String) {
                Log.i(TAG, "errMsg = $errMsg")
            }
        })
    }


}
