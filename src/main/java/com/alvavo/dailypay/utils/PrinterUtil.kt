/*
 * Prints receipts on the POS hardware chosen by the Constant flags: sale tickets,
 * pre-authorization tickets, shift handover tickets and QR codes. Sunmi devices get ESC bytes over
 * a paired Bluetooth printer, Newland devices use the AIDL printer fetched from the bound device
 * service, and LANDI devices hand the job to print-progress objects; non-POS devices instead ask
 * the server to print sale tickets. Order numbers pushed in wait in a FIFO queue, and the
 * isPushOrderPrintDoing flag lets only one queued job run at a time; the sale paths clear it as
 * they finish or hit an error. Sale and handover entries that take an id first fetch the detail
 * from the server, then call the overload that takes the detail object. Newland printing needs
 * aidlDeviceService to be set through serviceConnection first; while it is unset, the print
 * entries start the bind and drop that print.
 */
package com.alvavo.dailypay.utils

import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.landicorp.android.eptapi.DeviceService
import com.nld.cloudpos.aidl.AidlDeviceService
import com.nld.cloudpos.aidl.printer.AidlPrinter
import com.nld.cloudpos.aidl.printer.PrintItemObj
import com.nld.cloudpos.data.PrinterConstant
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.OrderNoUsedBean
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.alvavo.dailypay.bean.json.ArgHandoverWork
import com.alvavo.dailypay.bean.json.ArgOrderDetail
import com.alvavo.dailypay.bean.json.ArgOrderPrint
import com.alvavo.dailypay.bean.json.ResultHandOverWorkData
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.bean.json.ResultPreOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.PrintDialog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.LinkedList
import java.util.Queue

/**
 * A singleton, so the queue, the de-duplication list, the sockets, the dialog and the Newland
 * service are shared by every caller in the process.
 */
object PrinterUtil {

    /**
     * Set only by serviceConnection. Null means not bound yet or disconnected, and the Newland
     * print entries treat null as "bind now, skip this print".
     */
    private var aidlDeviceService: AidlDeviceService? = null //定义设备服务
    /**
     * Fetched lazily from aidlDeviceService.printer by the Newland print methods and kept for
     * later jobs. onServiceDisconnected clears it, so the next print fetches a fresh interface
     * from the new binding.
     */
    var aidlPrinter: AidlPrinter? = null //打印机

    /**
     * Socket for the first copy of a Sunmi print. Kept in a field so the IOException handler can
     * close it.
     */
    private var socket: BluetoothSocket? = null
    /**
     * Socket for the second Sunmi copy, opened separately from the first socket, which stays as it
     * is.
     */
    var socket2: BluetoothSocket? = null
    /**
     * The single "continue printing" prompt used by the sale Sunmi path and both Newland paths.
     * The Newland consumers cancel it and set it back to null after the follow-up copy prints.
     */
    var dialog: PrintDialog? = null

    /**
     * One shared connection object is passed to every bindService call in this file, so all binds
     * report to the same two callbacks.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Only the device service is stored here. The printer interface is derived from it
            // later, on the first Newland print.
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service) //实例化服务对象
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing both forces the next Newland print to bind again and then fetch a new
            // printer interface.
            aidlDeviceService = null
            aidlPrinter = null
        }
    }

    /**
     * Binds the Newland device service ahead of time so the first ticket is not dropped while
     * binding. It does nothing on other devices or when already bound. Binding is asynchronous, so
     * aidlDeviceService stays null until onServiceConnected runs.
     */
    fun initPrinter(mContext: Context) {
        //绑定服务/POS设备
        if (Constant.isNEWLAND && ObjectUtils.isEmpty(aidlDeviceService)) {
            val intent = Intent("nld_cloudpos_device_service")
            // The package comes from whichever installed service answers the action string, which
            // turns the intent into an explicit one for bindService.
            intent.setPackage(mContext.packageManager.resolveService(intent, 0)?.serviceInfo?.packageName) // a service is bound by an explicit intent
            mContext.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            ) //绑定系统服务
        }
    }

    //打印机推送队列
    private val pushOrderPrintQueue: Queue<String> = LinkedList<String>()

    //订单号队列,5小时内同一订单号不重复打印
    private val orderNoPrintedList = mutableListOf<OrderNoUsedBean>()

    /**
     * Returns true if the same order number was recorded within the last five hours. Otherwise it
     * records the number with the current time and returns false, so a false result also marks the
     * order as printed. Example: recorded at 10:00, asked again at 14:59 gives true; asked at
     * 15:01, the old entry is removed and re-added with the new time, and the result is false.
     * Entries for other orders are never removed, so the list grows with each distinct number.
     */
    fun orderNoPrinted(orderNo: String): Boolean {
        // Fast path for an empty list: record the number and report it as not printed.
        if (!orderNoPrintedList.any()) {
            orderNoPrintedList.add(OrderNoUsedBean(orderNo, System.currentTimeMillis()))
            return false
        }
        if (orderNoPrintedList.any { it.orderNo == orderNo }) {
            val bean = orderNoPrintedList.first { it.orderNo == orderNo }
            // 5 * 1000 * 60 * 60 = 18,000,000 ms, which is five hours. This is computed as Int,
            // which it fits, and then added to the stored printTime.
            if (bean.printTime + 5 * 1000 * 60 * 60 > System.currentTimeMillis()) {
                return true
            }
            // The stale entry is dropped so the add below stores the number again with a fresh
            // time.
            orderNoPrintedList.remove(bean)
        }
        orderNoPrintedList.add(OrderNoUsedBean(orderNo, System.currentTimeMillis()))
        return false
    }

    /**
     * Only enqueues the number; printPushOrderQueue must be called to start printing. The same
     * number can be queued twice; printTicketH5Order filters repeats through orderNoPrinted.
     */
    fun insertPushOrderQueue(orderNo: String) {
        pushOrderPrintQueue.offer(orderNo)
    }

    /**
     * Clears the busy flag only. It neither removes a queued number nor starts the next job.
     */
    fun releasePushOrderQueue() {
        isPushOrderPrintDoing = false
    }

    //打印开关
    var isPushOrderPrintDoing = false
    /**
     * Starts at most one job per call. An empty queue clears the flag, a busy flag returns and
     * leaves the queue as it is, and otherwise the flag is set and the head number is polled into
     * printTicketH5Order. Later numbers are taken only when something calls this again after the
     * flag is cleared; in this file the sale Sunmi path does that.
     */
    fun printPushOrderQueue(mContext: Context) {
        Log.i(
            "pushorderqueue",
            "进来了 $isPushOrderPrintDoing ${pushOrderPrintQueue.size}",
        )
        if (pushOrderPrintQueue.isEmpty()) {
            isPushOrderPrintDoing = false
            return
        }
        if (isPushOrderPrintDoing) return
        // The flag is set before the asynchronous detail request, so a call arriving during the
        // request returns at the busy check.
        isPushOrderPrintDoing = true
        printTicketH5Order(mContext, pushOrderPrintQueue.poll())
    }

    //*********************************************************************MARK SALE
    fun printTicket(
        mContext: Context,
        orderNo: String?,
        isBD: Boolean = false,
    ) {
        // A blank number clears the flag so the queue is not held up by a job that cannot start.
        if (orderNo.isNullOrBlank()) {
            isPushOrderPrintDoing = false
            return
        }

        // Off a POS machine, nothing prints locally. The server print request is sent with the raw
        // number, and the flag is cleared right away.
        if (!Constant.isPOSMachine) {
            isPushOrderPrintDoing = false
            printTextByYun(mContext, orderNo, isBD)
            return
        }

        // Looks up the order detail by out_trade_no and merchant id, then prints it through the
        // overload that takes ResultOrderDetail.
        val argOrderDetail = ArgOrderDetail()
        argOrderDetail.out_trade_no = orderNo
        argOrderDetail.merchant_id = UserProperties.getInstance().merchantId
        OkGoUtils.getInstance().postNoGateWay(
            mContext,
            Gson().toJson(argOrderDetail),
            "/api/bankorderv2/getdetail",
            object : OnResponseListener() {
                override fun onResponse(response: String) {
                    val resultOrderDetail = Gson().fromJson(response, ResultOrderDetail::class.java)
                    printTicket(mContext, resultOrderDetail, isBD)
                }

                override fun onFail(response: String) {
                }
            }
        )
    }

    /**
     * The worker for the push queue. It works like printTicket, but off a POS machine it only
     * clears the flag. It also skips numbers that orderNoPrinted has seen within five hours, and
     * it sends a log line tagged "csn-cashId" to the log gateway for both duplicates and starts.
     */
    private fun printTicketH5Order(
        mContext: Context,
        orderNo: String?,
        isBD: Boolean = false,
    ) {
        if (orderNo.isNullOrBlank()) {
            isPushOrderPrintDoing = false
            return
        }

        if (!Constant.isPOSMachine) {
            isPushOrderPrintDoing = false
            return
        }
        val userProperties = UserProperties.getInstance()
        // The number is recorded at this check, before the detail request. A later request failure
        // therefore still makes a retry within five hours return at this branch.
        if (orderNoPrinted(orderNo)) {
            isPushOrderPrintDoing = false
            // Clears the flag before logging the duplicate, so the next printPushOrderQueue call
            // can take the following number.
            OkGoUtils.getInstance().postLogGateway(
                mContext,
                "${userProperties.csn}-${userProperties.cashId}",
                "POS打印 订单号${orderNo}已经打印过了",
            )
            return
        }


        OkGoUtils.getInstance().postLogGateway(
            mContext,
            "${userProperties.csn}-${userProperties.cashId}",
            "POS打印 订单号${orderNo} 开始打印",
        )


        val argOrderDetail = ArgOrderDetail()
        argOrderDetail.out_trade_no = orderNo
        argOrderDetail.merchant_id = userProperties.merchantId
        OkGoUtils.getInstance().postNoGateWay(
            mContext,
            Gson().toJson(argOrderDetail),
            "/api/bankorderv2/getdetail",
            object : OnResponseListener() {
                // The parsed detail goes to the device dispatcher, and the print path chosen there
                // clears the flag.
                override fun onResponse(response: String) {
                    val resultOrderDetail = Gson().fromJson(response, ResultOrderDetail::class.java)
                    printTicket(mContext, resultOrderDetail, isBD)
                }

                // A failed detail request clears the flag so the queue can move on; nothing is
                // printed.
                override fun onFail(response: String) {
                    isPushOrderPrintDoing = false
                }
            }
        )
    }


    /**
     * Chooses the print path from the device flags. isSunMi, isNEWLAND and isLANDI are each tested
     * separately, so every flag that is true starts its own path. Off a POS machine, only reprints
     * (isBD) go to server printing, and they need a non-null out_trade_no.
     */
    fun printTicket(
        mContext: Context,
        resultOrderDetail: ResultOrderDetail,
        isBD: Boolean = false,
    ) {
        if (!Constant.isPOSMachine) {
            isPushOrderPrintDoing = false
            if (isBD) printTextByYun(mContext, resultOrderDetail.out_trade_no!!, isBD)
            return
        }


        // The Sunmi path clears the flag and then polls the queue itself.
        if (Constant.isSunMi) printTextBySunmi(mContext, resultOrderDetail, isBD)

        if (Constant.isNEWLAND) {
            // Newland without a bound service clears the flag, starts the bind and does not print
            // this ticket; the caller has to try again after onServiceConnected.
            if (ObjectUtils.isEmpty(aidlDeviceService)) {
                isPushOrderPrintDoing = false
                val intent = Intent("nld_cloudpos_device_service")
                intent.setPackage(mContext.packageManager.resolveService(intent, 0)?.serviceInfo?.packageName) // a service is bound by an explicit intent
                mContext.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                ) //绑定系统服务
            } else printTextByNewland(mContext, resultOrderDetail, 1, isBD)
        }

        // The LANDI job is started as copy 1; TicketPrintProgress receives the copy number, the
        // dialog settings and the reprint flag.
        if (Constant.isLANDI) printTextByLANDI(mContext, resultOrderDetail, 1, isBD)
    }


    /**
     * Builds both ESC payloads up front, then sends copy 1 on a new socket. For a first print,
     * copy 2 is sent at once when auto-print is set, or offered in a dialog when ask is set; a
     * reprint sends copy 1 only. On both success and IOException it clears the flag and calls
     * printPushOrderQueue, so this path is what pulls the next queued number.
     */
    private fun printTextBySunmi(
        mContext: Context,
        resultOrderDetail: ResultOrderDetail,
        isBD: Boolean,
    ) {
        val instance = PrintDialog.getInstance(mContext)

        val mBluetoothAdapter = BluetoothUtil.getBtAdapter()
        // With no paired printer device found, the flag is cleared and the method returns without
        // polling the queue.
        val device = BluetoothUtil.getDevice(mBluetoothAdapter) ?: run {
            releasePushOrderQueue()
            return
        }

        //第1份为商户联,第2份为顾客联
        val sendData = ESCUtil.generateMockData(mContext, resultOrderDetail, isBD, 1)
        // The second payload is built even when it will not be sent, as for a reprint or with
        // neither auto-print nor ask set.
        val sendDataContinue = ESCUtil.generateMockData(mContext, resultOrderDetail, isBD, 2)
        try {
            socket = BluetoothUtil.getSocket(device)
            // The socket goes into the field before sending, so the catch below can close it if
            // sending throws.
            BluetoothUtil.sendData(sendData!!, socket!!)
            if (!isBD) {
                if (instance.isAutoPrint()) {
                    // Copy 2 opens its own socket in socket2; the first socket is left open.
                    socket2 = BluetoothUtil.getSocket(device)
                    BluetoothUtil.sendData(sendDataContinue!!, socket2!!)
                } else if (instance.isAsk()) {
                    // The listener holds the device and the copy-2 payload, so pressing OK can
                    // print after the queue has already moved to the next order.
                    dialog = PrintDialog(
                        mContext,
                        "继续打印", "是否打印顾客联",
                        SunmiDialogListener(device, sendDataContinue!!)
                    )
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.show()
                }
            }
            //打印队列释放
            releasePushOrderQueue()
            // The flag is cleared before polling; otherwise printPushOrderQueue would see its own
            // busy flag and return. An open dialog does not hold up the next job.
            printPushOrderQueue(mContext)
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                // Only the first socket is closed. The queue is then released and polled the same
                // way as on success.
                socket?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            //打印队列释放
            releasePushOrderQueue()
            printPushOrderQueue(mContext)
        }
    }

    /**
     * Builds the sale ticket as two PrintItemObj lists. list holds the title, the body fields
     * chosen by PrintDialog.isPrintData and the member block; list0 holds the footer: centred
     * order numbers, remark or reprint mark, support lines, print time and the device csn. list is
     * printed on the calling thread. list0 is printed on an io thread, and then a main-thread
     * consumer clears the flag and decides on copy 2. number 1 is the first copy; number 2 starts
     * with a dashed separator, and once it prints the consumer closes any open dialog.
     */
    fun printTextByNewland(
        mContext: Context,
        resultOrderDetail: ResultOrderDetail,
        number: Int,
        isBD: Boolean,
    ) {
        try {
            val instance = PrintDialog.getInstance(mContext)

            // The printer is fetched from the device service only once. If the service is also
            // null, aidlPrinter stays null and the apply block below is skipped, so nothing
            // prints.
            if (aidlPrinter == null) { //保证只实例化一次
                aidlDeviceService?.apply {
                    try {
                        aidlPrinter = AidlPrinter.Stub.asInterface(printer) //实例化打印机对象
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            aidlPrinter?.apply {
                val list = ArrayList<PrintItemObj>()
                val list0 = ArrayList<PrintItemObj>()
                // Copy 2 starts with a dashed rule and two blank lines to set it apart from copy 1
                // on the same paper.
                if (number == 2) {
                    list.add(PrintItemObj("-------------------------------"))
                    list.add(PrintItemObj("\r"))
                    list.add(PrintItemObj("\r"))
                }

                // state "7" selects the refund wording here and in the received-amount label
                // below; every other state uses the receipt wording.
                val chargebacks =
                    if (resultOrderDetail.state == "7") "退款" else "收款"
                var temp = "${mContext.getString(R.string.app_name)}${chargebacks}凭证"
                list.add(
                    PrintItemObj(
                        temp,
                        PrinterConstant.FontScale.FONTSCALE_W_DH,
                        PrinterConstant.FontType.FONTTYPE_N,
                        PrintItemObj.ALIGN.CENTER,
                        false,
                        6
                    )
                )
                list.add(PrintItemObj("\r"))

                if (instance.isPrintData(EnumPrinterTicketItem.UserData)) {
                    // The DataNo setting appends an id after each name, e.g. alias name, "/",
                    // merchantId; without it only the name prints. The store and cashier lines
                    // follow the same rule.
                    temp = if (instance.isPrintData(EnumPrinterTicketItem.DataNo)) {
                        "商户信息：" + UserProperties.getInstance().alias_name + "/" + UserProperties.getInstance().merchantId
                    } else {
                        "商户信息：" + UserProperties.getInstance().alias_name
                    }
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.StoreData)) {
                    temp = if (instance.isPrintData(EnumPrinterTicketItem.DataNo)) {
                        "门店信息：${resultOrderDetail.stores_name}/${resultOrderDetail.stores_id}"
                    } else {
                        "门店信息：${resultOrderDetail.stores_name}"
                    }
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }

                if (instance.isPrintData(EnumPrinterTicketItem.CashData)) {
                    temp = if (instance.isPrintData(EnumPrinterTicketItem.DataNo)) {
                        "收银信息：${resultOrderDetail.cash_name}/${resultOrderDetail.cash_id}"
                    } else {
                        "收银信息：${resultOrderDetail.cash_name}"
                    }
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }

                if (instance.isPrintData(EnumPrinterTicketItem.MchNo)) {
                    // The body fields from here down to the order state each depend on their own
                    // setting, so switching one off removes its line without shifting the others.
                    temp = "商户单号：" + resultOrderDetail.orderTradeNo
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.OrderNo)) {
                    temp = "支付单号：" + resultOrderDetail.out_trade_no
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.OrderTime)) {
                    temp = "交易时间：" + resultOrderDetail.pay_time
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.OrderAmount)) {
                    temp = "订单金额：RMB " + resultOrderDetail.total_fee
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.DiscountAmount)) {
                    temp = "优惠金额：RMB " + resultOrderDetail.discountAmount
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.ReceiptAmount)) {
                    // The label becomes "实退" for a refund (state "7") and "实收" otherwise, followed
                    // by the amount.
                    val chargeback = if (resultOrderDetail.state == "7") "退" else "收"
                    temp = "实${chargeback}金额：RMB ${resultOrderDetail.amount}"
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }

                if (instance.isPrintData(EnumPrinterTicketItem.PayType)) {
                    // Pay type and state codes are turned into text by TypeConvert before
                    // printing.
                    temp = "支付方式：" + TypeConvert.getPayType(resultOrderDetail.payType)
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.OrderState)) {
                    temp = "订单状态：" + TypeConvert.getState(resultOrderDetail.state)
                    list.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                list.add(PrintItemObj("\r"))


                // The member block prints only when memberData exists and its card number is
                // non-empty. Each of its three lines also needs its own setting, and the block is
                // framed by blank lines.
                if (resultOrderDetail.memberData != null && !resultOrderDetail.memberData!!.cardNo.isNullOrEmpty()) {
                    list.add(PrintItemObj("\r"))
                    if (instance.isPrintData(EnumPrinterTicketItem.MemberCardNo)) {
                        list.add(
                            PrintItemObj(
                                "会员卡号：${resultOrderDetail.memberData?.cardNo}",
                                PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    }
                    if (instance.isPrintData(EnumPrinterTicketItem.MemberName)) {
                        list.add(
                            PrintItemObj(
                                "会员名称：${resultOrderDetail.memberData?.name}",
                                PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    }
                    if (instance.isPrintData(EnumPrinterTicketItem.MemberBalance)) {
                        list.add(
                            PrintItemObj(
                                "交易后余额：${resultOrderDetail.memberData?.balance}元",
                                PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    }
                    list.add(PrintItemObj("\r"))
                }

                // The footer list begins here. With MchNo or OrderNo switched on, that number
                // prints twice: left-aligned in the body and centred here, each followed by a
                // blank line.
                list0.add(PrintItemObj("\r"))
                if (instance.isPrintData(EnumPrinterTicketItem.MchNo)) {
                    temp = "商户单号：" + resultOrderDetail.orderTradeNo
                    list0.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.CENTER, false, 6
                        )
                    )
                    list0.add(PrintItemObj("\r"))
                }

                if (instance.isPrintData(EnumPrinterTicketItem.OrderNo)) {
                    temp = "支付单号：" + resultOrderDetail.out_trade_no
                    list0.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.CENTER, false, 6
                        )
                    )
                    list0.add(PrintItemObj("\r"))
                }

                if (instance.isPrintData(EnumPrinterTicketItem.Remark)) {
                    temp = "备注: " + resultOrderDetail.remark
                    // A reprint puts the reprint tag into the remark label. With the remark
                    // setting off, a reprint still gets a line holding only the tag.
                    if (isBD) {
                        temp = "备注[补打]:" + resultOrderDetail.remark
                        list0.add(
                            PrintItemObj(
                                temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    } else {
                        list0.add(
                            PrintItemObj(
                                temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    }
                } else {
                    if (isBD) {
                        list0.add(
                            PrintItemObj(
                                "[补打]", PrinterConstant.FontScale.FONTSCALE_W_H,
                                PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                            )
                        )
                    }
                }

                if (instance.isPrintData(EnumPrinterTicketItem.TechSupport)) {
                    temp = "技术支持：" + mContext.getString(R.string.app_name)
                    list0.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.TechPhone)) {
                    temp = "免费热线：" + mContext.getString(R.string.kefu)
                    list0.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }
                if (instance.isPrintData(EnumPrinterTicketItem.PrintTime)) {
                    // The print time is the device's current time, not the order's pay time.
                    temp = "打印时间：" + TimeUtils.getNowString()
                    list0.add(
                        PrintItemObj(
                            temp, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }

                //打印机器的序列号
                list0.add(
                    PrintItemObj(
                        UserProperties.getInstance().csn.toString(),
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_S, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                // Inside apply, this call resolves to aidlPrinter.printText; it runs on the
                // calling thread, before the footer is queued.
                printText(list)

                // The footer is sent on an io thread with three newlines added to feed the paper
                // out. The emitter sends one value, and the consumer then runs on the main thread.
                // This method returns before that happens.
                Observable.create(
                    ObservableOnSubscribe<Int> { emitter ->
                        list0.add(PrintItemObj("\n\n\n"))
                        aidlPrinter?.printText(list0)
                        emitter.onNext(1)
                    }
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Int> {
                            //打印队列释放
                            isPushOrderPrintDoing = false
                            // A follow-up copy is offered only after copy 1 of a first print.
                            // Auto-print calls this method again with number 2; ask shows a dialog
                            // whose OK does the same; with neither set, nothing more prints.
                            if (number == 1 && !isBD) {
                                if (instance.isAutoPrint()) {
                                    printTextByNewland(mContext, resultOrderDetail, 2, isBD)
                                } else if (instance.isAsk()) {
                                    dialog = PrintDialog(
                                        mContext,
                                        "继续打印", "是否打印顾客联",
                                        PrintDialog.OnOkClickListener {
                                            printTextByNewland(mContext, resultOrderDetail, 2, isBD)
                                        }
                                    )
                                    dialog!!.setCanceledOnTouchOutside(false)
                                    dialog!!.show()
                                }
                            } else if (dialog != null) {
                                // After copy 2 or a reprint, the prompt that led here is closed
                                // and cleared.
                                dialog?.cancel()
                                dialog = null
                            }
                        }
                    )
            }
        } catch (e: Exception) {
            // Any exception while building the lists or printing the body clears the flag so the
            // queue does not stay blocked. Errors inside the io-thread emitter happen after this
            // method returns, so this catch does not see them.
            e.printStackTrace()
            //释放队列
            isPushOrderPrintDoing = false
        }
    }

    /** Prints the ticket through TicketPrintProgress, logging in to DeviceService first if needed. */
    fun printTextByLANDI(
        mContext: Context,
        resultOrderDetail: ResultOrderDetail,
        number: Int,
        isBD: Boolean,
    ) {
        // Logs in to DeviceService only when not already logged in, then starts the LANDI job.
        // This method clears the flag only when login or start throws.
        try {
            if (!DeviceService.isLogin()) DeviceService.login(mContext)
            TicketPrintProgress(resultOrderDetail, PrintDialog.getInstance(mContext), isBD, mContext, number).start()
        } catch (e: Exception) {
            e.printStackTrace()
            //释放队列
            isPushOrderPrintDoing = false
        }
    }
    //**************************************************************************MARK SALE END


    private fun printTextByYun(
        mContext: Context,
        orderNo: String,
        isBD: Boolean,
    ) {
        // Asks the server to print: no carries the order number, cashId is the current cashier and
        // makeup carries the reprint flag. Both the response and the failure are ignored, so no
        // local feedback follows.
        val argOrderPrint = ArgOrderPrint()
        argOrderPrint.no = orderNo
        argOrderPrint.cashId = UserProperties.getInstance().cashId
        argOrderPrint.makeup = isBD
        OkGoUtils.getInstance().postNoGateWay(
            mContext,
            Gson().toJson(argOrderPrint),
            "/api/bankorderv2/print",
            object : OnResponseListener() {
                override fun onResponse(response: String) {
                }

                override fun onFail(response: String) {
                }
            }
        )
    }

    //***************************************************************BEGIN 预授权
    fun printTicketPreAuth(
        mContext: Context,
        detail: ResultPreOrderDetail,
        isBD: Boolean,
    ) {
        // Off a POS machine a pre-auth ticket is skipped silently; there is no server print
        // fallback as there is for sale tickets.
        if (!Constant.isPOSMachine) return

        // None of the pre-auth paths set or clear isPushOrderPrintDoing.
        if (Constant.isSunMi) printTextBySunmi(mContext, detail, isBD)

        if (Constant.isNEWLAND) {
            // With no bound Newland service, the bind is started and this ticket is dropped, as in
            // the sale flow.
            if (ObjectUtils.isEmpty(aidlDeviceService)) {
                val intent = Intent("nld_cloudpos_device_service")
                intent.setPackage(mContext.packageManager.resolveService(intent, 0)?.serviceInfo?.packageName) // a service is bound by an explicit intent
                mContext.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                ) //绑定系统服务
            } else printTextByNewland(mContext, detail, 1, isBD)
        }

        if (Constant.isLANDI) printTextByLANDI(mContext, detail, 1, isBD)
    }

    /**
     * Maps preAuthOrderState to labels. "1" is a pre-collection and uses orderAmt, payOutTradeNo
     * and payDateTime. "2" is a revocation and "3" is a completion; both use preAuthOutTradeNo and
     * preAuthDateTime and add an original merchant order line, and "3" prints finishAmt. Any other
     * state fills every field with the unknown-state text. One ESC payload is built and sent, and
     * it is sent again for the follow-up copy.
     */
    private fun printTextBySunmi(
        mContext: Context,
        mData: ResultPreOrderDetail,
        isBD: Boolean,
    ) {
        val instance = PrintDialog.getInstance(mContext)

        val mBluetoothAdapter = BluetoothUtil.getBtAdapter()
        val device = BluetoothUtil.getDevice(mBluetoothAdapter) ?: return

        val state = mData.preAuthOrderState
        val title: String
        val totalFee: String
        val time: String
        val orderNo: String
        val orderNoB: String

        when (state) {
            "1" -> {
                title = "预收款凭证"
                totalFee = "收款金额：${mData.orderAmt}元"
                orderNo = "商户单号：${mData.payOutTradeNo}"
                // Turns the time into display form: "T" is replaced by a space and the text after
                // the first dot is cut off, e.g. "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd
                // HH:mm:ss". A value with no dot is kept whole.
                time = "预收时间：" + mData.payDateTime.replace("T", " ").split(".")[0]
                orderNoB = ""
            }
            "2" -> {
                title = "预授权撤销凭证"
                totalFee = "撤销金额：${mData.orderAmt}元"
                orderNo = "撤销单号：${mData.preAuthOutTradeNo}"
                time = "撤销时间：" + mData.preAuthDateTime.replace("T", " ").split(".")[0]
                orderNoB = "原商户单号：${mData.payOutTradeNo}"
            }
            "3" -> {
                title = "预授权完成凭证"
                totalFee = "完成金额：${mData.finishAmt}元"
                orderNo = "商户单号：${mData.preAuthOutTradeNo}"
                time = "完成时间：" + mData.preAuthDateTime.replace("T", " ").split(".")[0]
                orderNoB = "原商户单号：${mData.payOutTradeNo}"
            }
            else -> {
                title = "未知状态"
                totalFee = "未知状态"
                orderNo = "未知状态"
                time = "未知状态"
                orderNoB = "未知状态"
            }
        }


        val sendData = ESCUtil.generatePreData(
            title, mData.cashName,
            TimeUtils.getNowString(),
            "商户名称：${mData.userAliasName}",
            totalFee, "支付方式:${TypeConvert.getPayType(mData.preAuthPayMethod)}",
            orderNo, time, orderNoB,
            mData.payFuiouTradeNo, isBD
        )
        try {
            socket = BluetoothUtil.getSocket(device)
            BluetoothUtil.sendData(sendData!!, socket!!)
            //只有补打才继续打印下一页
            if (!isBD) return
            // The follow-up copy reuses the same payload. Auto-print sends it at once on socket2;
            // ask shows a dialog over the top activity.
            if (instance.isAutoPrint()) {
                socket2 = BluetoothUtil.getSocket(device)
                BluetoothUtil.sendData(sendData, socket2!!)
            } else if (instance.isAsk()) {
                // This dialog is not stored in the dialog field, so the Newland consumers never
                // cancel it.
                PrintDialog(
                    ActivityUtils.getTopActivity(),
                    "继续打印", "是否打印下一页",
                    SunmiDialogListener(device, sendData)
                ).apply {
                    setCanceledOnTouchOutside(false)
                    show()
                }
            }
        } catch (e: IOException) {
            // On IOException the first socket is closed; the send error itself is not logged.
            try {
                socket?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Builds the pre-auth Newland ticket from the same state mapping as the Sunmi version. The
     * titles for states "2" and "3" use 预收款 instead of 预授权, and an extra outTradeNo is chosen for
     * the centred footer: payFuiouTradeNo for "1", preAuthOutTradeNo for "2" and "3", and empty
     * for any other state. As in the sale path, the body prints on the calling thread and the
     * footer on an io thread, followed by the follow-up-copy logic on the main thread.
     */
    fun printTextByNewland(
        mContext: Context,
        resultOrderDetail: ResultPreOrderDetail,
        number: Int,
        isBD: Boolean,
    ) {
        try {
            val instance = PrintDialog.getInstance(mContext)

            if (aidlPrinter == null) { //保证只实例化一次
                aidlDeviceService?.apply {
                    try {
                        aidlPrinter = AidlPrinter.Stub.asInterface(printer) //实例化打印机对象
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            aidlPrinter?.apply {
                val list = ArrayList<PrintItemObj>()
                val list0 = ArrayList<PrintItemObj>()

                val state = resultOrderDetail.preAuthOrderState
                val title: String
                val totalFee: String
                val outTradeNo: String
                val time: String
                val orderNo: String
                val orderNoB: String

                when (state) {
                    "1" -> {
                        title = "预收款凭证"
                        totalFee = "收款金额：${resultOrderDetail.orderAmt}元"
                        orderNo = "商户单号：${resultOrderDetail.payOutTradeNo}"
                        outTradeNo = resultOrderDetail.payFuiouTradeNo
                        time =
                            "预收时间：" + resultOrderDetail.payDateTime.replace("T", " ").split(".")[0]
                        orderNoB = ""
                    }
                    "2" -> {
                        title = "预收款撤销凭证"
                        totalFee = "撤销金额：${resultOrderDetail.orderAmt}元"
                        orderNo = "撤销单号：${resultOrderDetail.preAuthOutTradeNo}"
                        outTradeNo = resultOrderDetail.preAuthOutTradeNo
                        time = "撤销时间：" +
                                resultOrderDetail.preAuthDateTime.replace("T", " ").split(".")[0]
                        orderNoB = "原商户单号：${resultOrderDetail.payOutTradeNo}"
                    }
                    "3" -> {
                        title = "预收款完成凭证"
                        totalFee = "完成金额：${resultOrderDetail.finishAmt}元"
                        orderNo = "商户单号：${resultOrderDetail.preAuthOutTradeNo}"
                        outTradeNo = resultOrderDetail.preAuthOutTradeNo
                        time = "完成时间：" +
                                resultOrderDetail.preAuthDateTime.replace("T", " ").split(".")[0]
                        orderNoB = "原商户单号：${resultOrderDetail.payOutTradeNo}"
                    }
                    else -> {
                        title = "未知状态"
                        totalFee = "未知状态"
                        orderNo = "未知状态"
                        outTradeNo = ""
                        time = "未知状态"
                        orderNoB = "未知状态"
                    }
                }

                list.add(PrintItemObj("\r"))
                list.add(
                    PrintItemObj(
                        title,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N,
                        PrintItemObj.ALIGN.CENTER,
                        false,
                        6
                    )
                )
                list.add(PrintItemObj("\r"))
                list.add(
                    PrintItemObj(
                        "收银信息：${resultOrderDetail.cashName}", PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        "打印时间：" + TimeUtils.getNowString(), PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        "-------------------------------"
                    )
                )
                list.add(PrintItemObj("\r"))
                list.add(
                    PrintItemObj(
                        "商户名称：${resultOrderDetail.userAliasName}",
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        totalFee,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        "支付方式：" + TypeConvert.getPayType(resultOrderDetail.preAuthPayMethod),
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        orderNo,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                list.add(
                    PrintItemObj(
                        time,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )
                // For state "1", orderNoB is empty, so this adds an empty line.
                list.add(
                    PrintItemObj(
                        orderNoB,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                    )
                )

                list.add(PrintItemObj("\r"))

                list0.add(PrintItemObj("\r"))
                list0.add(
                    PrintItemObj(
                        outTradeNo,
                        PrinterConstant.FontScale.FONTSCALE_W_H,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.CENTER, false, 6
                    )
                )
                list0.add(PrintItemObj("\r"))
                list0.add(
                    PrintItemObj(
                        "-------------------------------"
                    )
                )
                // Reprints end with a reprint marker under the closing rule.
                if (isBD) {
                    list0.add(
                        PrintItemObj(
                            "【补打小票】",
                            PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT, false, 6
                        )
                    )
                }

                printText(list)
                Observable.create(
                    ObservableOnSubscribe<Int> { emitter ->
                        aidlPrinter?.printText(list0)
                        emitter.onNext(1)
                    }
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Int> {
                            // Unlike the sale path, copy 1 of a reprint also gets the follow-up
                            // copy offer; the second call passes number 2, so it does not offer
                            // again.
                            if (number == 1) {
                                if (instance.isAutoPrint()) {
                                    printTextByNewland(mContext, resultOrderDetail, 2, isBD)
                                } else if (instance.isAsk()) {
                                    dialog = PrintDialog(
                                        mContext,
                                        "继续打印", "是否打印下一页",
                                        PrintDialog.OnOkClickListener {
                                            printTextByNewland(mContext, resultOrderDetail, 2, isBD)
                                        }
                                    )
                                    dialog!!.setCanceledOnTouchOutside(false)
                                    dialog!!.show()
                                }
                            } else if (dialog != null) {
                                dialog?.cancel()
                                dialog = null
                            }
                        }
                    )
            }
        } catch (e: Exception) {
            // Errors are only logged; the push-queue flag is left as it is.
            e.printStackTrace()
        }
    }

    /** Prints the pre-auth ticket through LandiPrintProgress, logging in to DeviceService first if needed. */
    fun printTextByLANDI(
        mContext: Context,
        detail: ResultPreOrderDetail,
        number: Int,
        isBD: Boolean,
    ) {
        try {
            if (!DeviceService.isLogin()) DeviceService.login(mContext)
            // LandiPrintProgress takes the copy number, dialog settings and context in a different
            // argument order from TicketPrintProgress.
            LandiPrintProgress(detail, isBD, number, PrintDialog.getInstance(mContext), mContext).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //****************************************************************END 预授权


    //*************************************************************交班小票
    fun printTicketHandover(
        mContext: Context,
        id: String,
        isBD: Boolean = false,
    ) {

        // A blank id or a non-POS device returns before any request.
        if (id.isBlank()) return

        if (!Constant.isPOSMachine) return

        // Fetches the handover ticket data by cashier and id through the gateway method.
        // print=false is sent in the request, a failure is ignored, and a success goes to the
        // overload that takes ResultHandOverWorkData.
        val argHandoverWork = ArgHandoverWork()
        argHandoverWork.cashId = UserProperties.getInstance().cashId
        argHandoverWork.id = id
        argHandoverWork.print = false
        OkGoUtils.getInstance().post(
            mContext,
            Gson().toJson(argHandoverWork),
            "api.dailypay.cashiers.patchhandoverworkticket",
            object : OnResponseListener() {
                override fun onResponse(response: String) {
                    val mData = Gson().fromJson(response, ResultHandOverWorkData::class.java)
                    printTicketHandover(mContext, mData, isBD)
                }

                override fun onFail(response: String) {
                }
            }
        )
    }

    /**
     * Sunmi and Newland are exclusive because of else-if, but LANDI is checked on its own. This
     * overload does not check isPOSMachine, so direct callers rely on the device flags alone.
     */
    fun printTicketHandover(
        mContext: Context,
        mData: ResultHandOverWorkData,
        isBD: Boolean = false,
    ) {

        if (Constant.isSunMi) printTextBySunmi(mContext, mData, isBD)
        else if (Constant.isNEWLAND) {
            // An unbound Newland service is bound, and this handover ticket is dropped.
            if (ObjectUtils.isEmpty(aidlDeviceService)) {
                val intent = Intent("nld_cloudpos_device_service")
                intent.setPackage(mContext.packageManager.resolveService(intent, 0)?.serviceInfo?.packageName) // a service is bound by an explicit intent
                mContext.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                ) //绑定系统服务
            } else printTextByNewland(mContext, mData, isBD)
        }
        if (Constant.isLANDI) printTextByLANDI(mContext, mData, isBD)
    }

    /**
     * Prints one copy with no follow-up prompt: the lines from getPrintText plus mData go to
     * ESCUtil, and the result is sent on a new socket.
     */
    private fun printTextBySunmi(
        mContext: Context,
        mData: ResultHandOverWorkData,
        isBD: Boolean,
    ) {
        // With no paired device, the method returns and nothing prints.
        val mBluetoothAdapter = BluetoothUtil.getBtAdapter()
        val device = BluetoothUtil.getDevice(mBluetoothAdapter) ?: return

        val printTextDatas: ArrayList<String> = getPrintText(mData, isBD)
        val sendData = ESCUtil.generateTransFerData(mContext, mData, printTextDatas, isBD)
        try {
            socket = BluetoothUtil.getSocket(device)
            BluetoothUtil.sendData(sendData!!, socket!!)
        } catch (e: IOException) {
            try {
                socket?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    /** Opens the printer and starts the job with NewlandPrintEndListener, which feeds the paper after it. */
    private fun printTextByNewland(
        mContext: Context,
        mData: ResultHandOverWorkData,
        isBD: Boolean,
    ) {
        try {
            if (aidlPrinter == null) { //保证只实例化一次
                aidlDeviceService?.apply {
                    try {
                        aidlPrinter = AidlPrinter.Stub.asInterface(printer) //实例化打印机对象
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            // The title uses double width and height, followed by one left-aligned item per line
            // from getPrintText. open, printText and start are called in that order on the
            // printer. A RemoteException there is only logged; the outer catch covers everything
            // else.
            aidlPrinter?.apply {
                val list = ArrayList<PrintItemObj>()
                list.add(
                    PrintItemObj(
                        mData.printTitle + "交班结算凭证",
                        PrinterConstant.FontScale.FONTSCALE_DW_DH,
                        PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.CENTER
                    )
                )

                val printTexts: ArrayList<String> = getPrintText(mData, isBD)
                for (text in printTexts) {
                    list.add(
                        PrintItemObj(
                            text, PrinterConstant.FontScale.FONTSCALE_W_H,
                            PrinterConstant.FontType.FONTTYPE_N, PrintItemObj.ALIGN.LEFT
                        )
                    )
                }
                try {
                    this.open()
                    this.printText(list)
                    this.start(NewlandPrintEndListener())
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun printTextByLANDI(
        mContext: Context,
        mData: ResultHandOverWorkData,
        isBD: Boolean,
    ) {
        try {
            if (!DeviceService.isLogin()) DeviceService.login(mContext)
            // TextPrintProgress gets only the data and the reprint flag; the login check works as
            // in the sale path.
            TextPrintProgress(mData, isBD).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the handover ticket as plain text lines shared by the Sunmi and Newland paths. The
     * order is: header, per-pay-type statistics, optional recharge statistics, scan/card totals,
     * optional member stored-value totals, net income, signature lines, optional transaction
     * detail, then print time, support lines and the reprint mark. Amount pairs are aligned by
     * getSpace, which pads the first amount to 11 characters.
     */
    fun getPrintText(
        mData: ResultHandOverWorkData,
        isBD: Boolean = false,
    ): ArrayList<String> {
        val printTexts = ArrayList<String>()

        printTexts.add("")
        printTexts.add("上次交接:" + mData.lastHandOverTime)
        printTexts.add("本次交接:" + mData.currentHandOverTime)
        printTexts.add("商户信息:" + mData.merchantInfo.aliasName + "/" + mData.merchantInfo.userId)
        printTexts.add("门店名称:" + mData.merchantInfo.storesName)
        printTexts.add("收 银 员:" + mData.merchantInfo.cashName + "/" + mData.merchantInfo.cashId)

        printTexts.add("\n----------收款方式统计----------\n")

        // Known payType codes add a heading (100 is labelled as the total row). An unmapped code
        // adds no heading but still adds its amount lines.
        for (datas in mData.payDatas) {
            when (datas.payType) {
                1 -> printTexts.add("微信支付")
                2 -> printTexts.add("支付宝")
                4 -> printTexts.add("储值卡")
                5 -> printTexts.add("银联刷卡")
                8 -> printTexts.add("云闪付")
                9 -> printTexts.add("翼支付")
                100 -> printTexts.add("合计")
            }
            // Example: totalFee "12.50" has length 5, so getSpace adds 6 spaces before the
            // discount column.
            printTexts.add("收款:" + datas.totalFee + "元" + getSpace(datas.totalFee) + "优惠:" + datas.discountAmount + "元")
            printTexts.add("实收:" + datas.receiptAmount + "元" + getSpace(datas.receiptAmount) + "笔数:" + datas.totalCount + "笔")
            // Both refund lines appear only when the refund count is non-zero.
            if (datas.refundTotalCount != 0) printTexts.add("退款:" + datas.refundTotalFee + "元" + getSpace(datas.refundTotalFee) + "实退:" + datas.refundAmount + "元")
            if (datas.refundTotalCount != 0) printTexts.add("笔数:" + datas.refundTotalCount + "笔")
            printTexts.add("")
        }

        // The recharge section needs printRecharge set and a non-null, non-empty
        // memberRechargeData.
        if (mData.printRecharge) {
            if (mData.memberRechargeData != null) {
                if (mData.memberRechargeData!!.size > 0) {
                    printTexts.add("----------充值方式统计----------\n")
                    for (data in mData.memberRechargeData!!) {
                        printTexts.add(data.tradeTypeName + "")
                        printTexts.add("本金:" + data.rechargeAmount + "元" + getSpace(data.rechargeAmount) + "赠送:" + data.giveAmount + "元")
                        printTexts.add("笔数:" + data.rechargeCount + "笔")
                    }
                    printTexts.add("")
                }
            }
        }

        printTexts.add("--------------合计--------------\n")
        printTexts.add("扫码刷卡收款")
        printTexts.add("收款:" + mData.sumData.totalFee + "元" + getSpace(mData.sumData.totalFee) + "优惠:" + mData.sumData.discountAmount + "元")
        printTexts.add("实收:" + mData.sumData.receiptAmount + "元" + getSpace(mData.sumData.receiptAmount) + "笔数:" + mData.sumData.totalCount + "笔")
        if (mData.sumData.refundTotalCount != 0) printTexts.add("退款:" + mData.sumData.refundTotalFee + "元" + getSpace(mData.sumData.refundTotalFee) + "实退:" + mData.sumData.refundAmount + "元")
        if (mData.sumData.refundTotalCount != 0) printTexts.add("笔数:" + mData.sumData.refundTotalCount + "笔")

        // The member stored-value block appears only for merchants with hasMemberCard. Its
        // recharge summary also needs printRecharge and at least one recharge entry.
        if (mData.hasMemberCard) {
            printTexts.add("")
            printTexts.add("会员储值收款")
            printTexts.add("收款:" + mData.sumData.storeTotalFee + "元" + getSpace(mData.sumData.storeTotalFee) + "优惠:" + mData.sumData.storeDiscountFee + "元")
            printTexts.add("实收:" + mData.sumData.storeReceiptFee + "元" + getSpace(mData.sumData.storeReceiptFee) + "笔数:" + mData.sumData.storeTotalCount + "笔")
            if (mData.sumData.storeRefundTotalCount != 0) printTexts.add("退款:" + mData.sumData.storeRefundTotalFee + "元" + getSpace(mData.sumData.storeRefundTotalFee) + "实退:" + mData.sumData.storeRefundReceiptFee + "元")
            if (mData.sumData.storeRefundTotalCount != 0) printTexts.add("笔数:" + mData.sumData.storeRefundTotalCount + "笔")


            if (mData.printRecharge) {
                if (mData.memberRechargeData != null) {
                    if (mData.memberRechargeData!!.size > 0) {
                        printTexts.add("")
                        printTexts.add("会员充值")
                        printTexts.add("本金:" + mData.sumData.storeRechargeAmount + "元" + getSpace(mData.sumData.storeRechargeAmount) + "赠送:" + mData.sumData.storeGiveAmount + "元")
                        printTexts.add("笔数:" + mData.sumData.storeRechargeCount + "笔")
                        // The balance-refund line appears only when its count is non-zero.
                        if (mData.sumData.storeRefundBalanceCount != 0) printTexts.add("退还:" + mData.sumData.storeRefundBalanceAmount + "元" + getSpace(mData.sumData.storeRefundBalanceAmount) + "笔数:" + mData.sumData.storeRefundBalanceCount + "笔")
                    }
                }
            }


        }

        printTexts.add("")
        printTexts.add("--------------------------------")
        printTexts.add("交班净收款:" + mData.sumData.netFee + "元")
        printTexts.add("--------------------------------")
        printTexts.add("收银员签名:       财务签名:")
        printTexts.add("")
        printTexts.add("")
        printTexts.add("")

        // The detail table appears only when printDetail is set and orders is non-empty.
        if (mData.printDetail) {
            if (mData.orders.isNullOrEmpty().not() && mData.orders!!.size > 0) {
                printTexts.add("------------交易明细------------\n")
                printTexts.add("交易时间    支付方式    实收金额")
                for (detail in mData.orders!!) {
                    // Takes the part after the first space, so pay_time must be non-null and hold
                    // a space between date and time.
                    val pay_time = detail.pay_time!!.split(" ")[1]

                    val orderType = TypeConvert.getPayType(detail.order_type)

                    var amount = detail.amount

                    // Refund orders (state "7") show the amount with a leading minus sign.
                    if (detail.state == "7") amount = "-" + detail.amount

                    // Example: "微信支付" counts as 8 columns, and "-12.50" has 6 characters, so 6
                    // spaces go between them.
                    val amountText = getPayTypeAndSpace(orderType, amount.toString())
                    printTexts.add("$pay_time    $amountText")
                }
            }
        }

        printTexts.add("")
        printTexts.add("--------------------------------")
        printTexts.add("打印时间:" + TimeUtils.getNowString())

        // Non-OEM merchants get the technical-support and hotline lines.
        if (!mData.merchantInfo.isOem) {
            printTexts.add("技术支持:由" + StringUtils.getString(R.string.app_name) + "提供技术支持")
            printTexts.add("联系电话:" + StringUtils.getString(R.string.kefu))
        }
        if (isBD) printTexts.add("[补打]")

        return printTexts
    }

    //补齐到11个字符宽度的空格
    private fun getSpace(text: String): String {
        // Amounts longer than 11 characters get no padding, so the next column simply follows
        // them.
        if (text.length > 11) {
            return ""
        }

        // Takes 11 minus the length from a run of spaces, e.g. a length of 4 gives 7 spaces and a
        // length of 11 gives none.
        return "                                   ".substring(0, 11 - text.length)
    }

    private fun getPayTypeAndSpace(payType: String, amount: String): String {
        // Treats each pay-type character as two columns, as for CJK text, within a 20-column row.
        val space = 20 - payType.length * 2 - amount.length
        // With no room left, the two parts are joined with no gap.
        if (space <= 0) {
            return payType + amount
        }

        // The padding source holds 12 spaces, so space must not exceed 12; that needs
        // payType.length * 2 + amount.length of at least 8.
        val sb = "            "
        val spaceText = sb.substring(0, space)
        return payType + spaceText + amount
    }

    //*************************************************************交班小票END

    //******************************************二维码打印小票
    fun printQrCode(
        mContext: Context,
        content: String,
    ) {

        // QR printing needs a POS machine and non-empty content. Only LANDI devices print it; on
        // other devices the call does nothing.
        if (!Constant.isPOSMachine) return

        if (content.isEmpty()) return
        if (Constant.isLANDI) printQrCodeByLANDI(mContext, content)
    }

    private fun printQrCodeByLANDI(
        mContext: Context,
        content: String,
    ) {
        try {
            // Unlike the ticket paths, the login here is checked and made with the app's package
            // name.
            if (!DeviceService.isLogin(mContext.packageName)) DeviceService.login(
                mContext,
                mContext.packageName
            )
            // QrCodePrintProgress receives only the content string.
            QrCodePrintProgress(content).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //******************************************二维码打印小票END
}
