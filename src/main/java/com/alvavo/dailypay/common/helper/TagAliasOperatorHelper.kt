/*
 * Singleton that sends JPush alias and mobile-number requests and handles the alias results. Each
 * request is stored in setActionCache under its sequence number before the JPush call, so
 * onAliasOperatorResult can find the TagAliasBean again by the sequence JPush reports. Every alias
 * result is reported to the server through postLog. On failure, the entry is dropped and, unless
 * the error code or alias rules it out, the bean is resent after ten seconds through
 * delaySendHandler under the next value of the shared companion sequence. Delayed resends only run
 * if init has stored a context.
 */
package com.alvavo.dailypay.common.helper

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.SparseArray
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.alvavo.dailypay.bean.json.ArgAddJPushRegisterLog
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class TagAliasOperatorHelper private constructor() {
    private var context: Context? = null
    /**
     * Incremented once per alias result before postLog, which stops once it exceeds 12. Starting
     * from 5, only results that raise it to 6 through 12 are logged, at most seven, and nothing
     * shown resets it.
     */
    private var retryCount = 5

    /**
     * Keeps the application context rather than the one passed in; a null argument leaves any
     * earlier context in place.
     */
    fun init(context: Context?) {
        if (null != context) {
            this.context = context.applicationContext
        }
    }

    fun get(sequence: Int): Any {
        return setActionCache[sequence]
    }

    fun put(sequence: Int, tagAliasBean: Any) {
        setActionCache.put(sequence, tagAliasBean)
    }

    /**
     * Values are either TagAliasBean objects or mobile-number Strings, depending on which
     * handleAction overload stored them.
     */
    private val setActionCache = SparseArray<Any>()

    /**
     * action holds one of the ACTION_ constants; handleAction sends a request only when
     * isAliasAction is true.
     */
    class TagAliasBean {
        var action: Int = 0
        private var tags: Set<String>? = null
        var alias: String? = null
        var isAliasAction: Boolean = false

        override fun toString(): String {
            return "TagAliasBean{" +
                    "action=" + action +
                    ", tags=" + tags +
                    ", alias='" + alias + '\''.toString() +
                    ", isAliasAction=" + isAliasAction +
                    '}'.toString()
        }
    }

    fun handleAction(context: Context?, sequence: Int, mobileNumber: String) {
        put(sequence, mobileNumber)
        Log.d(TAG, "sequence:$sequence,mobileNumber:$mobileNumber")
        JPushInterface.setMobileNumber(context, sequence, mobileNumber)
    }

    /**
     * Calls init first so that the delayed resends have a context. A null bean is logged and
     * ignored, and a bean with isAliasAction false is cached but nothing is sent for it.
     */
    fun handleAction(context: Context?, sequence: Int, tagAliasBean: TagAliasBean?) {
        init(context)

        if (null == tagAliasBean) {
            Log.w(TAG, "tagAliasBean was null")
            return
        }
        put(sequence, tagAliasBean)
        if (tagAliasBean.isAliasAction) {
            // An unknown action value is only logged, and its bean stays cached under the
            // sequence.
            when (tagAliasBean.action) {
                ACTION_GET -> JPushInterface.getAlias(context, sequence)
                ACTION_SET -> JPushInterface.setAlias(context, sequence, tagAliasBean.alias)
                ACTION_DELETE -> JPushInterface.deleteAlias(context, sequence)
                else -> Log.w(TAG, "unsupport alias action type")
            }
            return
        }
    }

    /**
     * 分析错误码是否需要进行重试
     *
     * @param errorCode 错误码
     * @return true 需要重试； false 无需重试。
     */
    private fun RetryActionIfNeeded(errorCode: Int, tagAliasBean: TagAliasBean?): Boolean {
        // Error codes 6027 and 6017, a null bean, or the alias "abcd1234" all end without a
        // resend. Any other failure schedules one.
        Log.i(TAG, "need retry")
        if (6027 == errorCode || 6017 == errorCode) {
            return false
        }
        if (null == tagAliasBean) {
            return false
        }
        if (ObjectUtils.equals(tagAliasBean.alias, "abcd1234"))
            return false

        // The delayed message carries the bean itself; delaySendHandler gives it a fresh sequence
        // when it fires.
        val message = Message()
        message.what = DELAY_SEND_ACTION
        message.obj = tagAliasBean

        delaySendHandler.sendMessageDelayed(message, (1000 * 10).toLong()) // 10秒后，进行重试
        return true
    }

    /**
     * tag alias 操作返回
     *
     * @param jPushMessage 结果
     */
    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        Log.i(TAG, "action - onAliasOperatorResult, sequence:$sequence,alias:${jPushMessage.alias}")

        init(context)
        // Looks up the bean cached under the sequence JPush returned. The postLog call below sends
        // operateType 0 when the returned alias is "abcd1234" and 1 otherwise.
        val tagAliasBean = setActionCache[sequence] as TagAliasBean
        retryCount++

        postLog("${jPushMessage.errorCode}", if (ObjectUtils.equals(jPushMessage.alias, "abcd1234")) 0 else 1)
        if (jPushMessage.errorCode == 0) {
            Log.i(TAG, "action - modify alias Success,sequence:$sequence")
            // A handled result removes its entry; a retry caches the bean under a new sequence.
            setActionCache.remove(sequence)
            // On success, the returned alias is saved in SPUtils under the key "alias".
            SPUtils.getInstance().put("alias", jPushMessage.alias)
            Log.i(TAG, getActionStr(tagAliasBean.action) + " alias success")

        } else {
            val errorCode = jPushMessage.errorCode
            Log.e(TAG, "Failed to " + getActionStr(tagAliasBean.action) + " alias, errorCode:" + errorCode)
            // The toast appears only when there is no network; the resend is still scheduled
            // either way.
            if (!NetworkUtils.isConnected()) {
                ToastUtil.showToast("请检查网络连接状况")
            }

            setActionCache.remove(sequence)
            RetryActionIfNeeded(errorCode, tagAliasBean)
        }
    }

    private fun postLog(errorCode: String, type: Int) {//operateType	是	int	绑定:1     解绑:0
        if (retryCount > 12) return
        val argAddJPushRegisterLog = ArgAddJPushRegisterLog(errorCode)
        argAddJPushRegisterLog.operateType = type
        // state is 1 only when the error code string is "0", i.e. a successful result; any other
        // code gives 0. Responses and failures of the post are ignored.
        argAddJPushRegisterLog.state = if (ObjectUtils.equals("0", errorCode)) 1 else 0

        // Tagged with the foreground activity; with none the log is sent untagged.
        OkGoUtils.getInstance().post(
            ActivityUtils.getTopActivity(),
            Gson().toJson(argAddJPushRegisterLog),
            "api.dailypay.user.addjpushregisterlog",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                }

                override fun onFail(errMsg: String?) {
                }
            }
        )
    }

    private fun getActionStr(actionType: Int): String {
        return when (actionType) {
            ACTION_SET -> "set"
            ACTION_DELETE -> "delete"
            ACTION_GET -> "get"
            else -> "unkonw operation"
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first creates the singleton,
     * so the first access to instance must happen on a thread that has a looper.
     */
    private val delaySendHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DELAY_SEND_ACTION ->
                    if (null != msg.obj && msg.obj is TagAliasBean) {
                        Log.i(TAG, "on delay time")
                        // Each resend takes the next value of the shared companion counter, and
                        // handleAction then stores the bean under that same key.
                        sequence++
                        val tagAliasBean = msg.obj as TagAliasBean
                        setActionCache.put(sequence, tagAliasBean)
                        if (null != context) {
                            handleAction(context!!, sequence, tagAliasBean)
                        } else {
                            Log.e(TAG, "#unexcepted - mContext was null")
                        }
                    } else {
                        Log.w(TAG, "#unexcepted - msg obj was incorrect")
                    }

                // Resends a mobile-number String under a new sequence through the String overload
                // of handleAction.
                DELAY_SET_MOBILE_NUMBER_ACTION -> if (null != msg.obj && msg.obj is String) {
                    Log.i(TAG, "retry set mobile number")
                    sequence++
                    val mobileNumber = msg.obj as String
                    setActionCache.put(sequence, mobileNumber)
                    if (null != context) {
                        handleAction(context!!, sequence, mobileNumber)
                    } else {
                        Log.e(TAG, "#unexcepted - mContext was null")
                    }
                } else {
                    Log.w(TAG, "#unexcepted - msg obj was incorrect")
                }

            }
        }
    }

    /**
     * The DELAY_ values are Message.what codes for delaySendHandler; the ACTION_ values are stored
     * in TagAliasBean.action.
     */
    companion object {
        const val DELAY_SEND_ACTION = 1

        const val DELAY_SET_MOBILE_NUMBER_ACTION = 2

        const val ACTION_GET = 5

        const val ACTION_DELETE = 3

        const val ACTION_SET = 2
        private const val TAG = "JIGUANG"
        private var mInstance: TagAliasOperatorHelper? = null
        /**
         * A public mutable counter shared by all callers; the delayed resends increment it before
         * each use.
         */
        var sequence = 1

        /**
         * Creates the instance on first access under a lock on the class; every later access
         * returns the same object.
         */
        val instance: TagAliasOperatorHelper
            get() {
                if (null == mInstance) {
                    synchronized(TagAliasOperatorHelper::class.java) {
                        if (null == mInstance) {
                            mInstance = TagAliasOperatorHelper()
                        }
                    }
                }
                return mInstance!!
            }
    }
}
