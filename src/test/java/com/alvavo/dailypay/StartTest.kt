/*
 * Checks where the launcher leads on a fresh install and on a later start: the consent dialog,
 * then either the guide and the login screen or settings. It also covers the full guide when it is
 * started by class name. Each activity the app starts is built with Screens.next, and the
 * preferences written in a test hold only for that test, since Robolectric gives each test a new
 * application.
 */
package com.alvavo.dailypay

import android.content.Context
import android.widget.TextView
import com.alvavo.dailypay.act.GuideCopyActivity
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.personal.SettingActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher's routing: consent on the first start, the guide, the login screen, settings. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The consent prompt is the latest dialog shown; with no dialog this throws a
     * NullPointerException.
     */
    private fun consent() = ShadowDialog.getLatestDialog().window!!

    @Test
    fun firstStartAgreedGoesThroughTheGuideToLogin() {
        // No preferences are written first, so the app takes the first-start path and shows the
        // consent dialog.
        Screens.launch()
        assertTrue(Screens.texts(consent().decorView).any { it.contains("《隐私政策》") })
        consent().findViewById<TextView>(R.id.tv_agree).performClick()
        // Moves the clock past the start screen's timer, so it starts the next screen.
        Screens.pass(2500)
        val guide = Screens.next()!!
        assertEquals(GuideCopyActivity::class.java, guide.javaClass)
        guide.findViewById<TextView>(R.id.tv_into_click).performClick()
        val login = Screens.next()!!
        assertEquals(LoginActivity::class.java, login.javaClass)
        // The privacy link on the login screen opens a web page.
        login.findViewById<TextView>(R.id.rb_privacy_xy).performClick()
        val page = Screens.next()!!
        assertEquals(BaseWeb0Activity::class.java, page.javaClass)
        // The web view's last loaded URL is the tips_xy string resource.
        assertEquals(page.getString(R.string.tips_xy), shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview0)).lastLoadedUrl)
    }

    @Test
    fun firstStartDeclinedOpensSettings() {
        Screens.launch()
        consent().findViewById<TextView>(R.id.tv_cancel).performClick()
        // Compared by class name, so a SettingActivity from another class loader or a subclass
        // would not pass.
        assertEquals(SettingActivity::class.java.name, Screens.next()!!.javaClass.name)
    }

    @Test
    fun laterStartWithoutSavedAccountReachesLogin() {
        // The same preferences that Screens.toLogin writes: consent given and guide seen, so the
        // launcher goes straight to login.
        Screens.app.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).edit().putBoolean("isFirstUse", false).putBoolean("agree", true).commit()
        Screens.app.getSharedPreferences("isfirst", 0).edit().putBoolean("FIRST", false).commit()
        Screens.launch()
        Screens.pass(2500)
        assertEquals(LoginActivity::class.java, Screens.next()!!.javaClass)
    }

    @Test
    fun fullGuideStartedByClassNamePagesToLogin() {
        val intent = android.content.Intent().setClassName(Screens.app, "com.alvavo.dailypay.act.GuideActivity")
        val guide = org.robolectric.Robolectric.buildActivity(com.alvavo.dailypay.act.GuideActivity::class.java, intent).setup().get()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.welcome_viewpager)
        // The guide pages through three screens.
        assertEquals(3, pager.adapter!!.count)
        // Setting the page directly shows the last one, whose texts are then checked.
        pager.currentItem = 2
        assertTrue(Screens.texts(guide).contains("账单分析"))
        guide.findViewById<TextView>(R.id.welcome_skip).performClick()
        assertEquals(LoginActivity::class.java, Screens.next()!!.javaClass)
    }
}
