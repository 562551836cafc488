/*
 * Robolectric tests drive the Mine area's device and settings screens by clicking real views, then
 * check both what each screen shows and the JSON state that Screens.standin() returns. Most tests
 * start from mine(), which signs in and moves the main pager to index 3. Device tests start from
 * equipment(), which reaches device management by scanning a speaker code from Home. Each step
 * that leaves a screen goes through click() and takes the next activity from Screens.next(), so
 * steps must run in the order a user would tap. Waits wrap a condition in Screens.until instead of
 * sleeping for a fixed time.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alvavo.dailypay.act.personal.AddDagonflyActivity
import com.alvavo.dailypay.act.personal.EquipmentManagementActivity
import com.alvavo.dailypay.act.personal.GzhGuideActivity
import com.alvavo.dailypay.act.personal.M4DataActivity
import com.alvavo.dailypay.common.dialog.BoPuRemindDialog
import com.alvavo.dailypay.common.dialog.PrintDialog
import com.alvavo.dailypay.common.service.BackgroundService
import com.alvavo.dailypay.common.service.DaemonService
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.google.gson.JsonObject
import com.iflytek.cloud.SpeechSynthesizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The Mine area's settings: voice broadcast, optimisation, devices, M4 data and the ticket items printed. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /** Signs in as the boss and shows the Mine tab. */
    private fun mine(): Activity {
        val main = Screens.signIn()
        // Index 3 of the main ViewPager is used as the Mine tab. Setting currentItem directly
        // skips the tab bar, and the pass that follows lets the page settle before callers look up
        // its views.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 3
        Screens.pass(100)
        return main
    }

    /**
     * Returns whatever Screens.next() yields after the click. The result is nullable because a
     * click may open nothing, so callers that expect a new screen add !!.
     */
    private fun click(a: Activity, id: Int): Activity? {
        a.findViewById<View>(id).performClick()
        return Screens.next()
    }

    /**
     * Throws a null-pointer exception if tapping the horn row opens no screen, which makes a
     * broken entry fail here rather than later.
     */
    private fun playKit(): Activity = click(mine(), R.id.rl_personal_horn)!!

    /**
     * The shown-count check comes first, so the text comparison only runs once at least one toast
     * exists.
     */
    private fun toasted(text: String) = Screens.until { ShadowToast.shownToastCount() > 0 && Screens.toast() == text }

    /**
     * Assumes a dialog is showing and that it has a btnConfirm view; the lookup fails otherwise.
     */
    private fun dialogOk() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

    /**
     * first throws NoSuchElementException when no terminal has this SNCode, so a bind that never
     * reached the recorded state fails loudly.
     */
    private fun terminal(sn: String): JsonObject =
        Screens.standin().getAsJsonArray("terminals").map { it.asJsonObject }.first { it["SNCode"].asString == sn }

    /**
     * Passing 20 between checks gives asynchronously loaded data the chance to reach the views
     * before the text is looked for again.
     */
    private fun seen(a: Activity, text: String) = Screens.until { Screens.pass(20); Screens.texts(a).contains(text) }

    private fun row(a: Activity, id: Int, position: Int) = row(a.findViewById(id), position)

    /**
     * A view holder exists only for a row that is laid out, so an off-screen position has to be
     * scrolled to first, as item() in the print test does.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Picks the store and then the cashier in their drop-down lists, once the store list has loaded. */
    private fun choose(add: Activity, store: String, cashier: String) {
        // The store list loads behind a dialog, so nothing is tapped until no dialog is showing.
        Screens.until { ShadowDialog.getLatestDialog()?.isShowing != true }
        for ((id, name) in listOf(R.id.ll_store to store, R.id.ll_cash to cashier)) {
            // The last alert dialog is remembered so the wait can tell the new drop-down apart
            // from the store list that was just dismissed. Without this, the cashier step could
            // pick from the stale store dialog.
            val before = ShadowAlertDialog.getLatestAlertDialog()
            add.findViewById<View>(id).performClick()
            Screens.until { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it != before && it.isShowing } }
            val list = ShadowAlertDialog.getLatestAlertDialog().listView
            // Clicks the first index whose item text equals name. first throws when the name is
            // absent, for example when a cashier has not loaded.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem((0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name })
        }
    }

    private fun scan(a: Activity, id: Int, text: String) {
        // Encodes text as a 300-pixel black QR bitmap and hands it to the view's preview-frame
        // callback, so the scanner decodes it without a camera.
        a.findViewById<ZXingView>(id).onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(text, 300, android.graphics.Color.BLACK))
        Screens.pass(100)
    }

    /** From Home's payment codes: scanning a BoPu speaker's code sends the boss on to device management. */
    private fun equipment(): Activity {
        val main = Screens.signIn()
        // Camera permission is granted up front so the scanner screen can open straight onto its
        // view.
        shadowOf(Screens.app).grantPermissions(android.Manifest.permission.CAMERA)
        Thread.sleep(1100) // the grid refuses a tap within a second of the last one
        val grid = main.findViewById<RecyclerView>(R.id.goods_recyclerview)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { Screens.texts(it).contains("收款码") }.performClick()
        // The grid cell carrying the payment-code label opens the code screen. Its tvMore view
        // then opens the scanner.
        val codes = Screens.next()!!
        val scanner = click(codes, R.id.tvMore)!!
        // The code's path ends with the speaker serial BP20000001, which the device tests later
        // read back.
        scan(scanner, R.id.zxingview1, "http://qrpay.example/bopu/BP20000001")
        // Scanning this code raises BoPuRemindDialog. Confirming it opens device management, which
        // is returned.
        Screens.until { ShadowDialog.getLatestDialog() is BoPuRemindDialog }
        dialogOk()
        return Screens.next()!!
    }

    @Test
    fun testPushArrivesAndIsSpoken() {
        // SPOKEN is cleared so the final check sees only speech from this test.
        SpeechSynthesizer.SPOKEN.clear()
        val kit = playKit()
        // Sound reminders are expected to start switched on before the push test is sent.
        assertTrue(kit.findViewById<CompoundButton>(R.id.switch_personal_soundremind).isChecked)
        kit.findViewById<View>(R.id.rl_push_test).performClick()
        toasted("已发送测试消息，请检查")
        // The test push is taken from the recorded pushes. Its alias 3001 is the boss's cashier
        // id, and its message is fed back through the JPush receiver as a custom message.
        val push = Screens.standin().getAsJsonArray("pushes")[0].asJsonObject
        assertEquals("3001", push["alias"].asString)
        JPushMessageReceiver.deliver(Screens.app, "message", CustomMessage().apply { message = push["message"].asString })
        Screens.pass(100)
        // The spoken text is the app name followed by a received-amount phrase for 0.01.
        assertEquals(kit.getString(R.string.app_name) + "收款0.01元", SpeechSynthesizer.SPOKEN.last())
    }

    @Test
    fun keepAliveSwitchRunsTheDaemonAndGuideOpensWeChat() {
        val kit = playKit()
        val app = shadowOf(Screens.app)
        while (app.nextStartedService != null) Unit // those the main screen started
        kit.findViewById<View>(R.id.switch_permanment).performClick()
        assertEquals(BackgroundService::class.java.name, app.nextStartedService.component!!.className)
        // Robolectric does not run started services by itself. Creating BackgroundService here
        // runs its onCreate, which is expected to start DaemonService.
        Robolectric.buildService(BackgroundService::class.java).create()
        val daemon = app.nextStartedService
        assertEquals(DaemonService::class.java.name, daemon.component!!.className)
        // DaemonService is built from the very intent it was started with and given a start
        // command. Its last foreground notification must then carry the resident text.
        val service = Robolectric.buildService(DaemonService::class.java, daemon).create().startCommand(0, 1).get()
        assertEquals("应用常驻中", shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.text").toString())
        kit.findViewById<View>(R.id.switch_permanment).performClick()
        // Switching off stops both services, with BackgroundService stopped before DaemonService.
        assertEquals(BackgroundService::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(DaemonService::class.java.name, app.nextStoppedService.component!!.className)
        val gzh = click(kit, R.id.rl_gzh)!!
        assertEquals(GzhGuideActivity::class.java, gzh.javaClass)
        gzh.findViewById<View>(R.id.tv_gotoweixin).performClick()
        dialogOk()
        // Confirming the guide dialog launches another app's launcher activity by its class name.
        assertEquals("com.tencent.mm.ui.LauncherUI", Screens.started()!!.component!!.className)
    }

    @Test
    fun voicePermissionKeepsTheChosenCashiers() {
        val voice = click(playKit(), R.id.rl_void_permission)!!
        val list = voice.findViewById<RecyclerView>(R.id.recyclerview)
        seen(voice, "李收银")
        // Ticking cb_second on row 2 adds the second cashier, so the boss's saved list becomes
        // 3001 and 3002.
        row(list, 2).findViewById<View>(R.id.cb_second).performClick()
        voice.findViewById<View>(R.id.tv_save).performClick()
        toasted("设置成功")
        assertEquals("[\"3001\",\"3002\"]", Screens.standin().getAsJsonObject("voice_settings")["3001"].toString())
        // A successful save also closes the screen.
        assertTrue(voice.isFinishing)
    }

    @Test
    fun optimizeSettingsOpenTheSystemScreens() {
        // With notifications disabled, the test expects rl_power_saving to be enabled and to lead
        // to this app's notification settings.
        shadowOf(Screens.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The manufacturer is set so that the keep-alive and power rows resolve to the vendor's
        // own settings activities checked below.
        ShadowBuild.setManufacturer("Xiaomi")
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Screens.app.packageName))
        // Registers an activity able to handle the app-details settings intent, which
        // tv_sys_setting is expected to open.
        shadowOf(Screens.app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppInfo" } })
        val opt = click(playKit(), R.id.rl_optimize)!!
        // Clicks a row and returns the intent it started; !! fails the test if the row started
        // nothing.
        fun opens(id: Int): Intent {
            opt.findViewById<View>(id).performClick()
            return Screens.started()!!
        }
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opens(R.id.rl_battery_setting).action)
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", opens(R.id.rl_keepalive).component!!.className)
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", opens(R.id.rl_powersetting).component!!.className)
        assertTrue(opt.findViewById<View>(R.id.rl_power_saving).isEnabled)
        val notify = opens(R.id.rl_power_saving)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.action)
        assertEquals(Screens.app.packageName, notify.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opens(R.id.tv_sys_setting).action)
    }

    @Test
    fun deviceListShowsInfoAndSetsTheCashMode() {
        val list = equipment()
        assertEquals(EquipmentManagementActivity::class.java, list.javaClass)
        seen(list, "SN码：QT10000001")
        assertTrue(Screens.texts(list).contains("(张老板)"))
        row(list, R.id.recyclerview, 0).performClick()
        val info = Screens.next()!!
        seen(info, "演示门店")
        assertTrue(Screens.texts(info).containsAll(listOf("QT10000001", "张老板", "普通收银")))
        // ll_cash_set opens the cash-mode screen for a result. The request intent is kept so that
        // the result can be handed back to info by hand.
        val mode = click(info, R.id.ll_cash_set)!!
        val asked = shadowOf(info).nextStartedActivityForResult.intent
        mode.findViewById<View>(R.id.rb_settled).performClick()
        // A lone dot as the unit price must be rejected with the zero-price toast before 5 is
        // accepted.
        mode.findViewById<EditText>(R.id.tv_unit).setText(".")
        mode.findViewById<View>(R.id.btnSaves).performClick()
        toasted("单份价格不能为0")
        mode.findViewById<EditText>(R.id.tv_unit).setText("5")
        mode.findViewById<View>(R.id.btnSaves).performClick()
        dialogOk()
        toasted("设置成功")
        // Saving fixed-amount mode at 5 stores CashMode 2 and UnitPrice 5, both as strings, inside
        // the terminal's ParaJson text.
        assertEquals("{\"CashMode\":\"2\",\"UnitPrice\":\"5\"}", terminal("QT10000001")["ParaJson"].asString)
        // Robolectric does not pass results between activities, so the mode screen's result code
        // and intent are delivered to info here. Only after that does info show the 5-per-portion
        // label.
        shadowOf(info).receiveResult(asked, shadowOf(mode).resultCode, shadowOf(mode).resultIntent)
        seen(info, "定额收银：5元/份")
        // On the info screen, btnSaves unbinds the device after confirmation, which leaves cash_id
        // empty.
        info.findViewById<View>(R.id.btnSaves).performClick()
        dialogOk()
        toasted("解绑成功")
        assertEquals("", terminal("QT10000001")["cash_id"].asString)
    }

    @Test
    fun scannedDragonflyIsBoundToTheChosenCashier() {
        val scanner = click(equipment(), R.id.tvMore)!!
        // The scanned JSON carries the serial in Content with QRType 10. It opens
        // AddDagonflyActivity with that serial already filled in.
        scan(scanner, R.id.zxingview, """{"Content":"QT10000002","QRType":"10"}""")
        val add = Screens.next()!!
        assertEquals(AddDagonflyActivity::class.java, add.javaClass)
        assertEquals("QT10000002", add.findViewById<TextView>(R.id.tvSN).text.toString())
        choose(add, "演示门店", "李收银")
        add.findViewById<View>(R.id.btnSaves).performClick()
        toasted("绑定成功")
        // Choosing the second cashier binds the device to cash_id 3002.
        assertEquals("3002", terminal("QT10000002")["cash_id"].asString)
        assertTrue(add.isFinishing)
    }

    @Test
    fun boPuSpeakerIsBoundOnceByItsQrCode() {
        val list = equipment()
        // The same code is bound twice. The first pass succeeds, the second gets the already-bound
        // toast, and cash_id stays at the boss's 3001.
        for (answer in listOf("绑定成功", "该设备已被绑定")) {
            val scanner = click(list, R.id.tvMore)!!
            scan(scanner, R.id.zxingview, "http://qrpay.example/bopu/BP20000001")
            val add = Screens.nextOpened()
            // The add screen shows the full scanned URL, and its tvSN holds the serial cut from
            // it.
            seen(add, "http://qrpay.example/bopu/BP20000001")
            assertEquals("BP20000001", add.findViewById<TextView>(R.id.tvSN).text.toString())
            choose(add, "演示门店", "张老板")
            add.findViewById<View>(R.id.btnSaves).performClick()
            toasted(answer)
        }
        assertEquals("3001", terminal("BP20000001")["cash_id"].asString)
    }

    @Test
    fun m4UpgradeIsAuthorisedThroughItsCode() {
        val main = mine()
        Screens.until { main.findViewById<View>(R.id.tv_m4update).isShown }
        val m4 = click(main, R.id.tv_m4)!!
        // A fresh account starts in the not-upgraded state.
        assertEquals("未升级", m4.findViewById<TextView>(R.id.tv_state).text.toString())
        val edit1 = click(m4, R.id.ll_update_m4)!!
        assertTrue(edit1.findViewById<TextView>(R.id.tv_reminder).text.contains("王建国"))
        edit1.findViewById<EditText>(R.id.et_ali_acount).setText("wang@example.com")
        val edit2 = click(edit1, R.id.bt_next)!!
        val next = edit2.findViewById<Button>(R.id.bt_next)
        // bt_next starts disabled on this step, so the test waits for it rather than clicking at
        // once.
        Screens.until { next.isEnabled }
        next.performClick()
        // The first click submits the authorisation and shows an in-progress toast. The recorded
        // BatchNo is then authorised by a POST to the H5 endpoint, and the response must contain
        // true.
        toasted("授权中")
        val batch = Screens.standin().getAsJsonArray("m4_auths")[0].asJsonObject["BatchNo"].asString
        val c = URL("https://h5.merchant.example/m4/authorize?batchNo=$batch").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        assertTrue(c.inputStream.bufferedReader().readText().contains("true"))
        // Clicking again after authorisation opens M4DataActivity, now in the upgraded state.
        next.performClick()
        val done = Screens.nextOpened()
        assertEquals(M4DataActivity::class.java, done.javaClass)
        assertEquals("已升级", done.findViewById<TextView>(R.id.tv_state).text.toString())
        done.findViewById<View>(R.id.ll_update_m4).performClick()
        // Tapping the row on the upgraded screen makes tv_state show the bound account.
        Screens.until { done.findViewById<TextView>(R.id.tv_state).text.toString() == "wang@example.com" }
    }

    @Test
    fun printDialogKeepsTheChosenTicketItems() {
        val setting = click(mine(), R.id.tv_setting)!!
        setting.findViewById<View>(R.id.rlPrintSetting).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PrintDialog
        val items = dialog.findViewById<RecyclerView>(R.id.recyclerview1)
        // Ticket items load asynchronously, so nothing is clicked until the adapter has rows.
        Screens.until { items.adapter!!.itemCount > 0 }
        fun item(position: Int): View {
            // Scrolling first makes the row lay out so that row() can find its view holder.
            items.scrollToPosition(position)
            Screens.pass(20)
            return row(items, position)
        }
        // The checks below expect row 3 (order number) to start ticked and row 8 (order amount) to
        // start unticked. One click on each flips them.
        item(3).performClick()
        item(8).performClick()
        assertEquals("订单号", item(3).findViewById<TextView>(R.id.tv_title).text.toString())
        assertFalse(item(3).findViewById<CheckBox>(R.id.cb_check).isChecked)
        assertEquals("订单金额", item(8).findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(item(8).findViewById<CheckBox>(R.id.cb_check).isChecked)
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        // Saved items are kept as a comma-separated id list. The check expects row 8 stored as 9
        // and row 3 absent as 4.
        val kept = Screens.app.getSharedPreferences("printSetting", 0).getString("ticketitem", "")!!.split(",")
        assertTrue(kept.contains("9") && !kept.contains("4"))
        // A new PrintDialog reads the saved list, so OrderNo is no longer printed.
        assertFalse(PrintDialog(setting).isPrintData(EnumPrinterTicketItem.OrderNo))
        assertTrue(Screens.standin().getAsJsonArray("requests").any { it.asJsonObject["path"].asString == "/api/printer/getticketitem" })
        setting.findViewById<View>(R.id.rlPrintSetting).performClick()
        val again = (ShadowDialog.getLatestDialog() as PrintDialog).findViewById<RecyclerView>(R.id.recyclerview1)
        // Reopening the dialog must show row 3 still unticked, which means the saved choice is
        // restored.
        Screens.until { Screens.pass(20); again.findViewHolderForAdapterPosition(3) != null }
        assertFalse(row(again, 3).findViewById<CheckBox>(R.id.cb_check).isChecked)
    }
}
