/*
 * Gathers the app's server endpoints and a small amount of process-wide mutable state in one
 * singleton object. Endpoints come in three shapes: absolute URLs built with string templates from
 * the base-address constants, host-less path fragments starting with "/api/", and dotted names
 * with no slash or host. Nothing in the type tells these shapes apart, so callers must know which
 * base, if any, each one needs. Several absolute URLs end in a query key such as "?userId=", and
 * the caller appends the raw value. The mutable fields, drawable ids and device checks are
 * ordinary properties, set up once when the object is first initialized and shared by every reader
 * in the process.
 */
package com.alvavo.dailypay.base

import com.blankj.utilcode.util.DeviceUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.AllMessagBean
import java.util.Locale

/**
 * 常量
 */
object Constant {
    //服务地址
    const val URL = "https://openapi.payweipan.com/api/gateway"//网关地址
    /**
     * Kept const so that templates built on it, such as postSxfPosTradeData below, are still
     * compile-time constants.
     */
    const val PAYGURL = "https://pp.payweipan.com"
    const val WEBURL = "https://bankpaywx.payweipan.com"
    /**
     * Base for the bank branch and address lookups below; those three endpoints are full URLs,
     * unlike the path fragments around them.
     */
    const val AGURL = "https://basicdata.payweipan.com"
    const val LOGURL = "https://logapi.payweipan.com"
    /**
     * Most absolute URLs in this object are built on this base. Because it is const, each template
     * using it is folded into one string at compile time and inlined at call sites, so reading
     * those URLs never starts the object's initialization.
     */
    const val NoGatwayURL = "https://dailypayapi.payweipan.com"
    /**
     * Complete URL on its own host rather than on one of the base constants, so it is used as is,
     * with no base prepended.
     */
    const val UpdateApk = "https://bankagentapiwx.payweipan.com/api/oem/GetAppVersion"//获取APP版本


    /*********************商家芝麻行业专用******************/
    const val getserviceurl = "/api/customer/getserviceurl"  //在线客服

    /**
     * Path fragment with no host; a request only works once a caller joins it to a base address.
     */
    const val getmarketingdata = "/api/alipaycard/getmarketingdata"  // 获取信息

    const val issetalipayuser = "/api/member/permission" //会员权限

    const val getpayopens = "/api/weixincard/getpayopens"  //判断支付开关

    const val getalipaymemberlist = "/api/alipaymember/getmemberlist" //支付宝会员列表

    const val getalipaymemberinfo = "/api/alipaymember/getalipaymemberinfo" //获取支付宝会员详细信息

    const val updateAlipaymember = "/api/alipaymember/editalipaymember"  //修改

    const val getweixincarddetails = "/api/wxmember/getweixinmemberinfo"  //获取微信详情

    const val updateaWxmember = "/api/WxMember/EditMemberInfo" // 修改

    /*****************会员卡接口****************************************/

    const val getMemberSmall = "${NoGatwayURL}/api/membercustom/judgeshowentrance?userId="//是否显示会员入口

    const val deleteSmallImage = "/api/membercustom/delete"//删除卡背景图

    const val setMemberSmallImage = "/api/membercustom/set"//设置卡背景图

    /**
     * The value goes directly after the trailing "userId="; for user id 42 the result ends in
     * "get?userId=42". No encoding happens here, so the caller handles any characters that need
     * escaping.
     */
    const val getMemberSmallImage = "${NoGatwayURL}/api/membercustom/get?userId="//获取背景图

    const val uploadImg = "/api/image/upload"//会员卡图片上传

    const val userRevert = "/api/User/revert"

    const val getMemberActivityList = "${NoGatwayURL}/api/MarketingActivity/GetList"//获取营销方案

    /**
     * Same append pattern, with the activity id as the last query value.
     */
    const val getMemberActivityDetail = "${NoGatwayURL}/api/MarketingActivity/GetDetails?activityId="//获取营销方案详情

    const val addMemberActivity = "/api/MarketingActivity/Add"//添加营销方案

    const val closeMemberActivity = "/api/MarketingActivity/Close"//关闭营销方案

    const val JudgePermission = "/api/MarketingActivity/JudgePermission"//营销方案权限判断

    const val getMemberReceiveCardSetting = "$NoGatwayURL/api/MemberExtend/GetMemberReceiveCardSetting?userId="//获取扩展会员卡信息

    const val setMemberReceiveCardSetting = "/api/MemberExtend/SetMemberReceiveCardSetting"//设置会员领卡

    const val getpagesummary = "/api/bankorderv2/summary"//订单汇总

    /**
     * Dotted name with no host or slash, the third endpoint shape. It sits beside path fragments,
     * so the caller has to pick the matching request style by hand.
     */
    const val getordernoticelist = "api.dailypay.bankorder.getordernoticelist"//新消息

    const val updateBankCardInfo = "api.dailypay.usercenter.updatecardinfo"//银行卡信息修改

    const val getreceiveurl = "${NoGatwayURL}/api/membercard/getreceiveurl?userId="//领卡链接

    const val getmemberCardDetail = "/api/memberstore/search"//搜索会员

    const val getmemberorderdetail = "/api/memberstoreorder/getorderdetail"//会员订单详情

    const val getrechargecode = "$NoGatwayURL/api/memberstore/getcode"//充值码

    const val MemberRecharge = "/api/memberstore/recharge"//会员充值

    const val getMemberOrderList = "/api/memberstoreorder/getlist"//会员订单列表

    const val MemberRefund = "/api/memberstore/Refund"//会员退款

    const val calculaterefundamt = "$NoGatwayURL/api/memberstore/calculaterefundamt"//计算退款

    const val getByTradeNo = "$NoGatwayURL/api/memberstore/getByTradeNo"//退款回执信息

    const val MemberSet = "/api/membercard/set"//基础设置

    const val getMemberdetails = "${NoGatwayURL}/api/membercard/getdetails?userId="//会员卡详情

    /**
     * Like getMemberdetails above, the user id follows the trailing equals sign and the result is
     * a full URL.
     */
    const val generateposter = "${NoGatwayURL}/api/membercard/generateposter?userId="//生成码牌

    const val getuserinfo = "${NoGatwayURL}/api/membercard/getuserinfo?userId="//获取用户信息

    const val getsmallapps = "$NoGatwayURL/api/voucher/getsmallapps"//小程序列表

    const val addCoupon = "/api/voucher/add"//添加优惠券

    const val getCouponSendlist = "/api/voucher/getlist"//优惠券列表

    const val getCouponSendsummary = "/api/voucher/getsummary"//优惠券列表汇总

    const val getCouponUsedDetail = "/api/voucherrecord/getbyvoucherid"//优惠使用记录

    const val getCouponDetail = "/api/voucher/get"//优惠券详情

    const val isneedauth = "/api/voucher/isneedauth"//是否需要授权

    const val checkcsn = "api.dailypay.user.checkcsnbind"//校验csn绑定

    const val stopCoupon = "/api/voucher/stop"//优惠券停止发券

    const val downloadCouponqrcode = "/api/voucher/downloadqrcode"//二维码下载

    const val checkconsume = "/api/voucherrecord/checkconsume"//核销校验

    const val manualconsume = "/api/voucherrecord/manualconsume"//手动核销

    const val getCouponRecordDetail = "/api/voucherrecord/get"//领取记录详情

    const val getCouponsummary = "/api/voucherrecord/getsummary"//汇总

    const val getCouponRecordUsedlist = "/api/voucherrecord/getlist"//领取列表

    const val cashDataList = "/api/bankorderv2/cashsummary"//收银员汇总

    const val storeDataList = "/api/bankorderv2/storesummary"//门店汇总

    const val getMerchantLoansSwitch = "/api/MerchantLoan/Switch"//商户贷款开关

    const val getMerchantLoansURL = "/api/MerchantLoan/GetMerchantLoansURL"

    const val checksmssendcount = "/api/cashiers/checksmssendcount"//校验短信发送次数

    const val getbymobile = "$NoGatwayURL/api/cashiers/getbymobile"//根据手机号获取收银员

    const val getcontractdetial = "/api/contractinfo/getcontractdetial"//合同详情


    /**
     * Process-wide map from a nullable string key to a Long; HashMap allows one null key. Since
     * the field is a var, a caller may swap in a new map, and code still holding the old reference
     * would then stop seeing later writes. HashMap does no locking, so access from more than one
     * thread needs outside coordination.
     */
    var smsCodeTime = HashMap<String?, Long>()
    /**
     * The list reference is fixed but its contents are mutable. Callers can add or clear entries
     * but not replace the list, so every holder of the reference sees the same entries.
     */
    val jpushMessage = ArrayList<AllMessagBean>()
    /**
     * These flags start false on every process start and keep no value across restarts. Whoever
     * sets one changes what every later reader in the process sees.
     */
    var hasMemberCard = false
    var hasMemberStoreCard = false
    var isShowMemberStoreOrder = false


    /**
     * Shared int starting at 0; nothing in this object gives its values a meaning.
     */
    var type = 0

    const val BankBranch = "${AGURL}/api/BankBranch"//联行号
    const val getAdreeTree = "${AGURL}/api/Address/tree"//获取全部地址
    /**
     * Ends with a slash, so the caller appends the code as the last path segment rather than as a
     * query value.
     */
    const val getAdreeNameByCode ="${AGURL}/api/Address/" //获取指定地址
    /**
     * The cash id goes straight after "cashId=".
     */
    const val getVoiceSet = "$NoGatwayURL/api/broadcastsetting/get?cashId=" //获取语音播报设置
    /**
     * The "10" path segment equals bankId_Sxf below, and the "12" on the next line equals
     * bankId_Leshua. These are separate literals, so changing one side does not change the other.
     */
    const val postSxfPosTradeData = "$PAYGURL/api/notify/10/pospay"//随行付POS交易通知
    const val postLeshuaPosTradeData = "$PAYGURL/api/notify/12/pospay"//乐刷POS交易通知
    const val setVoiceSetting = "/api/broadcastsetting/set"//设置语音播报
    const val getPrinterTicketItem = "$NoGatwayURL/api/printer/getticketitem"//打印模版
    const val getsecondcard = "$NoGatwayURL/api/secondcard/getcard"  //获取卡信息
    /**
     * The login cash id is appended after the trailing "loginCashId=".
     */
    const val getFapiaoGoods = "${NoGatwayURL}/api/shop/GetFapiaoGoods?loginCashId="// 发票商品
    const val getFapiaoTitle = "${NoGatwayURL}/api/shop/GetFapiaoTitle"// 发票抬头历史
    //系统通知
    const val updatejpushmessageclickcount = "api.dailypay.pushmessage.updatejpushmessageclickcount"//更新推送点击数
    /**
     * This getter is an absolute URL while the matching setter on the next line is a path
     * fragment, so callers handle the pair differently.
     */
    const val getjudgeshow = "${NoGatwayURL}/api/appfronttip/judgeshow"//是否显示提示
    const val guidSetshow = "/api/appfronttip/setshow"//设置提示显示
    //oem
    const val oemConfig = "/api/agents/GetOemAppConfig"//OEM获取
    const val queryAuthstate = "/api/mchm4/queryauthstate"//查询授权状态

    const val checkM4Stata = "/api/mchm4/check"  //获取用户状态
    const val createAuthcode = "/api/mchm4/createauthcode"  //创建授权码
    const val orderCheckRefund = "/api/bankorderv2/checkrefund"  //退款校验

    const val wxbussinessisopen = "/api/usercenter/isopenwechatbussiness"  //微信商户是否开通

    /**
     * Path fragments from here through scanQRCode all need a base prepended by the caller.
     */
    const val posPrePay = "/api/bank/pospayprecreate"         //POS预下单

    const val createQRCode = "/api/pay/precreate"              //直接创建二维码交易

    const val queryOrderState = "/api/pay/query"               //查询订单状态

    const val refund = "/api/pay/refund"                  //退款

    const val resetpassword = "/api/cashiers/resetpassword"     //更改密码

    const val scanQRCode = "/api/pay/barcodepay"  // 扫码支付

    const val sendTestJPushMsg = "/api/cashiers/SendTestJPushMsg"  //发送测试推送

    const val updataCashImage = "/api/cashiers/resetheadimageurl"  //更改头像

    /**
     * Dotted names again for this group, up to vaildsmscode.
     */
    const val binddragonfly = "api.dailypay.bank.binddevice"  //绑定蜻蜓

    const val getdropforselect = "api.dailypay.user.getdropforselect"  //下拉选择数据

    const val addcashier = "api.dailypay.cashiers.addcashier" // 添加收银员

    const val paymentCode = "api.dailypay.qrcode.getlist" //收款码列表

    const val getPaymentCode = "api.dailypay.qrcode.getcode" //获取收款码

    const val paymentCodeCheck = "api.dailypay.qrcode.checkbind" //二维码校验

    const val paymentCodeBind = "api.dailypay.qrcode.bind" //二维码绑定

    const val paymentCodeRename = "api.dailypay.qrcode.rename" //二维码重命名

    const val sendsmscode = "api.dailypay.cashiers.sendsmscode" //验证码

    const val vaildsmscode = "api.dailypay.cashiers.vaildsmscode" //验证码校验
    //一、登录相关模块
    const val login = "/api/user/loginnew" //登录接口会话请求

    const val smslogin = "/api/user/smslogin" //登录验证码接口

    const val loginOut = "/api/User/LoginOut" //注销

    //二、门店模块

    const val storeList = "api.dailypay.storesinfo.paystoreslist" //门店列表

    const val dropStore = "api.dailypay.storesinfo.getdropstore" //门店下拉列表

    const val storeDetail = "api.dailypay.storesinfo.getstoresdetial" //门店详情

    const val editStore = "api.dailypay.storesinfo.addpaystores" //门店编辑

    //三收银员相关

    const val cashList = "api.dailypay.cashiers.getcashierslist" //收银员列表

    const val dropCash = "api.dailypay.cashiers.getdropcashier" //收银员下拉列表

    const val editcashier = "api.dailypay.cashiers.editcashier" //编辑收银员（新增，编辑）

    const val editcashierboss = "api.dailypay.cashiers.editbosscashier" //自己编辑

    const val getcashierdetail = "api.dailypay.cashiers.getcashierdetail" //收银员详情

    //四，订单相关

    const val orderList = "/api/bankorderv2/getlist" //交费列表

    const val orderDetail = "/api/bankorderv2/getdetail" //交费详情

    const val orderPrint = "/api/bankorderv2/print" //交费打印

    const val getmoneyinfo = "api.dailypay.bankremit.getinfo" //结算信息


    //六，个人中心

    const val getPhone = "api.dailypay.user.getconfigdata" //获取客服电话

    const val changeLoginPwd = "api.dailypay.user.changepassword" // 更改密码

    const val newfundpassword = "api.dailypay.user.changerefundpassword" //修改退款密码

    const val verifyrefundpassword = "api.dailypay.user.verifyrefundpassword"  //验证资金密码

    const val verifypassword = "api.dailypay.user.verifypassword"  //验证登录密码

    const val updatephone = "api.dailypay.user.updatephone"  //修改手机号

    const val addJPushRegisterLog = "api.dailypay.user.addjpushregisterlog"  //保存推送注册日志

    /**
     * Absolute URL placed in a group of dotted names; it is used without a base.
     */
    const val userCheck = "${NoGatwayURL}/api/user/check"  //用户校验

    const val getdragonflylist = "api.dailypay.bank.getdragonflylist" //蜻蜓设备列表

    //七，结算卡相关

    const val bankCardInfo = "api.dailypay.usercenter.bankcardinfo"//获取所有的结算卡列表

    //八，系统消息相关

    const val notices = "api.dailypay.helpcenter.notices"//获取公告列表

    const val noticedetail = "api.dailypay.helpcenter.noticedetail"//获取系统消息详情

    const val submitfeedback = "api.dailypay.usercenter.submitfeedback" //提交意见反馈

    //十，手机广告相关

    const val getadvertList = "api.dailypay.appadvert.getadvert" //获取广告

    const val clickadvert = "api.dailypay.appadvert.clickadvert" //获取广告点击用

    //十二，设备终端

    const val getdropcasher = "api.dailypay.bank.getdropcasher" //设备终端

    //收款员打印蓝牙绑定
    const val bindBoPo = "/api/Bank/BoPuBindingCasherOrNot"

    //获取收款员信息
    const val searchCashierInfo = "/api/Bank/SearchCashierInfo"

    //设备激活绑定cashId
    const val DeviceSetPara = "/api/Bank/DeviceSetPara"

    //二维码换取SN码
    const val GetSNCodeByQRCode = "/api/Bank/GetSNCodeByQRCode"

    //图标资源
    var homeTrue = R.drawable.home_true
    /**
     * Drawable ids are vars, so any code can reassign an icon at runtime and every later reader
     * gets the new id. Readers that copied the old value keep it.
     */
    var memberTrue = R.drawable.member_true
    var messageTrue = R.drawable.message_true
    var mineTrue = R.drawable.mine_true
    var payMent = R.drawable.home_jiesuanka
    var payMentCode = R.drawable.home_paymentcode
    var homeRefund = R.drawable.home_refund
    var shop = R.drawable.home_mendian
    var checker = R.drawable.home_checker
    var transfer = R.drawable.home_transferlogo
    var merchanloans = R.drawable.home_merchanloans
    var suaka = R.drawable.home_shuaka
    var yusouquan = R.drawable.home_yushouquan

    var witstore = R.drawable.witstore_icon
    var imagetype = R.drawable.merchantcount_orderfee
    var imagetype1 = R.drawable.merchantcount_order_num
    var imagetype2 = R.drawable.merchantcount_people_num
    var homehuabei = R.drawable.home_huabei
    var homefitness = R.drawable.fitness
    var paycode = R.drawable.paycode

    //历史营业额
    const val MerchantStatisticsForDay =  "api.dailypay.bankorder.merchantstatisticsforday"
    const val MerchantStatisticsForMonthFee =  "api.dailypay.bankorder.merchantstatisticsformonthfee"
    //预授权

    const val PreAuthScanCode = "api.dailypay.preauthorder.preauthscancode" //二维码生成
    /**
     * Path fragment placed among dotted names; the caller must treat it as a path.
     */
    const val PreAuthOrderListInfo = "/api/preauthorder/preauthorderlistInfofordragonfly"
    const val GetPreAuthOrderDetail = "api.dailypay.preauthorder.getpreauthorderdetail"//订单详情
    const val PreAuthFinish = "api.dailypay.preauthorder.preauthfinish"//完成
    const val PreAuthCancel = "api.dailypay.preauthorder.preauthcancel"//撤销

    const val GetMerchantRemitList = "api.dailypay.bankremit.getmerchantremitlist"//历史提现列表

    //订单优惠信息
    const val getorderdiscount = "$NoGatwayURL/api/bankorderv2/getorderdiscount"

    //花呗
    const val GetHuaBeiState = "${NoGatwayURL}/api/User/GetHuaBeiState"
    /**
     * The getter above is an absolute URL and this setter is a path fragment; the same split
     * applies to the handover print pair below.
     */
    const val SetHuaBeiState = "/api/user/SetHuaBeiState"

    //打印小票
    const val GetHandoverPrintDetail = "${NoGatwayURL}/api/User/GetHandoverPrintDetail"
    const val SetHandoverPrintDetail = "/api/user/SetHandoverPrintDetail"


    //交接班打印相关接口
    const val GetHandOverWorkData= "api.dailypay.cashiers.gethandoverworkdata"
    /**
     * The handover endpoints are dotted names sharing one prefix, so they need the same request
     * style as the other dotted entries.
     */
    const val OpenHandOverWork= "api.dailypay.cashiers.openhandoverwork"
    const val SettleHandOverWorkData= "api.dailypay.cashiers.settlehandoverworkdata"
    const val PatchHandOverWorkTicket= "api.dailypay.cashiers.patchhandoverworkticket"
    const val CloseHandOverWork= "api.dailypay.cashiers.closehandoverwork"
    const val PreAuthButton= "api.dailypay.user.preauthbutton"
    //根据厂商判断设备类型
    val isSunMi = "SUNMI" == DeviceUtils.getManufacturer().uppercase(Locale.ROOT).trim()
    /**
     * Each check calls getManufacturer again, upper-cases the name with Locale.ROOT so the result
     * does not depend on the device language, then trims it. A name reported in lowercase with a
     * trailing space still matches the upper-case constant. All three checks run once, when the
     * object is initialized.
     */
    val isNEWLAND = "NEWLAND" == DeviceUtils.getManufacturer().uppercase(Locale.ROOT).trim()
    val isLANDI = "LANDI" == DeviceUtils.getManufacturer().uppercase(Locale.ROOT).trim()
    /**
     * True if any one manufacturer check matched. Kotlin initializes properties in declaration
     * order, so the three checks must stay above this line; if it were moved above them, it would
     * read their default false and always be false.
     */
    val isPOSMachine = isNEWLAND || isSunMi || isLANDI


    //bankId
    val bankId_Leshua = "12"
    /**
     * Bank ids are plain String vals, not const, so reading one starts the object's
     * initialization, including the manufacturer checks and drawable lookups.
     */
    val bankId_Sxf = "10"
    val bankId_Shengpay = "15"

}
