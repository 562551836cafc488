/*
 * Drives the Mine tab's card, phone and contract screens under Robolectric by signing in through
 * Screens and clicking rows. It then checks what each screen shows and what the JSON from
 * Screens.standin() recorded: requests, SMS codes, card applications, images and the changed
 * bank_cards and cashiers entries. Screens are chained by hand: a click starts an activity,
 * Screens.next() takes it, and answer() feeds a finished screen's result back to its caller, so
 * each test must make these calls in the order the app would. The main field set by fromMine lets
 * again() open a Mine row a second time.
 */
package com.alvavo.dailypay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.act.personal.PersonalActivity
import com.alvavo.dailypay.act.personal.QianYueMsgActivity
import com.alvavo.dailypay.act.store_cash.BankCardActivity
import com.alvavo.dailypay.act.store_cash.BankCardReminderActivity
import com.alvavo.dailypay.act.store_cash.BankNameActivity
import com.alvavo.dailypay.act.store_cash.BindPhoneNumActivity
import com.alvavo.dailypay.act.store_cash.CashBindPhoneNumActivity
import com.alvavo.dailypay.act.store_cash.CashInfoActivity
import com.alvavo.dailypay.act.store_cash.CheckPhoneNumActivity
import com.alvavo.dailypay.act.store_cash.UpdateBankCardActivity
import com.alvavo.dailypay.act.store_cash.UpdatePhoneNumActivity
import com.alvavo.dailypay.act.store_cash.VerifyPasswordActivity
import com.alvavo.dailypay.common.UserProperties
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The boss's settlement card, the bound phone and the contract, from the Mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BankCardTest {
    /**
     * Set by fromMine and kept so again() can click another Mine row on the same main screen
     * without signing in again.
     */
    private lateinit var main: Activity

    /**
     * Runs Screens.nativeGraphics() before each test, alongside the class's NATIVE graphics mode.
     */
    @Before
    fun graphics() = Screens.nativeGraphics()

    /** Signs in and opens the Mine tab's row with that id, returning the screen it opens. */
    private fun fromMine(row: Int, user: String = "13800138000", password: String = "123456"): Activity {
        // The Mine tab is reached as child 3 (the fourth) of the tab layout's first child; again()
        // then clicks the row id on main.
        main = Screens.signIn(user, password)
        (main.findViewById<ViewGroup>(R.id.commotablayout).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        return again(row)
    }

    private fun again(row: Int): Activity {
        main.findViewById<View>(row).performClick()
        // Screens.next() yields the screen that the click started; the !! fails the test at once
        // if the click started none.
        return Screens.next()!!
    }

    /**
     * Reads all texts of the newest dialog's window; the !! fails the test if that dialog has no
     * window.
     */
    private fun dialogTexts() = Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Picks the first entry of the named array whose field, read as a string, equals value, e.g.
     * state("cashiers", "cash_id", "3001"); first throws NoSuchElementException when nothing
     * matches, which fails the test.
     */
    private fun state(list: String, field: String, value: String): JsonObject =
        Screens.standin().getAsJsonArray(list).map { it.asJsonObject }.first { it[field].asString == value }

    /** Hands the result the finished screen set back to the screen that started it. */
    private fun answer(caller: Activity, finished: Activity) =
        shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)

    /** Types a password on VerifyPasswordActivity and confirms it. */
    private fun verify(screen: Activity, password: String) {
        // A wrong password leaves the screen open with an error dialog, so verify can be called
        // again on the same screen, as changeThePhoneByPassword does.
        screen.findViewById<EditText>(R.id.etPwd).setText(password)
        screen.findViewById<View>(R.id.btnSave).performClick()
    }

    /** Taps the photo box, picks the album in the popup, and answers as the album would with a picture made here. */
    private fun pickPhoto(screen: Activity, box: Int, done: Int) {
        screen.findViewById<View>(box).performClick()
        // The album entry sits in the app's latest popup window; clicking it must start an
        // ACTION_PICK intent, which nextStartedActivity takes off the queue.
        shadowOf(Screens.app).latestPopupWindow.contentView.findViewById<View>(R.id.icon_btn_select).performClick()
        val pick = shadowOf(Screens.app).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // One file per box id keeps the two pictures of a card change from overwriting each other
        // in the cache dir.
        val file = File(screen.cacheDir, "card-$box.png")
        // A 64 by 40 solid blue bitmap is enough as a picked picture; PNG is lossless, so the
        // quality 100 below has no effect.
        val picture = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the pick intent with RESULT_OK and the file's Uri as data, as an album would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The box's delete icon turning visible is taken as the sign that the picture was
        // accepted; the next box or the save comes only after it.
        Screens.until { screen.findViewById<View>(done).visibility == View.VISIBLE }
    }

    /** Sends a code from the screen's button and returns it as the stand-in's SMS log has it. */
    private fun sendCode(screen: Activity, mobile: String): String {
        screen.findViewById<View>(R.id.tv_send_yzm).performClick()
        // Waits until the sms array has any entry for this mobile, then reads the last one, so a
        // second send to the same number yields the newer code.
        Screens.until { Screens.standin().getAsJsonArray("sms").any { it.asJsonObject["mobile"].asString == mobile } }
        return Screens.standin().getAsJsonArray("sms").last { it.asJsonObject["mobile"].asString == mobile }.asJsonObject["code"].asString
    }

    /**
     * With phone null the phone field keeps what it has, as on CheckPhoneNumActivity where the
     * number is shown masked; the code is always typed and btnSave clicked.
     */
    private fun enter(screen: Activity, code: String, phone: String? = null) {
        phone?.let { screen.findViewById<EditText>(R.id.et_phone).setText(it) }
        screen.findViewById<EditText>(R.id.et_phone_yzm).setText(code)
        screen.findViewById<View>(R.id.btnSave).performClick()
    }

    /**
     * The card number shows as three masked groups plus its last four digits, next to the holder
     * name and the bank.
     */
    @Test
    fun bankCardShowsTheMaskedCard() {
        val card = fromMine(R.id.rl_personal_card)
        assertEquals(BankCardActivity::class.java, card.javaClass)
        Screens.until { text(card, R.id.tv_bank_card_no).isNotEmpty() }
        assertEquals("**** **** **** 4567", text(card, R.id.tv_bank_card_no))
        assertEquals("张老板", text(card, R.id.tv_profit_name))
        assertEquals("工商银行", text(card, R.id.tv_bank_name))
        // Waits until this path appears anywhere in the recorded JSON before reading requests, so
        // the bankcardinfo check runs once loading has got that far.
        Screens.until { Screens.standin().toString().contains("/api/usercenter/isopenwechatbussiness") }
        val requests = Screens.standin().getAsJsonArray("requests").map { it.asJsonObject }
        // The body carries 3001, the cash_id that the phone-change test below finds for this same
        // user in the cashiers array.
        assertTrue(requests.any { it["gateway_method"]?.asString == "api.dailypay.usercenter.bankcardinfo" && it["body"].asString.contains("3001") })
        // With no pending change, the review notice stays hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_complite_remind).visibility)
    }

    /**
     * A confirm dialog, the password check, the branch search and two photos lead to one
     * application. The card in force is still shown while the application waits.
     */
    @Test
    fun changeTheCardWithPasswordBranchAndPhotos() {
        val card = fromMine(R.id.rl_personal_card)
        Screens.until { text(card, R.id.tv_bank_card_no).isNotEmpty() }
        card.findViewById<View>(R.id.tvMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        val verify = Screens.next()!!
        assertEquals(VerifyPasswordActivity::class.java, verify.javaClass)
        verify(verify, "123456")
        // peekNextStartedActivity looks without taking, so next() below still gets the update
        // screen once the password check has started it.
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        val update = Screens.next()!!
        assertEquals(UpdateBankCardActivity::class.java, update.javaClass)
        // The old card is shown in full, grouped by four digits.
        assertEquals("6222 0212 0200 1234 567", text(update, R.id.tv_oldCardNo))
        update.findViewById<View>(R.id.tvMore).performClick()
        // tvMore on this screen opens BankCardReminderActivity, whose texts include the FAQ
        // heading.
        assertTrue(Screens.texts(Screens.next()!!.also { assertEquals(BankCardReminderActivity::class.java, it.javaClass) }).contains("常见问题"))

        update.findViewById<EditText>(R.id.et_newCardNo).setText("6228480402564890018")
        update.findViewById<View>(R.id.ll_bankname).performClick()
        val branches = Screens.next()!!
        assertEquals(BankNameActivity::class.java, branches.javaClass)
        branches.findViewById<EditText>(R.id.et_bankName).setText("杭州")
        branches.findViewById<View>(R.id.tvSerach).performClick()
        val list = branches.findViewById<RecyclerView>(R.id.recyclerview)
        // Waits for search results; the 100 ms pass then lets the rows lay out, and only laid-out
        // children are counted, six of them matching 杭州.
        Screens.until { list.visibility == View.VISIBLE && list.childCount > 0 }
        Screens.pass(100)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { Screens.texts(it).any { t -> t.contains("杭州") } }
        assertEquals(6, rows.size)
        rows.first { Screens.texts(it).contains("中国农业银行股份有限公司杭州文三路支行") }.performClick()
        // The branch screen's result is fed to update, which fills et_bankName from it.
        answer(update, branches)
        assertEquals("中国农业银行股份有限公司杭州文三路支行", text(update, R.id.et_bankName))

        pickPhoto(update, R.id.rl_image1, R.id.iv_image1_delete)
        pickPhoto(update, R.id.rl_image2, R.id.iv_image2_delete)
        update.findViewById<View>(R.id.btnSave).performClick()
        Screens.until { dialogTexts().contains("更换结算卡审核中") }
        // single() fails unless exactly one application was stored.
        val sent = Screens.standin().getAsJsonArray("card_applications").single().asJsonObject
        val images = Screens.standin().getAsJsonArray("images").map { it.asJsonObject["url"].asString }
        assertEquals("6228480402564890018", sent["bankcard_number"].asString)
        assertEquals("中国农业银行股份有限公司杭州文三路支行", sent["bankcard_orign"].asString)
        // The uploaded image URLs, in upload order, are the card front and then the ID back, the
        // order of the two pickPhoto calls.
        assertEquals(images, listOf(sent["bank_positive_url"].asString, sent["back_identity_url"].asString))
        // The merchant 1001 entry in bank_cards now has status 1 while the change is reviewed.
        assertEquals(1, state("bank_cards", "merchant_id", "1001")["status"].asInt)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(update.isFinishing)

        // the card in force stays until the change is approved
        val later = again(R.id.rl_personal_card)
        // again() reuses main from fromMine; the reopened card screen shows the pending-review
        // notice but still the old masked number.
        Screens.until { text(later, R.id.tv_complite_remind) == "更换结算卡申请审核中" }
        assertEquals("**** **** **** 4567", text(later, R.id.tv_bank_card_no))
    }

    /**
     * For chenguang the phone row opens BindPhoneNumActivity directly. After binding, cashier 3301
     * holds the new number, and the personal screen shows it once the result is passed back.
     */
    @Test
    fun bindAPhoneForTheBossAndForACashier() {
        val personal = fromMine(R.id.cl_header_protrait, "chenguang", "246810")
        assertEquals(PersonalActivity::class.java, personal.javaClass)
        // Waits for the config request and then 100 ms before clicking the phone row.
        Screens.until { Screens.standin().toString().contains("api.dailypay.user.getconfigdata") }
        Screens.pass(100)
        personal.findViewById<View>(R.id.ll_phone).performClick()
        val bind = Screens.next()!!
        assertEquals(BindPhoneNumActivity::class.java, bind.javaClass)
        bind.findViewById<EditText>(R.id.et_phone).setText("15800158000")
        enter(bind, sendCode(bind, "15800158000"))
        Screens.until { bind.isFinishing }
        assertEquals("绑定成功", Screens.toast())
        // The bound number is stored on the cashiers entry with cash_id 3301.
        assertEquals("15800158000", state("cashiers", "cash_id", "3301")["phone"].asString)
        answer(personal, bind)
        Screens.until { text(personal, R.id.tv_phone) == "15800158000" }

        // and binds one for his cashier from the cashier's page, which the cashier list opens with the cashier's id; his own stays stored
        val own = UserProperties.getInstance().phone
        // CashInfoActivity is built directly with the cashId extra 3302, as the cashier list would
        // start it.
        val info = Robolectric.buildActivity(CashInfoActivity::class.java, Intent(Screens.app, CashInfoActivity::class.java).putExtra("cashId", "3302")).setup().get()
        info.findViewById<View>(R.id.tv_phone_click).performClick()
        val cashBind = Screens.next()!!
        assertEquals(CashBindPhoneNumActivity::class.java, cashBind.javaClass)
        cashBind.findViewById<EditText>(R.id.et_phone).setText("15900159000")
        enter(cashBind, sendCode(cashBind, "15900159000"))
        Screens.until { cashBind.isFinishing }
        // CashBindPhoneNumActivity finishes with result code 60.
        assertEquals(60, shadowOf(cashBind).resultCode)
        assertEquals("15900159000", state("cashiers", "cash_id", "3302")["phone"].asString)
        // own was read before binding, so this checks that the cashier's binding left the
        // signed-in user's stored phone unchanged.
        assertEquals(own, UserProperties.getInstance().phone)
    }

    /**
     * A wrong code brings a failure dialog; the right code then opens UpdatePhoneNumActivity,
     * whose result travels back through the check screen to the personal screen.
     */
    @Test
    fun changeThePhoneByCodeAWrongCodeIsRefused() {
        val personal = fromMine(R.id.cl_header_protrait)
        Screens.until { text(personal, R.id.tv_phone) == "13800138000" }
        personal.findViewById<View>(R.id.ll_phone).performClick()
        val check = Screens.next()!!
        assertEquals(CheckPhoneNumActivity::class.java, check.javaClass)
        // The check screen shows the current number masked, keeping the first three and last four
        // digits.
        assertEquals("138****8000", text(check, R.id.et_phone))
        val code = sendCode(check, "13800138000")
        // Picks a code sure to differ from the one sent: 000000, or 111111 when the real code is
        // 000000.
        enter(check, if (code == "000000") "111111" else "000000")
        // Waits for a showing dialog that says the code was wrong; its 验证失败 text is checked next.
        Screens.until { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains("验证码错误") }
        assertTrue(dialogTexts().contains("验证失败"))
        // The right code goes into the same screen, which the failure did not close.
        enter(check, code)
        Screens.until { shadowOf(Screens.app).peekNextStartedActivity() != null }
        val update = Screens.next()!!
        assertEquals(UpdatePhoneNumActivity::class.java, update.javaClass)
        update.findViewById<EditText>(R.id.et_phone).setText("13511110002")
        enter(update, sendCode(update, "13511110002"))
        Screens.until { update.isFinishing }
        // Cashier 3001 now has the new number.
        assertEquals("13511110002", state("cashiers", "cash_id", "3001")["phone"].asString)
        // Update's result reaches check, which then finishes; check's own result is then passed on
        // to personal, whose phone row shows the new number.
        answer(check, update)
        assertTrue(check.isFinishing)
        answer(personal, check)
        Screens.until { text(personal, R.id.tv_phone) == "13511110002" }
    }

    /**
     * The check screen's remark link leads to the password check instead of an SMS code. After one
     * wrong and one right password, the check screen goes on to UpdatePhoneNumActivity.
     */
    @Test
    fun changeThePhoneByPassword() {
        val personal = fromMine(R.id.cl_header_protrait)
        Screens.until { text(personal, R.id.tv_phone) == "13800138000" }
        personal.findViewById<View>(R.id.ll_phone).performClick()
        val check = Screens.next()!!
        check.findViewById<View>(R.id.tv_bind_remark).performClick()
        val verify = Screens.next()!!
        assertEquals(VerifyPasswordActivity::class.java, verify.javaClass)
        verify(verify, "654321")
        // The error text is matched by prefix, since it starts with 账号或密码错误.
        Screens.until { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().any { it.startsWith("账号或密码错误") } }
        verify(verify, "123456")
        Screens.until { verify.isFinishing }
        // verify's result, passed to check, makes check start UpdatePhoneNumActivity.
        answer(check, verify)
        assertEquals(UpdatePhoneNumActivity::class.java, Screens.next()!!.javaClass)
    }

    /**
     * The contract screen shows the settlement type and each channel's rate.
     */
    @Test
    fun contractShowsTheSignedRates() {
        val contract = fromMine(R.id.rl_personal_qianyue)
        assertEquals(QianYueMsgActivity::class.java, contract.javaClass)
        Screens.until { text(contract, R.id.tv_type).isNotEmpty() }
        assertEquals("D+1银行结算", text(contract, R.id.tv_type))
        assertEquals("0.38%", text(contract, R.id.tv_rate_wx))
        assertEquals("0.60%", text(contract, R.id.tv_rate_dy))
        // The debit rate text has two spaces before the cap.
        assertEquals("0.5%  封顶20元", text(contract, R.id.tv_DebitCardRate))
        // The 云闪付 rate comes as a low and a high value; the high one is labelled for amounts above
        // 1000 yuan.
        assertEquals(listOf("0.38%", "0.60%"), listOf(text(contract, R.id.tv_rate_ysf_low), text(contract, R.id.tv_rate_ysf_high)))
        assertTrue(Screens.texts(contract).contains("云闪付费率(1000元以上)"))
        // The contract request's body carries 1001.
        assertTrue(Screens.standin().getAsJsonArray("requests").any { it.asJsonObject["path"].asString == "/api/contractinfo/getcontractdetial" && it.asJsonObject["body"].asString.contains("1001") })
    }
}
