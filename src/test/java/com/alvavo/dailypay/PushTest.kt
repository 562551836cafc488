/*
 * Exercises the app's push paths under Robolectric: custom messages and notification clicks
 * through JPushMessageReceiver.deliver, the alias set at login and cleared at logout, an MQTT
 * round trip, and the services started after sign-in. Each test signs in through Screens, then
 * reads results from several places: the JSON record returned by Screens.standin(), static lists
 * such as SpeechSynthesizer.SPOKEN and Constant.jpushMessage, or Robolectric's shadows of started
 * intents and services. Reflection reaches private fields that hold the objects under test, such
 * as mqttHelper, mqttClient and mInstance. Screens.until waits for asynchronous callbacks before
 * asserting.
 */
package com.alvavo.dailypay

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.helper.MQTTHelper
import com.alvavo.dailypay.common.helper.TagAliasOperatorHelper
import com.alvavo.dailypay.common.service.BackgroundService
import com.alvavo.dailypay.common.service.DaemonService
import com.alvavo.dailypay.common.service.X5CorePreloadService
import com.alvavo.dailypay.utils.PreferenceUtil
import com.blankj.utilcode.util.SPUtils
import com.iflytek.cloud.SpeechSynthesizer
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages (JPush stand-in), the alias, MQTT through the broker, and the background services. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Delivers a notification-opened event, lets it run via Screens.pass(100), and returns the
     * intent the app started. The !! fails the test if none was started.
     */
    private fun opened(extras: String?, title: String? = null): Intent {
        JPushMessageReceiver.deliver(Screens.app, "opened", NotificationMessage().apply { notificationExtras = extras; notificationTitle = title })
        Screens.pass(100)
        return Screens.started()!!
    }

    @Test
    fun customMessageIsSpokenOnceAndListed() {
        Screens.signIn()
        // Cleared after sign-in, so only phrases from this test's messages count.
        SpeechSynthesizer.SPOKEN.clear()
        // The first recorded order's number is used, so the message refers to an order the app can
        // find.
        val order = Screens.standin().getAsJsonArray("orders")[0].asJsonObject["out_trade_no"].asString
        // The same message is delivered twice. The assertions below expect its leading 2 to list
        // as 支付宝收款.
        repeat(2) { JPushMessageReceiver.deliver(Screens.app, "message", CustomMessage().apply { message = "2|12.50|$order|到账" }) }
        Screens.pass(100)
        assertEquals(listOf(Screens.app.getString(R.string.app_name) + "收款12.50元"), SpeechSynthesizer.SPOKEN)
        // single() fails unless exactly one message was listed, so the duplicate must not be
        // added. Fields are read by their names as they stand.
        assertEquals(listOf("支付宝收款", order, "12.50"), Constant.jpushMessage.map { listOf(it.title, it.danhao, it.maoney) }.single())
    }

    @Test
    fun notificationOpenedRoutesAndLogsTheClick() {
        Screens.signIn()
        Screens.pass(100)
        // Drains intents started during sign-in, so each opened() call sees only the intent its
        // click starts.
        while (Screens.started() != null) Unit
        // Without extras the click opens MainActivity.
        assertEquals(MainActivity::class.java.name, opened(null).component!!.className)
        // SkipType 1 opens the H5Page in BoseWebActivity, titled 通知消息.
        val web = opened("""{"MessageId":"0","SkipType":1,"H5Page":"https://h5.merchant.example/#/notice"}""")
        assertEquals("com.alvavo.dailypay.base.BoseWebActivity", web.component!!.className)
        assertEquals(listOf("https://h5.merchant.example/#/notice", "通知消息"), listOf(web.getStringExtra("url"), web.getStringExtra("title")))
        // SkipType 2 opens the named AndroidPage. out_trade_no and order_type are passed on, and
        // MerchantId is filled with 1001.
        val order = opened("""{"MessageId":"m7","SkipType":2,"AndroidPage":"com.alvavo.dailypay.act.shouye.OrderDetailActivity","out_trade_no":"P1","order_type":"1","pay_time":"2026-12-16 10:00:00"}""")
        assertEquals("com.alvavo.dailypay.act.shouye.OrderDetailActivity", order.component!!.className)
        assertEquals(listOf("P1", "1001", "1"), listOf(order.getStringExtra("OutTradeNo"), order.getStringExtra("MerchantId"), order.getStringExtra("OrderType")))
        // SelectTime arrives as the DayTime extra.
        val remit = opened("""{"MessageId":"m8","SkipType":2,"AndroidPage":"com.alvavo.dailypay.act.shouye.RemittanceDetailActivity","SelectTime":"2026-12-15"}""")
        assertEquals("2026-12-15", remit.getStringExtra("DayTime"))
        val page = opened("""{"SkipType":2,"AndroidPage":"com.alvavo.dailypay.act.shouye.OrderNoticeListActivity"}""")
        assertEquals("com.alvavo.dailypay.act.shouye.OrderNoticeListActivity", page.component!!.className)
        // Of the clicks carrying extras, only m7 and m8 end up logged. MessageId 0 and the message
        // without a MessageId add no entry.
        Screens.until { Screens.standin().getAsJsonObject("push_clicks").size() == 2 }
        val clicks = Screens.standin().getAsJsonObject("push_clicks")
        // Each logged click holds a JSON array with the cashier id 3001.
        assertEquals(listOf("[\"3001\"]", "[\"3001\"]"), listOf(clicks["m7"].toString(), clicks["m8"].toString()))
    }

    @Test
    fun aliasIsTheCashierAndEachRegistrationIsLogged() {
        // a fresh install: no alias stored, and the helper (which counts the results it reports) not yet made
        SPUtils.getInstance().remove("alias")
        // set(null, null) writes the static field, so the next getInstance builds a new helper.
        TagAliasOperatorHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val main = Screens.signIn()
        Screens.until { Screens.standin().getAsJsonArray("jpush_logs").size() == 1 }
        val jpush = Screens.app.getSharedPreferences("jpush", 0)
        // The alias is the signed-in cashier id, stored both in the jpush preferences and in
        // SPUtils.
        assertEquals("3001", jpush.getString("alias", null))
        assertEquals("3001", SPUtils.getInstance().getString("alias"))
        ((main.findViewById<ViewGroup>(R.id.commotablayout).getChildAt(0)) as ViewGroup).getChildAt(3).performClick()
        main.findViewById<View>(R.id.tv_setting).performClick()
        Screens.next()!!.findViewById<View>(R.id.tv_personal_loginout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        val login = Screens.nextOpened()
        // Logout clears the SPUtils alias before the second account signs in.
        assertEquals("", SPUtils.getInstance().getString("alias"))
        Screens.logIn(login, "13900139000", "654321")
        Screens.nextOpened()
        Screens.until { Screens.standin().getAsJsonArray("jpush_logs").size() == 2 }
        assertEquals("3002", jpush.getString("alias", null))
        // The second log entry records the new registration's errorCode, operateType and state.
        assertEquals("""{"errorCode":"0","operateType":1,"state":1}""", Screens.standin().getAsJsonArray("jpush_logs")[1].toString())
    }

    @Test
    fun mqttConnectsSubscribesAndPublishesThroughTheBroker() {
        // Set before sign-in, while MainActivity is being created and its mqttHelper field is
        // filled.
        PreferenceUtil.setPushStrange(Screens.app, true)
        val main = Screens.signIn()
        Screens.pass(100)
        val helper = MainActivity::class.java.getDeclaredField("mqttHelper").apply { isAccessible = true }.get(main) as MQTTHelper
        // Robolectric does not start bound services: the client binds to a real MqttService built here
        val service = Robolectric.buildService(MqttService::class.java).create().get()
        // Bind requests for MqttService now return the binder of the service built above.
        shadowOf(Screens.app).setComponentNameAndServiceForBindService(ComponentName(Screens.app, MqttService::class.java), service.onBind(Intent()))
        val got = mutableListOf<String>()
        helper.connect("dailypay/3001", false, object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {}
            // Each arrival is kept as topic, a space, then the payload text.
            override fun messageArrived(topic: String, message: MqttMessage) { got.add("$topic ${String(message.payload)}") }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        val client = MQTTHelper::class.java.getDeclaredField("mqttClient").apply { isAccessible = true }.get(helper) as MqttAndroidClient
        Screens.until { client.isConnected }
        // published until the helper, told of the connection, has subscribed to the topic
        Screens.until { got.isNotEmpty() || run { helper.publish("dailypay/3001", "收款12.50"); false } }
        assertEquals("dailypay/3001 收款12.50", got.first())
        // Disconnects so the client does not outlive the test.
        helper.disconnect()
    }

    @Test
    fun backgroundServiceKeepsForegroundAndStartsDaemonAndX5Preload() {
        PreferenceUtil.setIsPermanent(Screens.app, true)
        Screens.signIn()
        Screens.pass(100)
        val app = shadowOf(Screens.app)
        // generateSequence pulls every started-service intent in order, stopping at the first
        // null.
        val started = generateSequence { app.nextStartedService }.toList()
        val bg = started.single { it.component!!.className == BackgroundService::class.java.name }
        // Builds BackgroundService from the captured intent and runs its start command.
        val service = Robolectric.buildService(BackgroundService::class.java, bg).create().startCommand(0, 1).get()
        assertEquals("应用常驻中", shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.text").toString())
        // Starting BackgroundService started DaemonService, the next intent after the list was
        // drained.
        assertEquals(DaemonService::class.java.name, app.nextStartedService.component!!.className)
        val x5 = started.single { it.component!!.className == X5CorePreloadService::class.java.name }
        // The captured intent drives X5CorePreloadService through create and a start command.
        Robolectric.buildIntentService(X5CorePreloadService::class.java, x5).create().startCommand(0, 1)
        // no X5 core can be had here: the preload falls back to the system's web view and asks for a download
        Screens.until { org.robolectric.shadows.ShadowLog.getLogsForTag("x5core").any { it.msg == "startDownload" } }
        assertEquals("onViewInitFinished false", org.robolectric.shadows.ShadowLog.getLogsForTag("x5core").first { it.msg.startsWith("onView") }.msg)
        // Destroys the service so its foreground state ends with the test.
        service.onDestroy()
    }
}
