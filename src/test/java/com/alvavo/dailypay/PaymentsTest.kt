/*
 * Exercises taking payments under Robolectric: a scanned wallet code, a member stored-value card,
 * a dynamic QR code the customer pays, and binding, renaming and showing payment codes. Tests sign
 * in through Screens, drive screens by clicking views and the on-screen keypad, and feed encoded
 * QR bitmaps to ZXingView. They then check both the screens and the orders, members, prints and
 * payment codes held in Screens.standin(). Results of activities started for a result are passed
 * back by hand with receiveResult, and clock time is advanced with Screens.pass while waiting
 * through Screens.until.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.act.shouye.AddPaymentCodeActivity
import com.alvavo.dailypay.act.shouye.EditPaymentCodeActivity
import com.alvavo.dailypay.act.shouye.MemberPayFailActivity
import com.alvavo.dailypay.act.shouye.MemberPaySuccesActivity
import com.alvavo.dailypay.act.shouye.PaymentCodeDetailActivity
import com.alvavo.dailypay.act.shouye.RemarkActivity
import com.alvavo.dailypay.act.shouye.SaoMaActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Collecting payments: scanning the customer's code (wallet or member card), a dynamic QR code, the payment codes. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    /**
     * The home views live in the CashierPlatformFragment's view, not in the activity's own layout.
     */
    private fun home(main: Activity): View =
        (main as FragmentActivity).supportFragmentManager.fragments.first { it is CashierPlatformFragment }.requireView()

    /**
     * Each check advances the clock 20 ms first, so delayed updates get to run before the screen's
     * texts are compared.
     */
    private fun seen(a: Activity, text: String) = Screens.until { Screens.pass(20); Screens.texts(a).contains(text) }

    /**
     * Requires at least one toast to have been shown, so the text compared is a real toast and not
     * the empty case.
     */
    private fun toasted(text: String) = Screens.until { ShadowToast.shownToastCount() > 0 && Screens.toast() == text }

    /** The camera sees a picture of the code. */
    private fun scan(a: Activity, id: Int, text: String) {
        // The text is encoded as a 300-pixel black QR bitmap and handed to the scanner as a camera
        // frame; 100 ms are then passed so decoding can act.
        a.findViewById<ZXingView>(id).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(text, 300, android.graphics.Color.BLACK))
        Screens.pass(100)
    }

    /** Types an amount on the screen's own keypad. */
    private fun type(pay: Activity, amount: String) = amount.forEach {
        // Digits map to the view ids soft_keyboard_btn_0 to _9, read by reflection from R.id, and
        // '.' maps to bt_point; "60.5" presses keys 6, 0, point, 5.
        pay.findViewById<View>(if (it == '.') R.id.bt_point else R.id::class.java.getField("soft_keyboard_btn_$it").getInt(null)).performClick()
    }

    /**
     * The newest order is the last one appended to the stored orders.
     */
    private fun lastOrder(): JsonObject = Screens.standin()["orders"].asJsonArray.last().asJsonObject

    /** Signs in as the boss and opens Home's scan entry, once the home summary and store-card flag are in. */
    private fun payMoney(): Pair<Activity, Activity> {
        val main = Screens.signIn()
        // Camera permission is granted so the scan screens opened later need no permission step.
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        // Waits until the store-card flag is set and today's total reads 153.00, so later totals
        // are compared from a known base.
        Screens.until { Constant.hasMemberStoreCard && text(main, R.id.tv_today_money) == "153.00" }
        home(main).findViewById<View>(R.id.main_reach_scan).performClick()
        // Returns the home activity together with the pay screen that the scan entry opened.
        return main to Screens.next()!!
    }

    @Test
    fun scannedWalletCodeIsCollectedShownAndCounted() {
        val (_, pay) = payMoney()
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        // An empty amount is refused with a toast.
        assertEquals("请输入有效金额", Screens.toast())
        type(pay, "0.")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("请输入有效金额", Screens.toast())
        assertEquals(null, Screens.started())
        // The field is emptied so the next keypad entry does not follow the earlier "0.".
        pay.findViewById<EditText>(R.id.paymoney_edit).setText("")
        type(pay, "60.5")
        pay.findViewById<EditText>(R.id.discount_edit).setText("2")
        pay.findViewById<View>(R.id.tvMore).performClick()
        val remark = Screens.next()!!
        assertTrue(remark is RemarkActivity)
        remark.findViewById<EditText>(R.id.et_remark).setText("两杯咖啡")
        remark.findViewById<View>(R.id.btnSave).performClick()
        // The remark screen's result is delivered to the pay screen by hand, using the intent it
        // was started with.
        shadowOf(pay).receiveResult(shadowOf(pay).nextStartedActivityForResult.intent, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        assertEquals("订单备注：两杯咖啡", text(pay, R.id.tv_remark))
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        val scanner = Screens.next()!!
        assertTrue(scanner is SaoMaActivity)
        // 60.50 typed with a 2 discount shows as 60.50 collected and 2.00 off.
        assertEquals("收款 60.50 元，优惠 2.00 元", text(scanner, R.id.tv_money))
        scan(scanner, R.id.zxingview, "134567890123456789")
        val result = Screens.nextOpened()
        assertTrue(result is SuccessActivity)
        seen(result, "收款成功")
        val order = lastOrder()
        // Stored order: total_fee 60.50 less the 2.00 discount gives amount 58.50, with pay_type
        // "1", state "10", the remark and the boss's cash_id.
        assertEquals(listOf("1", "60.50", "58.50", "10", "两杯咖啡", "3001"),
            listOf("pay_type", "total_fee", "amount", "state", "remark", "cash_id").map { order[it].asString })
        // The customer code 134567890123456789 shows only its first and last four digits, as
        // 1345****6789.
        assertTrue(Screens.texts(result).containsAll(listOf("58.50元", "60.50元", "微信", order["out_trade_no"].asString, "张老板/3001", "1345****6789")))
        result.findViewById<View>(R.id.tvMore).performClick()
        // no printer on this phone: the reprint goes to the cloud printer
        Screens.until { Screens.standin()["prints"].asJsonArray.size() == 1 }
        val ticket = Screens.standin()["prints"].asJsonArray[0].asJsonObject
        // The print job carries the order number with makeup set to true.
        assertEquals(listOf(order["out_trade_no"].asString, "true"), listOf(ticket["no"].asString, ticket["makeup"].asString))
        result.findViewById<View>(R.id.save_pwd).performClick()
        val main = Screens.next()!!
        assertTrue(main is MainActivity)
        // Today's total rises from 153.00 by the 58.50 collected, to 211.50.
        Screens.until { text(main, R.id.tv_today_money) == "211.50" }
        assertEquals("今日交易3笔，净收款(元)", text(main, R.id.tv_totay_count))
    }

    @Test
    fun memberCardPaysFromItsBalanceOrIsRefusedWhenShort() {
        // the members area's stored-value cards: 180.00 recharged and 20.00 given, and 60.00
        for ((card, amount) in listOf("88001001" to "190", "99001003" to "60.01")) {
            val (_, pay) = payMoney()
            // The order count is taken before paying, so a refused payment can be shown to add no
            // order.
            val orders = Screens.standin()["orders"].asJsonArray.size()
            type(pay, amount)
            // With the store-card flag set, the clear button shows "储值卡" and opens the member card
            // scanner instead of clearing.
            assertEquals("储值卡", text(pay, R.id.tv_clear))
            pay.findViewById<View>(R.id.bt_clear).performClick()
            val scanner = Screens.next()!!
            assertEquals("请扫描会员码", text(scanner, R.id.tv_membercard_remind))
            scan(scanner, R.id.zxingview, card)
            val result = Screens.nextOpened()
            val member = Screens.standin()["members"].asJsonArray.map { it.asJsonObject }.first { it["cardNo"].asString == card }
            if (card == "88001001") {
                assertTrue(result is MemberPaySuccesActivity)
                assertEquals(listOf("10.00元", card, lastOrder()["out_trade_no"].asString),
                    listOf(R.id.tv_balance, R.id.tv_cardid, R.id.tv_ordernum).map { text(result, it) })
                assertEquals(listOf("4", "190.00", "10"), listOf("pay_type", "amount", "state").map { lastOrder()[it].asString })
                // 190.00 uses all 180.00 of principal and 10.00 of the 20.00 gift, leaving
                // principal 0.00, gift 10.00 and the 10.00 balance on screen.
                assertEquals(listOf("0.00", "10.00"), listOf(member["principal"].asString, member["gift"].asString))
            } else {
                assertTrue(result is MemberPayFailActivity)
                // The short card keeps its 60.0 balance, and no order is added.
                assertEquals("剩余60.0元", text(result, R.id.tv_balance))
                assertEquals(orders, Screens.standin()["orders"].asJsonArray.size())
            }
        }
    }

    @Test
    fun dynamicQrCodeIsPaidByTheCustomerAndShown() {
        Screens.signIn()
        // The chooser is opened by its class name, carrying paymoney 12.8, which shows as ￥12.80.
        val chooser = Intent().setClassName(Screens.app, "com.alvavo.dailypay.act.shouye.ChoseShouKuanMaActivity").putExtra("paymoney", "12.8")
        val choose = org.robolectric.Robolectric.buildActivity(Activity::class.java.classLoader!!.loadClass(chooser.component!!.className)
            .asSubclass(Activity::class.java), chooser).setup().get()
        choose.findViewById<View>(R.id.rl_zhifubao).performClick()
        val receipt = Screens.next()!!
        assertEquals("￥12.80", text(receipt, R.id.tv_paymoney))
        // The QR image is drawn asynchronously; once it is a BitmapDrawable its pixels can be
        // decoded.
        Screens.until { Screens.pass(50); receipt.findViewById<ImageView>(R.id.iv_qrcode).drawable is BitmapDrawable }
        val shown = (receipt.findViewById<ImageView>(R.id.iv_qrcode).drawable as BitmapDrawable).bitmap
        val url = decode(shown)
        // The order exists but is unpaid, with state "0".
        assertEquals("0", lastOrder()["state"].asString)
        // After 2100 ms with the order still unpaid, the receipt screen must not have started
        // anything.
        Screens.pass(2100)
        assertEquals(null, shadowOf(Screens.app).peekNextStartedActivity())
        // the customer's wallet pays the code it scanned
        assertTrue(URL(url).readText().contains("\"success\": true"))
        // After the payment, the clock moves on in 2000 ms steps until the receipt screen starts
        // its result screen.
        Screens.until { Screens.pass(2000); shadowOf(Screens.app).peekNextStartedActivity() != null }
        val result = Screens.next()!!
        assertTrue(result is SuccessActivity)
        seen(result, "收款成功")
        assertTrue(Screens.texts(result).containsAll(listOf("12.80元", "支付宝", lastOrder()["out_trade_no"].asString)))
        // The receipt screen closes itself once the result screen opens.
        assertTrue(receipt.isFinishing)
    }

    private fun decode(b: Bitmap): String {
        // Reads every pixel of the bitmap as ARGB ints in row order, so the array holds width ×
        // height entries.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // ZXing turns the pixels into luminance, binarizes them and decodes; decode throws
        // NotFoundException if no code is found.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun paymentCodeIsBoundByScanningRenamedAndShown() {
        val main = Screens.signIn()
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        Thread.sleep(1100) // the grid refuses a tap within a second of the last one
        val grid = main.findViewById<RecyclerView>(R.id.goods_recyclerview)
        Screens.until { Screens.pass(20); (0 until grid.childCount).any { Screens.texts(grid.getChildAt(it)).contains("收款码") } }
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("收款码") }.performClick()
        val codes = Screens.next()!!
        seen(codes, "前台收款码")
        // The list shows PC10000001 but not PC10000003 before any binding.
        assertTrue(Screens.texts(codes).contains("编号:PC10000001"))
        assertTrue(!Screens.texts(codes).contains("编号:PC10000003"))
        // PC10000003 must be refused with the "already bound" dialog; PC10000002, which has no
        // expected answer, goes on to the add screen.
        for ((scanned, answer) in listOf("https://qrpay.example/code/PC10000003" to "该收款码已被绑定", "https://qrpay.example/code/PC10000002" to null)) {
            codes.findViewById<View>(R.id.tvMore).performClick()
            val scanner = Screens.next()!!
            scan(scanner, R.id.zxingview1, scanned)
            if (answer != null) {
                Screens.until { Screens.pass(20); ShadowDialog.getLatestDialog()?.let { it.isShowing && Screens.texts(it.window!!.decorView).contains(answer) } == true }
                // After the refusal the loop scans again with the next code, skipping the add
                // steps.
                continue
            }
            val add = Screens.nextOpened()
            assertTrue(add is AddPaymentCodeActivity)
            add.findViewById<EditText>(R.id.et_codename).setText("外卖窗口")
            add.findViewById<View>(R.id.btnSave).performClick()
            toasted("绑定成功")
        }
        // Finds the stored payment code by its qr_code_id; first throws if none matches.
        val code = { id: String -> Screens.standin()["payment_codes"].asJsonArray.map { it.asJsonObject }.first { it["qr_code_id"].asString == id } }
        assertEquals(listOf("3001", "外卖窗口"), listOf("cash_id", "qr_code_name").map { code("PC10000002")[it].asString })
        // The code list is resumed by hand, and seen then expects the new name to appear in it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(codes)
        seen(codes, "外卖窗口")
        val list = codes.findViewById<RecyclerView>(R.id.recyclerview)
        // The row at adapter position 1 is the one that gets edited; the PC10000002 name check
        // that follows shows it was the newly bound code.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btEditItem).performClick()
        val edit = Screens.next()!!
        assertTrue(edit is EditPaymentCodeActivity)
        edit.findViewById<EditText>(R.id.et_codename).setText("外卖二号窗口")
        edit.findViewById<View>(R.id.btnSave).performClick()
        toasted("修改成功")
        assertEquals("外卖二号窗口", code("PC10000002")["qr_code_name"].asString)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.llItem).performClick()
        val detail = Screens.next()!!
        assertTrue(detail is PaymentCodeDetailActivity)
        // The detail's code image is set asynchronously, so the check only waits for a drawable to
        // appear.
        Screens.until { Screens.pass(20); detail.findViewById<ImageView>(R.id.iv_paymentcode).drawable != null }
    }
}
