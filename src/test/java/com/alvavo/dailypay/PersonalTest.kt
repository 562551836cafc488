/*
 * Robolectric tests that drive the signed-in boss's profile, settings, update check and feedback
 * screens by tapping their views, then check both what the screens show and the JSON state
 * returned by Screens.standin(). Each test starts from fromMine or feedback, follows the
 * activities each tap opens, and looks up cashier 3001, uploaded images, sessions and logged
 * request paths in that state. Picture-taking tests answer the camera or album intent themselves
 * with a small JPEG written into the app's cache directory. Waits go through Screens.until
 * whenever a result arrives after a request rather than at once.
 */
package com.alvavo.dailypay

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.personal.FeedBackActivity
import com.alvavo.dailypay.adapter.ImageAdapter
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.common.UserProperties
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

/** The Mine tab's profile and settings: avatar and phone, passwords, version and update, deregistering, feedback, log-out. */
@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    /** Signs in as the boss, opens the Mine tab, taps the view and returns the screen it opens. */
    private fun fromMine(id: Int): Activity {
        val main = Screens.signIn()
        ((main.findViewById<ViewGroup>(R.id.commotablayout).getChildAt(0)) as ViewGroup).getChildAt(3).performClick()
        // The tapped view is looked up on the main screen, so the id must be a view shown on the
        // Mine tab.
        main.findViewById<View>(id).performClick()
        return Screens.next()!!
    }

    private fun open(from: Activity, id: Int): Activity {
        from.findViewById<View>(id).performClick()
        // The helper hands back whatever Screens.nextOpened returns after the tap, so the caller
        // must know that this id opens a screen.
        return Screens.nextOpened()
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * The null check comes first so that, when no toast has been shown yet, the helper returns
     * false without reading any toast text.
     */
    private fun toastIs(text: String) = ShadowToast.getLatestToast() != null && Screens.toast() == text

    /**
     * Only the latest dialog is tapped, so call this right after the tap that shows the
     * confirmation dialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

    /**
     * This returns null when no cashier has that cash_id, which lets the deregistering test assert
     * that 3001 is gone.
     */
    private fun cashier(state: JsonObject, id: String) = state["cashiers"].asJsonArray.map { it.asJsonObject }.find { it["cash_id"].asString == id }

    /**
     * Only the paths are kept, so a test can check that an endpoint was called but not how often
     * or with what body.
     */
    private fun paths(state: JsonObject) = state["requests"].asJsonArray.map { it.asJsonObject["path"].asString }

    /** A picture as the camera or the album hands it over. */
    private fun jpeg(out: OutputStream) = out.use {
        // A 64×48 red bitmap is compressed at quality 90; use closes the stream, so the file is
        // complete before the app reads it.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /** The feedback screen, which nothing in the app opens by class; reached by class name as a banner or a push does. */
    private fun feedback(): Activity {
        val main = Screens.signIn()
        // The component is set from the package name and the class name string, the way an intent
        // built from a name would be.
        main.startActivity(Intent().setClassName(main.packageName, FeedBackActivity::class.java.name))
        return Screens.next()!!
    }

    /** Taps the view that takes a picture, picks the album and hands back a photo from it. */
    private fun pickFromAlbum(screen: Activity, tap: View) {
        tap.performClick()
        // The chooser is a popup window rather than a dialog, so it is found through the
        // application shadow's latest popup.
        shadowOf(Screens.app).latestPopupWindow.contentView.findViewById<View>(R.id.icon_btn_select).performClick()
        // The app must have started the pick for a result; the same intent is needed to route the
        // reply back.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = File(screen.cacheDir, "album.jpg")
        jpeg(photo.outputStream())
        // The reply carries the photo only as a file URI in the result data, the way an album
        // hands it back.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    @Test
    fun profileShowsThePhoneAndTakesAnAvatarByCamera() {
        val personal = fromMine(R.id.cl_header_protrait)
        // The phone number arrives after the screen opens, so the test waits for it before acting.
        Screens.until { text(personal, R.id.tv_phone) == "13800138000" }
        // The permission is granted before the tap, so the camera path runs without a permission
        // prompt.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        personal.findViewById<View>(R.id.ll_personal).performClick()
        shadowOf(Screens.app).latestPopupWindow.contentView.findViewById<View>(R.id.icon_btn_camera).performClick()
        val capture = shadowOf(personal).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // the camera writes the photo to the file behind the app's provider URI (the cache dir)
        jpeg(File(personal.cacheDir, capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).outputStream())
        // The result intent is empty because the camera has already written the picture to the
        // output URI.
        shadowOf(personal).receiveResult(capture, Activity.RESULT_OK, Intent())
        // The upload and the profile update are asynchronous; a non-empty cashProfilePicture marks
        // that both are done.
        Screens.until { !UserProperties.getInstance().cashProfilePicture.isNullOrEmpty() }
        val state = Screens.standin()
        val image = state["images"].asJsonArray.single().asJsonObject
        // The avatar upload is sent with img_type 9, while the feedback upload later in the file
        // uses 21.
        assertEquals("9", image["img_type"].asString)
        assertEquals(image["url"].asString, UserProperties.getInstance().cashProfilePicture)
        // The same URL must be in the local user properties and on cashier 3001, so the change
        // reached both places.
        assertEquals(image["url"].asString, cashier(state, "3001")!!["cash_profile_picture"].asString)
    }

    @Test
    fun settingsOpenTheAgreementThePrivacyPolicyAndTheAppsPermissions() {
        val settings = fromMine(R.id.tv_setting)
        // Only the presence of these labels is checked, not their order or number.
        assertTrue(Screens.texts(settings).containsAll(listOf("修改登录密码", "修改退款密码", "权限管理", "关于我们", "退出登录")))
        val agreement = open(settings, R.id.tvYhxy)
        assertEquals(BaseWeb0Activity::class.java, agreement.javaClass)
        // The agreement and the privacy policy both open the web screen, and only the url extra
        // tells them apart.
        assertEquals(settings.getString(R.string.tips_xy), agreement.intent.getStringExtra("url"))
        assertEquals(settings.getString(R.string.tips_ys), open(settings, R.id.tvYszc).intent.getStringExtra("url"))
        settings.findViewById<View>(R.id.rlCheckPower).performClick()
        val system = Screens.started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.action)
        // The system settings intent is aimed at this app's own package through a package: URI.
        assertEquals("package:com.alvavo.dailypay", system.dataString)
    }

    @Test
    fun loginPasswordChangeTakesTheNewPasswordAndRefusesTheOld() {
        val settings = fromMine(R.id.tv_setting)
        val revise = open(settings, R.id.rl_personal_loginpwd)
        type(revise, R.id.etOldPwd, "123456")
        // Saving with the right old password opens the second screen instead of finishing.
        val change = open(revise, R.id.btnSave)
        assertEquals("修改密码后, 请使用新密码登录", text(change, R.id.tvTopTitle))
        type(change, R.id.etNewPwd, "abc987")
        type(change, R.id.etNewPwd1, "abc987")
        change.findViewById<View>(R.id.btnSave).performClick()
        // The new-password screen finishing is the sign that the server accepted the change.
        Screens.until { change.isFinishing }
        assertEquals("修改成功", Screens.toast())
        // Both password screens close on success, so the test is back on settings.
        assertTrue(revise.isFinishing)
        assertEquals("abc987", cashier(Screens.standin(), "3001")!!["password"].asString)

        settings.findViewById<View>(R.id.tv_personal_loginout).performClick()
        confirm()
        val login = Screens.nextOpened()
        Screens.logIn(login, "13800138000", "123456")
        // The old password 123456 must now be refused; the expected text includes the trailing
        // space exactly.
        Screens.until { toastIs("账号或密码错误 ") }
        Thread.sleep(1100) // the login button takes one tap a second
        Screens.logIn(login, "13800138000", "abc987")
        // Only the new password abc987 reaches the main screen.
        assertEquals(MainActivity::class.java, Screens.nextOpened().javaClass)
    }

    @Test
    fun refundPasswordChange() {
        // The refund password chain uses its own ids for the old-password field and the next
        // button, but the new-password screen reuses etNewPwd and btnSave.
        val revise = open(fromMine(R.id.tv_setting), R.id.rlChangeFeedBackpassword)
        type(revise, R.id.etOldPwdFeedback, "888888")
        val change = open(revise, R.id.btnNextFeedBack)
        assertEquals("修改密码后, 请使用新退款密码", text(change, R.id.tvTopTitle))
        type(change, R.id.etNewPwd, "246810")
        type(change, R.id.etNewPwd1, "246810")
        change.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { change.isFinishing }
        assertEquals("修改成功", Screens.toast())
        // The refund password is stored in its own field, refund_password, apart from the login
        // password.
        assertEquals("246810", cashier(Screens.standin(), "3001")!!["refund_password"].asString)
    }

    @Test
    fun passwordEntriesAreChecked() {
        val settings = fromMine(R.id.tv_setting)
        val revise = open(settings, R.id.rl_personal_loginpwd)
        // Save stays disabled while the old-password field is empty.
        assertFalse(revise.findViewById<View>(R.id.btnSave).isEnabled)
        type(revise, R.id.etOldPwd, "000000")
        revise.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { toastIs("旧密码错误") }
        // A wrong old password only shows a toast; no new-password screen is started.
        assertNull(Screens.started())

        type(revise, R.id.etOldPwd, "123456")
        val change = open(revise, R.id.btnSave)
        type(change, R.id.etNewPwd, "abc987")
        // abc987 and abc988 differ in one character, which is enough to raise the mismatch hint
        // and keep Save disabled.
        type(change, R.id.etNewPwd1, "abc988")
        assertEquals("请确认2次录入新密码是否一致", text(change, R.id.tvHint))
        assertFalse(change.findViewById<View>(R.id.btnSave).isEnabled)
        // abc is 3 characters, under the 6-character minimum, so the length hint replaces the
        // mismatch hint even though both entries agree.
        type(change, R.id.etNewPwd, "abc")
        type(change, R.id.etNewPwd1, "abc")
        assertEquals("登录密码只能为6-18位数字或英文字母", text(change, R.id.tvHint))
        assertFalse(change.findViewById<View>(R.id.btnSave).isEnabled)

        val refund = open(settings, R.id.rlChangeFeedBackpassword)
        // 123456 is the login password, not the refund one (888888), so the refund check rejects
        // it.
        type(refund, R.id.etOldPwdFeedback, "123456")
        refund.findViewById<View>(R.id.btnNextFeedBack).performClick()
        Screens.until { toastIs("退款密码错误") }
        assertNull(Screens.started())
        val state = Screens.standin()
        // After every refused attempt both stored passwords still hold their seeded values.
        assertEquals("123456", cashier(state, "3001")!!["password"].asString)
        assertEquals("888888", cashier(state, "3001")!!["refund_password"].asString)
    }

    @Test
    fun updateCheckDownloadsTheNewerVersion() {
        val settings = fromMine(R.id.tv_setting)
        // the installed build is older than the version the stand-in offers
        shadowOf(Screens.app.packageManager).getInternalMutablePackageInfo(Screens.app.packageName).versionName = "0.9"
        val version = open(settings, R.id.rl_personal_about)
        // The version row shows the package's versionName as set above, so 0.9 is what gets
        // compared with the offered version.
        assertEquals("版本号0.9", text(version, R.id.tv_version))
        version.findViewById<View>(R.id.tv_check_update).performClick()
        // The dialog's text is read through optional chaining, so the wait keeps going while no
        // dialog is shown yet.
        Screens.until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.contains("发现新版本") == true }
        // The storage permissions are granted before confirming, so the download starts without a
        // prompt.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        confirm()
        // The progress dialog replaces the prompt as the latest dialog once the confirm is tapped.
        val download = ShadowDialog.getLatestDialog() as AlertDialog
        Screens.until { !download.isShowing }
        // The bar is left at 100 when the dialog closes, which shows the whole file was read.
        assertEquals(100, download.findViewById<ProgressBar>(R.id.soft_update_cancel).progress)
        // The file was fetched from the /download/app.apk path.
        assertTrue(paths(Screens.standin()).contains("/download/app.apk"))
        // what was written is no package signed like this app, so it goes to no installer and is deleted
        assertFalse(File(Environment.getExternalStorageDirectory(), "download/app.apk").exists())
        // No installer or other activity is started after the download.
        assertNull(Screens.started())
    }

    @Test
    fun updateCheckComparesTheVersionPartByPart() {
        val settings = fromMine(R.id.tv_setting)
        // 0.9.9 is older than 1.0, though its digits make the larger number
        shadowOf(Screens.app.packageManager).getInternalMutablePackageInfo(Screens.app.packageName).versionName = "0.9.9"
        // Reaching the new-version dialog is the whole check here; with 0.9.9 installed, no dialog
        // would mean the comparison went wrong.
        open(settings, R.id.rl_personal_about).findViewById<View>(R.id.tv_check_update).performClick()
        Screens.until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.contains("发现新版本") == true }
    }

    @Test
    fun deregisteringTheAccountEndsItsSignIn() {
        val version = open(fromMine(R.id.tv_setting), R.id.rl_personal_about)
        // The deregister button sits on the version screen, not on settings.
        version.findViewById<View>(R.id.tv_personal_revert).performClick()
        confirm()
        val login = Screens.nextOpened()
        assertEquals(LoginActivity::class.java, login.javaClass)
        val state = Screens.standin()
        assertNull(cashier(state, "3001"))
        // The sessions are searched as raw JSON text for 3001, so any session left for that
        // cashier would fail the test.
        assertFalse(state["sessions"].toString().contains("3001"))
        Screens.logIn(login, "13800138000", "123456")
        // The deleted account can no longer sign in with its old password.
        Screens.until { toastIs("账号或密码错误 ") }
    }

    @Test
    fun feedbackWithATypeAndAPictureIsSubmitted() {
        val feedback = feedback()
        pickFromAlbum(feedback, feedback.findViewById(R.id.rl_add))
        val pictures = feedback.findViewById<RecyclerView>(R.id.recyclerview)
        // The picked photo is uploaded before it shows, so the test waits for one item in the
        // adapter.
        Screens.until { pictures.adapter!!.itemCount == 1 }
        feedback.findViewById<View>(R.id.rb_suggest).performClick()
        type(feedback, R.id.et_suggest, "希望能导出月账单")
        type(feedback, R.id.et_phone, "13800138000")
        feedback.findViewById<View>(R.id.btnConfirm).performClick()
        Screens.until { feedback.isFinishing }
        assertEquals("提交成功", Screens.toast())
        val state = Screens.standin()
        val sent = state["feedback"].asJsonArray.single().asJsonObject
        // Tapping rb_suggest sends type 2.
        assertEquals("2", sent["type"].asString)
        assertEquals("希望能导出月账单", sent["description"].asString)
        val image = state["images"].asJsonArray.single().asJsonObject
        assertEquals("21", image["img_type"].asString)
        // The feedback refers to the image by the exact URL the upload returned.
        assertEquals(image["url"], sent["images"].asJsonArray.single())
    }

    @Test
    fun feedbackPicturesAreRetakenAndRemoved() {
        val feedback = feedback()
        val pictures = feedback.findViewById<RecyclerView>(R.id.recyclerview)
        // data is the adapter's own list, so later checks see it change without looking it up
        // again.
        val shown = (pictures.adapter as ImageAdapter).data
        pickFromAlbum(feedback, feedback.findViewById(R.id.rl_add))
        Screens.until { shown.size == 1 }
        // Measuring and laying out makes the RecyclerView create its item views; without it,
        // getChildAt(0) would return null.
        pictures.measure(0, 0)
        pictures.layout(0, 0, 1000, 300)
        val first = shown[0]
        pickFromAlbum(feedback, pictures.getChildAt(0))
        // Tapping the existing picture replaces it in place instead of adding a second one, so the
        // size stays 1.
        Screens.until { shown[0] != first }
        assertEquals(1, shown.size)
        // images[1] is the second upload, which is the retaken picture.
        assertEquals(Screens.standin()["images"].asJsonArray[1].asJsonObject["url"].asString, shown[0])
        pictures.getChildAt(0).findViewById<View>(R.id.img_delete).performClick()
        // Delete removes the item straight away, with no request to wait for.
        assertEquals(0, shown.size)
        // With no picture left, the add tile shows again.
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.rl_add).visibility)
    }

    @Test
    fun logOutReturnsToLoginAndClosesTheSession() {
        val settings = fromMine(R.id.tv_setting)
        // The session is checked before logging out, so its later absence is a real change.
        assertTrue(Screens.standin()["sessions"].toString().contains("3001"))
        settings.findViewById<View>(R.id.tv_personal_loginout).performClick()
        confirm()
        assertEquals(LoginActivity::class.java, Screens.nextOpened().javaClass)
        val state = Screens.standin()
        assertFalse(state["sessions"].toString().contains("3001"))
        // The client calls the server's logout endpoint, not just its local sign-out.
        assertTrue(paths(state).contains("/api/User/LoginOut"))
    }
}
