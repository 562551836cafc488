/*
 * Holds an MQTT message payload: a content string and a money amount kept as a string.
 */
package com.alvavo.dailypay.bean.mqtt

data class MqttMessageDataBean(
    var content: String,
    var money: String
)
