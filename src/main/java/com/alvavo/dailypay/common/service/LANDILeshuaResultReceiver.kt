/*
 * Receives result broadcasts from the card-payment terminal SDK, passes each intent to the SDK's
 * handleAction, and reacts to the typed response it calls back with. The callback picks a message
 * by response type and sends a sign-in request for one specific error code. For successful card
 * sales and card refunds, it serializes the trade info to JSON and posts it to a backend. A
 * successful post opens SuccessActivity with the order number, and a failed post is retried once.
 * Every other outcome ends in a toast: the chosen message on success, or the message with its
 * error code on failure.
 */
package com.alvavo.dailypay.common.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.bean.PosResultBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil
import com.yeahka.shouyintong.sdk.ISytEventHandler
import com.yeahka.shouyintong.sdk.action.ElectronicSignature
import com.yeahka.shouyintong.sdk.action.ElectronicSignatureStatus
import com.yeahka.shouyintong.sdk.action.InputCardRefund
import com.yeahka.shouyintong.sdk.action.LockPos
import com.yeahka.shouyintong.sdk.action.PosActivate
import com.yeahka.shouyintong.sdk.action.PosDeviceLoginSetting
import com.yeahka.shouyintong.sdk.action.PosSign
import com.yeahka.shouyintong.sdk.action.PreAuth
import com.yeahka.shouyintong.sdk.action.PreAuthCancel
import com.yeahka.shouyintong.sdk.action.PreAuthDone
import com.yeahka.shouyintong.sdk.action.PreAuthDoneCancel
import com.yeahka.shouyintong.sdk.action.PreAuthDoneNotify
import com.yeahka.shouyintong.sdk.action.PrinterTicket
import com.yeahka.shouyintong.sdk.action.QrPayBScanC
import com.yeahka.shouyintong.sdk.action.QrPayCScanBWx
import com.yeahka.shouyintong.sdk.action.QrPayCScanBYl
import com.yeahka.shouyintong.sdk.action.QrPayCScanBZfb
import com.yeahka.shouyintong.sdk.action.QrPayRefund
import com.yeahka.shouyintong.sdk.action.QueryDeviceSn
import com.yeahka.shouyintong.sdk.action.ReprintTicket
import com.yeahka.shouyintong.sdk.action.SetPrintCashier
import com.yeahka.shouyintong.sdk.action.SetPrintStoreName
import com.yeahka.shouyintong.sdk.action.SetTmkRegionInfo
import com.yeahka.shouyintong.sdk.action.SwipeCardRefund
import com.yeahka.shouyintong.sdk.action.SwipeCardRevoke
import com.yeahka.shouyintong.sdk.action.SwipeCardTrans
import com.yeahka.shouyintong.sdk.action.TransQueryDetail
import com.yeahka.shouyintong.sdk.action.base.BaseResp
import com.yeahka.shouyintong.sdk.api.SytFactory
import com.yeahka.shouyintong.sdk.info.TradeInfo

class LANDILeshuaResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A new SDK instance is created for every broadcast, and the callback below captures it so
        // it can send a follow-up request.
        var sytApi = SytFactory.createSytIml(context)
        // The SDK decodes the intent and calls onResponse with a BaseResp. The if-else chain below
        // tests the response's subclass in order, and the first match wins.
        sytApi.handleAction(intent, object : ISytEventHandler {
            override fun onResponse(resp: BaseResp) {
                // Both start empty and are filled from the response only when it failed, so code
                // stays empty for every successful response.
                var respMsg: String? = ""
                var code: String? = ""
                if (!resp.isSuccessful()) {
                    //出错提示
                    respMsg=resp.msg
                    code=resp.code.toString()
                }
                // code can equal "426" only on a failed response. That case sends a PosSign
                // request and returns early, skipping the message and toast logic below.
                if(code == "426"){
                    sytApi.sendReq(PosSign.Req())
                    return
                }else if (resp is PosActivate.Resp) {
                    if (resp.isSuccessful()) {
                        respMsg = "激活成功"
                    }
                } else if (resp is QueryDeviceSn.Resp) {
                    //查询SN
                    if (resp.isSuccessful()) {
                        // The device serial number is appended to the message, so it appears in
                        // the success toast.
                        respMsg = "查询设备SN成功:" + resp.deviceSn
                    }
                } else if (resp is SwipeCardTrans.Resp) {
                    if (resp.isSuccessful()) {
                        // Only the card sale and card refund branches report to the backend. The
                        // order id is logged, and the result screen opens only after the post
                        // succeeds.
                        val tradeInfo = resp.tradeInfo
                        Log.i("landiresult","SwipeCardTrans="+tradeInfo.customOrderId)
                        postTradeInfo("POSActivity",tradeInfo,context)
                        respMsg = "刷卡交易请求成功"
                    }
                } else if (resp is SwipeCardRefund.Resp) {
                    if (resp.isSuccessful()) {
                        val tradeInfo = resp.tradeInfo
                        Log.i("landiresult","SwipeCardRefund="+tradeInfo.customOrderId)
                        // Passing "POSRefundActivity" makes startDetailActivity switch the title
                        // to the refund text.
                        postTradeInfo("POSRefundActivity",tradeInfo,context)
                        respMsg = "刷卡退货请求成功"
                    }
                } else if (resp is SwipeCardRevoke.Resp) {
                    //交易撤销响应
                    if (resp.isSuccessful()) {
                        respMsg = "刷卡撤销请求成功"
                    }
                }else if(resp is QrPayBScanC.Resp){
                    //主扫交易请求响应
                    if (resp.isSuccessful()) {
                        respMsg = "主扫交易请求成功"
                    }
                }else if(resp is QrPayCScanBWx.Resp){
                    //微信扫码交易请求响应
                    if (resp.isSuccessful()) {
                        respMsg = "微信支付交易请求成功"
                    }
                }else if(resp is QrPayCScanBYl.Resp){
                    //银联扫码交易请求响应
                    if (resp.isSuccessful()) {
                        respMsg = "银联二维码支付交易请求成功"
                    }
                }else if(resp is QrPayCScanBZfb.Resp){
                    //支付宝扫码响应
                    if (resp.isSuccessful()) {
                        respMsg = "支付宝支付交易请求成功"
                    }
                }else if(resp is QrPayRefund.Resp){
                    //扫码退货响应
                    if (resp.isSuccessful()) {
                        respMsg = "扫码退款成功"
                    }
                }else if(resp is PosSign.Resp){
                    //签到响应
                    if (resp.isSuccessful()) {
                        Log.i("landiresult","签到成功")
                        respMsg = "签到成功"
                    }
                }else if(resp is TransQueryDetail.Resp){
                    //查询交易返回
                    if (resp.isSuccessful()) {
                    }
                }else if(resp is SwipeCardRefund.Resp){
                    //刷卡退货响应
                    if (resp.isSuccessful()) {
                    }
                }else if(resp is SwipeCardRevoke.Resp){
                    //刷卡撤销响应
                    if (resp.isSuccessful()) {
                    }
                }else if(resp is PreAuth.Resp){
                    //预授权请求返回
                    if (resp.isSuccessful()) {
                        respMsg = "预授权请求成功"
                    }
                }else if(resp is PreAuthCancel.Resp){
                    //预授权撤销请求返回
                    if (resp.isSuccessful()) {
                        respMsg = "预授权撤销请求成功"
                    }
                }else if(resp is PreAuthDone.Resp){
                    //预授权完成请求返回
                    if (resp.isSuccessful()) {
                        respMsg = "预授权完成请求成功"
                    }
                }else if(resp is PreAuthDoneNotify.Resp){
                    //预授权完成通知请求返回
                    if (resp.isSuccessful()) {
                        respMsg = "预授权完成通知请求成功"
                    }
                }else if(resp is PreAuthDoneCancel.Resp){
                    //预授权完成撤销请求返回
                    if (resp.isSuccessful()) {
                        respMsg = "预授权完成撤销请求成功"
                    }
                }else if(resp is ReprintTicket.Resp){
                    //重新打印响应
                    if (resp.isSuccessful()) {
                        respMsg = "重新打印成功"
                    }
                }else if(resp is PrinterTicket.Resp){
                    //打印小票响应
                    if (resp.isSuccessful()) {
                        respMsg = "打印小票成功"
                    }
                    // These two calls run on success and on failure alike, with the release always
                    // coming before the print call.
                    PrinterUtil.releasePushOrderQueue()
                    PrinterUtil.printPushOrderQueue(context)
                }else if(resp is LockPos.Resp){
                    //锁定或者解锁设备响应
                    if (resp.isSuccessful()) {
                        respMsg = "锁定或者解锁成功"
                    }
                }else if(resp is ElectronicSignature.Resp){
                    //设置电子发票开关响应
                    if (resp.isSuccessful()) {
                        respMsg = "设置电子发票开关成功"
                    }
                }else if(resp is ElectronicSignatureStatus.Resp){
                    //获取电子发票开关状态响应
                    if (resp.isSuccessful()) {
                        respMsg = "获取电子发票开关状态成功"
                    }
                }else if(resp is PosDeviceLoginSetting.Resp){
                    //设置联迪主控状态响应
                    if (resp.isSuccessful()) {
                        // For this and the following setting responses, a non-empty SDK message
                        // takes precedence over the fixed success text.
                        if(!TextUtils.isEmpty(resp.msg)){
                            respMsg = resp.msg
                        }else{
                            respMsg = "设置联迪主控状态成功"
                        }

                    }
                }else if(resp is SetPrintStoreName.Resp){
                    //设置门店名称信息响应
                    if (resp.isSuccessful()) {
                        if(!TextUtils.isEmpty(resp.msg)){
                            respMsg = resp.msg
                        }else{
                            respMsg = "设置门店名称信息成功"
                        }

                    }
                }else if(resp is SetPrintCashier.Resp){
                    //设置收银员名称信息响应
                    if (resp.isSuccessful()) {
                        if(!TextUtils.isEmpty(resp.msg)){
                            respMsg = resp.msg
                        }else{
                            respMsg = "设置收银员名称信息成功"
                        }

                    }
                }else if(resp is InputCardRefund.Resp){
                    //手动退货响应
                    if (resp.isSuccessful()) {
                        if(!TextUtils.isEmpty(resp.msg)){
                            respMsg = resp.msg
                        }else{
                            respMsg = "手动退货成功"
                        }

                    }
                }else if(resp is SetTmkRegionInfo.Resp){
                    //设置tmk区域ID信息
                    if (resp.isSuccessful()) {
                        if(!TextUtils.isEmpty(resp.msg)){
                            respMsg = resp.msg
                        }else{
                            respMsg = "设置tmk区域ID信息成功"
                        }

                    }
                }else{
                    // Response types not listed above show the SDK's own message.
                    respMsg = resp.msg
                }

                // If respMsg is null, it falls back to resp.msg and then to an empty string, so
                // the log and the toast never receive null.
                respMsg=respMsg?:resp.msg?:""

                Log.i("landiresultreceiver",respMsg)

                // A success with an empty message shows no toast. A failure always shows one; for
                // example, message "x" with code 5 shows "x(5)".
                if(resp.isSuccessful()){
                    if(!TextUtils.isEmpty(respMsg)){
                        Toast.makeText(context, respMsg, Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(context, "$respMsg($code)", Toast.LENGTH_LONG).show()
                }

            }
        })
    }

    /**
     * Builds the SuccessActivity intent. A PosResultBean holding only the card number is sent as
     * JSON under "txndetail", along with the activity type and customOrderId as "OutTradeNo".
     * NEW_TASK is needed because the context comes from a broadcast receiver, not an activity.
     */
    fun startDetailActivity(activity : String,tradeInfo : TradeInfo,context: Context){
        var intent: Intent? = Intent(context, SuccessActivity::class.java)
        var bean = PosResultBean()
        bean.priaccount = tradeInfo.cardNo
        intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent!!.putExtra("ActivityType", activity)
        intent!!.putExtra("OutTradeNo", tradeInfo.customOrderId)
        intent!!.putExtra("txndetail", Gson().toJson(bean))
        // This is the default title. It is replaced only for "POSRefundActivity", so any other
        // type, including "POSActivity", keeps the sale title.
        intent!!.putExtra("Title", "交易成功")
        if(activity == "POSRefundActivity"){
            intent!!.putExtra("Title", "退款成功")
        }
        context!!.startActivity(intent)
    }

    /**
     * The whole TradeInfo is serialized with Gson as the request body. repeat marks the second and
     * last attempt; the first call leaves it false.
     */
    fun postTradeInfo(activity : String,tradeInfo : TradeInfo,context: Context,repeat : Boolean = false){
        val data = Gson().toJson(tradeInfo)
        OkGoUtils.getInstance()!!
            .postNoGateWayNoJson(context,data,"https://pay.backend.example/api/notify/12/pospay",object : OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    // Any server response opens the result screen, because serverRetData is not
                    // inspected.
                    startDetailActivity(activity,tradeInfo,context)
                }

                override fun onFail(errMsg: String?) {
                    // Only one retry, 1000 ms later with repeat = true. If that also fails,
                    // nothing more is sent, no result screen opens and the failure is shown.
                    if(!repeat){
                        Handler().postDelayed(Runnable {
                            postTradeInfo(activity,tradeInfo,context,true)
                        },1000)
                    }else{
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
                    }
                }

            })
    }
}
