/*
 * Tests marketing activities and member-card features, reaching the activity list through
 * activityList. activityList signs in, starts MemberActivityActivity by class name, and builds it
 * with Robolectric from the recorded intent. From there, tab selects a status page, tapRow clicks
 * a bound row, and runningRecharge opens the seeded in-progress recharge activity. The mall,
 * claim-setting and poster tests all branch from that activity's detail. Server effects are read
 * with state, which maps a named array from Screens.standin() to JSON objects.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvavo.dailypay.act.member.ActivityDiscountActivity
import com.alvavo.dailypay.act.member.ActivityRechargActivity
import com.alvavo.dailypay.act.member.AppLetSettingActtivity
import com.alvavo.dailypay.act.member.FaceCardSettingActtivity
import com.alvavo.dailypay.act.member.MemberActivityCreateSucces
import com.alvavo.dailypay.act.member.MemberMallActivity
import com.alvavo.dailypay.act.member.MemberSettingActivity
import com.alvavo.dailypay.act.member.MmeberLogoDownloadAct
import com.alvavo.dailypay.utils.NoFastClickUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Members: marketing activities, the member card, the mall image, card claiming, the poster and the claim links. */
@RunWith(RobolectricTestRunner::class)
class MemberActivitiesTest {
    /** Signs in, then opens the activity list by its class name, as a banner's androidLink does. */
    private fun activityList(user: String = "13800138000"): ActivityController<out Activity> {
        val main = Screens.signIn(user)
        // Calls Screens.started() until it returns null, so the intent read after startActivity is
        // the one for this list.
        while (Screens.started() != null) Unit
        main.startActivity(Intent().setClassName(main, "com.alvavo.dailypay.act.member.MemberActivityActivity"))
        val intent = Screens.started()!!
        // Class.forName loads the class named in the intent's component, and asSubclass checks
        // that it is an Activity before it is built and set up.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
    }

    private fun state(list: String) = Screens.standin().getAsJsonArray(list).map { it.asJsonObject }

    /**
     * The toast count is taken before the action, so only a toast shown by the action ends the
     * wait.
     */
    private fun toastAfter(action: () -> Unit): String {
        val n = ShadowToast.shownToastCount()
        action()
        Screens.until { ShadowToast.shownToastCount() > n }
        return Screens.toast()
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Waits for the dialog saying the text, and presses its confirm button. */
    private fun confirm(text: String) {
        // Looks only at showing dialogs whose views contain the text. The last such dialog is the
        // one whose btnConfirm is pressed.
        Screens.until { ShadowDialog.getShownDialogs().any { it.isShowing && Screens.texts(it.window!!.decorView).contains(text) } }
        ShadowDialog.getShownDialogs().last { it.isShowing && Screens.texts(it.window!!.decorView).contains(text) }.findViewById<View>(R.id.btnConfirm).performClick()
    }

    /** The list of a tab: 0 not started, 1 in progress, 2 ended. */
    private fun tab(list: Activity, index: Int): RecyclerView {
        // Screens.pass(100) lets the ViewPager attach the page before the fragments are searched.
        list.findViewById<ViewPager>(R.id.child_viewpager).currentItem = index
        Screens.pass(100)
        // Pages carry STATE = index + 1, so tab 0 is STATE 1, tab 1 is STATE 2 and tab 2 is STATE
        // 3.
        val page = (list as FragmentActivity).supportFragmentManager.fragments.first { it.arguments?.getInt("STATE") == index + 1 }
        return page.requireView().findViewById(R.id.recyclerview)
    }

    /** Taps the list row showing the text once it is laid out, as a person would (after the row's one-second guard). */
    private fun tapRow(rv: RecyclerView, text: String) {
        // Only attached children are searched, so a row counts as present only once the
        // RecyclerView has laid it out.
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { Screens.texts(it).contains(text) }
        Screens.until { Screens.pass(16); row() != null }
        // Setting NoFastClickUtils.lastClickTime to 0 through reflection means the row click is
        // not refused as a repeat within the one-second guard.
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        row()!!.performClick()
    }

    /** The seeded recharge activity in progress, opened from the list, with its promotion entries loaded. */
    private fun runningRecharge(): Activity {
        // Tab 1 is the in-progress list, where the seeded recharge activity is shown.
        tapRow(tab(activityList().get(), 1), "充值送好礼")
        val detail = Screens.next()!!
        Screens.until { detail.findViewById<View>(R.id.cl_membermall).isShown }
        return detail
    }

    /**
     * Creates a discount activity (9 off when spending 100, capped at 20) and checks the stored
     * fields. It then opens the activity from the in-progress list and ends it through the confirm
     * dialog, which sets Closed.
     */
    @Test
    fun createADiscountActivityThenListAndCloseIt() {
        val listing = activityList()
        val list = listing.get()
        click(list, R.id.bt_add_activity)
        val type = Screens.next()!!
        click(type, R.id.tv_discount)
        click(type, R.id.bt_to_add)
        val edit = Screens.nextOpened()
        assertEquals(ActivityDiscountActivity::class.java, edit.javaClass)
        edit.findViewById<EditText>(R.id.et_activity_name).setText("周末九折")
        edit.findViewById<EditText>(R.id.et_discount).setText("9")
        edit.findViewById<EditText>(R.id.et_discount_amount).setText("100")
        edit.findViewById<EditText>(R.id.et_discount_total).setText("20")
        click(edit, R.id.bt_save)
        assertEquals(MemberActivityCreateSucces::class.java, Screens.nextOpened().javaClass)
        assertEquals("创建成功", Screens.toast())
        assertTrue(type.isFinishing && edit.isFinishing)
        val added = state("marketing_activities").last()
        // Shows how the form maps to the record: et_discount→Benefit 9,
        // et_discount_amount→FloorAmount 100 and et_discount_total→CellingAmount 20, with
        // BenefitType 1 for a discount.
        assertEquals(listOf("周末九折", "1", "9", "100", "20"), listOf("Name", "BenefitType", "Benefit", "FloorAmount", "CellingAmount").map { added[it].asString })

        // A pause and resume of the list is done before the new activity is looked for in the
        // in-progress tab.
        listing.pause().resume()
        tapRow(tab(list, 1), "周末九折")
        val detail = Screens.next()!!
        Screens.until { detail.findViewById<View>(R.id.bt_stop).isShown }
        assertEquals("周末九折", detail.findViewById<EditText>(R.id.et_activity_name).text.toString())
        click(detail, R.id.bt_stop)
        assertEquals("操作成功", toastAfter { confirm("结束后不可恢复，是否确定结束？") })
        Screens.until { !detail.findViewById<View>(R.id.bt_stop).isShown }
        assertTrue(state("marketing_activities").last()["Closed"].asBoolean)
    }

    /**
     * Without tv_discount, the add flow reaches the recharge path. A running recharge activity
     * blocks it, and the confirm opens that activity so it can be ended. A new recharge activity
     * is then checked for duplicate, malformed and too-small amounts before it saves.
     */
    @Test
    fun aRunningRechargeActivityMustEndBeforeANewOneWhoseAmountsAreChecked() {
        val list = activityList().get()
        click(list, R.id.bt_add_activity)
        val type = Screens.next()!!
        click(type, R.id.bt_to_add)
        confirm("您还有未结束的活动，需结束后才能创建新活动")
        val running = Screens.next()!!
        assertEquals(ActivityRechargActivity::class.java, running.javaClass)
        Screens.until { running.findViewById<View>(R.id.bt_stop).isShown }
        click(running, R.id.bt_stop)
        assertEquals("操作成功", toastAfter { confirm("结束后不可恢复，是否确定结束？") })
        // Index 0 of marketing_activities is the seeded recharge activity ended just above.
        assertTrue(state("marketing_activities")[0]["Closed"].asBoolean)

        click(list, R.id.bt_add_activity)
        click(Screens.next()!!, R.id.bt_to_add)
        val edit = Screens.nextOpened()
        edit.findViewById<EditText>(R.id.et_activity_name).setText("充值返现")
        val rows = edit.findViewById<RecyclerView>(R.id.recyclerview)
        // pass(100) lets the amount rows be laid out before getChildAt reads them.
        Screens.pass(100)
        fun row(i: Int, id: Int) = rows.getChildAt(i).findViewById<EditText>(id)
        row(0, R.id.et_recharge).setText("100")
        row(0, R.id.et_extra).setText("10")
        // iv_btn on the first row adds the second row that row(1) edits below.
        rows.getChildAt(0).findViewById<View>(R.id.iv_btn).performClick()
        Screens.pass(100)
        row(1, R.id.et_recharge).setText("100")
        // The second row repeats the first row's 100, so saving is refused. After that, "." and
        // 0.5 are both refused as amounts, and 300 with 40 extra saves.
        assertEquals("该充值金额已存在。", toastAfter { click(edit, R.id.tv_save) })
        row(1, R.id.et_recharge).setText(".")
        assertEquals("请输入正确的金额", toastAfter { click(edit, R.id.tv_save) })
        row(1, R.id.et_recharge).setText("0.5")
        assertEquals("请输入正确的金额", toastAfter { click(edit, R.id.tv_save) })
        row(1, R.id.et_recharge).setText("300")
        row(1, R.id.et_extra).setText("40")
        assertEquals("创建成功", toastAfter { click(edit, R.id.tv_save) })
        // The Benefit field holds a JSON array as a string, with one Key (recharge) and Value
        // (extra) pair per row.
        val rules = com.google.gson.JsonParser.parseString(state("marketing_activities").last()["Benefit"].asString).asJsonArray
        assertEquals(listOf("100" to "10", "300" to "40"), rules.map { it.asJsonObject["Key"].asString to it.asJsonObject["Value"].asString })
    }

    /**
     * The second seeded account has no member card. Starting a recharge activity therefore leads
     * to MemberSettingActivity, where the card is created with a phone number and later renamed
     * through the update screen.
     */
    @Test
    fun createTheMemberCardThenChangeIt() {
        val list = activityList("13700137000").get()
        click(list, R.id.bt_add_activity)
        click(Screens.next()!!, R.id.bt_to_add)
        confirm("您还没有会员卡，请先创建会员卡后再创建充值活动~")
        val setting = Screens.next()!!
        assertEquals(MemberSettingActivity::class.java, setting.javaClass)
        val phone = setting.findViewById<EditText>(R.id.et_phone)
        // The phone field is filled asynchronously, and it is waited on before being overwritten.
        Screens.until { phone.text.isNotEmpty() }
        assertEquals("新开张烘焙坊会员卡", setting.findViewById<EditText>(R.id.et_cardname).text.toString())
        phone.setText("0571-6666888")
        assertEquals("创建成功", toastAfter { click(setting, R.id.bt_save) })
        val done = Screens.next()!!
        assertEquals("会员卡配置成功", done.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("新开张烘焙坊", "新开张烘焙坊会员卡", "0571-6666888"), state("member_cards").last().let { c -> listOf("StoreName", "CardName", "Phone").map { c[it].asString } })

        Screens.until { setting.findViewById<View>(R.id.tv_update_setting).isShown }
        click(setting, R.id.tv_update_setting)
        val update = Screens.next()!!
        val name = update.findViewById<EditText>(R.id.et_cardname)
        // The update screen is ready once the name is loaded and the save button reads 确认修改.
        Screens.until { name.text.isNotEmpty() && update.findViewById<TextView>(R.id.bt_save).text.toString() == "确认修改" }
        name.setText("烘焙坊金卡")
        assertEquals("修改成功", toastAfter { click(update, R.id.bt_save) })
        assertTrue(update.isFinishing)
        // After the update screen finishes, the settings screen shows the new card name.
        Screens.until { setting.findViewById<TextView>(R.id.tv_card_name).text.toString() == "烘焙坊金卡" }
        assertEquals("烘焙坊金卡", state("member_cards").last()["CardName"].asString)
    }

    /**
     * Picks a 300×200 PNG from the album for the mall image. The single uploaded image's url is
     * stored as MallCodeUrl, and deleting the image sets it back to "".
     */
    @Test
    fun uploadTheMallImageFromTheAlbumThenDeleteIt() {
        click(runningRecharge(), R.id.cl_membermall)
        val mall = Screens.next()!!
        assertEquals(MemberMallActivity::class.java, mall.javaClass)
        Screens.until { state("requests").any { it["path"].asString.contains("membercustom/get") } }
        click(mall, R.id.rl_image)
        // The image chooser is the newest window known to WindowManagerGlobal, and icon_btn_select
        // there starts the album pick.
        WindowManagerGlobal.getInstance().windowViews.last().findViewById<View>(R.id.icon_btn_select).performClick()
        val pick = shadowOf(mall).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(mall.cacheDir, "album.png")
        // The picked file is written to the cache directory so that a file Uri can be returned as
        // the pick result.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // receiveResult delivers RESULT_OK with the file Uri, as the album would.
        shadowOf(mall).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val delete = mall.findViewById<View>(R.id.iv_image_delete_item)
        Screens.until { delete.isShown }
        val image = state("images").single()
        assertEquals(image["url"].asString, state("member_malls").first()["MallCodeUrl"].asString)
        assertEquals("删除成功", toastAfter { delete.performClick() })
        assertTrue(!delete.isShown)
        assertEquals("", state("member_malls").first()["MallCodeUrl"].asString)
    }

    /**
     * On the face-device screen, choosing item 0 changes ReceiveWay to 1 and the label from 支付后领卡
     * to 支付前领卡, and the switch opens claiming. The applet switch does the same for its own record.
     */
    @Test
    fun setHowFaceDevicesAndTheAppletClaimTheCard() {
        val detail = runningRecharge()
        click(detail, R.id.tv_facesetting)
        val face = Screens.next()!!
        assertEquals(FaceCardSettingActtivity::class.java, face.javaClass)
        val way = face.findViewById<TextView>(R.id.tv_qingting_type)
        Screens.until { face.findViewById<View>(R.id.cl_qingting).isShown }
        assertEquals("支付后领卡", way.text.toString())
        way.performClick()
        val drop = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(drop).clickOnItem(0)
        Screens.until { state("receive_card_settings")[0]["ReceiveWay"].asInt == 1 }
        // the label shows the way once the server has taken it
        Screens.until { way.text.toString() == "支付前领卡" }
        val open = face.findViewById<Switch>(R.id.switch_qingting)
        open.performClick()
        Screens.until { open.isChecked }
        assertTrue(state("receive_card_settings")[0]["IsOpen"].asBoolean)

        click(detail, R.id.tv_applet)
        val applet = Screens.next()!!
        assertEquals(AppLetSettingActtivity::class.java, applet.javaClass)
        val switch = applet.findViewById<Switch>(R.id.switch_applet)
        Screens.until { switch.isShown }
        switch.performClick()
        Screens.until { switch.isChecked }
        // In receive_card_settings, index 0 is the face-device setting and index 3 is the applet
        // setting, as these checks use them.
        assertTrue(state("receive_card_settings")[3]["IsOpen"].asBoolean)
    }

    /**
     * Downloads the 600-pixel-wide poster as 推广海报.jpg into the media store, then copies the WeChat
     * claim link for user 1001 from the link dialog, which then closes.
     */
    @Test
    fun downloadThePosterAndCopyTheClaimLink() {
        val detail = runningRecharge()
        click(detail, R.id.tv_promotional)
        val poster = Screens.next()!!
        assertEquals(MmeberLogoDownloadAct::class.java, poster.javaClass)
        // External storage is marked mounted before the download is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val bg = poster.findViewById<ImageView>(R.id.im_bg)
        Screens.until { bg.drawable != null }
        assertEquals(600, (bg.drawable as BitmapDrawable).bitmap.width)
        assertEquals("已保存至相册", toastAfter { click(poster, R.id.bt_download_qrcodebg) })
        // insertStatements records the ContentResolver inserts, and the last one carries the saved
        // file's display name.
        assertEquals("推广海报.jpg", shadowOf(poster.contentResolver).insertStatements.last().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        click(detail, R.id.tv_url)
        val dialog = ShadowDialog.getLatestDialog()
        // ll_wx gets its click listener only once the dialog's link is ready, so the tap waits for
        // it.
        Screens.until { dialog.findViewById<View>(R.id.ll_wx).hasOnClickListeners() }
        dialog.findViewById<View>(R.id.ll_wx).performClick()
        val clip = (Screens.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://h5.member-portal.example/card/receive?userId=1001&channel=weixin", clip.getItemAt(0).text.toString())
        assertTrue(!dialog.isShowing)
    }
}
