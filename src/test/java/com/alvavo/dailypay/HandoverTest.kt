/*
 * Robolectric tests open handover-related screens by class name, act on their switches, dialogs
 * and lists, then check the views alongside the requests and state recorded in Screens.standin().
 * requests() filters the recorded requests by a lowercase path fragment or an exact gateway
 * method, so a test can wait for one call and read its body. Tests wait for a screen's loading
 * request and then call settle() before acting, so that clicks land on loaded state. Dates in the
 * shift checks come from LocalDate.now(), so they follow the test machine's clock.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alvavo.dailypay.act.shouye.CountQuestionActivity
import com.alvavo.dailypay.act.shouye.OrderDetailActivity
import com.alvavo.dailypay.adapter.OrderNoticeAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Huabei instalments, the shift handover and its settings, count questions and the new-order notices. */
@RunWith(RobolectricTestRunner::class)
class HandoverTest {
    /** Signs in as the boss and opens a screen no class starts by name, as a banner's androidLink or a push's androidPage does. */
    private fun open(name: String): Activity {
        val main = Screens.signIn()
        // Starting by class-name string reaches any activity under the act package without
        // referring to its class.
        main.startActivity(Intent().setClassName(main.packageName, "com.alvavo.dailypay.act.$name"))
        return Screens.next()!!
    }

    private fun switch(a: Activity, id: Int) = a.findViewById<CompoundButton>(id)

    /**
     * A request matches when its lowercased path contains the fragment, or when gateway_method
     * equals it exactly. For that reason callers pass gateway methods in lowercase dotted form.
     */
    private fun requests(path: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }
        .filter { it["path"].asString.lowercase().contains(path) || it["gateway_method"]?.asString == path }

    /** Lets an answer already sent reach the screen. */
    private fun settle() = repeat(25) { Thread.sleep(20); Screens.pass(10) }

    /**
     * Checks the latest toast once without waiting; callers wrap it in Screens.until.
     */
    private fun toastIs(text: String) = ShadowToast.getLatestToast() != null && Screens.toast() == text

    /**
     * Returns the cashier_flags entry for one cash_id; first throws if that cashier has no entry.
     */
    private fun flags(state: JsonObject, id: String) = state["cashier_flags"].asJsonArray.map { it.asJsonObject }.first { it["cash_id"].asString == id }

    @Test
    fun huabeiTurnsOffAndOn() {
        val huabei = open("shouye.HuabeiSettingActivity")
        // Waiting for the state query and then settling means the off check reads the loaded
        // value.
        Screens.until { requests("gethuabeistate").isNotEmpty() }
        settle()
        assertFalse(switch(huabei, R.id.switch_setting).isChecked)
        // Each click sends one set request, so the bodies checked at the end come in order: true,
        // then false.
        switch(huabei, R.id.switch_setting).performClick()
        Screens.until { switch(huabei, R.id.switch_setting).isChecked }
        assertTrue(flags(Screens.standin(), "3001")["HuaBeiState"].asBoolean)
        switch(huabei, R.id.switch_setting).performClick()
        Screens.until { !switch(huabei, R.id.switch_setting).isChecked }
        assertFalse(flags(Screens.standin(), "3001")["HuaBeiState"].asBoolean)
        assertEquals(listOf("""{"CashierId":"3001","HuaBeiState":true}""", """{"CashierId":"3001","HuaBeiState":false}"""),
            requests("sethuabeistate").map { it["body"].asString })
    }

    @Test
    fun handoverShowsTheShiftSettlesAndReprints() {
        val shift = open("shouye.TransferActivity")
        // Net fee 58.00 is the single paid order since the last handover, which is expected to be
        // yesterday at 20:00.
        Screens.until { text(shift, R.id.netFee) == "￥ 58.00" }
        assertEquals("${LocalDate.now().minusDays(1)} 20:00:00-现在", text(shift, R.id.lastHandOverTime))
        assertEquals(listOf("58.00", "1", "0.00"), listOf(text(shift, R.id.totalFee), text(shift, R.id.totalCount), text(shift, R.id.refundTotalFee)))
        assertEquals(2, shift.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        // Asking to reprint before any previous handover exists only shows the no-data toast.
        shift.findViewById<View>(R.id.tvPrintLast).performClick()
        Screens.until { toastIs("暂无上次交班数据") }
        shift.findViewById<View>(R.id.tvTransFer).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        // After the handover, the net fee resets to 0.00 and two patch requests have been
        // recorded. The second handover record is this shift's, scoped to 3001 and carrying its
        // totals and first order.
        Screens.until { toastIs("交班成功") && text(shift, R.id.netFee) == "￥ 0.00" && requests("api.dailypay.cashiers.patchhandoverworkticket").size == 2 }
        val handovers = Screens.standin()["handovers"].asJsonArray.map { it.asJsonObject }
        assertEquals(2, handovers.size)
        assertEquals("3001", handovers[1]["scope"].asString)
        assertEquals("58.00", handovers[1]["ticket"].asJsonObject["sumData"].asJsonObject["totalFee"].asString)
        assertEquals("DP20001", handovers[1]["ticket"].asJsonObject["orders"].asJsonArray[0].asJsonObject["out_trade_no"].asString)
        assertTrue(text(shift, R.id.lastHandOverTime).startsWith(LocalDate.now().toString()))
    }

    @Test
    fun allCashiersShiftCountsEveryCashiersPaidOrders() {
        val shift = open("shouye.TransferActivity")
        Screens.until { text(shift, R.id.netFee) == "￥ 58.00" && requests("api.dailypay.user.getdropforselect").isNotEmpty() }
        settle()
        shift.findViewById<View>(R.id.tv_choosecash).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()!!
        assertEquals(listOf("全部收银员", "张老板", "李收银"), (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() })
        // Position 0 is the all-cashiers entry.
        picker.listView.performItemClick(null, 0, 0)
        // no settlement of all since the handover was opened two days ago: DP20001 58.00, DP20002 120.00 (115.00 received, 20.00 refunded), DP19001 88.00; DP20003 failed
        Screens.until { text(shift, R.id.netFee) == "￥ 241.00" }
        assertEquals(listOf("全部收银员", "266.00", "5.00", "3", "20.00"), listOf(text(shift, R.id.tv_choosecash), text(shift, R.id.totalFee),
            text(shift, R.id.discountAmount), text(shift, R.id.totalCount), text(shift, R.id.refundTotalFee)))
        // The request body holds biz_content as a JSON string, hence the second parse.
        val biz = JsonParser.parseString(JsonParser.parseString(requests("api.dailypay.cashiers.gethandoverworkdata").last()["body"].asString)
            .asJsonObject["biz_content"].asString).asJsonObject
        // Choosing all cashiers still sends the boss's cashId, but realCashId is -1 and isAll is
        // true.
        assertEquals(listOf("3001", "-1", "true"), listOf(biz["cashId"].asString, biz["realCashId"].asString, biz["isAll"].asString))
    }

    @Test
    fun aCashierMayNotCloseTheHandover() {
        // Signs in with a cashier account rather than the boss's.
        val main = Screens.signIn("13900139000", "654321")
        main.startActivity(Intent().setClassName(main.packageName, "com.alvavo.dailypay.act.personal.TransferSettingActivity"))
        val settings = Screens.next()!!
        Screens.until { requests("gethandoverprintdetail").isNotEmpty() }
        settle()
        switch(settings, R.id.switch_transfer).performClick()
        // For the boss, btnCancel is what turns the handover off (see the settings test below).
        // For a cashier, a refusal dialog must appear instead, and both the switch and the
        // merchant flag stay on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        Screens.until { ShadowDialog.getLatestDialog()?.isShowing == true && Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("仅商户老板可设置交班结算") }
        assertTrue(switch(settings, R.id.switch_transfer).isChecked)
        assertTrue(Screens.standin()["merchants"].asJsonArray[0].asJsonObject["isOpenHandOverWork"].asBoolean)
    }

    @Test
    fun handoverSettingsTurnOffDetailAndTheHandover() {
        val settings = open("personal.TransferSettingActivity")
        // The detail switch is on once the loaded settings reach the screen, so this wait gates
        // every later click.
        Screens.until { switch(settings, R.id.switch_transfer_order).isChecked }
        assertTrue(switch(settings, R.id.switch_transfer).isChecked)
        switch(settings, R.id.switch_transfer_order).performClick()
        Screens.until { toastIs("已关闭") }
        assertFalse(switch(settings, R.id.switch_transfer_order).isChecked)
        // Turning detail printing off is stored per cashier as HandoverPrintDetail false.
        assertFalse(flags(Screens.standin(), "3001")["HandoverPrintDetail"].asBoolean)
        switch(settings, R.id.switch_transfer).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        Screens.until { !switch(settings, R.id.switch_transfer).isChecked }
        // With the handover off, the print-detail row is hidden.
        assertFalse(settings.findViewById<View>(R.id.ll_print_order).isShown)
        val state = Screens.standin()
        assertFalse(state["merchants"].asJsonArray[0].asJsonObject["isOpenHandOverWork"].asBoolean)
        // Turning the handover off also leaves no handover records for merchant 1001.
        assertTrue(state["handovers"].asJsonArray.none { it.asJsonObject["merchant_id"].asString == "1001" })
    }

    @Test
    fun countQuestionsOpenFromTheMerchantStatistics() {
        val count = open("countReport.CountFormActivity")
        // tvQuestion opens the question list for the merchant statistics.
        count.findViewById<View>(R.id.tvQuestion).performClick()
        val questions = Screens.next()!!
        assertTrue(questions is CountQuestionActivity)
        assertTrue(Screens.texts(questions).containsAll(listOf("商户统计问题", "2. 净收款如何计算？")))
    }

    @Test
    fun orderNoticesFromAPushOpenTheirOrder() {
        Screens.signIn()
        // The opened-notification extras give SkipType 2 with an AndroidPage class, which is
        // expected to open that page.
        JPushMessageReceiver.deliver(Screens.app, "opened", NotificationMessage().apply {
            notificationExtras = """{"SkipType":2,"AndroidPage":"com.alvavo.dailypay.act.shouye.OrderNoticeListActivity","MessageId":"0"}"""
        })
        val notices = Screens.nextOpened()
        val list = notices.findViewById<RecyclerView>(R.id.recyclerview)
        // Waits for at least three notices in the adapter's data, then lets the rows lay out.
        Screens.until { (list.adapter as OrderNoticeAdapter).data.size >= 3 }
        Screens.pass(100)
        // The first notice shows 115.00, the received amount of DP20002.
        assertEquals("￥115.00", (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_paymoney)).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val order = Screens.next()!!
        assertTrue(order is OrderDetailActivity)
        Screens.until { requests("/api/bankorderv2/getdetail").isNotEmpty() && Screens.texts(order).contains("DP20002") }
        // The detail request body names DP20002, the order behind the tapped notice.
        assertTrue(requests("/api/bankorderv2/getdetail")[0]["body"].asString.contains("\"out_trade_no\":\"DP20002\""))
    }
}
