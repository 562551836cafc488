/*
 * Robolectric tests for pre-authorisation, which freezes an amount that is later completed for a
 * lesser or equal amount or cancelled. The top-level helpers are shared by three classes:
 * scan-code pre-auths in PreAuthTest, card pre-auths on the terminal that posSignIn("NEWLAND")
 * sets up, and ticket reprints on NEWLAND and LANDI. Lists are read by scrolling to each adapter
 * position, because only visible rows have views. Results are checked against preauth_orders,
 * orders and the request log in Screens.standin(). The terminal helper plays the card app: it
 * answers the app's started request and posts the acquirer's notification itself.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.act.shouye.PayMoneyActivity
import com.alvavo.dailypay.act.shouye.PreAuthCancelSuccessActivity
import com.alvavo.dailypay.act.shouye.PreOrderDetailActivity
import com.alvavo.dailypay.act.shouye.PreOrderListActivity
import com.alvavo.dailypay.act.shouye.PrePosPayActivity
import com.alvavo.dailypay.act.shouye.SaoMaActivity
import com.alvavo.dailypay.act.shouye.ScanTpyeChoseActivity
import com.alvavo.dailypay.act.shouye.TransactionScreeActivity
import com.alvavo.dailypay.act.shouye.VerifyRefundPasswordActivity
import com.google.gson.JsonObject
import com.landicorp.android.eptapi.device.Printer
import com.nld.cloudpos.aidl.printer.AidlPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each check calls Screens.pass(20) first, so asynchronous loads get time to land before the texts
 * are read.
 */
private fun seen(a: Activity, text: String) = Screens.until { Screens.pass(20); Screens.texts(a).contains(text) }

/**
 * The class check fails the test at once if a different screen opened.
 */
private fun opened(cls: Class<*>): Activity = Screens.nextOpened().also { assertEquals(cls, it.javaClass) }

/**
 * The dialog must be showing and contain the text in its decor view; a dismissed dialog with that
 * text does not count.
 */
private fun dialogSays(text: String) =
    Screens.until { Screens.pass(20); ShadowDialog.getLatestDialog()?.let { it.isShowing && Screens.texts(it.window!!.decorView).contains(text) } == true }

/** The texts of each item of a list, scrolled to in turn (the screen shows only a few). */
private fun items(rv: RecyclerView): List<List<String>> = (0 until (rv.adapter?.itemCount ?: 0)).map { i ->
    rv.scrollToPosition(i)
    // Scrolling alone does not bind the row, so time is passed before the holder is looked up.
    Screens.pass(20)
    // A position whose holder is still missing gives an empty list, keeping the indices in step
    // with the adapter.
    rv.findViewHolderForAdapterPosition(i)?.itemView?.let { Screens.texts(it) } ?: emptyList()
}

/** The item showing this text, once the list has it. */
private fun item(rv: RecyclerView, text: String): View {
    Screens.until { items(rv).any { it.contains(text) } }
    // The lists are read again after the wait, so the index is taken from the loaded list.
    val i = items(rv).indexOfFirst { it.contains(text) }
    rv.scrollToPosition(i)
    Screens.pass(20)
    // The row is scrolled back into view before its holder is taken, because reading the whole
    // list moved the scroll position.
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Taps the entry of Home's grid with this label (the pre-auth entry comes with the merchant's flag). */
private fun gridItem(main: Activity, label: String): Activity {
    // The whole item view is tapped, not a child view inside it.
    Screens.tap(item(main.findViewById(R.id.goods_recyclerview), label))
    return Screens.next()!!
}

private fun rows(list: Activity) = items(list.findViewById(R.id.recyclerview))

private fun row(list: Activity, text: String) = item(list.findViewById(R.id.recyclerview), text)

private fun type(pay: Activity, amount: String) = amount.forEach {
    // The same keypad mapping as in PosPayTest: a dot taps bt_point, and each digit taps
    // soft_keyboard_btn_ with that digit.
    pay.findViewById<View>(if (it == '.') R.id.bt_point else R.id::class.java.getField("soft_keyboard_btn_$it").getInt(null)).performClick()
}

private fun preOrder(no: String): JsonObject =
    Screens.standin()["preauth_orders"].asJsonArray.map { it.asJsonObject }.first { it["PayFuiouTradeNo"].asString == no }

/**
 * One helper covers both the gateway method names and the REST path prefixes; the safe call skips
 * requests that have no gateway_method field.
 */
private fun asked(method: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }.filter { it["gateway_method"]?.asString == method || it["path"].asString.startsWith(method) }

/** Signs in and opens the pre-auth type chooser from Home's grid. */
private fun chooser(main: Activity = Screens.signIn()): Activity = gridItem(main, "扫码预授权").also { assertTrue(it is ScanTpyeChoseActivity) }

/** The pre-auth order list from the chooser, loaded. */
private fun preOrderList(main: Activity = Screens.signIn()): Activity {
    // tv_parms2 is the chooser's entry for the order list.
    chooser(main).findViewById<View>(R.id.tv_parms2).performClick()
    // The list counts as loaded once the +200.0元 row can be found.
    return Screens.next()!!.also { assertTrue(it is PreOrderListActivity); row(it, "+200.0元") }
}

@RunWith(RobolectricTestRunner::class)
class PreAuthTest {
    @Test
    fun chooserOpensTheAmountEntryTheListAndTheOrderScanner() {
        val chooser = chooser()
        // Opening the chooser asks the server for the preauthbutton settings exactly once.
        assertEquals(1, asked("api.dailypay.user.preauthbutton").size)
        chooser.findViewById<View>(R.id.tv_parms1).performClick()
        val pay = Screens.next()!!
        // The amount entry is the shared PayMoneyActivity, sent into pre-auth mode by its Activity
        // extra.
        assertEquals(listOf(PayMoneyActivity::class.java, "ScanPreActivity"), listOf(pay.javaClass, pay.intent.getStringExtra("Activity")))
        chooser.findViewById<View>(R.id.tv_parms2).performClick()
        // Only the started intent is checked here, since the list screen is not driven in this
        // test.
        assertEquals(PreOrderListActivity::class.java.name, Screens.started()!!.component!!.className)
        chooser.findViewById<View>(R.id.tv_parms3).performClick()
        val scanner = Screens.next()!!
        assertTrue(scanner is SaoMaActivity)
        assertEquals("扫码查询订单", text(scanner, R.id.tv_title))
        chooser.findViewById<View>(R.id.tv_question).performClick()
        dialogSays("我明白了")
    }

    @Test
    fun scannedCodeFreezesTheAmountAndShowsTheOrder() {
        val chooser = chooser()
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        chooser.findViewById<View>(R.id.tv_parms1).performClick()
        val pay = Screens.next()!!
        type(pay, "200.5")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        val scanner = Screens.next()!!
        assertEquals("请扫描付款码完成收款", text(scanner, R.id.tv_money))
        // The scanned code is 18 digits; the detail later shows it masked as its first 4 digits,
        // then ****, then its last 4: 1345****6789.
        scanner.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("134567890123456789", 300, android.graphics.Color.BLACK))
        val detail = opened(PreOrderDetailActivity::class.java)
        seen(detail, "预收款成功")
        val order = Screens.standin()["preauth_orders"].asJsonArray.last().asJsonObject
        // The scan creates a pre-auth order for 200.50 with state 1 and pay method 1, made by
        // cashier 3001.
        assertEquals(listOf("200.50", "1", "1", "3001"), listOf("OrderAmt", "PreAuthOrderState", "PreAuthPayMethod", "CashId").map { order[it].asString })
        assertEquals(listOf("200.5", "微信", order["PayOutTradeNo"].asString, "1345****6789", "张老板/3001"),
            listOf(R.id.tv_money, R.id.tv_pay_type, R.id.tv_order_num, R.id.tv_payment_account, R.id.tv_cash_name).map { text(detail, it) })
        // A fresh pre-auth shows btnSave and hides the bottom bar.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.btnSave, R.id.ll_pre_bottom).map { detail.findViewById<View>(it).visibility })
    }

    @Test
    fun scannedCodeFreezesTheTypedCents() {
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        chooser().findViewById<View>(R.id.tv_parms1).performClick()
        val pay = Screens.next()!!
        // 0.29 × 100 is 28.999… as a double
        type(pay, "0.29")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        Screens.next()!!.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("134567890123456789", 300, android.graphics.Color.BLACK))
        seen(opened(PreOrderDetailActivity::class.java), "预收款成功")
        // The stored amount must come out as 0.29, not 0.28.
        assertEquals("0.29", Screens.standin()["preauth_orders"].asJsonArray.last().asJsonObject["OrderAmt"].asString)
    }

    @Test
    fun listIsFilteredAndAPreAuthCompletedFromItsDetail() {
        val list = preOrderList()
        // the counts by state, then today's pre-auths, newest first
        assertEquals(listOf("2", "预收款", "1", "已撤销", "1", "已完成"), rows(list)[0])
        // The filter keeps only the amount labels and the partial-completion label, in the order
        // shown on screen.
        assertEquals(listOf("+60.0元", "-80.0元", "已完成 (部分金额)", "+200.0元"), rows(list).flatten().filter { it.matches(Regex("[+-].*元|已完成 .*")) })
        assertTrue(rows(list).flatten().none { it == "+300.0元" }) // yesterday's
        list.findViewById<View>(R.id.tvMore).performClick()
        val ask = Screens.started()!!
        // The filter screen is built from the intent the list started, then run by hand.
        val filter = Robolectric.buildActivity(TransactionScreeActivity::class.java, ask).setup().get()
        Screens.until { asked("api.dailypay.user.getdropforselect").isNotEmpty() }
        filter.findViewById<View>(R.id.rb_state_sucess).performClick()
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // The filter's result is fed back to the list as if the filter screen had finished.
        shadowOf(list).receiveResult(ask, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // The second query to /api/preauthorder/ is the filtered reload.
        Screens.until { asked("/api/preauthorder/").size == 2 }
        Screens.until { rows(list).flatten().none { it == "-80.0元" } }
        // The successful-state radio button sends PreAuthOrderState 1 in the request body.
        assertEquals("1", asked("/api/preauthorder/").last()["body"].asString.let { com.google.gson.JsonParser.parseString(it).asJsonObject["PreAuthOrderState"].asString })
        // The counts now reflect only the filtered orders.
        assertEquals(listOf("2", "预收款", "0", "已撤销", "0", "已完成"), rows(list)[0])
        assertEquals(listOf("+60.0元", "+200.0元"), rows(list).flatten().filter { it.startsWith("+") })
        row(list, "+200.0元").performClick()
        val detail = Screens.next()!!
        seen(detail, "预收款成功")
        detail.findViewById<View>(R.id.tv_complete_pre).performClick()
        val pay = Screens.next()!!
        // The reminder gives the original 200.0 as the upper limit for the completion.
        assertEquals("输入金额不能大于原预授权金额\r\n(原预授权金额200.0元)", text(pay, R.id.tv_pre_remind))
        type(pay, "150")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        val done = opened(PreAuthCancelSuccessActivity::class.java)
        assertEquals("完成预授权成功", text(done, R.id.tv_title))
        val order = preOrder("71001000000001")
        // Completing 150 of the 200 sets the state to 3 and FinishAmt to 150.
        assertEquals(listOf("3", "150"), listOf(order["PreAuthOrderState"].asString, order["FinishAmt"].asString))
    }

    @Test
    fun completionNoLargerThanFrozenAndCancelOnlyWithTheRefundPassword() {
        val list = preOrderList()
        row(list, "+60.0元").performClick()
        val detail = Screens.next()!!
        seen(detail, "预收款成功")
        detail.findViewById<View>(R.id.tv_complete_pre).performClick()
        val pay = Screens.next()!!
        // 60.01 is one cent over the frozen 60.
        type(pay, "60.01")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        // The over-limit amount is refused on the spot with a toast, and no screen opens.
        assertEquals("输入金额不能大于原预授权金额", Screens.toast())
        detail.findViewById<View>(R.id.tv_cancle_pre).performClick()
        val verify = Screens.next()!!
        assertTrue(verify is VerifyRefundPasswordActivity)
        // The wrong password is tried first, then the right one; only the wrong one expects the
        // error dialog.
        for (password in listOf("666666", "888888")) {
            verify.findViewById<EditText>(R.id.etPwd).setText(password)
            verify.findViewById<View>(R.id.btnSave).performClick()
            if (password == "666666") dialogSays("退款密码错误") // the cashier's, not the signed-in boss's
        }
        val done = opened(PreAuthCancelSuccessActivity::class.java)
        assertEquals("撤销预授权成功", text(done, R.id.tv_title))
        val order = preOrder("71001000000005")
        // A cancel sets the state to 2 and leaves FinishAmt at 0.
        assertEquals(listOf("2", "0"), listOf(order["PreAuthOrderState"].asString, order["FinishAmt"].asString))
        // Cancelling never calls the finish method.
        assertEquals(0, asked("api.dailypay.preauthorder.preauthfinish").size)
        // a cancelled pre-auth is neither cancelled nor completed again
        val again = Robolectric.buildActivity(VerifyRefundPasswordActivity::class.java, verify.intent).setup().get()
        again.findViewById<EditText>(R.id.etPwd).setText("888888")
        again.findViewById<View>(R.id.btnSave).performClick()
        dialogSays("该订单不是预授权状态")
    }
}

/**
 * The Newland terminal's card app answering the request [a] started: it takes the card for the amount asked (or the
 * one keyed on the terminal), tells the acquirer (which tells the platform of an order number it was given, or of the
 * [original] pre-auth keyed for its completion or cancel) and returns its reply.
 */
private fun terminal(a: Activity, keyed: String? = null, card: String = "6222021234567890123", original: String? = null) {
    // The card app may be started only after a request returns, so the helper waits until the next
    // started activity belongs to its package.
    Screens.until { Screens.pass(20); shadowOf(Screens.app).peekNextStartedActivity()?.component?.packageName == "com.newland.caishen" }
    // That entry is taken off the application's queue so later Screens.next calls do not see it.
    shadowOf(Screens.app).nextStartedActivity
    // Requests started for a result by a from other packages are skipped until the card app's
    // request is found.
    val ask = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component!!.packageName == "com.newland.caishen" }
    // A request with no amt extra needs keyed; otherwise the !! throws.
    val amount = ask.intent.getStringExtra("amt") ?: keyed!!
    // The card is masked as its first 6 digits, six stars and its last 4, so the default card
    // gives 622202******0123.
    val shown = card.take(6) + "******" + card.takeLast(4)
    (ask.intent.getStringExtra("order_no") ?: original)?.let { no ->
        val c = URL("https://pay.backend.example/api/notify/newland/pospay").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.write("""{"order_no":"$no","amt":"$amount","priaccount":"$shown","proc_cd":"${ask.intent.getStringExtra("proc_cd")}"}""".toByteArray())
        // The notification must be accepted before the app is handed the card app's reply.
        assertTrue(c.inputStream.bufferedReader().readText().contains("\"success\": true"))
    }
    // The date and time are split from one formatted string, giving for example 20240101 and
    // 093000.
    val (day, time) = java.text.SimpleDateFormat("yyyyMMdd HHmmss").format(java.util.Date()).split(" ")
    val detail = """{"priaccount":"$shown","transamount":"$amount","translocaldate":"$day","translocaltime":"$time"}"""
    // msg_tp 0210 and the txndetail JSON are what the app reads from the card app's reply.
    shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra("msg_tp", "0210").putExtra("txndetail", detail))
}

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.nld"])
class NewlandPreAuthTest {
    @Test
    fun cardPreAuthIsTakenOnTheTerminalAndCancelledThere() {
        newlandService()
        // The grid only lists the card pre-auth entry after a POS sign-in on this manufacturer.
        val pre = gridItem(posSignIn("NEWLAND"), "刷卡预授权")
        assertTrue(pre is PrePosPayActivity)
        pre.findViewById<View>(R.id.tv_ysq).performClick()
        val pay = Screens.next()!!
        type(pay, "500")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        // No order number is passed and the request's own extras are used, so the notification
        // names the order the app created.
        terminal(pay)
        val result = opened(SuccessActivity::class.java)
        seen(result, "预授权支付成功")
        val order = Screens.standin()["orders"].asJsonArray.last().asJsonObject
        // The card pre-auth is stored as pay_type and trade_type 5, with state 10 and the 500.00
        // amount.
        assertEquals(listOf("5", "5", "500.00", "10", "N900A0001"), listOf("pay_type", "trade_type", "total_fee", "state", "CSN").map { order[it].asString })
        assertTrue(Screens.texts(result).containsAll(listOf("500.00元", "银联刷卡", order["out_trade_no"].asString, "622202******0123")))
        pre.findViewById<View>(R.id.tv_qxysq).performClick()
        // A cancel carries no amount, so 500.00 is keyed on the terminal and the original order
        // number is supplied for the notification.
        terminal(pre, keyed = "500.00", original = order["out_trade_no"].asString)
        val cancelled = Screens.next()!!
        assertEquals(listOf("取消预授权成功", "500.00元", "622202******0123"),
            listOf(R.id.tv_success, R.id.tv_amount, R.id.tv_payment_account).map { text(cancelled, it) })
        // no longer a payment
        assertEquals("9", Screens.standin()["orders"].asJsonArray.last().asJsonObject["state"].asString)
    }

    @Test
    fun cardPreAuthCompletedOnTheTerminalIsTheCompletedAmount() {
        newlandService()
        val pre = gridItem(posSignIn("NEWLAND"), "刷卡预授权")
        pre.findViewById<View>(R.id.tv_ysq).performClick()
        val pay = Screens.next()!!
        type(pay, "500")
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        terminal(pay)
        val no = Screens.standin()["orders"].asJsonArray.last().asJsonObject["out_trade_no"].asString
        pre.findViewById<View>(R.id.tv_ysqwc).performClick()
        // Completing for the keyed 320.00 lowers the order's total from 500.00.
        terminal(pre, keyed = "320.00", original = no)
        assertEquals("预授权完成", text(Screens.next()!!, R.id.tv_success))
        val order = Screens.standin()["orders"].asJsonArray.last().asJsonObject
        // The completed order is a payment again, with state 10 and both total_fee and amount at
        // 320.00.
        assertEquals(listOf("10", "320.00", "320.00"), listOf("state", "total_fee", "amount").map { order[it].asString })
    }

    @Test
    fun preAuthTicketIsReprintedFromItsDetail() {
        // The printed list is static, so it is cleared before the reprint.
        AidlPrinter.Stub.PRINTED.clear()
        newlandService()
        val list = preOrderList(posSignIn("NEWLAND"))
        row(list, "+200.0元").performClick()
        val detail = Screens.next()!!
        seen(detail, "预收款成功")
        assertEquals("补打小票", text(detail, R.id.tvMore))
        detail.findViewById<View>(R.id.tvMore).performClick()
        // The reprint marker is the last line printed, so the wait ends once the whole ticket is
        // out.
        Screens.until { Screens.pass(20); AidlPrinter.Stub.PRINTED.contains("【补打小票】") }
        val printed = AidlPrinter.Stub.PRINTED.toList()
        assertTrue(printed.containsAll(listOf("预收款凭证", "收银信息：张老板", "商户名称：演示小店", "收款金额：200.0元", "支付方式：微信", "商户单号：PA20001")))
        // Only the time of day is fixed at 09:30:00; the date part matches any date.
        assertTrue(printed.any { it.matches(Regex("预收时间：\\d{4}-\\d\\d-\\d\\d 09:30:00")) })
        // the body, then the footer with the order's number
        assertTrue(printed.indexOf("商户单号：PA20001") < printed.indexOf("71001000000001"))
        // The reprint marker comes after the footer, as the ticket's final line.
        assertEquals(printed.size - 1, printed.indexOf("【补打小票】"))
    }
}

/** The same reprint on a LANDI terminal, through its SDK's print job. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.landicorp"])
class LandiPreAuthTest {
    @Test
    fun preAuthTicketIsReprintedFromItsDetail() {
        // This printer list is static too, and is cleared before the reprint.
        Printer.PRINTED.clear()
        val list = preOrderList(posSignIn("LANDI"))
        row(list, "+200.0元").performClick()
        val detail = Screens.next()!!
        seen(detail, "预收款成功")
        detail.findViewById<View>(R.id.tvMore).performClick()
        // Each text line on this printer ends in a newline, unlike the Newland printer's lines.
        Screens.until { Screens.pass(20); Printer.PRINTED.contains("【补打小票】\n") }
        // The ticket's title is the first entry printed.
        assertEquals("预收款凭证\n", Printer.PRINTED[0])
        // The order number is printed as a [QR] entry here rather than as a plain text line.
        assertTrue(Printer.PRINTED.containsAll(listOf("收银信息：张老板\n", "商户名称：演示小店\n", "收款金额：200.0元\n", "商户单号：PA20001\n",
            "[QR]71001000000001")))
    }
}
