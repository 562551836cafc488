/*
 * A single Robolectric test walks a cashier payment that carries an electronic invoice, from the
 * cashier platform's scan button to the success screen. The invoice goods are picked from a list
 * on the payment screen, and the buyer's title is filled in by scanning a code inside
 * FapiaoTitleDialog. The amount is keyed on the app's soft keyboard before a code is scanned on
 * the next screen. Finally, the last order in Screens.standin() must hold the total, the cashier
 * and the invoice fields.
 */
package com.alvavo.dailypay

import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.ScanActivity
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.common.dialog.FapiaoTitleDialog
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A payment with an electronic invoice: the merchant's invoice goods and the buyer's title, chosen on the payment screen. */
@RunWith(RobolectricTestRunner::class)
class FapiaoTest {
    /**
     * Feeds a 300-pixel QR bitmap of text to the zxingview preview callback, so no camera is
     * needed.
     */
    private fun scan(a: android.app.Activity, text: String) =
        a.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(text, 300, Color.BLACK))

    @Test
    fun paymentCarriesTheChosenGoodsAndTheScannedTitle() {
        // a merchant that issues invoices (seed-fapiao.json)
        val main = Screens.signIn("13619050001", "190519") as FragmentActivity
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        // The scan button lives in the CashierPlatformFragment's view, so it is found through that
        // fragment rather than the activity.
        main.supportFragmentManager.fragments.first { it is CashierPlatformFragment }.requireView().findViewById<View>(R.id.main_reach_scan).performClick()
        val pay = Screens.next()!! as FragmentActivity
        val goods = pay.findViewById<RecyclerView>(R.id.shopgoods_recyclerview)
        // Waits until the list shows exactly the two goods, in this order.
        Screens.until { Screens.pass(20); Screens.texts(goods) == listOf("餐饮服务", "预包装食品") }
        (0 until goods.childCount).map { goods.getChildAt(it) }.first { Screens.texts(it).contains("预包装食品") }.performClick()
        pay.findViewById<View>(R.id.tv_fapiaotitle).performClick()
        Screens.pass(50)
        val dialog = (pay.supportFragmentManager.findFragmentByTag("fapiao_title_dialog") as FapiaoTitleDialog).requireView()
        // the buyer's title code, scanned
        dialog.findViewById<View>(R.id.tv_scan).performClick()
        val ask = Screens.started()!!
        // The started intent is not launched by Robolectric, so ScanActivity is built from it. Its
        // result is handed to pay once the scanner finishes.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, ask).setup().get()
        scan(scanner, "https://fapiao.example/title/QH8812")
        Screens.until { scanner.isFinishing }
        shadowOf(pay).receiveResult(ask, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val name = dialog.findViewById<EditText>(R.id.et_title_name)
        Screens.until { name.text.toString() == "北京云杉科技有限公司" }
        assertTrue(dialog.findViewById<View>(R.id.ll_title_no).isShown)
        assertEquals("91110105MA01ABCD2X", dialog.findViewById<EditText>(R.id.et_title_no).text.toString())
        dialog.findViewById<View>(R.id.tv_fapiaokind_special).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        "86".forEach { pay.findViewById<View>(R.id::class.java.getField("soft_keyboard_btn_$it").getInt(null)).performClick() }
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        // The screen opened by confirming receives a scanned 18-digit code, after which the
        // success screen must open.
        scan(Screens.next()!!, "134567890123456789")
        val result = Screens.nextOpened()
        assertEquals(SuccessActivity::class.java, result.javaClass)
        val order = Screens.standin()["orders"].asJsonArray.last().asJsonObject
        Screens.until { Screens.pass(20); Screens.texts(result).contains(order["out_trade_no"].asString) }
        // The total 86.00 matches the keyed digits.
        assertEquals(listOf("86.00", "3905"), listOf("total_fee", "cash_id").map { order[it].asString })
        val fapiao = order["fapiao"].asJsonObject
        // The invoice carries the chosen goods' id, the special kind picked in the dialog, and the
        // scanned title name and tax number.
        assertEquals(listOf("52", "special", "北京云杉科技有限公司", "91110105MA01ABCD2X"),
            listOf("goodsids", "fapiaokind", "titlename", "titleno").map { fapiao[it].asString })
    }
}
