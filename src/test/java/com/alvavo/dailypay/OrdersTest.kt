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
import com.alvavo.dailypay.act.shouye.RefundActivity
import com.alvavo.dailypay.act.shouye.RefundInputActivity
import com.alvavo.dailypay.act.shouye.RefundResultActivity
import com.alvavo.dailypay.act.shouye.RefundScanActivity
import com.alvavo.dailypay.act.shouye.RefundSuccesActivity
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
        val main = Screens.signIn()
        val grid = (main as FragmentActivity).supportFragmentManager.fragments.first { it is CashierPlatformFragment }
            .requireView().findViewById<RecyclerView>(R.id.goods_recyclerview)
        Screens.until { Screens.texts(grid).contains("扫码退款") }
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("扫码退款") }.performClick()
        return opened(RefundScanActivity::class.java)
    }

    private fun opened(cls: Class<*>): Activity = Screens.nextOpened().also { assertEquals(cls, it.javaClass) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Types an amount, presses refund and, when the password pad shows, types the password on its keys. */
    private fun refund(a: Activity, money: String, password: String?) {
        a.findViewById<EditText>(R.id.tv_refundmoney).setText(money)
        a.findViewById<View>(R.id.btnSave).performClick()
        if (password == null) return
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        fun key(v: View, k: String): View? = if (v is TextView && v.text == k) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { key(g.getChildAt(it), k) } }
        password.forEach { key(pad, it.toString())!!.performClick() }
    }

    private fun order(no: String): JsonObject =
        Screens.standin()["orders"].asJsonArray.map { it.asJsonObject }.first { it["out_trade_no"].asString == no }

    @Test
    fun scannedOrderIsRefundedWithTheRefundPasswordAndItsDetailShows() {
        val scan = scanner()
        scan.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("DP20001", 300, Color.BLACK))
        val refund = opened(RefundActivity::class.java)
        assertEquals("58.00元", text(refund, R.id.tv_canrefund))
        refund(refund, "58.01", null)
        assertEquals("退款金额不能大于可退金额", Screens.toast())
        refund(refund, "20", "123456")
        assertEquals("退款密码错误", text(opened(RefundResultActivity::class.java), R.id.tv_error_msg))
        assertEquals("0.00", order("DP20001")["refundTotalFee"].asString)
        refund(refund, "20", "888888")
        val result = opened(RefundResultActivity::class.java)
        assertEquals(listOf("20.00元", "20.00元", "张老板/3001"), listOf(R.id.tv_refund_money, R.id.tv_refund_actual, R.id.tv_cashid).map { text(result, it) })
        assertEquals(listOf("20.00", "8"), listOf(order("DP20001")["refundTotalFee"].asString, order("DP20001")["state"].asString))
        val no = text(result, R.id.tv_refund_num)
        assertEquals(no, Screens.standin()["refunds"].asJsonArray[0].asJsonObject["out_refund_no"].asString)
        result.findViewById<View>(R.id.rl_refund_detail).performClick()
        val detail = opened(RefundSuccesActivity::class.java)
        Screens.until { text(detail, R.id.tv_refund_num) == no }
        assertEquals(listOf("20.00元", "DP20001", "张老板/3001"), listOf(R.id.tv_refund_money, R.id.tv_trade_no, R.id.tv_cashid).map { text(detail, it) })
    }

    @Test
    fun typedOrderIsRefundedInFullAndThenRefusedAsRefunded() {
        scanner().findViewById<View>(R.id.tv_input).performClick()
        val input = opened(RefundInputActivity::class.java)
        input.findViewById<EditText>(R.id.et_input).setText("DP20002")
        input.findViewById<View>(R.id.bt_confirm).performClick()
        val refund = opened(RefundActivity::class.java)
        // 115.00 paid for 120.00, 20.00 of it refunded: 95.00 of 115.00 is 99.13 of the total
        assertEquals("99.13元", text(refund, R.id.tv_canrefund))
        refund.findViewById<View>(R.id.tv_refund_all).performClick()
        assertEquals("95.00元", text(refund, R.id.tv_refund_actual))
        refund(refund, "99.13", "888888")
        assertEquals("95.00元", text(opened(RefundResultActivity::class.java), R.id.tv_refund_actual))
        assertEquals(listOf("115.00", "7"), listOf(order("DP20002")["refundTotalFee"].asString, order("DP20002")["state"].asString))
        input.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("该订单不是支付订单，请核实", text(opened(RefundResultActivity::class.java), R.id.tv_error_msg))
        assertTrue(Screens.standin()["requests"].asJsonArray.any { it.asJsonObject["path"].asString == "/api/pay/refund" })
    }
}
