/*
 * Exercises refunds, the transaction list and filter, order detail and the web page's scanner
 * under Robolectric. Each test signs in through Screens and drives activities by clicking views
 * and by feeding encoded QR bitmaps to ZXingView.onPreviewFrame. It takes each newly opened
 * activity through opened or Screens.started, then checks both the screen text and the orders,
 * refunds and requests held in Screens.standin(). Activities started for a result are built by
 * hand with Robolectric.buildActivity, and their results are handed back with receiveResult,
 * because nothing passes them back on its own in these tests.
 */
package com.alvavo.dailypay

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.shouye.DiscountActivity
import com.alvavo.dailypay.act.shouye.OrderDetailActivity
import com.alvavo.dailypay.act.shouye.RefundActivity
import com.alvavo.dailypay.act.shouye.RefundInputActivity
import com.alvavo.dailypay.act.shouye.RefundResultActivity
import com.alvavo.dailypay.act.shouye.RefundScanActivity
import com.alvavo.dailypay.act.shouye.RefundSuccesActivity
import com.alvavo.dailypay.act.shouye.TransactionDetailsActivity
import com.alvavo.dailypay.act.shouye.TransactionScreeActivity
import com.alvavo.dailypay.utils.NoFastClickUtils
import org.robolectric.Robolectric
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Refunds from the home grid's "扫码退款": scanning or typing the order number, the refund password, the result and the refund's detail. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /** Signs in as the boss and opens the refund scanner from the home grid. */
    private fun scanner(): Activity {
        // Every scanner-based test starts here, so each begins from a fresh sign-in as the boss.
        val main = Screens.signIn()
        // The refund entry lives in the grid inside the CashierPlatformFragment, not in the
        // activity's own layout.
        val grid = (main as FragmentActivity).supportFragmentManager.fragments.first { it is CashierPlatformFragment }
            .requireView().findViewById<RecyclerView>(R.id.goods_recyclerview)
        // The grid fills after sign-in, so the entry must be bound before a child carrying its
        // text can be found.
        Screens.until { Screens.texts(grid).contains("扫码退款") }
        // Camera permission is granted before the click so the scanner screen opens with the
        // camera already allowed.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        // the grid's one-second click guard is static: a click in an earlier test must not count
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("扫码退款") }.performClick()
        // Fails at once if the grid opened anything other than the refund scanner.
        return opened(RefundScanActivity::class.java)
    }

    /**
     * Takes the next opened activity from Screens.nextOpened and asserts its exact class, so a
     * wrong screen fails here rather than at a later findViewById; the activity is returned for
     * chaining.
     */
    private fun opened(cls: Class<*>): Activity = Screens.nextOpened().also { assertEquals(cls, it.javaClass) }

    /** Types an amount, presses refund and, when the password pad shows, types the password on its keys. */
    private fun refund(a: Activity, money: String, password: String?) {
        // The amount is typed straight into the field instead of being entered key by key.
        a.findViewById<EditText>(R.id.tv_refundmoney).setText(money)
        a.findViewById<View>(R.id.btnSave).performClick()
        // A null password stops right after the button press; it is used when the app refuses the
        // amount before any password pad appears, as with 58.01.
        if (password == null) return
        // The password pad is taken to be the most recent dialog; if none is showing,
        // getLatestDialog gives null and the !! throws.
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        // Searches the pad depth first for a TextView whose text equals the key; it returns null
        // when no view matches, and the !! on the next line then throws.
        fun key(v: View, k: String): View? = if (v is TextView && v.text == k) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { key(g.getChildAt(it), k) } }
        // Each character is one key press, so "888888" clicks the "8" key six times.
        password.forEach { key(pad, it.toString())!!.performClick() }
    }

    /**
     * Looks up the order record by out_trade_no; first throws NoSuchElementException when no order
     * matches.
     */
    private fun order(no: String): JsonObject =
        Screens.standin()["orders"].asJsonArray.map { it.asJsonObject }.first { it["out_trade_no"].asString == no }

    @Test
    fun scannedOrderIsRefundedWithTheRefundPasswordAndItsDetailShows() {
        val scan = scanner()
        // The order number is encoded as a 300-pixel black QR bitmap and handed to the scanner as
        // if the camera had seen it.
        scan.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("DP20001", 300, Color.BLACK))
        val refund = opened(RefundActivity::class.java)
        // The full 58.00 of DP20001 is refundable before anything has been refunded.
        assertEquals("58.00元", text(refund, R.id.tv_canrefund))
        // 58.01 is one cent over the 58.00 limit, so the app refuses it before asking for a
        // password.
        refund(refund, "58.01", null)
        assertEquals("退款金额不能大于可退金额", Screens.toast())
        refund(refund, "20", "123456")
        assertEquals("退款密码错误", text(opened(RefundResultActivity::class.java), R.id.tv_error_msg))
        // The wrong password leaves the stored refundTotalFee at 0.00, so no refund was recorded.
        assertEquals("0.00", order("DP20001")["refundTotalFee"].asString)
        refund(refund, "20", "888888")
        val result = opened(RefundResultActivity::class.java)
        assertEquals(listOf("20.00元", "20.00元", "张老板/3001"), listOf(R.id.tv_refund_money, R.id.tv_refund_actual, R.id.tv_cashid).map { text(result, it) })
        // After 20.00 of 58.00 is refunded, the order holds refundTotalFee 20.00 and state "8".
        assertEquals(listOf("20.00", "8"), listOf(order("DP20001")["refundTotalFee"].asString, order("DP20001")["state"].asString))
        val no = text(result, R.id.tv_refund_num)
        // The refund number shown must be the out_refund_no of the newest stored refund.
        assertEquals(no, Screens.standin()["refunds"].asJsonArray.last().asJsonObject["out_refund_no"].asString)
        result.findViewById<View>(R.id.rl_refund_detail).performClick()
        val detail = opened(RefundSuccesActivity::class.java)
        // The detail screen loads asynchronously; waiting for the same refund number makes sure
        // the fields checked next are filled.
        Screens.until { text(detail, R.id.tv_refund_num) == no }
        assertEquals(listOf("20.00元", "DP20001", "张老板/3001"), listOf(R.id.tv_refund_money, R.id.tv_trade_no, R.id.tv_cashid).map { text(detail, it) })
    }

    @Test
    fun typedOrderIsRefundedInFullAndThenRefusedAsRefunded() {
        // Same flow as the scan test, but the order number is typed on the input screen instead.
        scanner().findViewById<View>(R.id.tv_input).performClick()
        val input = opened(RefundInputActivity::class.java)
        input.findViewById<EditText>(R.id.et_input).setText("DP20002")
        input.findViewById<View>(R.id.bt_confirm).performClick()
        val refund = opened(RefundActivity::class.java)
        // 115.00 paid for 120.00, 20.00 of it refunded: 95.00 of 115.00 is 99.13 of the total
        assertEquals("99.13元", text(refund, R.id.tv_canrefund))
        // 10.00 of the total is 10.00 × 115.00 / 120.00 = 9.583 paid, rounded as the server does
        refund.findViewById<EditText>(R.id.tv_refundmoney).setText("10")
        assertEquals("9.58元", text(refund, R.id.tv_refund_actual))
        refund.findViewById<View>(R.id.tv_refund_all).performClick()
        assertEquals("95.00元", text(refund, R.id.tv_refund_actual))
        // Asking for all 99.13 of the total refunds the remaining 95.00 actually paid, so
        // refundTotalFee goes from 20.00 to 20.00 + 95.00 = 115.00, the full paid amount.
        refund(refund, "99.13", "888888")
        assertEquals("95.00元", text(opened(RefundResultActivity::class.java), R.id.tv_refund_actual))
        assertEquals(listOf("115.00", "8"), listOf(order("DP20002")["refundTotalFee"].asString, order("DP20002")["state"].asString))
        // The input screen is still open with DP20002 typed in, so confirming again asks about the
        // order that is now fully refunded.
        input.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("该订单已完成全额退款", text(opened(RefundResultActivity::class.java), R.id.tv_error_msg))
        // Shows the refund went through the /api/pay/refund path among the recorded requests.
        assertTrue(Screens.standin()["requests"].asJsonArray.any { it.asJsonObject["path"].asString == "/api/pay/refund" })
    }

    /** Signs in as the boss and opens the transaction list from the home page's deal row, once its totals show. */
    private fun transactions(): Activity {
        // Like scanner, each list test starts from its own sign-in.
        val main = Screens.signIn() as FragmentActivity
        main.supportFragmentManager.fragments.first { it is CashierPlatformFragment }.requireView().findViewById<View>(R.id.home_deal).performClick()
        // The list is only usable once its today count has loaded, so the caller can compare
        // totals right away.
        return opened(TransactionDetailsActivity::class.java).also { a -> Screens.until { text(a, R.id.tvTodayCount).isNotEmpty() } }
    }

    /**
     * Returns only the attached child views of the list, not every adapter item, so rows scrolled
     * out of view are missed.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerview).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    @Test
    fun transactionsListAllOrdersAndRefundsThenFilterTodaysRefunds() {
        val list = transactions()
        // paid 58.00, 115.00, 88.00 and 72.00 (the failed one left out), less the 20.00 refunded
        assertEquals(listOf("￥313.00", "5"), listOf(text(list, R.id.tvTodayAmount), text(list, R.id.tvTodayCount)))
        // The filter button is guarded by the same static click time as the grid, so it is reset
        // here too.
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        list.findViewById<View>(R.id.tvMore_child).performClick()
        // The filter is started for a result; Screens.started yields that intent so it can be
        // built and answered by hand.
        val ask = Screens.started()!!
        assertEquals(TransactionScreeActivity::class.java.name, ask.component!!.className)
        // The filter activity is built from the very intent that was asked for, so its extras
        // match what the list sent.
        val filter = Robolectric.buildActivity(TransactionScreeActivity::class.java, ask).setup().get()
        // Waits for the filter's dropdown request before choosing a state, so the filter has
        // finished loading first.
        Screens.until { Screens.standin()["requests"].asJsonArray.any { it.asJsonObject["gateway_method"]?.asString == "api.dailypay.user.getdropforselect" } }
        filter.findViewById<View>(R.id.rb_state_refund).performClick()
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // The filter's result code and intent are delivered back to the list, which then queries
        // again.
        shadowOf(list).receiveResult(ask, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // The second getlist request is the filtered one; the first came from opening the list.
        Screens.until { Screens.standin()["requests"].asJsonArray.count { it.asJsonObject["path"].asString == "/api/bankorderv2/getlist" } == 2 }
        Screens.pass(100)
        // The single refund of 20.00 is now the only row, and the title switches to the amount
        // actually refunded.
        assertEquals("1", text(list, R.id.tvTodayCount))
        assertEquals(listOf("实退金额(元)", "￥20.00"), listOf(text(list, R.id.tv_todaymoney_title), text(list, R.id.tvTodayAmount)))
        Screens.pass(100)
        assertTrue(rows(list).any { Screens.texts(it).contains("-20.00元") })
        val asked = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }.last { it["path"].asString == "/api/bankorderv2/getlist" }
        // The filtered request's body must carry state 7 for refunds; the body is the failure
        // message so a mismatch shows what was sent.
        assertTrue(asked["body"].asString, asked["body"].asString.contains("\"state\":\"7\""))
    }

    @Test
    fun orderDetailShowsItsAmountsAndDiscountBreakdown() {
        val list = transactions()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        // the failed order's row says so
        assertTrue((0 until rv.adapter!!.itemCount).any { i ->
            rv.scrollToPosition(i)
            Screens.pass(20)
            rv.findViewHolderForAdapterPosition(i)?.itemView?.let { Screens.texts(it).contains("交易失败") } == true
        })
        // Scrolling to the end binds the last rows, where the 80.00 order is expected.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        Screens.pass(100)
        (rows(list).firstOrNull { Screens.texts(it).contains("80.00元") } ?: error(rows(list).map { Screens.texts(it) }.toString())).performClick()
        val detail = opened(OrderDetailActivity::class.java)
        // Detail loads asynchronously; the order number appearing marks the fields as filled.
        Screens.until { text(detail, R.id.tv_out_trade_no) == "DP20005" }
        // The 80.00 row shows an amount of 72.00 after the 8.00 discount (80.00 − 8.00).
        assertEquals(listOf("72.00元", "8.00元", "71.73元"), listOf(R.id.tv_amount, R.id.tv_discountAmount, R.id.tv_the_amount).map { text(detail, it) })
        detail.findViewById<View>(R.id.tv_discountAmountclick).performClick()
        val discount = opened(DiscountActivity::class.java)
        Screens.until { Screens.texts(discount).contains("满减券") }
        // The breakdown adds up to the detail's discount: 5.00 + 3.00 = 8.00.
        assertTrue(Screens.texts(discount).containsAll(listOf("商户优惠", "5.00元", "会员折扣", "3.00元")))
        // The discount screen asks for it by the order's outTradeNo in the query string.
        assertTrue(Screens.standin()["requests"].asJsonArray.any { it.asJsonObject["path"].asString.startsWith("/api/bankorderv2/getorderdiscount?outTradeNo=DP20005") })
    }

    @Test
    fun detailThatFailsToLoadStillOpensItsOrderNumbers() {
        Screens.signIn()
        // The detail is built directly with an OutTradeNo extra for which the server answers with
        // the not-found dialog.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java,
            android.content.Intent(Screens.app, OrderDetailActivity::class.java).putExtra("OutTradeNo", "DP29999")).setup().get()
        // Waits until the dialog showing the not-found message is displayed.
        Screens.until { ShadowDialog.getLatestDialog()?.let { Screens.texts(it.window!!.decorView).contains("订单不存在，请核实") } == true }
        detail.findViewById<View>(R.id.ll_merchant_ordernum).performClick()
        // Even after the failed load, tapping the merchant order number shows the transaction id
        // row while the order trade number row stays gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ll_transaction_id, R.id.ll_orderTradeNo).map { detail.findViewById<View>(it).visibility })
    }

    @Test
    fun scannerReturnsTheCodeToTheWebPageThatAskedForIt() {
        val main = Screens.signIn() as FragmentActivity
        // The service URL request must have been made, and 200 ms passed, before the
        // customer-service button opens the web page.
        Screens.until { Screens.standin()["requests"].asJsonArray.any { it.asJsonObject["path"].asString == "/api/customer/getserviceurl" } }
        Screens.pass(200)
        main.supportFragmentManager.fragments.first { it is CashierPlatformFragment }.requireView().findViewById<View>(R.id.home_customes).performClick()
        val web = Screens.nextOpened()
        // Searches the view tree depth first for the first WebView, returning null if there is
        // none.
        fun inner(v: View): android.webkit.WebView? = v as? android.webkit.WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { inner(g.getChildAt(it)) } }
        val page = inner(web.window.decorView)!!
        // The page's JavaScript bridge is registered under the name "android"; the test calls its
        // openScanner method by reflection, as the page script would.
        val bridge = shadowOf(page).getJavascriptInterface("android")
        bridge.javaClass.getMethod("openScanner").invoke(bridge)
        val ask = Screens.started()!!
        assertEquals(com.alvavo.dailypay.act.ScanActivity::class.java.name, ask.component!!.className)
        val scan = Robolectric.buildActivity(com.alvavo.dailypay.act.ScanActivity::class.java, ask).setup().get()
        scan.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("INV-7788", 300, Color.BLACK))
        // The scanner finishes itself once it decodes the code, leaving its result code and intent
        // to deliver.
        Screens.until { scan.isFinishing }
        shadowOf(web).receiveResult(ask, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // The scanned code returns to the page as a javascript: call of onAndroidScanSuccess, with
        // the code in quotes.
        assertEquals("javascript:onAndroidScanSuccess(\"INV-7788\")", shadowOf(page).lastLoadedUrl)
    }
}
