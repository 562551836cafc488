/*
 * When the print dialog is confirmed, opens a Bluetooth socket to the chosen device and writes the
 * prepared bytes to it.
 */
package com.alvavo.dailypay.utils

import android.bluetooth.BluetoothDevice
import com.alvavo.dailypay.common.dialog.PrintDialog

class SunmiDialogListener(
    private val device: BluetoothDevice,
    private val data: ByteArray
) : PrintDialog.OnOkClickListener {

    override fun onOkClick() {
        try {
            // The socket is kept in the shared PrinterUtil.socket2 field.
            PrinterUtil.socket2 = BluetoothUtil.getSocket(device)
            BluetoothUtil.sendData(data, PrinterUtil.socket2!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
