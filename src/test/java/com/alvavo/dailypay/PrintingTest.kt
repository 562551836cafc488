/*
 * Drives the app under Robolectric from sign-in through pushed payments, refunds and shift
 * handovers, and checks what reaches each maker's printer or the speech engine. The top-level
 * helpers are shared by the tests. posSignIn sets the device maker before login. pushPayment feeds
 * a custom message through JPushMessageReceiver.deliver. detailFetches counts order-detail
 * requests in the request list returned by Screens.standin(). Each test first clears its printer's
 * statically held PRINTED list, then uses Screens.until or Screens.pass so asynchronous work can
 * finish before it asserts. Repeating a push with the same order number checks that a duplicate is
 * printed, spoken or fetched only once.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.iflytek.cloud.SpeechSynthesizer
import com.alvavo.dailypay.common.dialog.PrintDialog
import com.alvavo.dailypay.utils.PrinterUtil
import com.landicorp.android.eptapi.device.Printer
import com.nld.cloudpos.aidl.AidlDeviceService
import com.nld.cloudpos.aidl.printer.AidlPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowBuild

/** A payment pushed to the cashier, as the push service delivers it: "1|amount|order number|text". */
fun pushPayment(amount: String, orderNo: String) {
    // Uses the "message" route with the shared application. Screens.pass(50) then lets the app
    // handle the push before the caller continues.
    JPushMessageReceiver.deliver(Screens.app, "message", CustomMessage().apply { message = "1|$amount|$orderNo|收款" })
    Screens.pass(50)
}

/** Sign-in on a POS terminal of the given maker: the terminal's CSN goes with the account. */
fun posSignIn(maker: String): Activity {
    // The maker is set before the login screen is reached, so it is already in place when the app
    // reads it.
    ShadowBuild.setManufacturer(maker)
    Screens.resetStandin()
    val login = Screens.toLogin()
    // The CSN typed here, N900A0001, is the line the Newland test later counts at the end of each
    // printed copy.
    login.findViewById<EditText>(R.id.etCSN).setText("N900A0001")
    Screens.logIn(login, "13800138000", "123456")
    val main = Screens.nextOpened()
    // the print setting "print pushed orders" is on
    Screens.app.getSharedPreferences("printSetting", 0).edit().putBoolean("h5order", true).commit()
    return main
}

/**
 * Only entries whose path is the order-detail endpoint are counted. Tests expect 1 after a
 * duplicate push, showing the second push fetched nothing.
 */
fun detailFetches() = Screens.standin().getAsJsonArray("requests").count { it.asJsonObject["path"].asString == "/api/bankorderv2/getdetail" }

/** Taps the home grid's entry of that name, once the grid shows it. */
fun gridEntry(main: Activity, name: String) {
    // first throws if no CashierPlatformFragment is attached, which fails the test at once instead
    // of later.
    val grid = (main as FragmentActivity).supportFragmentManager.fragments.first { it is CashierPlatformFragment }
        .requireView().findViewById<RecyclerView>(R.id.goods_recyclerview)
    // The grid may fill after the main screen opens, so this waits until some visible text
    // matches.
    Screens.until { Screens.texts(grid).contains(name) }
    // Only children currently laid out are searched, so the entry must be on screen. first throws
    // when none carries the name.
    Screens.tap((0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains(name) })
}

/** The Newland terminal's device service, installed with its action. */
fun newlandService() {
    val service = ComponentName("com.nld.cloudpos", "com.nld.cloudpos.DeviceService")
    // Registers the service component and an intent filter for the action, so the package manager
    // can resolve it.
    shadowOf(Screens.app.packageManager).addServiceIfNotPresent(service)
    shadowOf(Screens.app.packageManager).addIntentFilterForService(service, IntentFilter("nld_cloudpos_device_service"))
    // Maps a bind intent with that action and package to an empty AidlDeviceService.Stub, so the
    // app's bindService succeeds without a real terminal.
    shadowOf(Screens.app).setComponentNameAndServiceForBindServiceForIntent(Intent("nld_cloudpos_device_service").setPackage(service.packageName),
        service, AidlDeviceService.Stub())
}

/**
 * Uses Screens.signIn rather than posSignIn, so no maker or CSN is set and only speech is checked.
 */
@RunWith(RobolectricTestRunner::class)
class PrintingTest {
    @Test
    fun eachPaymentIsSpokenOnceInTurn() {
        // SPOKEN is static, so it is cleared before sign-in to keep earlier tests' phrases out of
        // the assertion.
        SpeechSynthesizer.SPOKEN.clear()
        val main = Screens.signIn()
        // Two pushes share DP20001 and a third has a new order. A speaker that skips repeated
        // orders yields exactly two phrases, in arrival order.
        pushPayment("58.00", "DP20001")
        pushPayment("58.00", "DP20001")
        pushPayment("120.00", "DP20002")
        Screens.pass(100)
        val name = main.getString(R.string.app_name)
        // Each phrase is the app name, 收款, the amount and 元. The repeated DP20001 contributes
        // nothing.
        assertEquals(listOf("${name}收款58.00元", "${name}收款120.00元"), SpeechSynthesizer.SPOKEN)
    }
}

/** The maker is read once per sandbox: a package of its own to instrument gives this class a fresh one. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.landicorp"])
class LandiPrintingTest {
    @Test
    fun pushedPaymentIsPrintedOnce() {
        Printer.PRINTED.clear()
        posSignIn("LANDI")
        pushPayment("58.00", "DP20001")
        // The duplicate is sent only after the first receipt has started printing.
        // Screens.pass(500) then gives any second print time to appear.
        Screens.until { Printer.PRINTED.isNotEmpty() }
        pushPayment("58.00", "DP20001")
        Screens.pass(500)
        // Lines on this path end in a newline and the title carries no app name, unlike the
        // Newland lines below.
        assertEquals("收款凭证\n", Printer.PRINTED[0])
        // Requiring exactly one of each labelled line fails if the receipt was printed twice.
        assertEquals(listOf("支付单号：DP20001\n", "实收金额：58.00元\n"), Printer.PRINTED.filter { it.startsWith("支付单号") || it.startsWith("实收金额") })
        // The whole printed list is the failure message. No line may contain null, which catches
        // missing fields formatted into the ticket.
        assertTrue(Printer.PRINTED.toString(), "商户单号：DP20001\n" in Printer.PRINTED && Printer.PRINTED.none { it.contains("null") })
        assertEquals(1, detailFetches())
    }

    @Test
    fun refundTicketIsPrintedOnceTheRefundGoesThrough() {
        Printer.PRINTED.clear()
        val main = posSignIn("LANDI")
        // Camera permission lets the scan screen open its ZXingView.
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        gridEntry(main, "扫码退款")
        // A QR bitmap encoding DP20001 is handed to onPreviewFrame in place of a camera frame, so
        // the scan leads to the refund screen.
        Screens.nextOpened().findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("DP20001", 300, Color.BLACK))
        val refund = Screens.nextOpened()
        // Entering 20 and saving opens the dialog whose keys are tapped below.
        refund.findViewById<EditText>(R.id.tv_refundmoney).setText("20")
        refund.findViewById<View>(R.id.btnSave).performClick()
        // the refund password, on the pad's keys
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search for the first TextView whose text equals k. It returns null when no
        // view in the tree matches.
        fun key(v: View, k: String): View? = if (v is TextView && v.text == k) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { key(g.getChildAt(it), k) } }
        // The !! fails the test if the pad shows no key labelled 8.
        repeat(6) { key(pad, "8")!!.performClick() }
        val result = Screens.nextOpened()
        // The ticket prints after the result screen opens, so the test waits for its 实退金额 line.
        Screens.until { Printer.PRINTED.any { it.startsWith("实退金额") } }
        // The refund number is read from the last recorded refund, so the assertions do not depend
        // on how that number is generated.
        val no = Screens.standin()["refunds"].asJsonArray.last().asJsonObject["out_refund_no"].asString
        // The entered 20 is shown formatted as 20.00元, beside the same refund number.
        assertEquals(listOf("20.00元", no), listOf(R.id.tv_refund_money, R.id.tv_refund_num).map { result.findViewById<TextView>(it).text.toString() })
        // The ticket's 支付单号 line carries the refund number, not the scanned order DP20001.
        assertEquals(listOf("退款凭证\n", "支付单号：$no\n", "实退金额：20.00元\n"),
            Printer.PRINTED.filter { it == "退款凭证\n" || it.startsWith("支付单号") || it.startsWith("实退金额") })
    }

    @Test
    fun handoverPageReprintsAShiftTicketThroughTheBridge() {
        Printer.PRINTED.clear()
        val main = posSignIn("LANDI")
        gridEntry(main, "交班结算")
        // next()!! fails the test if tapping the entry started no activity.
        val web = Screens.next()!!
        // The X5 WebView's inner view is cast to the platform WebView, so its shadow can report
        // the loaded URL and the registered JavaScript interfaces.
        val page = web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).view as android.webkit.WebView
        assertTrue(shadowOf(page).lastLoadedUrl.endsWith("#/handover"))
        // the page settles the shift through the gateway as its script does, then asks for that ticket again
        val c = URL("https://openapi.paygate.example/api/gateway").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.write("""{"method":"api.dailypay.cashiers.settlehandoverworkdata","biz_content":"{\"cashId\":\"3001\"}"}""".toByteArray())
        // The response's data field is itself a JSON string, so it is parsed a second time to
        // reach the new handover id.
        val id = JsonParser.parseString(JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject["data"].asString).asJsonObject["id"].asString
        (shadowOf(page).getJavascriptInterface("android") as BoseWebActivity.JavaInterface).printHandoverTicket(id, "1")
        // The [补打] line marks the ticket as a reprint. Waiting for it ensures the whole ticket has
        // been sent.
        Screens.until { Printer.PRINTED.contains("[补打]\n") }
        assertEquals("交班对账单交班结算凭证\n", Printer.PRINTED[0])
        assertTrue(Printer.PRINTED.containsAll(listOf("收 银 员:张老板/3001\n", "收款:58.00元      优惠:0.00元\n", "交班净收款:58.00元\n")))
        // Takes the last logged gateway request for the ticket method. Its body and the
        // biz_content inside it are both JSON strings, hence the nested parse in the next line.
        val asked = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }.last { it["gateway_method"]?.asString == "api.dailypay.cashiers.patchhandoverworkticket" }
        assertEquals(id, JsonParser.parseString(JsonParser.parseString(asked["body"].asString).asJsonObject["biz_content"].asString).asJsonObject["id"].asString)
    }
}

/**
 * Instrumenting com.nld gives this class a sandbox of its own, in which NEWLAND is the maker the
 * app reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.nld"])
class NewlandPrintingTest {
    @Test
    fun pushedPaymentIsPrintedWithTheCustomerCopyOnConfirm() {
        AidlPrinter.Stub.PRINTED.clear()
        // The device service is registered before sign-in, so it can be bound when the app looks
        // for the printer.
        newlandService()
        val main = posSignIn("NEWLAND")
        pushPayment("58.00", "DP20001")
        // Waits until the PrintDialog is showing, then checks the copy already printed before it
        // appeared.
        Screens.until { ShadowDialog.getLatestDialog() is PrintDialog }
        val name = main.getString(R.string.app_name)
        // Newland lines carry no trailing newline, and the title includes the app name.
        assertEquals("${name}收款凭证", AidlPrinter.Stub.PRINTED[0])
        assertTrue(AidlPrinter.Stub.PRINTED.contains("支付单号：DP20001"))
        // The merchant line must be 商户信息： followed by any text, a slash and digits.
        assertTrue(AidlPrinter.Stub.PRINTED.toString(), AidlPrinter.Stub.PRINTED.any { it.matches(Regex("商户信息：.+/\\d+")) })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        // each copy ends with the terminal's CSN
        Screens.until { AidlPrinter.Stub.PRINTED.count { it == "N900A0001" } == 2 }
        // dropWhile skips to the first dashed line. The four lines from there are the separator,
        // two carriage returns and the second copy's title.
        assertEquals(listOf("-------------------------------", "\r", "\r", "${name}收款凭证"), AidlPrinter.Stub.PRINTED.dropWhile { !it.startsWith("---") }.take(4))
        // The log size is recorded and the same order pushed again. After Screens.pass(500) the
        // size must be unchanged, so the duplicate printed nothing.
        val printed = AidlPrinter.Stub.PRINTED.size
        pushPayment("58.00", "DP20001")
        Screens.pass(500)
        assertEquals(printed, AidlPrinter.Stub.PRINTED.size)
        assertEquals(1, detailFetches())
    }

    @Test
    fun settledShiftPrintsItsHandoverTicket() {
        AidlPrinter.Stub.PRINTED.clear()
        newlandService()
        val main = posSignIn("NEWLAND")
        // TransferActivity is started by its class name string.
        main.startActivity(Intent().setClassName(main.packageName, "com.alvavo.dailypay.act.shouye.TransferActivity"))
        val shift = Screens.next()!!
        // Waiting for ￥ 58.00 ensures the shift data has loaded before the handover is settled.
        Screens.until { shift.findViewById<TextView>(R.id.netFee).text.toString() == "￥ 58.00" }
        Screens.tap(shift.findViewById(R.id.tvTransFer))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        Screens.until { AidlPrinter.Stub.PRINTED.isNotEmpty() }
        // The ticket saved with the last recorded handover supplies the expected values.
        val ticket = Screens.standin()["handovers"].asJsonArray.last().asJsonObject["ticket"].asJsonObject
        // substringAfter(" ") keeps only the part after the first space, the time, which is how
        // the order line shows it.
        val paid = ticket["orders"].asJsonArray[0].asJsonObject["pay_time"].asString.substringAfter(" ")
        // The first three lines are the title, an empty line, and the last handover time as stored
        // in the ticket.
        assertEquals(listOf("交班对账单交班结算凭证", "", "上次交接:" + ticket["lastHandOverTime"].asString), AidlPrinter.Stub.PRINTED.take(3))
        // The order line joins the time, 微信 and the amount with fixed runs of spaces, so the
        // spacing must match exactly.
        assertTrue(AidlPrinter.Stub.PRINTED.containsAll(listOf("收 银 员:张老板/3001", "交班净收款:58.00元", "$paid    微信           58.00")))
    }
}

/**
 * Instrumenting com.sunmi gives this class a sandbox of its own, in which SUNMI is the maker the
 * app reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.sunmi"])
class SunmiPrintingTest {
    @Test
    fun pushedPaymentGoesToTheInnerPrinterAsEscPos() {
        ShadowBuild.setManufacturer("SUNMI")
        // Without BLUETOOTH_CONNECT the app could not list bonded devices.
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT)
        // the built-in printer, paired over Bluetooth
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("InnerPrinter")
        shadowOf(adapter).setEnabled(true)
        // Enabling the adapter and bonding a device named InnerPrinter lets the app find and
        // connect to it.
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // the printer reads what the app sends over the socket it opens
        var received = ByteArray(0)
        val reader = Thread {
            // Polls PrinterUtil's private socket field every 10 ms until the app has opened a
            // socket.
            val field = PrinterUtil::class.java.getDeclaredField("socket").apply { isAccessible = true }
            while (field.get(PrinterUtil) == null) Thread.sleep(10)
            // readBytes returns only at the end of the shadow socket's output stream, so the
            // thread ends once the app stops writing.
            received = shadowOf(field.get(PrinterUtil) as BluetoothSocket).outputStreamSink.readBytes()
        }.apply { start() }
        val main = Screens.signIn()
        Screens.app.getSharedPreferences("printSetting", 0).edit().putBoolean("h5order", true).commit()
        pushPayment("58.00", "DP20001")
        // The reader finishing means every byte sent has been captured.
        Screens.until { !reader.isAlive }
        // The bytes are decoded as GB18030 so the Chinese receipt lines can be matched.
        val text = String(received, charset("GB18030"))
        assertTrue(text.contains(main.getString(R.string.app_name) + "收银凭证"))
        assertTrue(text.contains("支付单号：DP20001") && text.contains("实收金额：RMB 58.00"))
        // the order number's QR code: store the data, then print it
        assertTrue(received.indexOfSeq(byteArrayOf(0x1D, 0x28, 0x6B, 10, 0, 0x31, 0x50, 0x30) + "DP20001".toByteArray()) >= 0)
        assertTrue(received.indexOfSeq(byteArrayOf(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30)) >= 0)
        // After printing, the app shows the PrintDialog. Waiting for it settles the flow before
        // the fetch count is checked.
        Screens.until { ShadowDialog.getLatestDialog() is PrintDialog }
        assertEquals(1, detailFetches())
    }

    /**
     * Tries each start from 0 to size - seq.size and returns the first where every byte matches,
     * else -1. For example, [1,2,3] searched for [2,3] matches at 1. If seq is longer than the
     * array, the range is empty and the result is -1.
     */
    private fun ByteArray.indexOfSeq(seq: ByteArray) = (0..size - seq.size).firstOrNull { i -> seq.indices.all { this[i + it] == seq[it] } } ?: -1
}
