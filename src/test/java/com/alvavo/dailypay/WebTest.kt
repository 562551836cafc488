/*
 * Checks the notice detail screen and the app's web containers, reached from the main tabs, the
 * home grid, the member centre, the banner and the settings. No page script runs. The test calls
 * the WebView clients' callbacks and the JavaScript interface object directly, as a page would. It
 * then checks loaded URLs, titles, started intents and the requests recorded by Screens.standin().
 * Two statics are reset by reflection so that taps and events do not leak between actions or
 * tests: the EventBus default instance before each test, and NoFastClickUtils.lastClickTime before
 * each tap.
 */
package com.alvavo.dailypay

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.ScanActivity
import com.alvavo.dailypay.act.personal.SettingActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.base.BaseWebOriginActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.NoticeDetailActivity
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.alvavo.dailypay.fragment.main.MemberCenterFragment
import com.alvavo.dailypay.fragment.main.PersonalNewFragment
import com.alvavo.dailypay.fragment.main.SystemMsgFragment
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Notice detail and the web containers, opened from the main screen; pages are driven as their scripts would. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
    /** A new process has a new event bus: home screens of earlier tests must not hear this test's banner. */
    @Before
    fun newEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)

    /**
     * The tab layout's first child holds one view per tab. The tests use 1 for the member centre,
     * 2 for notices and 3 for the personal page.
     */
    private fun tab(main: Activity, i: Int) =
        (main.findViewById<CommonTabLayout>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(i).performClick()

    /**
     * Throws if no fragment of type T is attached or its view has not been created.
     */
    private inline fun <reified T : Fragment> page(a: Activity): View =
        (a as FragmentActivity).supportFragmentManager.fragments.first { it is T }.requireView()

    /** Taps a view as a person would, more than a second after the last tap. */
    private fun tap(v: View) {
        // A zero last-click time makes the throttle see a long gap, so consecutive taps in one
        // test all register.
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        v.performClick()
    }

    /**
     * Searches only the children currently laid out and throws if none of them shows the text.
     */
    private fun row(list: ViewGroup, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.texts(it).contains(text) }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tvTitle).text.toString()

    /**
     * A request matches by path prefix or by exact gateway_method. The safe call skips requests
     * that have no gateway_method.
     */
    private fun requests(key: String) = Screens.standin()["requests"].asJsonArray.map { it.asJsonObject }
        .filter { it["path"].asString.startsWith(key) || it["gateway_method"]?.asString == key }

    private fun grant(vararg permissions: String) = shadowOf(Screens.app).grantPermissions(*permissions)

    /** The WebView the X5 view shows: the system one, since the X5 core can't load here. */
    private fun engine(web: Activity) = web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).view as android.webkit.WebView

    /** The intent and request code of the screen the activity started last for a result. */
    private fun forResult(a: Activity): Pair<Intent, Int> = shadowOf(a).nextStartedActivityForResult.let { it.intent to it.requestCode }

    /**
     * A minimal chooser request: one file, one accepted type, no capture. Tests vary only the
     * accepted type.
     */
    private fun accepting(type: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** Swipes the home banner to the loan advert's page (AD17, shown to OEM merchants, seed-web.json) and taps it. */
    private fun tapLoanBanner(home: View) {
        val banner = home.findViewById<BGABanner>(R.id.banner_bga)
        Screens.until { banner.visibility == View.VISIBLE }
        // Indexes AD17 among the adverts whose showTarget is "2", taken as the banner's page
        // order. indexOfFirst gives -1 if AD17 is absent.
        val at = Screens.standin()["adverts"].asJsonArray.map { it.asJsonObject }.filter { it["showTarget"].asString == "2" }.indexOfFirst { it["id"].asString == "AD17" }
        val pager = banner.getChildAt(0) as ViewPager
        // The jump is made without smooth scrolling so the page is current at once.
        pager.setCurrentItem(at, false)
        // ViewPager.LayoutParams.position is private and is read by reflection. The child order
        // need not match page order, so the child is found by its page position.
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { position.getInt(it.layoutParams) == at }.performClick()
    }

    @Test
    fun noticeOpensItsDetail() {
        val main = Screens.signIn()
        tab(main, 2)
        val list = page<SystemMsgFragment>(main).findViewById<RecyclerView>(R.id.recyclerview)
        Screens.until { Screens.texts(list).contains("收款码更换提醒") }
        row(list, "收款码更换提醒").performClick()
        val detail = Screens.next()!!
        assertEquals(NoticeDetailActivity::class.java, detail.javaClass)
        val content = detail.findViewById<TextView>(R.id.tv_notice_content)
        Screens.until { content.text.isNotEmpty() }
        assertEquals(listOf("消息详情", "收款码更换提醒", "旧版收款码将于6月30日停用，请到门店领取新码。"), Screens.texts(detail).map { it.trim() })
        // single() fails unless the notice detail was requested exactly once.
        val asked = JsonParser.parseString(requests("api.dailypay.helpcenter.noticedetail").single()["body"].asString).asJsonObject
        // biz_content is itself a JSON string inside the request body.
        assertEquals("{\"notice_id\":11}", asked["biz_content"].asString)
    }

    @Test
    fun storeManagementPageCachesItsScriptsAndServesTheBridge() {
        // Permissions are granted up front, so the scanner and page actions need no prompt.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = page<CashierPlatformFragment>(Screens.signIn())
        tap(row(home.findViewById(R.id.goods_recyclerview), "门店管理"))
        val web = Screens.next()!!
        assertEquals(BoseWebActivity::class.java, web.javaClass)
        assertEquals("门店管理", title(web))
        val view = engine(web)
        val url = shadowOf(view).lastLoadedUrl
        // The user's ids and the route fragment are checked; the agentid value is not.
        assertTrue(url, url.startsWith("https://h5.merchant.example/?isApp=1&merchantid=1001&cashid=3001&cashtype=6&agentid=") && url.endsWith("#/ShopManage"))
        // the page's script is fetched once and then served from the cache
        val script = { shadowOf(view).webViewClient.shouldInterceptRequest(view, "https://h5.merchant.example/static/app.js").mimeType }
        assertEquals(listOf("text/html", "text/javascript"), listOf(script(), script()))
        assertEquals(1, requests("/static/app.js").size)
        // The bridge object is the one registered under the name "android".
        val bridge = shadowOf(view).getJavascriptInterface("android") as BoseWebActivity.JavaInterface
        bridge.setWebViewTitle("新增门店")
        assertEquals("新增门店", title(web))
        bridge.openScanner()
        val (ask, code) = forResult(web)
        // The scan screen is built from the same intent the bridge started.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, ask).setup().get()
        val frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)
        // A 480 by 480 white frame with a 320-pixel QR code drawn at offset 80, which centres it.
        Canvas(frame).apply { drawColor(Color.WHITE) }.drawBitmap(QRCodeEncoder.syncEncodeQRCode("6921734900012", 320, Color.BLACK), 80f, 80f, null)
        scan.findViewById<ZXingView>(R.id.zxingview).onPreviewFrame(frame)
        Screens.until { scan.isFinishing }
        // The scan result is delivered to the container together with the request code the bridge
        // used.
        shadowOf(web).receiveResult(ask, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals(10000, code)
        // The scanned text reaches the page as a javascript: URL calling onAndroidScanSuccess with
        // the text quoted.
        assertEquals("javascript:onAndroidScanSuccess(\"6921734900012\")", shadowOf(view).lastLoadedUrl)
        bridge.backHomePage()
        // Screens.started returns an intent rather than an activity. Only the CLEAR_TOP bit of its
        // flags is checked.
        val home2 = Screens.started()!!
        assertEquals(MainActivity::class.java.name, home2.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home2.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        bridge.webFinish()
        assertTrue(web.isFinishing)
    }

    @Test
    fun appletsEntriesOpenTheShopPagesWhichUploadAndDial() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Signs in as the second account, the one whose home shows the applets entries and the
        // loan banner.
        val home = page<CashierPlatformFragment>(Screens.signIn("13500135000", "135135"))
        val grid = home.findViewById<RecyclerView>(R.id.goods_recyclerview)
        tap(row(grid, "智慧门店"))
        val shop = Screens.next()!!
        assertEquals("https://h5.shop.example/applets?mid=1701", shadowOf(engine(shop)).lastLoadedUrl)
        // the page names itself once loaded
        shadowOf(engine(shop)).webChromeClient.onReceivedTitle(engine(shop), "健身一馆")
        assertEquals("健身一馆", title(shop))
        tap(row(grid, "安心付"))
        val fit = Screens.next()!!
        val view = engine(fit)
        assertEquals("https://h5.shop.example/applets?mid=1701&page=/packages/fitness/index&source=app", shadowOf(view).lastLoadedUrl)
        var picked: List<Uri>? = null
        // The callback stores the chosen URIs so the result can be compared with what was
        // delivered.
        shadowOf(view).webChromeClient.onShowFileChooser(view, { picked = it.toList() }, accepting("image/*"))
        val (chooser, _) = forResult(fit)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // A result whose data is one URI reaches the callback as a one-item list.
        shadowOf(fit).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), picked)
        // Returning true means the container handles tel: itself by starting a view intent.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "tel:4008001234"))
        val dial = Screens.started()!!
        assertEquals(Intent.ACTION_VIEW to "tel:4008001234", dial.action to dial.dataString)
    }

    @Test
    fun flowCoinPageRecordsTheFaceVideoAndUploadsPhotos() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Screens.signIn()
        tab(main, 1)
        tap(page<MemberCenterFragment>(main).findViewById(R.id.member_flowcoin))
        val web = Screens.next()!!
        assertEquals(BaseWebOriginActivity::class.java, web.javaClass)
        assertEquals("流量币", title(web))
        // This container uses a plain android.webkit.WebView under webview0 rather than the
        // wrapped view.
        val view = web.findViewById<android.webkit.WebView>(R.id.webview0)
        assertTrue(shadowOf(view).lastLoadedUrl.startsWith("https://wx.merchant.example/?isApp=1&merchantid=1001&cashid=3001&cashtype=6"))
        // the face check asks for a video of the front camera
        var picked: List<Uri>? = null
        // A video chooser first requests CAMERA and RECORD_AUDIO and still returns true.
        assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, { picked = it?.toList() }, accepting("video/*")))
        val ask = shadowOf(web).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        grant(Manifest.permission.RECORD_AUDIO)
        // The permission result is passed by hand with both granted. The recording intent is
        // started only after that, as the next check shows.
        web.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val (record, code) = forResult(web)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE to 17, record.action to code)
        val video = Uri.parse("content://media/external/video/media/3")
        shadowOf(web).receiveResult(record, Activity.RESULT_OK, Intent().setData(video))
        assertEquals(listOf(video), picked)
        // the face service's page may use the camera, other pages are not let in
        val granted = mutableListOf<String>()
        // The request records which origins were granted. deny does nothing, so the granted list
        // alone shows the outcome.
        fun asking(origin: String) = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>) { granted += origin }
            override fun deny() {}
        }
        shadowOf(view).webChromeClient.onPermissionRequest(asking("https://ads.example/"))
        shadowOf(view).webChromeClient.onPermissionRequest(asking("https://kyc.qcloud.com/"))
        // Only the second origin is granted; the first is refused.
        assertEquals(listOf("https://kyc.qcloud.com/"), granted)
        // An image chooser on the same page goes through the system chooser instead of a
        // recording.
        shadowOf(view).webChromeClient.onShowFileChooser(view, { picked = it?.toList() }, accepting("image/*"))
        val (chooser, _) = forResult(web)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val photo = Uri.parse("content://media/external/images/media/8")
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), picked)
    }

    @Test
    fun loanBannerAsksForTheLocationThenOpensTheLoanPage() {
        // Location is granted so the app can attach a location to the loan request.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val home = page<CashierPlatformFragment>(Screens.signIn("13500135000", "135135"))
        tapLoanBanner(home)
        val loan = Screens.nextOpened()
        assertEquals(BaseWebOriginActivity::class.java, loan.javaClass)
        assertEquals("商户贷", title(loan))
        assertEquals("https://h5.merchant.example/loan/apply?merchantid=1701", shadowOf(loan.findViewById<android.webkit.WebView>(R.id.webview0)).lastLoadedUrl)
        val asked = requests("/api/MerchantLoan/GetMerchantLoansURL").map { JsonParser.parseString(it["body"].asString).asJsonObject }
        // Two loan URL requests were made: the first with an empty agreeGrantLoans, the second
        // with "1".
        assertEquals(listOf("", "1"), asked.map { it["agreeGrantLoans"].asString })
        // The recorded loan entry carries the location sent with the request.
        assertTrue(Screens.standin()["merchant_loans"].asJsonArray.first().asJsonObject.has("location"))
    }

    @Test
    fun settingsShowTheAgreementAndThePrivacyPolicy() {
        val main = Screens.signIn()
        tab(main, 3)
        page<PersonalNewFragment>(main).findViewById<View>(R.id.tv_setting).performClick()
        val settings = Screens.next()!!
        assertEquals(SettingActivity::class.java, settings.javaClass)
        // Each triple gives the link's view id, the expected title and the string resource holding
        // the URL to load.
        for ((link, name, url) in listOf(Triple(R.id.tvYhxy, "用户协议", R.string.tips_xy), Triple(R.id.tvYszc, "隐私政策", R.string.tips_ys))) {
            settings.findViewById<View>(link).performClick()
            val page = Screens.next()!!
            assertEquals(BaseWeb0Activity::class.java, page.javaClass)
            assertEquals(name, title(page))
            // The loaded URL must equal the string resource's value.
            assertEquals(page.getString(url), shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview0)).lastLoadedUrl)
        }
    }
}
