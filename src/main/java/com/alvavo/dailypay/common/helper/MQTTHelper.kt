/*
 * Wraps a Paho MqttAndroidClient with one fixed set of connect options built in init: a persistent
 * session, a 10-second connection timeout, a 60-second keep-alive, automatic reconnect, and the
 * given user name and password. The first call to connect() registers the message callback and
 * creates one action listener. On success, that listener subscribes to the topic. On failure, it
 * reconnects after five seconds if retry was asked for. reconnect() reuses the same listener, so
 * connect() must run first. Publish and subscribe share a single QoS of 0.
 */
package com.alvavo.dailypay.common.helper

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.util.UUID

class MQTTHelper(context: Context, serverUrl: String, name: String, pass: String) {

    private var qos: Int = 0
    private var mqttActionListener: IMqttActionListener? = null
    private var mqttClient: MqttAndroidClient
    private val connectOptions: MqttConnectOptions


    init {
        // The client id is the Android ID. When that is empty, a random UUID is used instead, so
        // such a device gets a new id for each helper instance.
        var device = DeviceUtils.getAndroidID()
        if (TextUtils.isEmpty(device)) {
            device = UUID.randomUUID().toString()
        }
        mqttClient = MqttAndroidClient(context, serverUrl, device)
        val mqttConnectOptions = MqttConnectOptions()
        mqttConnectOptions.isCleanSession = false//表示重新连接时记录服务端消息已读状态
        mqttConnectOptions.connectionTimeout = 10//10秒超时重连
        mqttConnectOptions.keepAliveInterval = 60//60秒心跳没收到重连
        mqttConnectOptions.isAutomaticReconnect = true
        mqttConnectOptions.userName = name
        mqttConnectOptions.password = pass.toCharArray()
        connectOptions = mqttConnectOptions
    }

    fun connect(topic: String, isFailRetry: Boolean, mqttCallback: MqttCallback) {
        Log.i("mqtt", mqttClient.isConnected.toString())

        // The listener is built only once. Later connect() calls keep the first call's topic,
        // retry flag and callback and only start another connection attempt.
        if (mqttActionListener == null) {
            mqttClient.setCallback(mqttCallback)
            mqttActionListener = object : IMqttActionListener {
                override fun onSuccess(iMqttToken: IMqttToken?) {
                    LogUtils.eTag("连接", "连接成功")
                    subscribe(topic)
                }

                override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                    LogUtils.eTag("连接", "连接失败重试" + throwable?.message)
                    if (isFailRetry) {//是否连接失败，重试
                        // The retry passes the same listener again, so with retry on, a failing
                        // connection is retried every five seconds for as long as it keeps
                        // failing.
                        Handler().postDelayed({
                            mqttClient.connect(
                                connectOptions, null, mqttActionListener
                            )
                        }, 5000)
                    }
                }
            }
        }

        mqttClient.connect(connectOptions, null, mqttActionListener)
    }

    /**
     * Uses the listener set up by connect(); before that, mqttActionListener is still null and no
     * subscribe or retry follows success or failure.
     */
    fun reconnect() {
        mqttClient.connect(connectOptions, null, mqttActionListener)
    }


    internal fun subscribe(topic: String) {
        mqttClient.subscribe(topic, qos)
    }

    @Throws(MqttException::class)
    fun publish(topic: String, message: String) {
        val mqttMessage = MqttMessage()
        // The message is not retained, so the broker does not keep it for clients that subscribe
        // later.
        mqttMessage.isRetained = false
        mqttMessage.payload = message.toByteArray()
        mqttMessage.qos = qos
        mqttClient.publish(topic, mqttMessage)
    }

    @Throws(MqttException::class)
    fun disconnect() {
        if (mqttClient.isConnected) mqttClient.disconnect()
    }
}
