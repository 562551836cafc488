/*
 * Drives the remittance screens end to end under Robolectric: a test signs in through Screens,
 * opens the statistics entry on the Home grid and follows each activity the app starts, through
 * opened(), which checks its class. The screens are read back as shown texts, and the requests the
 * app made and the records it was served come from Screens.standin(). The helpers depend on order:
 * a screen must have been started before opened() is called, and the requests() and remit()
 * lookups read the server state as it stands at the moment of the call.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.shouye.MoneySearchTimeActivity
import com.alvavo.dailypay.act.shouye.RemittanceDetailActivity
import com.alvavo.dailypay.act.shouye.RemittanceRecordActivity
import com.alvavo.dailypay.act.shouye.RemittanceTypeOptionActivity
import com.alvavo.dailypay.fragment.main.RemitNoticeFragment
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** The boss's remittances: the query type, a day's remittance, the history and its detail, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemittanceTest {
    /**
     * ISO form, yyyy-MM-dd, which is how the date field, the detail times and the remit_date
     * request field are compared.
     */
    private val today = LocalDate.now().toString()

    /** Signs in and opens the Home grid's "打款统计". */
    private fun remitOptions(user: String = "13800138000", password: String = "123456"): Activity {
        // Sign-in resets the server state to its seed, so each test starts from the same
        // remittances and requests.
        val main = Screens.signIn(user, password)
        val grid = main.findViewById<RecyclerView>(R.id.goods_recyclerview)
        // The grid fills in only after network answers arrive, so each round moves the looper
        // clock 20 ms until some child shows the entry.
        Screens.until { Screens.pass(20); (0 until grid.childCount).any { Screens.texts(grid.getChildAt(it)).contains("打款统计") } }
        // Clears the app's fast-click guard, as Screens.tap does, because performClick on the grid
        // item below bypasses tap.
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("打款统计") }.performClick()
        // Fails unless the activity the grid item started is the query-type screen.
        return opened(RemittanceTypeOptionActivity::class.java)
    }

    /**
     * Waits for the next started intent, builds that activity, and asserts its class, so a wrong
     * navigation fails here instead of at a later findViewById.
     */
    private fun opened(cls: Class<*>): Activity = Screens.nextOpened().also { assertEquals(cls, it.javaClass) }

    /**
     * Goes through Screens.tap, so repeated clicks within one test are not swallowed by the
     * fast-click guard.
     */
    private fun click(a: Activity, id: Int) = Screens.tap(a.findViewById<View>(id))

    /**
     * Matches a plain API request by its path prefix, or a gateway request by its method name; an
     * empty result means the app never sent it.
     */
    private fun requests(path: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }
        .filter { it["path"].asString.startsWith(path) || it["gateway_method"]?.asString == path }

    /** What a gateway request asked (its biz_content). */
    private fun biz(r: JsonObject) = JsonParser.parseString(JsonParser.parseString(r["body"].asString).asJsonObject["biz_content"].asString).asJsonObject

    /**
     * Throws NoSuchElementException when no seeded or created remittance has the order number.
     */
    private fun remit(orderNo: String): JsonObject =
        Screens.standin()["remits"].asJsonArray.map { it.asJsonObject }.first { it["order_no"].asString == orderNo }

    /** Lays the list out on a large screen and clicks the row showing the text. */
    private fun clickRow(rv: RecyclerView, text: String) {
        // Without a sized layout pass the list may hold no child views, and first below would
        // throw; a 4000 px tall frame lets every row of these short lists be bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { Screens.texts(it).contains(text) }.performClick()
    }

    /** Turns the date picker's wheels to the day and confirms, as a person does. */
    private fun pickDay(search: Activity, day: LocalDate) {
        click(search, R.id.rl_start_time)
        // The date picker is expected to be the latest dialog shown after the start-time field is
        // clicked.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        val wheels = views(dialog).filterIsInstance<NumberPicker>() // year, month (from 0), day
        // Calling the private setter with notify set to true fires the picker's value-change
        // listener, as a scroll would, so the dialog's own date follows the wheels.
        val turn = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java).apply { isAccessible = true }
        turn.invoke(wheels[0], day.year, true)
        turn.invoke(wheels[1], day.monthValue - 1, true)
        turn.invoke(wheels[2], day.dayOfMonth, true)
        // The dialog's confirm text view writes the picked day back to the search screen.
        views(dialog).filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    /**
     * Flattens the tree depth-first, parent before children, so a filter over it finds views in
     * layout order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun queryTypeTellsAWeChatBusinessMerchantWhereItsRemittancesAre() {
        // Signs in with an account for which the merchant has a WeChat business account, unlike
        // the default one.
        val options = remitOptions("chenguang", "246810")
        val remind = options.findViewById<TextView>(R.id.tv_complite_remind)
        // The reminder shows only after the isopenwechatbussiness answer comes back.
        Screens.until { remind.visibility == View.VISIBLE }
        assertEquals("已开通微信商户，打款请在微信商户平台查询", remind.text.toString())
        assertTrue(Screens.texts(options).containsAll(listOf("打款记录", "打款查询", "历史记录")))
        Screens.tap(remind)
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("微信商业版打款说明", "我明白了")))
        // single() also checks that the screen asked exactly once, and the body is plain JSON, not
        // a gateway biz_content.
        assertEquals("{\"UserId\":\"1003\"}", requests("/api/usercenter/isopenwechatbussiness").single()["body"].asString)
    }

    @Test
    fun todaysRemittanceSettlesTodaysPaidOrders() {
        val options = remitOptions()
        click(options, R.id.tv_serch_now)
        val search = opened(MoneySearchTimeActivity::class.java)
        // The search screen starts on today, so saving at once queries today's remittance.
        assertEquals(today, search.findViewById<TextView>(R.id.tv_start_time).text.toString())
        click(search, R.id.btnSave)
        val detail = opened(RemittanceDetailActivity::class.java)
        Screens.until { Screens.texts(detail).contains("153.00元") }
        // The order number is RM, then the day with its dashes removed, then 1001.
        val no = "RM" + today.replace("-", "") + "1001"
        // 58.00 paid, 115.00 paid less 20.00 refunded; the failed order counts for nothing
        assertTrue(Screens.texts(detail).containsAll(listOf("打款详情", "已打款", "张老板", "6222021202001234567", "$today 23:30:00", no)))
        // The amount is checked in the server's record too, not only on screen.
        assertEquals("153.00", remit(no)["amount"].asString)
        // The day chosen on the search screen travels as remit_date in the getinfo request.
        assertEquals(today, biz(requests("api.dailypay.bankremit.getinfo").single())["remit_date"].asString)
        // the merchant has no WeChat business account: the reminder stays hidden
        assertEquals(View.GONE, options.findViewById<View>(R.id.tv_complite_remind).visibility)
    }

    @Test
    fun historyListsTheRemittancesByDayThenOpensOne() {
        val options = remitOptions()
        click(options, R.id.tv_serch_record)
        val record = opened(RemittanceRecordActivity::class.java)
        // Each day's group in the history carries a count and a total; today's group totals 153.00
        // from one remittance.
        Screens.until { Screens.texts(record).contains("共1笔  合计：153.00元") }
        // A second group, for an earlier day, totals 88.00 over one remittance.
        assertTrue(Screens.texts(record).containsAll(listOf("历史记录", today, "中国工商银行(尾号4567)", "已打款", "共1笔  合计：88.00元")))
        clickRow(record.findViewById(R.id.recyclerview), "打款失败")
        val detail = opened(RemittanceDetailActivity::class.java)
        assertTrue(Screens.texts(detail).containsAll(listOf("打款失败", "96.00元", "账户状态异常", "2024-06-03 10:02:00", "RM20240603001")))
        // The detail reached from a history row made no getinfo request.
        assertTrue(requests("api.dailypay.bankremit.getinfo").isEmpty())
        // first() is used because the list may be requested more than once while it loads.
        assertEquals("1001", biz(requests("api.dailypay.bankremit.getmerchantremitlist").first())["UserId"].asString)
    }

    @Test
    fun messageTabListsRemittancesAndOpensOne() {
        val main = Screens.signIn()
        (main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val tabs = main.findViewById<SlidingTabLayout>(R.id.slidetablayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // first throws if the notice fragment has not been added to the main activity.
        val remits = (main as FragmentActivity).supportFragmentManager.fragments.first { it is RemitNoticeFragment }.requireView()
        Screens.until { Screens.texts(remits).contains("153.00") }
        clickRow(remits.findViewById(R.id.recyclerview), "153.00")
        val detail = opened(RemittanceDetailActivity::class.java)
        assertTrue(Screens.texts(detail).containsAll(listOf("已打款", "153.00元", "$today 23:30:00")))
    }

    @Test
    fun aDaysRemittanceIsLessItsFeesAndADayWithoutPaymentsHasNone() {
        val options = remitOptions()
        click(options, R.id.tv_serch_now)
        val search = opened(MoneySearchTimeActivity::class.java)
        // Three days back has paid orders, so a detail with an amount is expected.
        pickDay(search, LocalDate.now().minusDays(3))
        click(search, R.id.btnSave)
        val earlier = opened(RemittanceDetailActivity::class.java)
        // 72.00 paid less its 0.27 poundage; an earlier day's remittance has reached the card
        Screens.until { Screens.texts(earlier).contains("71.73元") }
        assertTrue(Screens.texts(earlier).contains("打款成功"))
        // The search screen is still open after the first detail, so a second day is picked on the
        // same screen.
        pickDay(search, LocalDate.now().minusDays(2))
        // The field shows the newly picked day in ISO form, which proves the wheels and the
        // confirm button took effect.
        assertEquals(LocalDate.now().minusDays(2).toString(), search.findViewById<TextView>(R.id.tv_start_time).text.toString())
        click(search, R.id.btnSave)
        val none = opened(RemittanceDetailActivity::class.java)
        Screens.until { Screens.texts(none).contains("暂无数据") }
        // One getinfo request for each save, so the count is 2.
        assertEquals(2, requests("api.dailypay.bankremit.getinfo").size)
    }

    @Test
    fun aDayRemittedInBatchesShowsEachBatchAndWhy() {
        val options = remitOptions()
        click(options, R.id.tv_serch_now)
        val search = opened(MoneySearchTimeActivity::class.java)
        // A fixed day whose remittance was paid in two batches.
        pickDay(search, LocalDate.of(2024, 6, 3))
        assertEquals("2024-06-03", search.findViewById<TextView>(R.id.tv_start_time).text.toString())
        click(search, R.id.btnSave)
        val detail = opened(RemittanceDetailActivity::class.java)
        Screens.until { Screens.texts(detail).contains("打款批次：1/2笔") }
        // Lays the batch list out so that every batch row exists before the texts are read;
        // Screens.texts skips views not shown.
        detail.findViewById<RecyclerView>(R.id.recyclerview).run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 4000) }
        val shown = Screens.texts(detail)
        // The shown texts serve as the failure message, so a failed run lists what the screen
        // held.
        assertTrue(shown.toString(), shown.contains("为什么分多笔打款？"))
        // the failed remittance first, then the one that made up for it
        assertTrue(shown.indexOf("打款批次：1/2笔") < shown.indexOf("打款失败") && shown.indexOf("打款失败") < shown.indexOf("打款批次：2/2笔"))
        // The label for the make-up remittance comes after the second batch header, which places
        // it inside that batch.
        assertTrue(shown.indexOf("打款批次：2/2笔") < shown.indexOf("失败补打款"))
        // The explanation behind the question shows as a dialog, read from the latest one.
        Screens.tap(detail.findViewById(R.id.tv_much_remitted))
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("分笔打款说明"))
    }
}
