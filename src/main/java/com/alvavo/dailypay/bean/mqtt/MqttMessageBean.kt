/*
 * Holds an MQTT message as an action string plus its MqttMessageDataBean payload.
 */
package com.alvavo.dailypay.bean.mqtt

data class MqttMessageBean(
    var action: String,
    var data: MqttMessageDataBean
)
