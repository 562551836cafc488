/*
 * Sends the app's HTTP requests through OkGo and reports each outcome either to an
 * OnResponseListener or as a toast. Requests take one of two paths. Gateway calls wrap the
 * business data and a method name in an ArgBase JSON envelope and parse the reply as ResultBase.
 * Direct calls post to a path on the API host and parse the reply as ResultBasePay. Every request
 * is tagged with the passed context, so OkGo can cancel it by that tag, and callers share one
 * instance through getInstance.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ArgBase
import com.alvavo.dailypay.bean.json.ArgPostLog
import com.alvavo.dailypay.bean.json.ArgSendSMSCode
import com.alvavo.dailypay.bean.json.ArgUploadImage
import com.alvavo.dailypay.bean.json.ResultBase
import com.alvavo.dailypay.bean.json.ResultBasePay
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.helper.CountDownHelper
import kotlin.concurrent.thread

class OkGoUtils {

    //统一请求
    fun post(context: Context?, bizData: String, method: String, onResponseListener: OnResponseListener) {
        // This check runs before anything is built, so an offline device gets onFail synchronously
        // on the calling thread and no request is queued.
        if (!NetworkUtils.isConnected()) {
            onResponseListener.onFail("请检查网络连接状况")
            return
        }
        // bizData is put into the envelope as a string field, so JSON passed in is escaped again
        // when the envelope is serialized, not nested as an object.
        val argBase = ArgBase()
        argBase.biz_content = bizData
        argBase.method = method
        val json = Gson().toJson(argBase)
        OkGo.post<String>("https://openapi.paygate.example/api/gateway").tag(context).upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        val resultBase = Gson().fromJson(responseData, ResultBase::class.java)
                        // The outcome is chosen in order. With no error flag, the data is
                        // delivered. Otherwise a code other than "success" reports msg. Only when
                        // code is "success" does a sub_code other than "success" report sub_msg.
                        // For example, is_error=true, code="success" and sub_code="FAIL" ends in
                        // onFail(sub_msg).
                        if (!resultBase.is_error) {
                            onResponseListener.onResponse(resultBase.data)
                        } else if (resultBase.code != "success") {
                            onResponseListener.onFail(resultBase.msg)
                        } else if (resultBase.sub_code != "success") {
                            onResponseListener.onFail(resultBase.sub_msg)
                        }
                    } catch (e: Exception) {
                        // A body that Gson cannot parse, or an exception thrown by the listener
                        // itself, becomes an onFail call carrying the exception text.
                        e.printStackTrace()
                        onResponseListener.onFail(e.toString())
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    // On an OkGo failure, the response message is forwarded as the failure text.
                    onResponseListener.onFail(response.message())
                }
            })
    }

    //统一请求
    fun postNoGateWay(
        context: Context?,
        bizData: String,
        method: String,
        onResponseListener: OnResponseListener
    ) {
        if (!NetworkUtils.isConnected()) {
            onResponseListener.onFail("请检查网络连接状况")
            return
        }

        // A method that starts with "http" is used as the full URL. Anything else is appended to
        // the API host, so it must begin with "/". For example, "/api/order" becomes the host
        // followed by "/api/order".
        var url = if (method.startsWith("http")) method else "https://api.paygate.example" + method

        // Unlike post, bizData is sent as the raw JSON body, with no ArgBase envelope and no
        // method name in it.
        OkGo.post<String>(url).tag(context).upJson(bizData)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        val resultBase = Gson().fromJson(responseData, ResultBasePay::class.java)
                        // ResultBasePay carries a single isError flag, so a failure reports only
                        // msg.
                        if (!resultBase.isError) {
                            onResponseListener.onResponse(resultBase.data)
                        } else {
                            onResponseListener.onFail(resultBase.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onResponseListener.onFail(e.toString())
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    onResponseListener.onFail(response.message())
                }
            })
    }

    //统一请求
    fun postNoGateWayNoJson(
        context: Context?,
        bizData: String,
        method: String,
        onResponseListener: OnResponseListener
    ) {
        if (!NetworkUtils.isConnected()) {
            onResponseListener.onFail("请检查网络连接状况")
            return
        }

        // URLs are resolved by the same "http" prefix rule as in postNoGateWay.
        var url = if (method.startsWith("http")) method else "https://api.paygate.example" + method

        OkGo.post<String>(url).tag(context).upJson(bizData)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        // The raw body goes to the listener without parsing, so the caller must
                        // decode it. Here the try only catches exceptions thrown by the listener.
                        onResponseListener.onResponse(responseData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onResponseListener.onFail(e.toString())
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    onResponseListener.onFail(response.message())
                }
            })
    }

    //统一请求
    fun getNoGateWay(
        context: Context?, url: String, onResponseListener: OnResponseListener, httpParams: HttpParams? = null
    ) {
        if (!NetworkUtils.isConnected()) {
            onResponseListener.onFail("请检查网络连接状况")
            return
        }

        val urlValid = url
        // The URL is used exactly as given, with no host prefix, and httpParams are attached as
        // the request parameters.
        OkGo.get<String>(urlValid).params(httpParams).tag(context)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        val resultBase = Gson().fromJson(responseData, ResultBasePay::class.java)
                        if (!resultBase.isError) {
                            onResponseListener.onResponse(resultBase.data)
                        } else {
                            onResponseListener.onFail(resultBase.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onResponseListener.onFail(e.toString())
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    onResponseListener.onFail(response.message())
                }
            })
    }

    //外部浏览日志接口
    fun postLogGateway(context: Context?, key: String?, content: String?) {
        // The work runs on a new thread, and since there is no listener, any failure is only
        // printed. Being offline silently drops the log entry.
        thread {
            try {
                if (!NetworkUtils.isConnected()) {
                    return@thread
                }

                val sendUploadLogGateway = ArgPostLog()
                sendUploadLogGateway.content = content
                sendUploadLogGateway.key = key
                // nonceStr and source are fixed, so from call to call the signature varies only
                // with content and key.
                sendUploadLogGateway.nonceStr = "androidapp"
                sendUploadLogGateway.source = "androidapp"

                // The string to sign lists the fields as key=value pairs in alphabetical key
                // order, joined by "&", followed by a trailing secret pair. A null content or key
                // is interpolated as the text "null".
                val sign =
                    "content=${sendUploadLogGateway.content}&" + "key=${sendUploadLogGateway.key}&" + "noncestr=${sendUploadLogGateway.nonceStr}&" + "source=${sendUploadLogGateway.source}&" + "secret=YOUR_LOG_SECRET"
                // The MD5 hex digest is upper-cased before it is stored as sign.
                sendUploadLogGateway.sign = EncryptUtils.encryptMD5ToString(sign).uppercase()

                OkGo.post<String>("https://log.paygate.example/api/logs").tag(context)
                    .upJson(Gson().toJson(sendUploadLogGateway)).execute(object : StringCallback() {
                        // Both callbacks are empty, so the result of sending a log never reaches
                        // the caller.
                        override fun onSuccess(response: Response<String>) {

                        }

                        override fun onError(response: Response<String>) {

                        }

                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun uploadImage(
        context: Context?, bitmap: Bitmap, type: String, onResponseListener: OnResponseListener
    ) {
        if (!NetworkUtils.isConnected()) {
            onResponseListener.onFail("请检查网络连接状况")
            return
        }
        // The Base64 text is sent as a data URI with a PNG media type, together with the image
        // type and the merchant id.
        val base64 = Base64BitmapUtil.bitmapToBase64(bitmap)

        val argAddLog = ArgUploadImage()
        argAddLog.base64_img = "data:image/png;base64," + base64
        argAddLog.img_type = type
        // The merchant id is read from the shared UserProperties instance at the time of the call.
        argAddLog.merchant_id = UserProperties.getInstance().merchantId
        OkGo.post<String>("https://api.paygate.example/api/image/upload").tag(context)
            .upJson(Gson().toJson(argAddLog)).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        val resultBase = Gson().fromJson(responseData, ResultBasePay::class.java)
                        if (!resultBase.isError) {
                            onResponseListener.onResponse(resultBase.data)
                        } else {
                            onResponseListener.onFail(resultBase.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onResponseListener.onFail(e.toString())
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    onResponseListener.onFail(response.message())
                }

            })
    }

    //统一请求
    fun sendAuthCode(context: Context, logincashid: String, mobile: String?, textView: TextView) {
        // Results are shown as toasts instead of going to a listener. The TextView is used only to
        // run the resend countdown after a successful send.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast("请检查网络连接状况")
            return
        }
        val argSendSMSCode = ArgSendSMSCode()
        argSendSMSCode.login_cash_id = logincashid
        argSendSMSCode.mobile = mobile
        val argBase = ArgBase()
        argBase.biz_content = Gson().toJson(argSendSMSCode)
        argBase.method = "api.dailypay.cashiers.sendsmscode"
        val json = Gson().toJson(argBase)
        OkGo.post<String>("https://openapi.paygate.example/api/gateway").tag(context).upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val responseData = response.body()
                        val resultBase = Gson().fromJson(responseData, ResultBase::class.java)
                        if (!resultBase.is_error) {
                            // On success, a CountDownHelper is started on textView with arguments
                            // 60 and 1. The send time for this mobile is then stored in
                            // Constant.smsCodeTime, keyed by mobile, which may be null, as
                            // milliseconds since the epoch.
                            val countDownHelper = CountDownHelper(textView, 60, 1)
                            countDownHelper.setOnFinishListener(object : CountDownHelper.OnFinishListener {
                                override fun finish() {
                                    Log.i("test", "CountDownHelper finish")
                                }
                            })
                            countDownHelper.start()
                            Constant.smsCodeTime[mobile] = System.currentTimeMillis()
                            ToastUtil.showToast("发送成功")
                        } else if (resultBase.code != "success") {
                            ToastUtil.showToast(resultBase.msg)
                        } else if (resultBase.sub_code != "success") {
                            ToastUtil.showToast(resultBase.sub_msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToast(e.toString())
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    ToastUtil.showToast(response.message())
                }
            })
    }

    companion object {
        /**
         * The instance is created lazily on the first getInstance call and the same object is
         * returned afterwards.
         */
        private var okGoUtils: OkGoUtils? = null

        //单例模式
        fun getInstance(): OkGoUtils {
            if (okGoUtils == null) {
                okGoUtils = OkGoUtils()
            }
            // The cast cannot fail, because the field was assigned just above whenever it was
            // null.
            return okGoUtils as OkGoUtils
        }
    }
}
