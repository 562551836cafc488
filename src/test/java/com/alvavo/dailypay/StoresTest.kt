/*
 * Checks the store and cashier screens under Robolectric with native graphics: the lists, the
 * detail screens, adding and editing stores, adding cashiers and the boss editing their own
 * record. Each test signs in through open, follows started activities with Screens.next, and waits
 * for asynchronous answers with Screens.until or settle. It then checks the visible texts and the
 * JSON record returned by Screens.standin(), whose requests, stores, cashiers, images and sms
 * arrays show what the app sent. When a child screen finishes, the test hands its result back to
 * the list with receiveResult before it expects the list to reload. pickPicture and addCashier are
 * shared setup.
 */
package com.alvavo.dailypay

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.shouye.TransactionScreeActivity
import com.alvavo.dailypay.act.store_cash.CashInfoActivity
import com.alvavo.dailypay.act.store_cash.StoreInfoActivity
import com.alvavo.dailypay.act.store_cash.UpdateCashBossInfoActivity
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** The native store and cashier management screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoresTest {
    /**
     * Runs before every test and calls Screens.nativeGraphics, alongside the NATIVE graphics mode
     * declared on the class.
     */
    @Before
    fun graphics() = Screens.nativeGraphics()

    /** Signs in as the boss and opens a screen by class name, as a banner's androidLink or a push's androidPage does. */
    private fun open(name: String): Activity {
        // The class is named by string under the store_cash package, so name must be a simple
        // class name there, such as "StoreManagerActivity". It is started from the activity that
        // Screens.signIn returns.
        Screens.signIn().startActivity(Intent().setClassName("com.alvavo.dailypay", "com.alvavo.dailypay.act.store_cash.$name"))
        // The !! makes the test fail at once if the intent started no activity.
        return Screens.next()!!
    }

    private fun list(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)

    /** Clicks the row at the adapter position (the list header is position 0). */
    private fun clickRow(rv: RecyclerView, position: Int) {
        // A RecyclerView creates view holders only for children it has laid out. Without this
        // fixed 1080x1920 measure and layout, findViewHolderForAdapterPosition returns null and
        // the !! throws. Only rows that fit in that height can be clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Waits until the app's requests are answered and their answers have reached the screens. */
    private fun settle() {
        // This is the OkHttp dispatcher behind OkGo, so only calls made through OkGo are counted.
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        // Waits until no call is running or queued. Both counts must be zero, because a queued
        // call has not started running yet.
        Screens.until { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        // A zero call count does not by itself mean the callbacks have updated the screen, so a
        // pass follows.
        Screens.pass(0)
    }

    /**
     * setText fires the field's text watchers as typing would.
     * addCashierRefusesMissingNameAndMalformedPhone relies on this to see the Save button enable
     * and disable.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * Requests without a gateway_method are dropped. Order is kept, so tests can compare the exact
     * sequence of gateway calls.
     */
    private fun gatewayCalls(): List<String> = Screens.standin().getAsJsonArray("requests").map { it.asJsonObject }
        .filter { it.has("gateway_method") }.map { it.get("gateway_method").asString }

    /**
     * first() throws if no entry matches, and the earliest match wins on duplicates. Values are
     * compared as strings, so numeric ids are passed as "2002".
     */
    private fun find(list: String, field: String, value: String): JsonObject =
        Screens.standin().getAsJsonArray(list).map { it.asJsonObject }.first { it.get(field).asString == value }

    /**
     * Taps the photo row and picks the album (or the camera) in the popup; answers as they would with a picture made
     * here (the album by its file, the camera by writing to the place it was given); waits for its upload.
     */
    private fun pickPicture(a: Activity, row: Int, camera: Boolean = false): JsonObject {
        // A 64x48 picture. addStoreWithAreaAndLogo checks that the recorded upload reports this
        // width of 64.
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        a.findViewById<View>(row).performClick()
        // The camera permission is granted only on the camera path, before the popup button is
        // tapped, so the tap can go on to start the capture.
        if (camera) shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(Screens.app).latestPopupWindow.contentView.findViewById<View>(if (camera) R.id.icon_btn_camera else R.id.icon_btn_select).performClick()
        // Takes the activity the screen started for a result after the popup tap.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(if (camera) MediaStore.ACTION_IMAGE_CAPTURE else Intent.ACTION_PICK, pick.intent.action)
        // the camera writes where the app's file provider puts that URI: its cache_path is the cache dir
        val output = pick.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.pathSegments
        // For the camera, the output URI's first path segment names the provider root and the rest
        // is the path under cacheDir. For example, segments ["cache_path", "a", "b.jpg"] give
        // cacheDir/a/b.jpg. The album path uses a fixed album.jpg.
        val file = if (camera) File(a.cacheDir, output!!.drop(1).joinToString("/")) else File(a.cacheDir, "album.jpg")
        // A different root segment would put the written file somewhere other than where the
        // provider maps the URI.
        if (camera) assertEquals("cache_path", output!![0])
        // Written as JPEG, which is why the recorded upload's kind is "jpeg".
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The camera answers with no data intent, because the picture is already at EXTRA_OUTPUT.
        // The album answers with the file's URI as data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, if (camera) null else Intent().setData(Uri.fromFile(file)))
        settle()
        // Returns the first recorded upload, so each test calls pickPicture at most once and
        // before any other upload.
        return Screens.standin().getAsJsonArray("images")[0].asJsonObject
    }

    @Test
    fun storeListThenDetail() {
        val stores = open("StoreManagerActivity")
        // Three items are the header at position 0 plus two stores.
        Screens.until { (list(stores, R.id.store_recyclerview).adapter?.itemCount ?: 0) == 3 }
        Screens.pass(100)
        assertTrue(Screens.texts(stores).containsAll(listOf("门店管理", "演示门店", "王经理 13800138000", "演示二店")))
        // Position 1 is the first store under the header.
        clickRow(list(stores, R.id.store_recyclerview), 1)
        val info = Screens.next()!!
        assertEquals(StoreInfoActivity::class.java, info.javaClass)
        // The full address is built from a region lookup, whose request is checked at the end of
        // this test. Waiting on the street suffix means the province, city and district prefix has
        // been filled in too.
        Screens.until { info.findViewById<TextView>(R.id.tvAdress).text.endsWith("建国路88号") }
        assertEquals("北京市北京市朝阳区建国路88号", info.findViewById<TextView>(R.id.tvAdress).text.toString())
        assertTrue(Screens.texts(info).containsAll(listOf("演示门店", "王经理", "13800138000")))
        // Order matters: the list call must come before the detail call, and any extra storesinfo
        // call fails the check.
        assertEquals(listOf("api.dailypay.storesinfo.paystoreslist", "api.dailypay.storesinfo.getstoresdetial"),
            gatewayCalls().filter { it.contains("storesinfo") })
        assertTrue(Screens.standin().getAsJsonArray("requests").any { it.asJsonObject.get("path").asString == "/api/Address/110105/recursion" })
    }

    @Test
    fun addStoreWithAreaAndLogo() {
        val stores = open("StoreManagerActivity")
        stores.findViewById<View>(R.id.tvMore).performClick()
        val add = Screens.next()!!
        // Lets the add screen's opening requests finish first, so they do not overlap the upload
        // that pickPicture waits for.
        settle()
        val image = pickPicture(add, R.id.rl_logo)
        assertEquals("jpeg", image.get("kind").asString)
        assertEquals(64, image.get("width").asInt)
        type(add, R.id.et_storeName, "滨江店")
        type(add, R.id.et_contactName, "钱店长")
        type(add, R.id.et_phone, "13511110001")
        type(add, R.id.et_address_detail, "江南大道1号")
        add.findViewById<View>(R.id.ll_address).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The same recyclerview id is looked up again for each level. Rows 1, 0 and 1 are clicked
        // in turn at province, city and district.
        for (row in listOf(1, 0, 1)) clickRow(picker.findViewById(R.id.recyclerview), row) // 浙江省, 杭州市, 滨江区
        assertEquals("浙江省杭州市滨江区", add.findViewById<TextView>(R.id.et_address).text.toString())
        add.findViewById<View>(R.id.btnSave).performClick()
        // Finishing the add screen is the sign that the save succeeded; the toast is checked after
        // it.
        Screens.until { add.isFinishing }
        assertEquals("保存成功", Screens.toast())
        val store = find("stores", "stores_name", "滨江店")
        // The saved region_code is the code of the district picked last.
        assertEquals("330108", store.get("region_code").asString)
        assertEquals(image.get("url").asString, store.get("stores_logo").asString)
        // Passes the add screen's result code and intent to the list by hand. The list then
        // reloads to four items: the header plus three stores.
        shadowOf(stores).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        Screens.until { list(stores, R.id.store_recyclerview).adapter!!.itemCount == 4 }
        Screens.pass(100)
        assertTrue(Screens.texts(stores).containsAll(listOf("滨江店", "钱店长 13511110001")))
    }

    @Test
    fun editStoreFromItsDetail() {
        val stores = open("StoreManagerActivity")
        Screens.until { (list(stores, R.id.store_recyclerview).adapter?.itemCount ?: 0) == 3 }
        clickRow(list(stores, R.id.store_recyclerview), 2)
        val info = Screens.next()!!
        // Waits for the second store's name, because the detail screen fills in asynchronously.
        Screens.until { info.findViewById<TextView>(R.id.tv_store_name).text == "演示二店" }
        info.findViewById<View>(R.id.tvMore).performClick()
        val edit = Screens.next()!!
        // The edit screen is prefilled. The area is checked only once the detail has arrived.
        Screens.until { edit.findViewById<EditText>(R.id.et_address_detail).text.isNotEmpty() }
        assertEquals("浙江省杭州市西湖区", edit.findViewById<TextView>(R.id.et_address).text.toString())
        type(edit, R.id.et_contactName, "孙店长")
        edit.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { edit.isFinishing }
        assertEquals("孙店长", find("stores", "stores_id", "2002").get("contact_name").asString)
        assertEquals("330106", find("stores", "stores_id", "2002").get("region_code").asString)
    }

    @Test
    fun cashierListThenDetail() {
        val cashiers = open("CashManagerActivity")
        // The header plus two cashiers, with the boss at position 1.
        Screens.until { (list(cashiers, R.id.cash_recyclerview).adapter?.itemCount ?: 0) == 3 }
        Screens.pass(100)
        assertTrue(Screens.texts(cashiers).containsAll(listOf("收银员管理", "张老板", "李收银")))
        // Position 2 is the second cashier, who is not the boss.
        clickRow(list(cashiers, R.id.cash_recyclerview), 2)
        val info = Screens.next()!!
        assertEquals(CashInfoActivity::class.java, info.javaClass)
        Screens.until { info.findViewById<TextView>(R.id.tv_cash_name).text == "李收银" }
        assertTrue(Screens.texts(info).containsAll(listOf("演示门店", "收银员", "13900139000", "无退款权限", "有效(可以正常使用)", "编辑")))
        // The prefix keeps just the list and detail calls, which must appear in that order.
        assertEquals(listOf("api.dailypay.cashiers.getcashierslist", "api.dailypay.cashiers.getcashierdetail"),
            gatewayCalls().filter { it.startsWith("api.dailypay.cashiers.getcash") })
    }

    /** Opens the add-cashier screen from the cashier list, with the store and type chosen and the name typed. */
    private fun addCashier(): Pair<Activity, Activity> {
        val cashiers = open("CashManagerActivity")
        cashiers.findViewById<View>(R.id.tvMore).performClick()
        val add = Screens.next()!!
        // Waits for the add screen's opening requests, which the store dialog opened next depends
        // on.
        settle()
        add.findViewById<View>(R.id.ll_store).performClick()
        // Picks the first store and, in the next dialog, the first type. The test below expects
        // stores_id "2001" and cash_type "1" from these choices.
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(0) }
        add.findViewById<View>(R.id.ll_cash_type).performClick()
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(0) }
        return cashiers to add
    }

    @Test
    fun addCashierWithPhotoStoreAndSmsCode() {
        val (cashiers, add) = addCashier()
        val image = pickPicture(add, R.id.rl_cash_head)
        type(add, R.id.et_cash_name, "王五")
        type(add, R.id.et_phone_num, "13511110001")
        // The code is not known in advance. It is read from the sms array once the send request
        // has been recorded.
        add.findViewById<View>(R.id.tv_send_yzm).performClick()
        Screens.until { Screens.standin().getAsJsonArray("sms").size() > 0 }
        type(add, R.id.et_phone_yzm, Screens.standin().getAsJsonArray("sms")[0].asJsonObject.get("code").asString)
        add.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { add.isFinishing }
        assertEquals("保存成功", Screens.toast())
        val cashier = find("cashiers", "phone", "13511110001")
        // The test types no password, yet "888888" is expected to be stored.
        assertEquals(listOf("王五", "2001", "1", "888888", image.get("url").asString), listOf("cash_name", "stores_id", "cash_type", "password",
            "cash_profile_picture").map { cashier.get(it).asString })
        shadowOf(cashiers).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        Screens.until { list(cashiers, R.id.cash_recyclerview).adapter!!.itemCount == 4 }
        Screens.pass(100)
        assertTrue(Screens.texts(cashiers).contains("王五"))
        // the order filter parses every cashier's id, the new one's too
        val filter = Robolectric.buildActivity(TransactionScreeActivity::class.java).setup().get()
        val listed = TransactionScreeActivity::class.java.getDeclaredField("cash_data").apply { isAccessible = true }
        Screens.until { listed.get(filter) != null }
        // Fails if any dialog shown so far mentions NumberFormatException, so every cashier id,
        // the new one's included, must parse.
        assertTrue(ShadowDialog.getShownDialogs().none { d -> Screens.texts(d.window!!.decorView).any { "NumberFormatException" in it } })
    }

    @Test
    fun addCashierRefusesMissingNameAndMalformedPhone() {
        val add = addCashier().second
        val save = add.findViewById<View>(R.id.btnSave)
        type(add, R.id.et_cash_name, "王五")
        // The button's enabled state follows the text watchers.
        assertTrue(save.isEnabled)
        // A name of only a space disables Save, so blank names count as missing.
        type(add, R.id.et_cash_name, " ")
        assertFalse(save.isEnabled)
        type(add, R.id.et_cash_name, "王五")
        type(add, R.id.et_phone_num, "13511110001")
        type(add, R.id.et_phone_yzm, "123456")
        // The ten-digit number hides the verification code row, and Save is refused with a toast.
        type(add, R.id.et_phone_num, "1370013700")
        assertFalse(add.findViewById<View>(R.id.ll_yzm).isShown)
        save.performClick()
        assertEquals("请输入正确的手机号", Screens.toast())
        // The refused save must not reach the gateway.
        assertFalse(gatewayCalls().contains("api.dailypay.cashiers.addcashier"))
    }

    @Test
    fun bossEditsOwnInfo() {
        val cashiers = open("CashManagerActivity")
        Screens.until { (list(cashiers, R.id.cash_recyclerview).adapter?.itemCount ?: 0) == 3 }
        // Position 1 is the boss, whose type reads "老板".
        clickRow(list(cashiers, R.id.cash_recyclerview), 1)
        val info = Screens.next()!!
        Screens.until { info.findViewById<TextView>(R.id.tv_cash_type).text == "老板" }
        info.findViewById<View>(R.id.tvMore).performClick()
        val edit = Screens.next()!!
        assertEquals(UpdateCashBossInfoActivity::class.java, edit.javaClass)
        // Waits until the stored password is prefilled, so the load has filled the fields before
        // they are typed over.
        Screens.until { edit.findViewById<EditText>(R.id.et_login_pwd).text.toString() == "123456" }
        // Uses the camera path of pickPicture.
        val image = pickPicture(edit, R.id.rl_cash_head, camera = true)
        type(edit, R.id.et_login_pwd, "abc12345")
        type(edit, R.id.et_productname, "咖啡")
        edit.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { edit.isFinishing }
        assertEquals("保存成功", Screens.toast())
        val boss = find("cashiers", "cash_id", "3001")
        // is_refund and refund_password were not typed, so they are expected to survive the save
        // unchanged.
        assertEquals(listOf("abc12345", "咖啡", "true", "888888", image.get("url").asString),
            listOf("password", "product_name", "is_refund", "refund_password", "cash_profile_picture").map { boss.get(it).asString })
    }
}
