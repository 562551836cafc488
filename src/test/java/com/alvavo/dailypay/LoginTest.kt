/*
 * Tests signing in: by password, with the saved account at app start, with an SMS code, and after
 * a password reset. Also covers the OEM colour fetch chosen by the channel metadata, and the
 * privacy text. The SMS tests share three helpers. smsCodeScreen goes from a login entry through
 * the phone check and returns VeriCodeLoginActivity once a code is logged. sentCode reads the
 * newest logged code, and enter submits a code and waits for either a toast or an activity start.
 * Tests that depend on the seeded accounts call Screens.resetStandin() first, so a password
 * changed by another test does not carry over.
 */
package com.alvavo.dailypay

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alvavo.dailypay.act.AppstartActivity
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.login.PrivacyActivity
import com.alvavo.dailypay.act.login.ResetPwdActivity
import com.alvavo.dailypay.act.login.VeriCodeLoginActivity
import com.alvavo.dailypay.base.Constant
import com.blankj.utilcode.util.SPUtils
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /**
     * The expected toast text ends in a space, and assertEquals compares it exactly.
     */
    @Test
    fun wrongPasswordShowsTheStandinsMessage() {
        Screens.resetStandin()
        Screens.logIn(Screens.toLogin(), "13800138000", "000000")
        Screens.until { ShadowToast.shownToastCount() > 0 }
        assertEquals("账号或密码错误 ", Screens.toast())
    }

    /**
     * No wait is needed because the screen refuses the empty password itself, before any request,
     * so the toast is already shown.
     */
    @Test
    fun emptyPasswordIsRefusedByTheScreen() {
        Screens.logIn(Screens.toLogin(), "13800138000", "")
        assertEquals("请输入密码", Screens.toast())
    }

    /**
     * After a sign-in, removes the saved PhoneNum and builds AppstartActivity directly. The test
     * expects it to send a check request, move on to MainActivity and finish.
     */
    @Test
    fun nextStartSignsInWithTheSavedAccount() {
        Screens.signIn()
        SPUtils.getInstance().remove("PhoneNum")
        // The storage permission is granted before AppstartActivity is built.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Takes the size of the request log first, so that drop(before) looks only at requests
        // made after the start screen.
        val before = Screens.standin().getAsJsonArray("requests").size()
        val start = Robolectric.buildActivity(AppstartActivity::class.java).setup().get()
        Screens.until { Screens.standin().getAsJsonArray("requests").drop(before).any { it.toString().contains("/api/user/check") } }
        // Screens.pass(2500) lets the start screen's pending work run before the next started
        // activity is read.
        Screens.pass(2500)
        assertEquals(MainActivity::class.java, Screens.next()!!.javaClass)
        assertTrue(start.isFinishing)
    }

    /**
     * Sets the UMENG_CHANNEL metadata to "oem" in the app's package info before the login screen
     * is built. It expects a GetOemAppConfig request and Constant.type to change from 0 to 1.
     */
    @Test
    fun channelBuildFetchesAndAppliesTheOemColours() {
        Screens.resetStandin()
        val info = shadowOf(Screens.app.packageManager).getInternalMutablePackageInfo(Screens.app.packageName).applicationInfo
        info.metaData.putString("UMENG_CHANNEL", "oem")
        // Constant.type is shared static state; setting it to 0 first lets the wait below detect
        // the change.
        Constant.type = 0
        Screens.toLogin()
        Screens.until { Constant.type != 0 }
        assertEquals(1, Constant.type)
        assertTrue(Screens.standin().getAsJsonArray("requests").any { it.toString().contains("GetOemAppConfig") })
    }

    /** VeriCodeActivity checks the phone, VeriCodeLoginActivity sends the code and signs in with it. */
    private fun smsCodeScreen(entry: Int, phone: String): android.app.Activity {
        Screens.resetStandin()
        // Constant.smsCodeTime is shared static state; clearing it keeps an entry from an earlier
        // test out of this one.
        Constant.smsCodeTime.clear()
        // entry is the id of the login-screen link to follow: tv_phone_login for SMS sign-in or
        // tv_forgot_pwd for a reset.
        Screens.toLogin().findViewById<View>(entry).performClick()
        val check = Screens.next()!!
        check.findViewById<EditText>(R.id.etUser).setText(phone)
        check.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        check.findViewById<View>(R.id.bt_confirm).performClick()
        val screen = Screens.nextOpened()
        assertEquals(VeriCodeLoginActivity::class.java, screen.javaClass)
        // Returns only after the server has logged an SMS, so sentCode has a code to read.
        Screens.until { Screens.standin().getAsJsonArray("sms").size() > 0 }
        return screen
    }

    /**
     * last() takes the newest logged SMS when more than one was sent.
     */
    private fun sentCode() = Screens.standin().getAsJsonArray("sms").last().asJsonObject["code"].asString

    private fun enter(screen: android.app.Activity, code: String) {
        screen.findViewById<EditText>(R.id.etUser).setText(code)
        // The toast count is taken before the click, so only a new toast, or a started activity,
        // ends the wait.
        val toasts = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.bt_confirm).performClick()
        Screens.until { ShadowToast.shownToastCount() > toasts || shadowOf(Screens.app).peekNextStartedActivity() != null }
    }

    /**
     * Enters a code known to be wrong and expects the refusal toast, then enters the sent code and
     * expects MainActivity.
     */
    @Test
    fun smsCodeSignsInAndAWrongCodeIsRefused() {
        val screen = smsCodeScreen(R.id.tv_phone_login, "13800138000")
        // Uses "000000" unless that is the sent code, in which case it uses "111111", so the code
        // is always wrong. For example, a sent code of 000000 leads to 111111 being entered.
        enter(screen, "000000".takeIf { it != sentCode() } ?: "111111")
        assertEquals("验证码错误", Screens.toast())
        enter(screen, sentCode())
        assertEquals(MainActivity::class.java.name, Screens.started()!!.component!!.className)
    }

    /**
     * The sent code leads to ResetPwdActivity, which sets abc12345. On a freshly built
     * LoginActivity the old 123456 is then refused and abc12345 signs in.
     */
    @Test
    fun resetPasswordThenSignInWithTheNewOne() {
        val screen = smsCodeScreen(R.id.tv_forgot_pwd, "13800138000")
        enter(screen, sentCode())
        val reset = Screens.next()!!
        assertEquals(ResetPwdActivity::class.java, reset.javaClass)
        reset.findViewById<EditText>(R.id.etPassword1).setText("abc12345")
        reset.findViewById<EditText>(R.id.etPassword2).setText("abc12345")
        reset.findViewById<View>(R.id.bt_confirm).performClick()
        Screens.until { reset.isFinishing }
        // The login screen is built directly instead of returning through the reset flow.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val toasts = ShadowToast.shownToastCount()
        Screens.logIn(login, "13800138000", "123456")
        Screens.until { ShadowToast.shownToastCount() > toasts }
        assertEquals("账号或密码错误 ", Screens.toast())
        Screens.logIn(login, "13800138000", "abc12345")
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, Screens.started()!!.component!!.className)
    }

    @Test
    fun privacyScreenShowsItsText() {
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        assertTrue(Screens.texts(privacy).contains(privacy.getString(R.string.privacy)))
    }
}
