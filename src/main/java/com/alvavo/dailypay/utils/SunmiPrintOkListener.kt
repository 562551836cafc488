/*
 * Dialog OK action that opens a Bluetooth socket to device, keeps it in PrinterUtil.socket2 and
 * sends data2, which must be non-null.
 */
package com.alvavo.dailypay.utils

import android.bluetooth.BluetoothDevice
import com.alvavo.dailypay.common.dialog.PrintDialog

class SunmiPrintOkListener(private val device: BluetoothDevice, private val data2: ByteArray?): PrintDialog.OnOkClickListener{
    override fun onOkClick() {
        PrinterUtil.socket2 = BluetoothUtil.getSocket(device)
        BluetoothUtil.sendData(data2!!, PrinterUtil.socket2!!)
    }

}
