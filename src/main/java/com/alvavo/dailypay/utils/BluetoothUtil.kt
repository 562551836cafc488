/*
 * Talks to a printer over classic Bluetooth. The intended order is getBtAdapter, getDevice,
 * getSocket, then sendData. getDevice returns null when Bluetooth is off or no bonded device has
 * the fixed address. sendData writes once and closes the socket's output stream, so a new socket
 * from getSocket is needed for the next job.
 */
package com.alvavo.dailypay.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils

import java.io.IOException
import java.util.UUID

object BluetoothUtil {
    /**打印机蓝牙地址 */
    private const val Innerprinter_Address = "00:11:22:33:44:55"
    /**蓝牙串口服务UUID */
    private val PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")


    fun getBtAdapter():BluetoothAdapter {
        return BluetoothAdapter.getDefaultAdapter() // BluetoothAdapter：本地蓝牙适配器对象
    }

    /** 获取打印机的蓝牙设备 */
    fun getDevice(bluetoothAdapter: BluetoothAdapter):BluetoothDevice?{
        var result: BluetoothDevice? = null
        //若没有打开蓝牙，则启动蓝牙
        if (!bluetoothAdapter.isEnabled) {
            ToastUtil.showToast("请打开蓝牙后打印")
            val enableBT = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Enabling happens asynchronously after the user answers the system prompt. This call
            // therefore returns null and the caller must try again.
            ActivityUtils.startActivity(enableBT)
        } else {
            // 实例化BluetoothDevice，通过MAC地址找到打印机
            val pairedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices

            for (device: BluetoothDevice in pairedDevices) {
                // Only bonded devices are checked, so the printer must be paired in system
                // settings beforehand.
                if (device.address == Innerprinter_Address) {
                    result = device  // 此device代表一个已经配对的打印机
                    break
                }
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun getSocket(device: BluetoothDevice):BluetoothSocket{
        val openConnectionTask = device.createRfcommSocketToServiceRecord(PRINTER_UUID)
        try {
            // connect blocks until the link is up or fails, so it belongs off the main thread.
            openConnectionTask.connect()
        } catch (e: IOException) {
            try {
                // The failed socket is closed before rethrowing so it is not left open. The caller
                // receives only the original exception.
                openConnectionTask.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        return openConnectionTask
    }

    @Throws(IOException::class)
    fun sendData(bytes: ByteArray,socket: BluetoothSocket){
        val mStream = socket.outputStream
        mStream.write(bytes, 0, bytes.size)
        // 关闭连接
        mStream.close()
    }
}
