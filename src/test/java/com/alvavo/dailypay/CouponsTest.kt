/*
 * Runs the coupon features under Robolectric: it opens screens by class name, taps and types as a
 * user would, feeds QR codes to the scanner and hands results between screens by hand. It then
 * checks the screens, the toasts and the JSON from Screens.standin() (requests, coupon_templates,
 * voucher_records). Every tap goes through tap(), which lets a second pass and clears
 * NoFastClickUtils.lastClickTime so that the app's fast-click guard does not drop it. Toast checks
 * count the toasts before the action and wait for one more. List checks read only laid-out rows
 * that hold tv_name.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.coupon.*
import com.alvavo.dailypay.act.personal.coupon.*
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.fragment.CouponTabFragment
import com.alvavo.dailypay.utils.NoFastClickUtils
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Coupons: the manager, creating, listing and stopping coupons, their posters, redeeming them and the records. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CouponsTest {
    /**
     * Class names in this package are joined to it for byName.
     */
    private val pkg = "com.alvavo.dailypay.act.personal.coupon."

    @Before
    fun graphics() = Screens.nativeGraphics()

    /** A screen no class starts, opened by its class name as a push's or banner's androidPage is. */
    private fun byName(cls: String): Activity {
        // The intent names only the package and the class, as a push or a banner would; the class
        // must be an Activity or asSubclass throws.
        val intent = Intent().setClassName(Screens.app.packageName, cls)
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** A tap a second after the last one (the app drops taps within a second of each other, by the wall clock). */
    private fun tap(v: () -> View) {
        Screens.pass(1000)
        // Clears the private lastClickTime by reflection; with it at 0 the guard sees the last tap
        // as long past.
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        // The view is looked up only after the wait, so a lambda like rows(list)[1] finds the row
        // as it is laid out now.
        val view = v()
        // A hidden or disabled view fails the test instead of taking a click that no user could
        // make.
        assertTrue(view.isShown && view.isEnabled)
        view.performClick()
    }

    private fun Activity.tap(id: Int) = tap { findViewById<View>(id) }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the newest dialog's whole window, so tapText and Screens.texts see its buttons and
     * list entries.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Searches depth-first for the first shown TextView whose whole text equals text; hidden
     * matches and partial matches are skipped.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps what shows the text (the row or button holding it). */
    private fun tapText(root: View, text: String) = tap {
        // The error lists the texts that are shown, so a missing label is easy to spot.
        var v = find(root, text) ?: error("no '$text' in ${Screens.texts(root)}")
        // Climbs from the label to the nearest ancestor with a click listener, so tapping 微信满减券
        // clicks its row; a label with its own listener is tapped directly.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v
    }

    /** Picks an entry of the app's drop-down list dialog. */
    private fun pick(index: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)

    /** The rows a list shows once laid out. */
    private fun rows(a: Activity): List<View> {
        // 50 ms pass first so the list can lay out its rows; only children holding tv_name count
        // as rows.
        Screens.pass(50)
        val list = a.findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_name) != null }
    }

    private fun toastAfter(count: Int): String {
        // count is read before the action; for count 3 this waits for a fourth toast and returns
        // the latest one, so an older toast with the same text cannot satisfy it.
        Screens.until { ShadowToast.shownToastCount() > count }
        return Screens.toast()
    }

    /**
     * Matches by prefix, keeping every recorded request whose path starts with the given one.
     */
    private fun requests(path: String): List<JsonObject> = Screens.standin().getAsJsonArray("requests").map { it.asJsonObject }
        .filter { it["path"].asString.startsWith(path) }

    /**
     * Request bodies are stored as JSON strings and are parsed here to read single fields.
     */
    private fun body(r: JsonObject) = JsonParser.parseString(r["body"].asString).asJsonObject

    /**
     * Returns the first entry of the named array whose field equals value; first throws if there
     * is none.
     */
    private fun list(name: String, field: String, value: String) = Screens.standin().getAsJsonArray(name).map { it.asJsonObject }
        .first { it[field].asString == value }

    private fun decode(bitmap: Bitmap): String {
        // Copies the bitmap's ARGB pixels into one array, row by row, for RGBLuminanceSource.
        val px = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the luminance into black and white for MultiFormatReader; decode
        // throws when it finds no code, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, px)))).text
    }

    /** Holds a coupon's QR code, as the customer shows it, in front of the scanner's camera. */
    private fun show(scan: Activity, code: String) {
        // A 320 px code drawn at 80,80 on a 480 px white frame leaves 80 px of white on every side
        // (80 + 320 + 80 = 480).
        val frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply { drawColor(Color.WHITE) }.drawBitmap(QRCodeEncoder.syncEncodeQRCode(code, 320, Color.BLACK), 80f, 80f, null)
        // The frame goes to the scanner view as a camera preview frame would.
        scan.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(frame)
    }

    private fun manager(): Activity {
        val m = byName(pkg + "CouponManagerActivity")
        // The manager counts as ready once its list has an adapter and tv_sending is no longer
        // "0"; for the default user it then reads 2.
        Screens.until { m.findViewById<RecyclerView>(R.id.recyclerview).adapter != null && m.text(R.id.tv_sending) != "0" }
        return m
    }

    /** From the Member tab to the coupon write-off's first screen. */
    private fun redeem(main: Activity, entry: String): Activity {
        // The 营销中心 tab is found by its label; tv_use_coupon then opens a dialog of write-off
        // kinds, and entry picks one by its text.
        tapText(main.findViewById(R.id.commotablayout), "营销中心")
        main.tap(R.id.tv_use_coupon)
        tapText(dialog(), entry)
        return Screens.next()!!
    }

    /**
     * For user 1001 the two WeChat coupons show and the Alipay one does not.
     */
    @Test
    fun managerShowsTheOpenChannelsAndTheIssuingSummary() {
        Screens.signIn()
        val m = manager()
        Screens.pass(50)
        val texts = Screens.texts(m)
        assertTrue(texts.containsAll(listOf("发券中", "2", "已结束", "1", "微信满减券", "微信换购券", "更多优惠券")))
        assertTrue("支付宝代金券" !in texts)
        // The body is compared as an exact JSON string, so the key name and the quoting matter.
        assertEquals("{\"userId\":\"1001\"}", requests("/api/weixincard/getpayopens").last()["body"].asString)
    }

    /**
     * A merchant not yet authorised at Alipay gets the first-time prompt instead of the create
     * screen; exactly one isneedauth request goes out, keyed UserId (capital U) with 1004.
     */
    @Test
    fun alipayCouponWaitsForTheFirstTimeAuthorisation() {
        Screens.signIn("13744440001", "112233")
        val m = manager()
        Screens.pass(50)
        tapText(m.window.decorView, "支付宝代金券")
        val prompt = Screens.nextOpened()
        assertEquals(CouponIsFirstSettingActivity::class.java, prompt.javaClass)
        assertTrue(Screens.texts(prompt).containsAll(listOf("提示", "首次创建支付宝代金券前，请先在支付宝完成商家券授权。")))
        assertEquals("{\"UserId\":\"1004\"}", requests("/api/voucher/isneedauth").single()["body"].asString)
    }

    /**
     * An authorised merchant goes straight to CouponAddActivity, and the created template is
     * checked field by field.
     */
    @Test
    fun authorisedMerchantCreatesAnAlipayCashCoupon() {
        Screens.signIn("13755550001", "556677")
        val m = byName(pkg + "CouponManagerActivity")
        Screens.until { Screens.texts(m).contains("支付宝代金券") }
        tapText(m.window.decorView, "支付宝代金券")
        val add = Screens.nextOpened()
        assertEquals(CouponAddActivity::class.java, add.javaClass)
        add.type(R.id.et_floor_amount, "50.00")
        add.type(R.id.et_amount, "5.00")
        add.type(R.id.et_coupon_num, "20")
        add.tap(R.id.tv_coupon_limit)
        // Takes entry 0 of the limit list; the end-time dialog is then accepted as it opens.
        pick(0)
        add.tap(R.id.tv_end_time)
        tapText(dialog(), "确定")
        // Toasts are counted before saving, so toastAfter waits for the save's own toast.
        val toasts = ShadowToast.shownToastCount()
        add.tap(R.id.btnSave)
        assertEquals("创建成功", toastAfter(toasts))
        val t = Screens.standin().getAsJsonArray("coupon_templates").last().asJsonObject
        // The template holds merchant 1005, Channel 1 and Type 1, with the amounts and count as
        // typed.
        assertEquals(listOf("1005", "1", "1", "5.00", "50.00", "20"), listOf("merchant_id", "Channel", "Type", "Amount", "FloorAmount", "Num").map { t[it].asString })
    }

    @Test
    fun couponTabsSumUpReceivedAndUsedCoupons() {
        Screens.signIn()
        val m = manager() as FragmentActivity
        // Each tab fragment carries its day count under MoneyInfo; tab(1) and tab(7) find the
        // fragment for that period and return its view.
        fun tab(days: Int) = m.supportFragmentManager.fragments.filterIsInstance<CouponTabFragment>().first { it.requireArguments().getSerializable("MoneyInfo") == days }.requireView()
        Screens.until { (tab(1).findViewById<TextView>(R.id.tv_coupon_num)).text.toString() == "3" }
        // The one-day tab: 3 received (+2 on the day before) and 0 used (-1).
        assertEquals(listOf("领券数量", "3", "较上一日", "+2", "核销数量", "0", "较上一日", "-1"), Screens.texts(tab(1)))
        tapText(m.window.decorView, "近7日")
        Screens.until { tab(7).findViewById<TextView>(R.id.tv_coupon_num).text.toString() == "4" }
        // Keeps only the value texts, those starting with a digit, +, - or 较; labels like 领券数量
        // drop out, leaving 4, +3, 1 and +1 with their comparisons.
        assertEquals(listOf("4", "较上周期", "+3", "1", "较上周期", "+1"), Screens.texts(tab(7)).filter { it[0].isDigit() || it[0] in "+-较" })
        // Summaries are requested for the 1, 7 and 30 day periods.
        assertEquals(setOf("1", "7", "30"), requests("/api/voucherrecord/getsummary").map { body(it)["Day"].asString }.toSet())
    }

    @Test
    fun createsADiscountCouponForAMiniProgramAndShowsItsPoster() {
        Screens.signIn()
        tapText(manager().window.decorView, "微信满减券")
        val add = Screens.nextOpened()
        // The first mini program's name shows before any is picked; pick(1) below chooses the
        // second, 演示商城.
        Screens.until { add.text(R.id.tv_appid) == "演示点单" }
        add.type(R.id.et_floor_amount, "100.00")
        add.type(R.id.et_amount, "10.00")
        add.type(R.id.et_coupon_num, "50")
        add.tap(R.id.tv_scene)
        pick(1)
        add.tap(R.id.tv_appid)
        pick(1)
        add.tap(R.id.tv_coupon_limit)
        pick(1)
        add.tap(R.id.tv_end_time)
        tapText(dialog(), "确定")
        // The chosen end date is read off the screen to compare it with PublishEndTime.
        val end = add.text(R.id.tv_end_time)
        val toasts = ShadowToast.shownToastCount()
        add.tap(R.id.btnSave)
        assertEquals("创建成功", toastAfter(toasts))
        // The poster screen is taken only after two seconds pass.
        Screens.pass(2000)
        val poster = Screens.next()!!
        assertEquals(CouponPushPosterActivity::class.java, poster.javaClass)
        val t = list("coupon_templates", "TemplateId", poster.intent.getStringExtra("TemplateId")!!)
        // Entry 1 of each list gives LimitNum 2, Scene 2 and AppName 演示商城; this WeChat discount
        // coupon is stored as Type 4 with Channel 2.
        assertEquals(listOf("1001", "4", "2", "演示小店", "10.00", "100.00", "50", "2", end, "2", "演示商城"),
            listOf("merchant_id", "Type", "Channel", "Name", "Amount", "FloorAmount", "Num", "LimitNum", "PublishEndTime", "Scene", "AppName").map { t[it].asString })
    }

    @Test
    fun createsAnExchangeCouponWithARemark() {
        Screens.signIn()
        tapText(manager().window.decorView, "微信换购券")
        val add = Screens.nextOpened()
        add.type(R.id.et_coupon_name, "拿铁兑换券")
        add.type(R.id.et_coupon_num, "30")
        add.type(R.id.et_scope, "到店兑换拿铁一杯")
        // Switches to relative validity; entry 7 of the duration list reads 领取后15天内有效 and is
        // stored as TimeType RELATIVE with DurationDay 15.
        add.tap(R.id.rb_time_type)
        add.tap(R.id.tv_time)
        pick(7)
        add.tap(R.id.tv_remarke)
        // Screens.started() gives the intent that the remark row sent; the remark screen is built
        // from it and its result is handed back by hand.
        val started = Screens.started()!!
        val remark = Robolectric.buildActivity(CouponAddRemarkeActivity::class.java, started).setup().get()
        remark.type(R.id.et_remark, "周末不可用")
        remark.tap(R.id.btnSave)
        shadowOf(add).receiveResult(started, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        assertEquals("周末不可用", add.text(R.id.tv_remarke))
        assertEquals("领取后15天内有效", add.text(R.id.tv_time))
        val toasts = ShadowToast.shownToastCount()
        add.tap(R.id.btnSave)
        assertEquals("创建成功", toastAfter(toasts))
        Screens.pass(2000)
        val t = list("coupon_templates", "TemplateId", Screens.next()!!.intent.getStringExtra("TemplateId")!!)
        // The saved template carries the name, count, scope, relative 15-day validity and the
        // remark.
        assertEquals(listOf("5", "拿铁兑换券", "30", "到店兑换拿铁一杯", "RELATIVE", "15", "周末不可用"),
            listOf("Type", "VoucherName", "Num", "AvailableScope", "TimeType", "DurationDay", "Remark").map { t[it].asString })
    }

    /**
     * The issued list shows two running coupons. Stopping the discount coupon leaves one running
     * and moves the stopped one under the ended filter.
     */
    @Test
    fun listsIssuedCouponsShowsTheirDetailsAndStopsOne() {
        Screens.signIn()
        tap { manager().findViewById(R.id.cl_coupon_detail) }
        val list = Screens.nextOpened()
        Screens.until { rows(list).size == 2 }
        assertEquals(listOf("换购券", "满减券"), rows(list).map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        assertEquals("柠檬茶兑换券", rows(list)[0].findViewById<TextView>(R.id.tv_name).text.toString())
        // 3 received plus 197 left makes the 200 that the detail screen shows as the count.
        assertEquals("已领取：3张  还剩余：197张  已核销：1张", rows(list)[1].findViewById<TextView>(R.id.tv_count).text.toString())
        tap { rows(list)[1].findViewById(R.id.tv_detail) }
        val detail = Screens.next()!!
        assertEquals(CouponDetailActivity::class.java, detail.javaClass)
        Screens.until { detail.text(R.id.et_amount) == "10.00" }
        assertEquals(listOf("100.00", "200", "1张", "公开领取", "线下门店"),
            listOf(R.id.et_floor_amount, R.id.et_coupon_num, R.id.tv_coupon_limit, R.id.tv_isprivate, R.id.tv_scene).map { detail.text(it) })
        tap { rows(list)[1].findViewById(R.id.tv_stoppush) }
        val toasts = ShadowToast.shownToastCount()
        tapText(dialog(), "确定停止")
        assertEquals("已停止发券", toastAfter(toasts))
        Screens.pass(2000)
        Screens.until { rows(list).size == 1 }
        // Template 501 is now marked Stopped.
        assertTrue(list("coupon_templates", "Id", "501")["Stopped"].asBoolean)
        list.tap(R.id.tv_state_screen)
        tapText(shadowOf(Screens.app).latestPopupWindow.contentView, "已结束")
        Screens.until { rows(list).size == 2 }
        // Under 已结束 the stopped coupon appears next to an ended one with 0 received of 100.
        assertEquals(listOf("已领取：0张  还剩余：100张  已核销：0张", "已领取：3张  还剩余：197张  已核销：1张"),
            rows(list).map { it.findViewById<TextView>(R.id.tv_count).text.toString() })
        // The ended filter is sent as Status 2.
        assertEquals(2, body(requests("/api/voucher/getlist").last())["Status"].asInt)
        list.tap(R.id.tv_state_screen)
        tapText(shadowOf(Screens.app).latestPopupWindow.contentView, "进行中")
        Screens.until { rows(list).size == 1 }
        tap { rows(list)[0].findViewById(R.id.tv_detail) }
        val exchange = Screens.next()!!
        assertEquals(CouponExchangeDetailActivity::class.java, exchange.javaClass)
        Screens.until { exchange.text(R.id.et_coupon_name) == "柠檬茶兑换券" }
        // The exchange detail shows the store, count, scope, usage rule and the value 7.
        assertTrue(Screens.texts(exchange).containsAll(listOf("演示小店", "50张", "到店兑换柠檬茶一杯", "每桌限用一张", "7")))
    }

    /**
     * The poster's image decodes to the receive URL for template T501. Saving the poster writes
     * one media entry named 代金券海报.jpg.
     */
    @Test
    fun posterCarriesTheQrCodeCustomersReceiveTheCouponWith() {
        Screens.signIn()
        tap { manager().findViewById(R.id.cl_coupon_detail) }
        val list = Screens.nextOpened()
        Screens.until { rows(list).size == 2 }
        tap { rows(list)[1].findViewById(R.id.tv_post) }
        val poster = Screens.next()!!
        val image = poster.findViewById<ImageView>(R.id.iv_poster)
        Screens.until { image.drawable != null }
        assertEquals("https://wx.merchant.example/coupon/receive?templateId=T501", decode((image.drawable as BitmapDrawable).bitmap))
        assertTrue(Screens.texts(poster).contains("小程序推广"))
        assertTrue("返回" !in Screens.texts(poster))
        // External storage is marked mounted before tv_download is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val toasts = ShadowToast.shownToastCount()
        poster.tap(R.id.tv_download)
        assertEquals("已保存至相册", toastAfter(toasts))
        // single() fails unless exactly one insert went through the content resolver.
        val saved = shadowOf(poster.contentResolver).insertStatements.single()
        assertEquals("代金券海报.jpg", saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    /**
     * An order of 120 with a 10.00 coupon (floor 100.00) leaves 110.00 to pay; the record keeps
     * cashier 3001 and the order amount.
     */
    @Test
    fun redeemsAScannedCouponOnAnOrder() {
        val main = Screens.signIn()
        val amount = redeem(main, "优惠券核销")
        amount.type(R.id.et_paymoney, "120")
        amount.tap(R.id.bt_gopay)
        val scan = Screens.next()!!
        show(scan, "880000000011")
        val detail = Screens.nextOpened()
        // The ?. makes the text read "null" while the detail screen has no tv_money yet, so the
        // wait simply goes on.
        Screens.until { detail.findViewById<TextView>(R.id.tv_money)?.text.toString() == "10.00" }
        assertTrue(Screens.texts(detail).containsAll(listOf("卡券ID：880000000011", "满100.00元可用")))
        detail.tap(R.id.bt_confirm)
        val success = Screens.nextOpened()
        assertEquals(UserCouponSuccesActivity::class.java, success.javaClass)
        Screens.until { success.text(R.id.tv_cash_name) == "核销收银员：张老板" }
        assertTrue(Screens.texts(success).containsAll(listOf("核销门店：演示门店", "￥110.00")))
        val record = list("voucher_records", "VoucherId", "880000000011")
        assertEquals(listOf("3001", "120"), listOf(record["cash_id"].asString, record["OrderAmount"].asString))
    }

    /**
     * Skipping the amount and typing the code still redeems an exchange coupon; its record keeps
     * an empty OrderAmount.
     */
    @Test
    fun redeemsAnExchangeCouponByItsTypedNumber() {
        val main = Screens.signIn()
        val amount = redeem(main, "优惠券核销")
        amount.tap(R.id.tv_skip)
        tapText(dialog(), "确定")
        val scan = Screens.next()!!
        scan.tap(R.id.bt_input)
        val input = Screens.next()!!
        assertEquals(InputCoupnNumActivity::class.java, input.javaClass)
        input.type(R.id.et_coupon_num, "880000000021")
        input.tap(R.id.btnConfirm)
        val detail = Screens.nextOpened()
        Screens.until { detail.findViewById<TextView>(R.id.tv_coupon_name)?.text.toString() == "柠檬茶兑换券" }
        // Scope lines are numbered and joined with \r\n.
        assertTrue(Screens.texts(detail).contains("1.到店兑换柠檬茶一杯\r\n2.每桌限用一张"))
        detail.tap(R.id.bt_confirm)
        val success = Screens.nextOpened()
        assertEquals(UserCouponExchangeSuccesActivity::class.java, success.javaClass)
        Screens.until { success.text(R.id.tv_cash_name) == "核销收银员：张老板" }
        assertEquals("", list("voucher_records", "VoucherId", "880000000021")["OrderAmount"].asString)
    }

    /**
     * 50 is under the 100.00 floor, 880000000013 is already used and 880000009999 is unknown. Each
     * gets its own toast, no screen is started and 013 keeps its single record.
     */
    @Test
    fun usedUnknownOrTooSmallOrdersAreRefused() {
        val main = Screens.signIn()
        val amount = redeem(main, "优惠券核销")
        amount.type(R.id.et_paymoney, "50")
        amount.tap(R.id.bt_gopay)
        val scan = Screens.next()!!
        var toasts = ShadowToast.shownToastCount()
        show(scan, "880000000012")
        // These toasts begin with two spaces.
        assertEquals("  订单金额未满100.00元，不能使用该券", toastAfter(toasts))
        // 2.1 seconds pass before the next code is shown.
        Screens.pass(2100)
        toasts = ShadowToast.shownToastCount()
        show(scan, "880000000013")
        assertEquals("  该券已核销，不能重复使用", toastAfter(toasts))
        scan.tap(R.id.bt_input)
        val input = Screens.next()!!
        input.type(R.id.et_coupon_num, "880000009999")
        toasts = ShadowToast.shownToastCount()
        input.tap(R.id.btnConfirm)
        assertEquals("  券码不存在", toastAfter(toasts))
        // null means no screen was started after the refusals.
        assertEquals(null, Screens.started())
        assertEquals(1, Screens.standin().getAsJsonArray("voucher_records").count { it.asJsonObject["VoucherId"].asString == "880000000013" })
    }

    /**
     * A punch card code opens BoseWebActivity, with the card type and number in the URL fragment.
     */
    @Test
    fun scannedPunchCardOpensItsPage() {
        val main = Screens.signIn()
        val scan = redeem(main, "次卡核销")
        show(scan, "SC2025000001")
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        val page = Screens.started()!!
        assertEquals(BoseWebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.endsWith("#/CouponWriteOffDetail?cardType=1&cardNo=SC2025000001"))
    }

    /** The records' filter screen, once it has the stores and cashiers to offer. */
    private fun filter(records: Activity): Pair<Activity, Intent> {
        // tvMore starts the filter screen; the screen is built here from that intent so that its
        // result can be passed back.
        records.tap(R.id.tvMore)
        val started = Screens.started()!!
        val filter = Robolectric.buildActivity(CouponRecordScreenActivity::class.java, started).setup().get()
        // storeData is private and is read by reflection; the screen is returned only once
        // storeData is non-null.
        val stores = CouponRecordScreenActivity::class.java.getDeclaredField("storeData").apply { isAccessible = true }
        Screens.until { stores.get(filter) != null }
        return filter to started
    }

    /**
     * Store entry 2 (StoreId 2403) with a start date of today narrows three records to one, whose
     * detail is then opened.
     */
    @Test
    fun recordsAreFilteredByStoreAndShowTheirDetail() {
        Screens.signIn("13744440001", "112233")
        val records = byName(pkg + "CouponUsedRecordListActivity")
        Screens.until { rows(records).size == 3 }
        val (filter, started) = filter(records)
        filter.tap(R.id.rl_storename)
        pick(2)
        filter.tap(R.id.tv_start_time)
        tapText(dialog(), "确定")
        filter.tap(R.id.tv_confirm)
        shadowOf(records).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        Screens.until { rows(records).size == 1 }
        val row = rows(records)[0]
        assertEquals("核销收银员：钱收银", row.findViewById<TextView>(R.id.tv_cashier_name).text.toString())
        val body = body(requests("/api/voucherrecord/getlist").last())
        // The start time is sent as today's date at 00:00.
        assertEquals(listOf("2403", "${LocalDate.now()} 00:00"), listOf(body["StoreId"].asString, body["UseStartTime"].asString))
        tap { rows(records)[0] }
        val detail = Screens.next()!!
        Screens.until { detail.text(R.id.tv_couponid) == "880000000042" }
        assertTrue(Screens.texts(detail).containsAll(listOf("体验小店", "支付宝", "代金券", "体验二店", "钱收银")))
    }

    /**
     * Entry 3 is a store without cashiers, so the cashier row only shows a toast. Reset then sends
     * StoreId 0 and the whole of today, 00:00 to 23:59, which gives two records.
     */
    @Test
    fun filterOffersNoCashierOfAnEmptyStoreAndResetsToToday() {
        Screens.signIn("13744440001", "112233")
        val records = byName(pkg + "CouponUsedRecordListActivity")
        Screens.until { rows(records).size == 3 }
        val (filter, started) = filter(records)
        filter.tap(R.id.rl_storename)
        pick(3)
        filter.tap(R.id.rl_cashname)
        assertEquals("该门店下暂无收银员", Screens.toast())
        filter.tap(R.id.tv_reset)
        filter.tap(R.id.tv_confirm)
        shadowOf(records).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        Screens.until { rows(records).size == 2 }
        val body = body(requests("/api/voucherrecord/getlist").last())
        assertEquals(listOf("0", "${LocalDate.now()} 00:00", "${LocalDate.now()} 23:59"),
            listOf("StoreId", "UseStartTime", "UseEndTime").map { body[it].asString })
    }
}
