/*
 * Drives the signed-in main screen under Robolectric and checks it against the request log and
 * state that Screens.standin() returns. Each test starts from Screens.signIn(), reaches a tab's
 * fragment through tab and page, and waits on Screens.until for answers that arrive
 * asynchronously. Checks cover both what the views show and which requests were logged, matched by
 * path prefix or gateway method through requests. When a check needs the answers to requests
 * already logged, the test first waits for the request and then calls settle.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.member.MemberActivityActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.dialog.GuidDialog
import com.alvavo.dailypay.fragment.MemberActivityFragment
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.alvavo.dailypay.fragment.main.MemberCenterFragment
import com.alvavo.dailypay.fragment.main.PersonalNewFragment
import com.alvavo.dailypay.fragment.main.RemitNoticeFragment
import com.alvavo.dailypay.fragment.main.SystemMsgFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen after sign-in: its four tabs, the guide tip and the login check on resume, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Clicks the i-th child of the tab strip inside the CommonTabLayout. In these tests 1 opens
     * MemberCenterFragment, 2 opens SystemMsgFragment and 3 opens PersonalNewFragment.
     */
    private fun tab(main: Activity, i: Int) =
        (main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(i).performClick()

    /**
     * Returns the view of the first attached fragment of type T. first throws if no such fragment
     * is attached yet, and requireView throws if that fragment has no view, so call it only after
     * the tab has been opened.
     */
    private inline fun <reified T : Fragment> page(a: Activity): View =
        (a as FragmentActivity).supportFragmentManager.fragments.first { it is T }.requireView()

    /**
     * A logged request matches if its path starts with the argument or its gateway_method equals
     * it. So "/api/customer/getserviceurl" also matches paths that carry a query string, and
     * "api.dailypay.user.preauthbutton" matches by method. Entries without gateway_method give
     * null and match only by path.
     */
    private fun requests(path: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }
        .filter { it["path"].asString.startsWith(path) || it["gateway_method"]?.asString == path }

    /** Lets answers to requests already seen by the stand-in reach the screens. */
    private fun settle() = repeat(25) { Thread.sleep(20); Screens.pass(10) }

    /**
     * Checks the home page's takings, notice, banner, goods list, member-card flag and
     * customer-service link. The net figure is 58.00 + (115.00 − 20.00) = 153.00 over two orders.
     */
    @Test
    fun homeShowsTodaysTakingsNoticesBannersAndFlags() {
        val home = page<CashierPlatformFragment>(Screens.signIn())
        // The takings views are read only after the tvTime text has reached this value.
        Screens.until { text(home, R.id.tvTime) == "00:00:02" }
        home.findViewById<View>(R.id.ll_money).performClick()
        // today's paid orders of the merchant: 58.00, and 115.00 less 20.00 refunded; the failed one and yesterday's are left out
        assertEquals("今日交易2笔，净收款(元)", text(home, R.id.tv_totay_count))
        assertEquals("153.00", text(home, R.id.tv_today_money))
        assertEquals("支付宝收款115.0元", text(home, R.id.tvMessage))
        // The banner, the goods list, the member-card flag and the service-URL request are each
        // waited on separately, because each arrives on its own answer.
        Screens.until { home.findViewById<View>(R.id.banner_bga).visibility == View.VISIBLE }
        Screens.until { Screens.texts(home.findViewById<View>(R.id.goods_recyclerview)).contains("扫码预授权") }
        Screens.until { Constant.hasMemberCard }
        // The service-URL request must be logged, and its answer delivered by settle, before
        // home_customes is tapped; otherwise the url extra checked below may not be set yet.
        Screens.until { requests("/api/customer/getserviceurl").isNotEmpty() }
        settle()
        home.findViewById<View>(R.id.home_customes).performClick()
        // Screens.started() gives the next started intent; the !! fails the test if the tap
        // started nothing.
        val web = Screens.started()!!
        assertEquals(BoseWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.help-site.example/chat?merchantid=1001&cashid=3001", web.getStringExtra("url"))
        // The summary request body holds only the signed-in cashier's id, 3001, the same id that
        // appears in the service URL.
        assertEquals("{\"login_cashid\":\"3001\"}", requests("/api/bankorderv2/summary")[0]["body"].asString)
    }

    /**
     * Tapping the first banner page opens MemberActivityActivity and records the click under
     * advert AD1 for cashier 3001. The test then checks how the opened list splits activities by
     * status.
     */
    @Test
    fun bannerLinkOpensTheMarketingActivitiesAndCountsTheClick() {
        val home = page<CashierPlatformFragment>(Screens.signIn())
        val banner = home.findViewById<BGABanner>(R.id.banner_bga)
        Screens.until { banner.visibility == View.VISIBLE }
        ((banner.getChildAt(0) as ViewPager).getChildAt(0)).performClick()
        val list = Screens.next() as FragmentActivity
        assertEquals(MemberActivityActivity::class.java, list.javaClass)
        Screens.until { Screens.standin()["advert_clicks"].asJsonObject.has("AD1") }
        assertEquals("[\"3001\"]", Screens.standin()["advert_clicks"].asJsonObject["AD1"].toString())
        // the first two tabs (not started, ongoing) are built; each lists the activities of its status
        val lists = { list.supportFragmentManager.fragments.filterIsInstance<MemberActivityFragment>().map { Screens.texts(it.requireView()) } }
        // Waits until both tab fragments exist and the second one lists a row that starts with the
        // activity-time label. Only then is the snapshot below complete.
        Screens.until { lists().size == 2 && lists()[1].any { t -> t.startsWith("活动时间") } }
        val shown = lists()
        assertTrue(shown[0].none { it.startsWith("活动时间") })
        assertTrue(shown[1].contains("充值送好礼") && !shown[1].contains("开业八折") && !shown[1].contains("满100减10"))
    }

    /**
     * Opens the members tab and checks two things: the header for a merchant that has a member
     * card, and the 消费立减 entry, which opens a web page and requests the list with BenefitTypes=3.
     */
    @Test
    fun membersTabAppliesThePermissionAndFindsOngoingActivities() {
        val main = Screens.signIn()
        tab(main, 1)
        val members = page<MemberCenterFragment>(main)
        // Waits for the permission request and then for its answer, because the header drawable
        // and its click listener depend on it.
        Screens.until { requests("/api/MarketingActivity/JudgePermission").isNotEmpty() }
        settle()
        // the merchant has a member card: the header shows so and is not an entry to the card settings
        assertEquals(R.drawable.membernot_center_bg, shadowOf(members.findViewById<ImageView>(R.id.iv_member_bg).drawable).createdFromResId)
        assertFalse(members.findViewById<View>(R.id.iv_member_bg).hasOnClickListeners())
        Screens.tap(members.findViewById<View>(R.id.member_subtract))
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        val web = Screens.started()!!
        assertEquals("消费立减", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.endsWith("#/FullReduction"))
        assertTrue(requests("/api/MarketingActivity/GetList")[0]["path"].asString.contains("BenefitTypes=3"))
    }

    /**
     * Signs in as the second seeded account and waits for its pre-auth button call and its member
     * permission request. The check passes only if no toast with that error text was shown.
     */
    @Test
    fun anotherMerchantsHomeReadsItsOwnSettings() {
        Screens.signIn("13700137000", "123456")
        Screens.until { requests("api.dailypay.user.preauthbutton").isNotEmpty() && requests("/api/member/permission").isNotEmpty() }
        settle()
        // it.view is null for toasts without a custom view; the safe calls let those toasts count
        // as not matching.
        assertTrue(shadowOf(Screens.app).shownToasts.none { it.view?.findViewById<TextView>(R.id.toast_text)?.text == "商户不存在" })
    }

    /**
     * Checks the mine tab's merchant name, cashier name and id, the update mark, and the
     * online-customer link.
     */
    @Test
    fun mineShowsTheSignedInAccount() {
        val main = Screens.signIn()
        tab(main, 3)
        val mine = page<PersonalNewFragment>(main)
        assertEquals("演示商户", text(mine, R.id.tv_personal_merchantname))
        assertEquals("张老板(老板)", text(mine, R.id.tv_personal_cashname))
        assertEquals("ID:3001", text(mine, R.id.tv_personal_cashid))
        // the merchant is not at M4 level yet: the update mark shows
        Screens.until { mine.findViewById<View>(R.id.tv_m4update).visibility == View.VISIBLE }
        // Waits until two service-URL requests are logged, then for their answers, before tapping
        // the online-customer entry.
        Screens.until { requests("/api/customer/getserviceurl").size == 2 }
        settle()
        Screens.tap(mine.findViewById<View>(R.id.tv_online_customer))
        assertEquals("https://www.help-site.example/chat?merchantid=1001&cashid=3001", Screens.started()!!.getStringExtra("url"))
    }

    /**
     * Checks the system notice order and content, then switches to the remittance tab and checks
     * both the newest and the seeded older settlements.
     */
    @Test
    fun messagesListSystemNoticesAndRemittances() {
        val main = Screens.signIn()
        tab(main, 2)
        val notices = page<SystemMsgFragment>(main)
        Screens.until { Screens.texts(notices).contains("端午节结算安排") }
        // newest first; the OEM merchants' notice is not among them
        val shown = Screens.texts(notices)
        // Both indexes are non-negative only when both titles are shown, so this ordering check
        // also fails if the older notice is missing.
        assertTrue(shown.indexOf("端午节结算安排") < shown.indexOf("系统升级通知"))
        assertTrue(shown.contains("2024-06-05") && !shown.contains("代理商品牌更新"))
        val tabs = main.findViewById<SlidingTabLayout>(R.id.slidetablayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val remits = page<RemitNoticeFragment>(main)
        // today's settlement comes first (newest first): lay the whole list out to see the seeded ones
        Screens.until { Screens.texts(remits).contains("153.00") }
        // Measuring and laying out the RecyclerView at 1080×4000 gives it room to bind rows beyond
        // the first screen, so Screens.texts can see the older seeded rows.
        remits.findViewById<View>(R.id.recyclerview).run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 4000) }
        assertTrue(Screens.texts(remits).containsAll(listOf("打款状态    打款失败", "打款时间    2024-06-03 10:02:00", "入账账户    招商银行深圳...(尾号5678)", "1280.50")))
    }

    /**
     * The guide dialog shows after the first sign-in and is closed by tapping ll_guid. The server
     * then records tip 1 for cashier 3001, and a second sign-in asks judgeshow again but shows no
     * guide.
     */
    @Test
    fun guideTipShowsOnceAndNotAgainOnceDismissed() {
        Screens.signIn()
        Screens.until { ShadowDialog.getShownDialogs().any { it is GuidDialog } }
        val guide = ShadowDialog.getShownDialogs().first { it is GuidDialog }
        guide.findViewById<View>(R.id.ll_guid).performClick()
        assertFalse(guide.isShowing)
        // The comparison is on the exact JSON text: one cashier, 3001, mapped to a list holding
        // tip "1".
        Screens.until { Screens.standin()["tips_shown"].toString() == "{\"3001\":[\"1\"]}" }
        // the next sign-in asks again and is told the tip was seen
        Screens.logIn(Screens.toLogin(), "13800138000", "123456")
        Screens.nextOpened()
        // A count of two judgeshow requests means one for each sign-in. settle then delivers the
        // second answer before dialogs are counted.
        Screens.until { requests("/api/appfronttip/judgeshow").size == 2 }
        settle()
        // getShownDialogs covers every dialog shown during the test, so a count of one means the
        // second sign-in added no guide.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is GuidDialog })
    }

    /**
     * Builds MainActivity from the login's start intent and resumes it twice. The first resume
     * keeps it open; after resetStandin clears the sessions, the second resume sends the app to
     * LoginActivity, logs out cashier 3001 and finishes the main screen.
     */
    @Test
    fun resumingWithASignedOutAccountGoesBackToLogin() {
        Screens.resetStandin()
        Screens.logIn(Screens.toLogin(), "13800138000", "123456")
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        // setup() takes the activity through create, start and resume, using the intent that the
        // login started.
        val main = Robolectric.buildActivity(MainActivity::class.java, Screens.started()).setup()
        // The number of check requests is waited on: at least three after setup, then at least
        // four after one pause/resume.
        Screens.until { requests("/api/user/check").size >= 3 }
        settle()
        // signed in: a resume keeps the main screen
        main.pause().resume()
        Screens.until { requests("/api/user/check").size >= 4 }
        settle()
        // No activity was started, so the main screen stayed.
        assertNull(Screens.started())
        // signed out in the stand-in (its sessions are cleared): the next resume goes back to login
        Screens.resetStandin()
        main.pause().resume()
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, Screens.started()!!.component!!.className)
        // Exactly one check request after the reset shows that the reset also empties the request
        // log; only the check from the last resume is logged.
        assertEquals(1, requests("/api/user/check").size)
        assertTrue(requests("/api/User/LoginOut")[0]["body"].asString.contains("\"CashID\":\"3001\""))
        assertTrue(main.get().isFinishing)
    }
}
