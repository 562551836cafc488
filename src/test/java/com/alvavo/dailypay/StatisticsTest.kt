/*
 * Checks the merchant, store and cashier statistics against the seeded orders. open() starts
 * CountFormActivity by class name from the signed-in main screen, page() finds a tab's fragment
 * view, and rows() reads a summary list as store or cashier, amount and count. The requests() and
 * sent() helpers read back what the app sent, so each test can check both the shown figures and
 * the filter values that reached the server. filter() and tapDay() drive the filter screen and the
 * calendar the way a user would.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.SuccessActivity
import com.alvavo.dailypay.act.countReport.PriceCalanderActivity
import com.alvavo.dailypay.fragment.count.CashCountFragment
import com.alvavo.dailypay.fragment.count.StoreCountFragment
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.alvavo.dailypay.view.CustomCalendar
import com.flyco.tablayout.SlidingTabLayout
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Merchant, store and cashier statistics (CountFormActivity, reached by name as a banner or push reaches it). */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * Builds the started activity at once with Screens.next, without waiting, because the start is
     * made synchronously here.
     */
    private fun open(main: Activity = Screens.signIn()): Activity {
        main.startActivity(Intent().setClassName(main.packageName, "com.alvavo.dailypay.act.countReport.CountFormActivity"))
        return Screens.next()!!
    }

    /**
     * requireView throws if the fragment has no view yet, so the tab must have been created.
     */
    private fun page(count: Activity, cls: Class<*>) = (count as FragmentActivity).supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()

    /** The rows of a summary list as the user reads them. */
    private fun rows(v: View) = v.findViewById<RecyclerView>(R.id.recyclerview).let { list ->
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .filter { it.findViewById<View>(R.id.tvStoreName) != null }
            .map { listOf(R.id.tvStoreName, R.id.tvSkje, R.id.tvSkCount).joinToString(" ") { id -> text(it, id) } }
    }

    /**
     * Matches by path suffix, case ignored, or by gateway method name; RemittanceTest matches path
     * prefixes instead.
     */
    private fun requests(what: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }
        .filter { it["path"].asString.lowercase().endsWith(what) || it["gateway_method"]?.asString == what }

    /**
     * Reads the latest matching request, since filtering repeats the call; a gateway body is
     * unwrapped to its biz_content and a plain body is used as it is.
     */
    private fun sent(what: String): JsonObject = requests(what).last()["body"].asString.let { body ->
        JsonParser.parseString(body).asJsonObject.let { if (it.has("biz_content")) JsonParser.parseString(it["biz_content"].asString).asJsonObject else it }
    }

    /** Opens the summary's filter, picks a state and a name from the drop-down, and confirms. */
    private fun filter(v: View, state: Int, name: String) {
        // Opens the filter screen as a new activity.
        v.findViewById<View>(R.id.tv_data_selete).performClick()
        val filter = Screens.next()!!
        // The drop-down needs both the store list and the cashier list, so it waits until both
        // were requested.
        Screens.until { requests("api.dailypay.storesinfo.getdropstore").isNotEmpty() && requests("api.dailypay.cashiers.getdropcashier").isNotEmpty() }
        // Ten more short rounds let the answers to those requests reach the screen before an item
        // is picked.
        repeat(10) { Thread.sleep(20); Screens.pass(10) }
        filter.findViewById<View>(state).performClick()
        Screens.tap(filter.findViewById(R.id.rl_cashname))
        val drop = ShadowAlertDialog.getLatestAlertDialog()
        // Picks the first item whose text equals the name; first throws when no item matches.
        shadowOf(drop).clickOnItem((0 until drop.listView.adapter.count).first { drop.listView.adapter.getItem(it).toString() == name })
        filter.findViewById<View>(R.id.tv_confirm).performClick()
    }

    /**
     * Sends a single touch event at view coordinates with event times of zero, enough for the
     * calendar's own gesture handling.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Taps a day of the calendar's month where the calendar draws it (a row per week, Sunday first). */
    private fun tapDay(cal: CustomCalendar, day: LocalDate) {
        // Reads the calendar's private layout sizes by reflection, through toString, so it works
        // whatever numeric type they are stored in.
        fun f(name: String) = CustomCalendar::class.java.getDeclaredField(name).apply { isAccessible = true }.get(cal).toString().toFloat()
        // Counts cells from Sunday of the first week; for example, a month starting on a Wednesday
        // (value 3) puts its 10th day in cell 3 + 9 = 12.
        val cell = day.withDayOfMonth(1).dayOfWeek.value % 7 + day.dayOfMonth - 1
        // Cell 12 falls in column 12 % 7 = 5, so x is the centre of that column, 5.5 column
        // widths.
        val x = f("columnWidth") * (cell % 7 + 0.5f)
        // And in row 12 / 7 = 1, so y is below the title and weekday row, 1.5 day heights down.
        val y = f("titleHeight") + f("weekHeight") + f("oneHeight") * (cell / 7 + 0.5f)
        touch(cal, MotionEvent.ACTION_DOWN, x, y)
        touch(cal, MotionEvent.ACTION_UP, x, y)
    }

    @Test
    fun merchantStatisticsShowTheDayAndAnotherPickedOnTheCalendar() {
        val count = open()
        // Net income 153.00 is the receipt of 173.00 less the 20.00 refunded.
        Screens.until { text(count, R.id.tv_net_money) == "￥153.00" }
        val today = LocalDate.now()
        // The average is the receipt divided by the order count: 173.00 / 2 = 86.50, and the
        // receipt is 178.00 less 5.00 discount.
        assertEquals(listOf(today.toString(), "178.00", "2", "173.00", "5.00", "86.50"),
            listOf(R.id.tv_date, R.id.tv_total_fee, R.id.tv_total_count, R.id.tv_receipt_amount, R.id.et_discount_amount, R.id.tv_average_fee).map { text(count, it) })
        // The refund figures show only after the section is expanded.
        count.findViewById<View>(R.id.tv_see_more).performClick()
        assertEquals(listOf("2", "1", "20.87", "20.00"), listOf(R.id.tv_people_number, R.id.tv_refund_count, R.id.tv_refund_fee, R.id.tv_refund_total_fee).map { text(count, it) })
        val chart = count.findViewById<BarChart>(R.id.barchart_money)
        val bars = chart.data.dataSets[0]
        // One bar per day for seven days, the last being today; index 5, yesterday, holds 88.
        assertEquals(listOf(0f, 0f, 0f, 80f, 0f, 88f, 178f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
        // The x label of the last bar is today's month and day joined by a dot, then a newline and
        // the today marker.
        assertEquals(today.toString().substring(5).replace('-', '.') + "\n今天", chart.xAxis.valueFormatter.getFormattedValue(6f, chart.xAxis))
        count.findViewById<View>(R.id.ll_data_select).performClick()
        val calendar = Screens.next()!!
        assertTrue(calendar is PriceCalanderActivity)
        // The calendar asks for the month's figures once it opens.
        Screens.until { requests("api.dailypay.bankorder.merchantstatisticsformonthfee").isNotEmpty() }
        // date_month carries a full ISO day, not only a month.
        assertEquals(today.toString(), sent("api.dailypay.bankorder.merchantstatisticsformonthfee")["date_month"].asString)
        val cal = calendar.findViewById<CustomCalendar>(R.id.cal)
        val yesterday = today.minusDays(1)
        // Yesterday lies in the month before on the first of a month, which then needs showing
        // first.
        if (yesterday.month != today.month) {
            // a swipe to the right shows the month before
            touch(cal, MotionEvent.ACTION_DOWN, 20f, 200f)
            touch(cal, MotionEvent.ACTION_UP, 260f, 200f)
            // Showing the earlier month makes a second month request.
            Screens.until { requests("api.dailypay.bankorder.merchantstatisticsformonthfee").size == 2 }
        }
        // Lets the month answer land and the calendar redraw, so the cell sizes read by tapDay are
        // set.
        repeat(25) { Thread.sleep(20); Screens.pass(10) }
        tapDay(cal, yesterday)
        // Picking a past day closes the calendar and hands the day back.
        assertTrue(calendar.isFinishing)
        Screens.until { text(count, R.id.tv_net_money) == "￥88.00" }
        assertEquals(listOf(yesterday.toString(), "88.00", "1"), listOf(R.id.tv_date, R.id.tv_total_fee, R.id.tv_total_count).map { text(count, it) })
        // The statistics screen asks for that single day through order_date.
        assertEquals(yesterday.toString(), sent("api.dailypay.bankorder.merchantstatisticsforday")["order_date"].asString)
    }

    @Test
    fun storeStatisticsFilterByStoreAndState() {
        val count = open()
        val stores = page(count, StoreCountFragment::class.java)
        // Two stores, one with no orders today, which is shown as 0.00 and 0 orders.
        Screens.until { rows(stores) == listOf("演示门店 153.00元 3笔", "演示二店 0.00元 0笔") }
        assertEquals(listOf("￥153.00", "3"), listOf(text(stores, R.id.tvTodayAmount), text(stores, R.id.tvTodayCount)))
        // Restricts the summary to refunds of one store.
        filter(stores, R.id.rb_state_refund, "演示门店")
        Screens.until { text(stores, R.id.tvTodayAmount) == "￥20.00" }
        // The captions switch from the collected amount to the refunded amount and the refund
        // count.
        assertEquals(listOf("1", "实退金额", "退款笔数"), listOf(R.id.tvTodayCount, R.id.tv_money_content, R.id.tv_count_content).map { text(stores, it) })
        assertEquals(listOf("演示门店 20.00元 1笔"), rows(stores))
        val sent = sent("/api/bankorderv2/storesummary")
        // Each filter choice reaches the store summary request as these fields, together with the
        // signed-in cashier's id.
        assertEquals(listOf("3001", "2001", "7", "-1"), listOf("cash_id", "search_store_id", "pay_order_state", "pay_order_type").map { sent[it].asString })
    }

    @Test
    fun cashierStatisticsFilterByCashierAndState() {
        val count = open()
        (count.findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(2).parent as View).performClick()
        Screens.pass(100)
        val cashiers = page(count, CashCountFragment::class.java)
        // The cashier rows add up to the totals below: 38.00 + 115.00 = 153.00 over 2 + 1 = 3
        // orders.
        Screens.until { rows(cashiers) == listOf("张老板 38.00元 2笔", "李收银 115.00元 1笔") }
        assertEquals(listOf("￥153.00", "3", "收银员名称"), listOf(R.id.tvTodayAmount, R.id.tvTodayCount, R.id.tvStoreNameTitle).map { text(cashiers, it) })
        // Restricts the summary to collected orders of one cashier.
        filter(cashiers, R.id.rb_state_sucess, "李收银")
        Screens.until { text(cashiers, R.id.tvTodayAmount) == "￥115.00" }
        assertEquals(listOf("1", "实收金额", "收款笔数"), listOf(R.id.tvTodayCount, R.id.tv_money_content, R.id.tv_count_content).map { text(cashiers, it) })
        assertEquals(listOf("李收银 115.00元 1笔"), rows(cashiers))
        // The question mark next to the amount shows how the collected amount is computed.
        cashiers.findViewById<View>(R.id.iv_money_quetion).performClick()
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("实收金额 = 订单金额 - 优惠金额"))
        val sent = sent("/api/bankorderv2/cashsummary")
        assertEquals(listOf("3001", "3002", "10"), listOf("cash_id", "search_cash_id", "pay_order_state").map { sent[it].asString })
    }

    @Test
    fun aPaymentMadeEarlierCountsInTheStatistics() {
        val main = Screens.signIn()
        // The scanner screen needs the camera permission to open.
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        // Waits until the home screen has today's income, so it has finished loading before the
        // scan flow starts.
        Screens.until { text(main, R.id.tv_today_money) == "153.00" }
        (main as FragmentActivity).supportFragmentManager.fragments.first { it is CashierPlatformFragment }.requireView()
            .findViewById<View>(R.id.main_reach_scan).performClick()
        val pay = Screens.next()!!
        // Keys 1 then 0 enter an amount of 10.
        listOf(R.id.soft_keyboard_btn_1, R.id.soft_keyboard_btn_0).forEach { pay.findViewById<View>(it).performClick() }
        pay.findViewById<View>(R.id.bt_confirm).performClick()
        val scanner = Screens.next()!!
        // Feeds a QR image built from the payment code straight to the scanner, as a camera frame
        // would be.
        scanner.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode("134567890123456789", 300, android.graphics.Color.BLACK))
        assertTrue(Screens.nextOpened() is SuccessActivity)
        val paid = Screens.standin()["orders"].asJsonArray.last().asJsonObject
        // The new order is recorded as 10.00, paid and taken by the signed-in cashier.
        assertEquals(listOf("10.00", "10", "3001"), listOf("amount", "state", "cash_id").map { paid[it].asString })
        val count = open(main)
        // Net income rises from 153.00 to 163.00 and the total from 178.00 to 188.00, over 2 + 1 =
        // 3 orders.
        Screens.until { text(count, R.id.tv_net_money) == "￥163.00" }
        assertEquals(listOf("188.00", "3"), listOf(text(count, R.id.tv_total_fee), text(count, R.id.tv_total_count)))
        (count.findViewById<SlidingTabLayout>(R.id.tablayout).getTitleView(2).parent as View).performClick()
        Screens.pass(100)
        // The signed-in cashier's row rises by the same 10.00, to 48.00 over 3 orders.
        Screens.until { rows(page(count, CashCountFragment::class.java)) == listOf("张老板 48.00元 3笔", "李收银 115.00元 1笔") }
    }

    @Test
    fun aCashierCountsOnlyTheirOwnOrders() {
        // Signs in as a cashier, not the boss.
        val count = open(Screens.signIn("13900139000", "654321"))
        val tabs = count.findViewById<SlidingTabLayout>(R.id.tablayout)
        // A cashier is given only the cashier tab.
        assertEquals(listOf("收银员统计"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val mine = page(count, CashCountFragment::class.java)
        // the boss's refund of 20.00 on this cashier's order counts as the boss's
        Screens.until { rows(mine) == listOf("李收银 115.00元 1笔") }
        // The summary holds only this cashier's single order of 115.00.
        assertEquals(listOf("￥115.00", "1"), listOf(text(mine, R.id.tvTodayAmount), text(mine, R.id.tvTodayCount)))
    }

    @Test
    fun theCalendarAsksNothingAfterThisMonthAndTakesNoDayAfterToday() {
        val count = open()
        Screens.until { text(count, R.id.tv_net_money) == "￥153.00" }
        count.findViewById<View>(R.id.ll_data_select).performClick()
        val calendar = Screens.next()!!
        Screens.until { requests("api.dailypay.bankorder.merchantstatisticsformonthfee").isNotEmpty() }
        // Lets the month's figures arrive and the calendar lay out before any tap.
        repeat(25) { Thread.sleep(20); Screens.pass(10) }
        val cal = calendar.findViewById<CustomCalendar>(R.id.cal)
        val today = LocalDate.now()
        // A tap on tomorrow is tried only when it falls in the same month; it must not pick a day,
        // which the check that the calendar is still open confirms.
        if (today.plusDays(1).month == today.month) tapDay(cal, today.plusDays(1))
        // a swipe to the left shows the month after, which has no figures yet
        touch(cal, MotionEvent.ACTION_DOWN, 260f, 200f)
        touch(cal, MotionEvent.ACTION_UP, 20f, 200f)
        // Gives the calendar time to switch months before the tap.
        Screens.pass(100)
        tapDay(cal, today.plusMonths(1).withDayOfMonth(1))
        // A day in the next month is not taken, so the calendar stays open.
        assertTrue(!calendar.isFinishing)
        // Still one month request: showing the next month asked the server nothing.
        assertEquals(1, requests("api.dailypay.bankorder.merchantstatisticsformonthfee").size)
    }
}
