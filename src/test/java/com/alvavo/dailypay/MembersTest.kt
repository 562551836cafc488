/*
 * Tests the member list and its filters, a member's detail and edit screens, stored-value recharge
 * and refund, member orders with their refund, and the member figures. Most screens are reached
 * through open, which signs in (unless given an activity) and starts a member screen by class name
 * with Int or String extras. detail opens MemberDetailActivity for a seeded card. Anything that
 * needs the payment password goes through typePassword, which clicks the pad keys of the latest
 * dialog. Results are checked against server records through member and requests.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.shouye.TransactionScreeActivity
import com.alvavo.dailypay.bean.json.MemberOrderListDate
import com.alvavo.dailypay.fragment.main.MemberCenterFragment
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Members: the list with its filters, a member's details and edit, recharging and refunding a stored-value card. */
@RunWith(RobolectricTestRunner::class)
class MembersTest {
    /** Signs in, then opens the screen by its class name (no screen of the app starts it) with the extras. */
    private fun open(cls: String, vararg extras: Pair<String, Any>, from: Activity? = null): Activity {
        // Passing from reuses an existing activity instead of signing in again.
        val main = from ?: Screens.signIn()
        // Calls Screens.started() until it returns null, so Screens.next() returns the screen
        // started below.
        while (Screens.started() != null) Unit
        val intent = Intent().setClassName(main, "com.alvavo.dailypay.act.member.$cls")
        // Int values are put as Int extras and everything else is cast to String, so an extra of
        // any other type throws ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        main.startActivity(intent)
        return Screens.next()!!
    }

    /** The detail of a seeded member, once its answer is shown. */
    private fun detail(cardNo: String = "88001001", type: Int = 1): Activity {
        val a = open("MemberDetailActivity", "cardNo" to cardNo, "Type" to type, "Id" to 1)
        // The detail is ready once the card number view shows the requested number.
        Screens.until { text(a, R.id.tv_member_card) == cardNo }
        return a
    }

    /**
     * first throws if no member has that card number.
     */
    private fun member(cardNo: String) = Screens.standin().getAsJsonArray("members").map { it.asJsonObject }.first { it["cardNo"].asString == cardNo }

    /**
     * Matches on contains (HomeTest matches on a path prefix), so a query string anywhere in the
     * path still matches.
     */
    private fun requests(path: String) = Screens.standin().getAsJsonArray("requests").map { it.asJsonObject }.filter { it["path"].asString.contains(path) }

    private fun toastAfter(action: () -> Unit): String {
        val n = ShadowToast.shownToastCount()
        action()
        Screens.until { ShadowToast.shownToastCount() > n }
        return Screens.toast()
    }

    /** Types the password on the pad of the shown bottom sheet, key by key. */
    private fun typePassword(password: String) {
        // The pad is taken from the most recently shown dialog, so call this only after the step
        // that opens it.
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        // For each character, the first TextView whose text equals it is clicked; keys must be
        // labelled with single digits.
        password.forEach { k -> keys(pad).first { it.text.toString() == k.toString() }.performClick() }
    }

    /**
     * Collects every TextView under v depth-first, including subclasses such as EditText and
     * Button.
     */
    private fun keys(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { keys(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the item of a list shown in a popup. */
    private fun tapItem(rv: RecyclerView, position: Int) {
        // A list in a popup has not been laid out, so it is measured at 1080 wide and up to 1920
        // tall before findViewHolderForAdapterPosition can return a bound row. The !! fails if the
        // position does not fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Three members are shown. Searching 王芳 narrows the list to one, card 99001003, and cancelling
     * restores three. The first type filter then leaves two and sends memberType 1 with an empty
     * keyword and storeIds.
     */
    @Test
    fun listSearchAndFilter() {
        val list = open("MemberManagerActivity")
        Screens.until { text(list, R.id.tv_member_num) == "会员数 ：3个" }
        list.findViewById<View>(R.id.ll_search).performClick()
        list.findViewById<EditText>(R.id.et_serch).apply { setText("王芳") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.until { text(list, R.id.tv_member_num) == "会员数 ：1个" }
        assertEquals("99001003", (list.findViewById<RecyclerView>(R.id.recyclerview).adapter as com.alvavo.dailypay.adapter.MemberListAdapter).data[0].cardNo)
        list.findViewById<View>(R.id.tv_serch_cancle).performClick()
        Screens.until { text(list, R.id.tv_member_num) == "会员数 ：3个" }
        list.findViewById<View>(R.id.ll_type_screen).performClick()
        val pop = shadowOf(Screens.app).latestPopupWindow.contentView
        tapItem(pop.findViewById(R.id.rv), 0)
        pop.findViewById<View>(R.id.tv_confirm).performClick()
        Screens.until { text(list, R.id.tv_member_num) == "会员数 ：2个" }
        assertEquals("{\"keyWord\":\"\",\"memberType\":1,\"storeIds\":\"\"}", requests("/api/alipaymember/getmemberlist").last()["body"].asString)
    }

    @Test
    fun detailAndEdit() {
        // Reads the 88001001 member's fields, changes the nickname and remark, and checks that the
        // server record was updated.
        val d = detail()
        assertEquals(listOf("李小梅", "￥200.00", "演示门店", "支付宝"), listOf(text(d, R.id.tv_nickname), text(d, R.id.tv_balance), text(d, R.id.tv_store_name), text(d, R.id.tv_type)))
        d.findViewById<View>(R.id.tvMore).performClick()
        val edit = Screens.next()!!
        edit.findViewById<EditText>(R.id.et_member_nickname).setText("李梅")
        edit.findViewById<EditText>(R.id.et_remark).setText("常客")
        assertEquals("修改成功", toastAfter { edit.findViewById<View>(R.id.btnSave).performClick() })
        assertEquals(listOf("李梅", "常客"), listOf(member("88001001")["name"].asString, member("88001001")["remark"].asString))
    }

    @Test
    fun rechargeShowsTheNewBalance() {
        val d = detail()
        d.findViewById<View>(R.id.tv_recharge).performClick()
        val r = Screens.next()!!
        r.findViewById<EditText>(R.id.et_recharge).setText("100")
        r.findViewById<EditText>(R.id.et_give).setText("10")
        r.findViewById<View>(R.id.btnSaves).performClick()
        typePassword("888888")
        val done = Screens.nextOpened()
        Screens.until { text(done, R.id.tv_member_money) == "310.00元" }
        assertEquals(listOf("充值成功", "赠送金额"), listOf(text(done, R.id.tv_state), text(done, R.id.tv_give_title)))
        assertEquals(listOf("280.00", "30.00", "400.00"), listOf("principal", "gift", "rechargeAmt").map { member("88001001")[it].asString })
        // The order number shown on the result matches the newest member_orders record.
        assertEquals(text(done, R.id.tv_ordernum), Screens.standin().getAsJsonArray("member_orders").last().asJsonObject["orderTradeNo"].asString)
    }

    @Test
    fun refundClearsTheBalance() {
        // Member 99001003 has 60.00 in total, and refunding it leaves principal and gift at 0.00.
        val d = detail("99001003", 2)
        d.findViewById<View>(R.id.tv_refund).performClick()
        val r = Screens.next()!!
        Screens.until { text(r, R.id.tv_balance) == "60.00" }
        r.findViewById<View>(R.id.btnSaves).performClick()
        typePassword("888888")
        val done = Screens.nextOpened()
        Screens.until { text(done, R.id.tv_state) == "退款成功" }
        assertEquals("60.00元", text(done, R.id.tv_recharge))
        assertEquals(listOf("0.00", "0.00"), listOf("principal", "gift").map { member("99001003")[it].asString })
    }

    @Test
    fun refusals() {
        val d = detail()
        d.findViewById<View>(R.id.tv_recharge).performClick()
        val r = Screens.next()!!
        // A recharge of 0 disables the save button; 50 enables it.
        r.findViewById<EditText>(R.id.et_recharge).setText("0")
        assertFalse(r.findViewById<View>(R.id.btnSaves).isEnabled)
        r.findViewById<EditText>(R.id.et_recharge).setText("50")
        r.findViewById<View>(R.id.btnSaves).performClick()
        assertEquals("退款密码错误", toastAfter { typePassword("123456") })
        // After the wrong password the first member's principal + gift still totals 200.00.
        assertEquals("200.00", Screens.standin().getAsJsonArray("members")[0].asJsonObject.let { "%.2f".format(it["principal"].asDouble + it["gift"].asDouble) })
        // Opens the detail for an unknown card from the recharge screen and expects the error
        // dialog.
        open("MemberDetailActivity", "cardNo" to "88009999", "Type" to 1, from = r)
        Screens.until { ShadowDialog.getShownDialogs().any { it.isShowing && Screens.texts(it.window!!.decorView).contains("会员不存在") } }
    }

    /** The Member tab's order list, once today's sums show. */
    private fun memberOrders(): Activity {
        // Goes to the members tab, opens its order list and waits until today's recharge sum shows
        // 100.00.
        val main = Screens.signIn()
        (main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        (main as FragmentActivity).supportFragmentManager.fragments.first { it is MemberCenterFragment }.requireView().findViewById<View>(R.id.tv_member_order).performClick()
        val list = Screens.next()!!
        Screens.until { text(list, R.id.tv_charge_money) == "100.00" }
        return list
    }

    /** Opens the order of the list by its number. */
    private fun tapOrder(list: Activity, no: String): Activity {
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        val rows = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as MemberOrderListDate }
        // Adapter positions here are one ahead of data indexes. If no row has the number,
        // indexOfFirst gives -1 and position 0 is tapped.
        tapItem(rv, 1 + rows.indexOfFirst { it.orderTradeNo == no })
        return Screens.next()!!
    }

    @Test
    fun ordersWithSummaryAndDetail() {
        // The list requests orders for user 1001 with type 0. Order MC2026100512000001 is a 40.00
        // consumption on card 99001003 by cashier 3002. The logo opens the recharge sums: 100.00
        // recharged, 100.00 paid and 0.00 given.
        val list = memberOrders()
        assertEquals("40.00", text(list, R.id.tv_expense_money))
        val body = requests("/api/memberstoreorder/getlist").last()["body"].asString
        assertTrue(body.contains("\"userId\":\"1001\"") && body.contains("\"type\":\"0\""))
        val detail = tapOrder(list, "MC2026100512000001")
        Screens.until { text(detail, R.id.tv_order_money) == "40.00元" }
        assertEquals(listOf("消费", "99001003", "李收银/3002"), listOf(text(detail, R.id.tv_type), text(detail, R.id.tv_member_card_no), text(detail, R.id.tv_cash_name)))
        list.findViewById<View>(R.id.member_order_detail_logo).performClick()
        val recharges = Screens.next()!!
        assertEquals(listOf("100.00", "100.00", "0.00"), listOf(R.id.tv_recharge, R.id.tv_real_recharge, R.id.tv_give_recharge).map { text(recharges, it) })
    }

    @Test
    fun consumptionIsRefundedToTheCardAndListedUnderAllStores() {
        val list = memberOrders()
        // the filter's "all stores" keeps every store's orders
        list.findViewById<View>(R.id.tvMore).performClick()
        // The filter screen is built from the intent that the list started, and its result is
        // handed back to the list by hand with receiveResult.
        val ask = Screens.started()!!
        val filter = Robolectric.buildActivity(TransactionScreeActivity::class.java, ask).setup().get()
        // store_data is read through reflection, and a non-null value means the stores have loaded
        // and confirming will use them.
        val stores = TransactionScreeActivity::class.java.getDeclaredField("store_data").apply { isAccessible = true }
        Screens.until { stores.get(filter) != null }
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(list).receiveResult(ask, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        Screens.until { requests("/api/memberstoreorder/getlist").size == 2 }
        // storeId -1 in the new request body stands for all stores.
        assertTrue(requests("/api/memberstoreorder/getlist").last()["body"].asString.contains("\"storeId\":\"-1\""))
        Screens.until { text(list, R.id.tv_expense_money) == "40.00" }
        // 15.00 of the 40.00 paid back to the card
        val detail = tapOrder(list, "MC2026100512000001")
        Screens.until { text(detail, R.id.tv_can_refund_money) == "40.00元" }
        detail.findViewById<View>(R.id.tvMore).performClick()
        val refund = Screens.next()!!
        refund.findViewById<EditText>(R.id.tv_refundmoney).setText("15")
        refund.findViewById<View>(R.id.btnSave).performClick()
        typePassword("888888")
        val result = Screens.nextOpened()
        Screens.until { text(result, R.id.tv_refund_money) == "15.00元" }
        // The card's total moves from 60.00 to 75.00 with the 15.00 refund.
        assertEquals("75.00", "%.2f".format(member("99001003").let { it["principal"].asDouble + it["gift"].asDouble }))
        result.findViewById<View>(R.id.rl_refund_detail).performClick()
        val shown = Screens.next()!!
        Screens.until { text(shown, R.id.tv_can_refund_money) == "MC2026100512000001" }
        assertEquals(listOf("退款成功", "15.00元"), listOf(text(shown, R.id.tv_top_state), text(shown, R.id.tv_order_money)))
        shown.findViewById<View>(R.id.cl_can_refund).performClick()
        val original = Screens.next()!!
        // The original order can still refund 25.00, that is 40.00 − 15.00.
        Screens.until { text(original, R.id.tv_can_refund_money) == "25.00元" }
        assertEquals("15.00元", text(original, R.id.tv_refund_money))
    }

    /**
     * Waits for the member store-card flag, then opens the figures screen and checks the totals
     * and yesterday's changes. The recharge code is requested once for cashier 3001.
     */
    @Test
    fun memberFiguresAndRechargeCode() {
        val main = Screens.signIn()
        Screens.until { com.alvavo.dailypay.base.Constant.hasMemberStoreCard }
        val figures = open("MemberTpyeChoseActivity", from = main)
        Screens.until { text(figures, R.id.tv_member_count) == "3" }
        assertEquals(listOf("260.00元", "1人", "+1人", "130.00元", "+130.00元", "1笔"), listOf(R.id.tv_member_total_money, R.id.tv_yes_people_add,
            R.id.tv_yes_people_earlier, R.id.tv_yes_money_add, R.id.tv_yes_money_earlier, R.id.tv_yes_count).map { text(figures, it) })
        figures.findViewById<View>(R.id.iv_rechargecode).performClick()
        val code = Screens.next()!!
        Screens.until { code.findViewById<android.widget.ImageView>(R.id.iv_paymentcode).drawable != null }
        assertEquals(1, requests("/api/memberstore/getcode?cashId=3001").size)
    }
}
