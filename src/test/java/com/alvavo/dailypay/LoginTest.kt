package com.alvavo.dailypay

import com.alvavo.dailypay.act.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in with an account and password against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun rightPasswordOpensMain() {
        Screens.resetStandin()
        Screens.logIn(Screens.toLogin(), "13800138000", "123456")
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, Screens.started()!!.component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheStandinsMessage() {
        Screens.resetStandin()
        Screens.logIn(Screens.toLogin(), "13800138000", "000000")
        Screens.until { ShadowToast.shownToastCount() > 0 }
        assertEquals("账号或密码错误 ", Screens.toast())
    }

    @Test
    fun emptyPasswordIsRefusedByTheScreen() {
        Screens.logIn(Screens.toLogin(), "13800138000", "")
        assertEquals("请输入密码", Screens.toast())
    }
}
