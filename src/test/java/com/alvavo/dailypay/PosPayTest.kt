/*
 * Robolectric tests for card payments and refunds taken through a terminal's payment app, chosen
 * by the CSN typed at login. Each test signs in through cardEntry, types an amount on the keypad
 * with pay, and then checks three things: the requests the SDK or AIDL stubs recorded
 * (SytApi.SENT, SxfPosAidlService.Stub.REQUESTS, Printer.PRINTED), the orders and refunds in
 * Screens.standin(), and the SuccessActivity fields. Refund tests switch the entry to refund mode
 * with tvMore and scan the order number into SaoMaActivity. The recorded lists are static, so each
 * test clears the ones it inspects before starting.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.act.shouye.PayMoneyActivity
import com.alvavo.dailypay.act.shouye.RefundActivity
import com.alvavo.dailypay.act.shouye.RefundInputActivity
import com.alvavo.dailypay.act.shouye.SaoMaActivity
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.gson.JsonObject
import com.landicorp.android.eptapi.device.Printer
import com.sxf.library.SxfPosAidlService
import com.yeahka.shouyintong.sdk.action.SwipeCardRefund
import com.yeahka.shouyintong.sdk.action.SwipeCardTrans
import com.yeahka.shouyintong.sdk.api.SytApi
import com.yeahka.shouyintong.sdk.api.SytFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** Card payments on a LANDI terminal, taken by its Leshua or Sxf (PAX) payment app. The maker is read once per sandbox. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yeahka"])
class PosPayTest {
    /** Signs in on the terminal with the given CSN (its bank: N900A0001 Leshua, A920S0701 Sxf) and opens Home's card entry. */
    private fun cardEntry(csn: String): Activity {
        // The manufacturer is set before resetting and signing in, so the app sees LANDI from its
        // first read.
        ShadowBuild.setManufacturer("LANDI")
        // The state is reset before each sign-in, so the seeded orders and request log are the
        // same for every test.
        Screens.resetStandin()
        val login = Screens.toLogin()
        login.findViewById<EditText>(R.id.etCSN).setText(csn)
        Screens.logIn(login, "13800138000", "123456")
        val main = Screens.nextOpened()
        val grid = main.findViewById<RecyclerView>(R.id.goods_recyclerview)
        // The card entry appears only once Home's grid has loaded, so each check calls
        // Screens.pass(20) and then searches the laid-out children for the label.
        Screens.until { Screens.pass(20); (0 until grid.childCount).any { Screens.texts(grid.getChildAt(it)).contains("刷卡支付") } }
        Screens.tap((0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("刷卡支付") })
        return Screens.next()!!
    }

    private fun pay(pay: Activity, amount: String) {
        assertTrue(pay is PayMoneyActivity)
        // Each character maps to a keypad button found by reflection on R.id; for example, 99.14
        // taps soft_keyboard_btn_9 twice, then bt_point, then the 1 and 4 buttons. A character
        // with no such field makes getField throw.
        amount.forEach { pay.findViewById<View>(if (it == '.') R.id.bt_point else R.id::class.java.getField("soft_keyboard_btn_$it").getInt(null)).performClick() }
        pay.findViewById<View>(R.id.bt_confirm).performClick()
    }

    /**
     * This uses first, so it throws if no order has that out_trade_no.
     */
    private fun order(no: String): JsonObject = Screens.standin()["orders"].asJsonArray.map { it.asJsonObject }.first { it["out_trade_no"].asString == no }

    /**
     * All requests to this exact path are returned, so tests can count repeated reports.
     */
    private fun requests(path: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }.filter { it["path"].asString == path }

    @Test
    fun cardPaymentOnLeshuaIsReportedAndShown() {
        // The list is static, so it is cleared here to let single() below see only this test's
        // trade.
        SytApi.SENT.clear()
        pay(cardEntry("N900A0001"), "58")
        val result = Screens.nextOpened()
        assertTrue(result is SuccessActivity)
        Screens.until { text(result, R.id.tv_amount) == "58.00元" }
        val trade = SytApi.SENT.filterIsInstance<SwipeCardTrans.Req>().single()
        // The 58 typed in yuan goes to the SDK as 5800 cents.
        assertEquals(5800, trade.amount)
        val o = order(trade.customOrderId)
        // The reported order is stored with state 10 and pay_type 5, and the CSN comes from the
        // login.
        assertEquals(listOf("10", "5", "58.00", "N900A0001"), listOf("state", "pay_type", "total_fee", "CSN").map { o[it].asString })
        assertEquals("交易成功", text(result, R.id.tv_success))
        assertEquals("银联刷卡", text(result, R.id.tv_order_type))
        assertEquals(trade.customOrderId, text(result, R.id.tv_out_trade_no))
        assertEquals(o["payment_account"].asString, text(result, R.id.tv_payment_account))
        // Exactly one report, so the payment is not reported twice.
        assertEquals(1, requests("/api/notify/12/pospay").size)
    }

    @Test
    fun cardPaymentThatCannotBeReportedShowsTheFailureAfterItsRetry() {
        val entry = cardEntry("N900A0001")
        // Removing the active network makes the app's report of the card result fail.
        shadowOf(entry.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The trade request is sent straight through the SDK factory, so the card result arrives
        // without going through the keypad.
        SytFactory.createSytIml(entry).sendReq(SwipeCardTrans.Req().apply { amount = 5800; customOrderId = "DP29999" })
        // The no-network toast comes only after the retry, so the wait advances time on each
        // check.
        Screens.until { Screens.pass(200); ShadowToast.getTextOfLatestToast() == "请检查网络连接状况" }
        // With the report failed, no result screen is started.
        assertEquals(null, Screens.started())
    }

    @Test
    fun refundResultBroadcastIsReportedAndRefundsTheOrder() {
        SytApi.SENT.clear()
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        val entry = cardEntry("N900A0001")
        entry.findViewById<View>(R.id.tvMore).performClick()
        // tvMore switches the same entry screen into refund mode, which the confirm label shows.
        assertEquals("退款", text(entry, R.id.tv_confirm))
        pay(entry, "20")
        val scanner = Screens.next()!!
        assertTrue(scanner is SaoMaActivity)
        // the cashier scans the paid order's number (58.00, seeded)
        scanner.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("DP20001", 300, android.graphics.Color.BLACK))
        val result = Screens.nextOpened()
        assertTrue(result is SuccessActivity)
        Screens.until { text(result, R.id.tv_amount) == "20.00元" }
        assertEquals("退款成功", text(result, R.id.tv_success))
        val refund = SytApi.SENT.filterIsInstance<SwipeCardRefund.Req>().single()
        assertEquals(refund.customOrderId, text(result, R.id.tv_out_trade_no))
        // The refund asks for 20 yuan as 2000 cents against the scanned original order.
        assertEquals(listOf("DP20001", 2000), listOf(refund.oriOrderId, refund.amount))
        // A partial refund sets the order's state to 8 and adds the refunded 20.00 to
        // refundTotalFee.
        assertEquals(listOf("8", "20.00"), listOf("state", "refundTotalFee").map { order("DP20001")[it].asString })
        val kept = Screens.standin()["refunds"].asJsonArray.map { it.asJsonObject }.single { it["out_refund_no"].asString == refund.customOrderId }
        // The refund record keeps the original order, the amount and the cashier who made it.
        assertEquals(listOf("DP20001", "20.00", "3001"), listOf("out_trade_no", "refund_fee", "cash_id").map { kept[it].asString })
    }

    /** The cashier scans the order's number on the refund scanner the confirm opened. */
    private fun scanOrder(no: String) {
        val scanner = Screens.next()!!
        assertTrue(scanner is SaoMaActivity)
        // The number is encoded as a QR bitmap and fed to the scanner as a preview frame, the way
        // the camera would deliver it.
        scanner.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(no, 300, android.graphics.Color.BLACK))
    }

    @Test
    fun cardRefundIsRefusedPastWhatIsLeftAndRefundsTheRestInFull() {
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        val entry = cardEntry("N900A0001")
        entry.findViewById<View>(R.id.tvMore).performClick()
        // 120.00 less a 5.00 discount paid, 20.00 refunded already (seeded): 99.13 of the 120.00 is left
        pay(entry, "99.14")
        scanOrder("DP20002")
        Screens.until { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text.toString() == "该订单可退金额不足" }
        // The refusal happens before any pre-create request is made.
        assertEquals(0, requests("/api/bank/pospayprecreate").size)
        // The field is cleared first, otherwise the keypad would append to the 99.14 already
        // typed.
        entry.findViewById<EditText>(R.id.paymoney_edit).setText("")
        pay(entry, "99.13")
        scanOrder("DP20002")
        assertTrue(Screens.nextOpened() is SuccessActivity)
        // After the rest is refunded, refundTotalFee is 115.00, the 120.00 less the 5.00 discount,
        // so the whole paid amount has been refunded.
        assertEquals(listOf("8", "115.00"), listOf("state", "refundTotalFee").map { order("DP20002")[it].asString })
    }

    @Test
    fun sxfTradeThroughPosUtilPaysTheOrderAndItsTicketCodeRefundsIt() {
        // the Sxf payment app, installed with its trade service
        val service = ComponentName("com.pax.usdk", "com.pax.usdk.service.SxfPosService")
        // The service is registered and its bind intent answered with the stub, so the app's bind
        // to the Sxf service connects.
        shadowOf(Screens.app.packageManager).addServiceIfNotPresent(service)
        shadowOf(Screens.app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.pax.usdk.service.SxfPosService").setPackage("com.pax.usdk"), service, SxfPosAidlService.Stub())
        SxfPosAidlService.Stub.REQUESTS.clear()
        Printer.PRINTED.clear()
        val entry = cardEntry("A920S0701")
        // Time is advanced before paying, so the bind can complete before the first trade is sent.
        Screens.pass(100)
        pay(entry, "120")
        val result = Screens.nextOpened()
        assertTrue(result is SuccessActivity)
        Screens.until { text(result, R.id.tv_amount) == "120.00元" }
        assertEquals("SXF刷卡交易成功(100)", Screens.toast())
        // The trade goes to the service as a JSON string under TRANS_DATA.
        val sent = SxfPosAidlService.Stub.REQUESTS.single().data.getString("TRANS_DATA")!!
        val report = requests("/api/notify/10/pospay").single()["body"].asString
        val no = text(result, R.id.tv_out_trade_no)
        // The amount is sent as 120, without decimals.
        assertTrue(sent.contains("\"orderId\":\"$no\"") && sent.contains("\"amount\":\"120\""))
        val o = order(no)
        assertEquals(listOf("10", "120.00"), listOf("state", "amount").map { o[it].asString })
        assertTrue(report.contains(o["transaction_id"].asString) && report.contains(o["payment_account"].asString))
        // The first printed entry is the QR code of the transaction id, which the refund later
        // scans.
        assertEquals("[QR]" + o["transaction_id"].asString, Printer.PRINTED.first())
        assertEquals(o["payment_account"].asString, text(result, R.id.tv_payment_account))
        // the refund scanner reads the ticket's code; the terminal revokes the trade its batch and voucher numbers name
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        entry.findViewById<View>(R.id.tvMore).performClick()
        entry.findViewById<EditText>(R.id.paymoney_edit).setText("")
        pay(entry, "50")
        scanOrder(o["transaction_id"].asString)
        // The terminal refund is confirmed only by its toast, so the test waits for that text.
        Screens.until { ShadowToast.shownToastCount() > 0 && Screens.toast() == "SXF刷卡退款成功(100)" }
        assertEquals("50.00", order(no)["refundTotalFee"].asString)
        // typed in, the number opens the refund screen, which hands the card refund to the terminal too
        val input = Robolectric.buildActivity(RefundInputActivity::class.java).setup().get()
        input.findViewById<EditText>(R.id.et_input).setText(o["transaction_id"].asString)
        input.findViewById<View>(R.id.bt_confirm).performClick()
        val refund = Screens.nextOpened()
        assertTrue(refund is RefundActivity)
        refund.findViewById<EditText>(R.id.tv_refundmoney).setText("30")
        refund.findViewById<View>(R.id.btnSave).performClick()
        // Three requests: the trade, the scanned refund and this typed-in refund.
        Screens.until { SxfPosAidlService.Stub.REQUESTS.size == 3 }
        val revoke = SxfPosAidlService.Stub.REQUESTS.last().data.getString("TRANS_DATA")!!
        // The typed-in refund goes to the terminal as a revoke with batch number 000001.
        assertTrue(revoke.contains("\"tradeKind\":\"revoke\"") && revoke.contains("\"batchNumber\":\"000001\""))
        // The refunds add up to 80.00: 50 from the scan plus 30 typed in.
        assertEquals(listOf("8", "80.00"), listOf("state", "refundTotalFee").map { order(no)[it].asString })
    }
}
