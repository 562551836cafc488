/*
 * Builds ESC/POS command byte arrays for a receipt printer: single commands for alignment, bold,
 * underline, tabs, font size, paper cutting and line feeds, plus barcode and QR code sequences and
 * whole receipts assembled from them. Receipt builders encode each text line to GB2312 bytes and
 * join them with the shared command arrays held as properties, either with Kotlin's ByteArray plus
 * operator or with the byteMerger/byteListMerger helpers, which size one array and copy every part
 * in list order. Parts reach the printer in the order they are joined, so a mode command such as
 * center or bt2 affects only the text after it. Builders wrapped in try return null when encoding
 * or a null argument throws, while the code generators return whatever bytes were written before a
 * failure.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import com.blankj.utilcode.util.TimeUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.alvavo.dailypay.bean.json.ResultHandOverWorkData
import com.alvavo.dailypay.bean.json.ResultOrderDetail
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.PrintDialog
import java.io.ByteArrayOutputStream

object ESCUtil {
    /**
     * Control bytes that start the commands built below. They must stay declared before the
     * properties that call nextLine and the other builders, because object properties are
     * initialized top to bottom and a property declared later would still read 0 here.
     */
    val ESC: Byte = 0x1B
    val GS: Byte = 0x1D
    val LF: Byte = 0x0A
    /**
     * Prebuilt command arrays shared by every receipt builder: nextLine(1) is one LF byte and
     * nextLine(2) is two. Each is a single mutable array instance, so changing its contents would
     * change every receipt that appends it.
     */
    val nextLine = nextLine(1)
    val next2Line = nextLine(2)
    /**
     * GS V 66 0, feed then partial cut, which generatePreData and generateTransFerData append
     * last.
     */
    val breakPartial = feedPaperCutPartial() //走纸并切刀

    /**
     * These call this object's own builder functions during initialization, after ESC has been
     * set.
     */
    val boldOn = ESCUtil.boldOn()
    val boldOff = ESCUtil.boldOff()
    val center = ESCUtil.alignCenter()
    val left = ESCUtil.alignLeft()
    val right = ESCUtil.alignRight()

    /**
     * 初始化打印机的部分参数为默认
     */
    fun init_printer(): ByteArray {
        // ESC @ resets the printer's modes to their defaults; none of the builders here prepends
        // it.
        val result = ByteArray(2)
        result[0] = ESC
        result[1] = 0x40
        return result
    }

    /**
     * 生成一维码打印打印
     *
     * @param data       条码数据
     * @param symbology  条码类型 (0~10)
     * @param height     条码高度 (1~255)
     * @param width      条码宽度 (2~6)
     * @param textposition 文字位置 (0~3)
     * @return 一维码打印指令
     */
    fun getPrintBarCode(
        data: String, symbology: Int, height: Int, width: Int,
        textposition: Int
    ): ByteArray {
        // 检查条码类型是否在合适范围
        var symbology = symbology
        var width = width
        var textposition = textposition
        var height = height
        // An out-of-range symbology yields just a line feed, while a bad width, text position or
        // height is replaced with a default below, so these checks never throw.
        if (symbology < 0 || symbology > 10) {
            return byteArrayOf(LF)
        }
        // 检查条码宽度是否合适
        if (width < 2 || width > 6) {
            width = 2
        }
        // 检查文字的位置是否合适
        if (textposition < 0 || textposition > 3) {
            textposition = 0
        }
        // 检查条码高度是否合适
        if (height < 1 || height > 255) {
            height = 162
        }

        // The header sets, in order, the HRI font (GS f 1), HRI text position (GS H), module width
        // (GS w) and bar height (GS h), then a line feed; each value is one byte, e.g. the default
        // height 162 is sent as 0xA2.
        val out = ByteArrayOutputStream()
        try {
            // 初始化条码打印机参数等
            val bytes = byteArrayOf(
                GS,
                0x66,
                0x01,
                GS,
                0x48,
                textposition.toByte(),
                GS,
                0x77,
                width.toByte(),
                GS,
                0x68,
                height.toByte(),
                LF
            )
            out.write(bytes)
            // 写入条码类型指令等

            val barBytes: ByteArray = when (symbology) {
                // Symbology 10 takes its bytes from BytesUtil.getBytesFromDecString(data); every
                // other type sends the text encoded as GB18030.
                10 -> BytesUtil.getBytesFromDecString(data)
                else -> data.toByteArray(charset("GB18030"))
            }
            val byteCode: Byte
            // Types 8 to 10 use the GS k 0x49 form, whose length byte covers the data plus the two
            // bytes 0x7B and byteCode: symbology 8 gives byteCode 65, 9 gives 66 and 10 gives 67,
            // so 5 data bytes are announced as 7.
            if (symbology > 7) {
                byteCode = (symbology + 66 - 9).toByte()
                out.write(
                    byteArrayOf(
                        GS,
                        0x6B,
                        0x49,
                        (barBytes.size + 2).toByte(),
                        0x7B,
                        byteCode
                    )
                )
            } else {
                // Types 0 to 7 map to 65..72 (symbology 3 gives 68), followed by a one-byte data
                // length; toByte keeps only the low 8 bits of that length.
                byteCode = (symbology + 65).toByte()
                out.write(byteArrayOf(GS, 0x6B, byteCode, barBytes.size.toByte()))
            }
            // 写入条码数据等
            out.write(barBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // After an exception the stream still holds the bytes written so far, so a partial command
        // can be returned.
        return out.toByteArray()
    }

    /**
     * 生成二维码打印数据流
     *
     * @param code      二维码数据
     * @param modulesize 二维码大小
     * @param errorlevel 二维码纠错等级(0~3)
     * @return 二维码打印数据流
     */
    fun getPrintQRCode(code: String, modulesize: Int, errorlevel: Int): ByteArray {

        // The four steps must run in this order: size and error level configure the symbol, then
        // the data is stored, and only then does the print command output the stored symbol.
        val out = ByteArrayOutputStream()

        try {
            // 设置二维码大小
            out.write(setQRCodeSize(modulesize))

            // 设置二维码纠错等级
            out.write(setQRCodeErrorLevel(errorlevel))

            // 读入二维码数据
            out.write(getQCodeBytes(code))

            // 打印二维码
            out.write(getBytesForPrintQRCode(true))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return out.toByteArray()
    }

    /**
     * 设置二维码大小
     *
     * @param size 大小
     * @return 设置二维码大小的ESC/POS打印指令
     */
    private fun setQRCodeSize(size: Int): ByteArray {
        // GS ( k with pL 3 and pH 0 sets the module size; size is cut to its low byte.
        return byteArrayOf(GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, size.toByte())
    }

    /**
     *
     * 生成打印二维码的指令
     *
     * 最后结果是两个指令组成的，第一个是打印二维码，第二个是回车
     *
     * @param isEnd true 表示二维码指令集的结束 ，false不是
     */

    private fun getBytesForPrintQRCode(isEnd: Boolean): ByteArray {
        // GS ( k function 0x51 prints the symbol stored by getQCodeBytes; isEnd adds an LF so
        // later output starts on a new line.
        var printData = byteArrayOf(GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30)
        if (isEnd) {
            printData = printData.plus(LF)
        }

        return printData
    }

    /**
     * 读入二维码数据
     *
     * @param code 二维码数据
     * @return 存入二维码数据的ESC/POS指令
     */
    private fun getQCodeBytes(code: String): ByteArray {
        val out = ByteArrayOutputStream()
        try {

            val bytes = code.toByteArray(charset("GB18030"))

            // The length field counts the three bytes 0x31 0x50 0x30 plus the data: "ABC" gives 6,
            // sent as pL 6 and pH 0; 300 data bytes give 303, sent as pL 47 and pH 1, because
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits.
            var length = bytes.size + 3
            if (length > 7092)
                length = 7092

            val data: ByteArray = bytes.clone()
            out.write(GS.toInt())
            out.write(0x28)
            out.write(0x6B)
            out.write(length)
            out.write(length.shr(8))
            out.write(0x31)
            out.write(0x50)
            out.write(0x30)
            // Copies min(data size, length) bytes: below the cap that is the whole array, and at
            // the cap at most 7092 bytes go out.
            for (i in 0 until Math.min(data.size, length)) {
                out.write(data[i].toInt())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return out.toByteArray()
    }

    /**
     * 设置二维码纠错等级
     *
     * @param level 纠错等级(0~3)
     * @return 设置纠错等级为ESC/POS指令
     */
    private fun setQRCodeErrorLevel(level: Int): ByteArray {
        // Adding 48 turns levels 0..3 into the ASCII digits '0'..'3', so level 3 is sent as 51.
        return byteArrayOf(GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (level + 48).toByte())
    }

    /**
     * Line feed.
     *
     * @param lineNum to feed
     */
    fun nextLine(lineNum: Int): ByteArray {
        // A count of 0 gives an empty array; a negative count makes the ByteArray constructor
        // throw.
        val result = ByteArray(lineNum)
        for (i in 0 until lineNum) {
            result[i] = LF
        }
        return result
    }

    /**
     * Underline with one dot width on.
     */
    fun underlineWithOneDotWidthOn(): ByteArray {
        // ESC - n selects underline thickness: 1 here, 2 in the two-dot variant, 0 to turn it off.
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x2D
        result[2] = 0x01
        return result
    }

    /**
     * Underline with two dots width on.
     */
    fun underlineWithTwoDotWidthOn(): ByteArray {
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x2D
        result[2] = 0x02
        return result
    }

    /**
     * Underline off.
     */
    fun underlineOff(): ByteArray {
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x2D
        result[2] = 0x00
        return result
    }

    /**
     * Bold on.
     */
    fun boldOn(): ByteArray {
        // ESC E turns emphasis on when the lowest bit of n is set; 0x0F has that bit set, and
        // boldOff sends 0.
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x45
        result[2] = 0x0F
        return result
    }

    /**
     * Bold off.
     */
    fun boldOff(): ByteArray {
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x45
        result[2] = 0x00
        return result
    }

    /**
     * Align left.
     */
    //居左
    fun alignLeft(): ByteArray {
        // ESC a n with 0 left, 1 center, 2 right stays in effect for later lines until the next
        // ESC a, which is why the builders send left again after centered parts.
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x61
        result[2] = 0x00
        return result
    }

    /**
     * Align center.
     */
    //居中
    fun alignCenter(): ByteArray {
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x61
        result[2] = 0x01
        return result
    }

    /**
     * Align right.
     */
    //居右
    fun alignRight(): ByteArray {
        val result = ByteArray(3)
        result[0] = ESC
        result[1] = 0x61
        result[2] = 0x02
        return result
    }

    /**
     * Set horizontal tabs.
     *
     * @param col Column.
     */
    fun set_HT_position(col: Byte): ByteArray {
        // ESC D col NUL sets a single horizontal tab stop at column col; the trailing 0 ends the
        // stop list.
        val result = ByteArray(4)
        result[0] = ESC
        result[1] = 0x44
        result[2] = col
        result[3] = 0x00
        return result
    }

    //切全纸
    fun feedPaperCutAll(): ByteArray {
        // GS V 65 0 feeds and does a full cut; feedPaperCutPartial uses 66 instead for a partial
        // cut.
        val result = ByteArray(4)
        result[0] = GS
        result[1] = 0x56
        result[2] = 65
        result[3] = 0x00
        return result
    }

    //走纸并切刀
    fun feedPaperCutPartial(): ByteArray {
        val result = ByteArray(4)
        result[0] = GS
        result[1] = 0x56
        result[2] = 66
        result[3] = 0x00
        return result
    }

    /**
     * 将多个数组的元素合并到一个一维数组中
     *
     * @param byte_1 字节数组1
     * @param byte_2 字节数组2
     * @return 一维数组
     */
    fun byteMerger(byte_1: ByteArray, byte_2: ByteArray): ByteArray {
        // The result size is the sum of both lengths; byte_1 fills the front and byte_2 starts at
        // index byte_1.size.
        val byte_3 = ByteArray(byte_1.size + byte_2.size)
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.size)
        System.arraycopy(byte_2, 0, byte_3, byte_1.size, byte_2.size)
        return byte_3
    }

    /**
     * 将多个数组的元素合并到一个一维数组中
     *
     * @param byteList 字节数组数据
     * @return 一维数组
     */
    fun byteMerger(byteList: List<ByteArray>): ByteArray {
        // The first pass totals the sizes so the result is allocated once, and the second pass
        // copies the arrays in list order with num as the next free index; an empty list yields an
        // empty array.
        var length = 0
        for (i in byteList.indices) {
            length += byteList[i].size
        }
        val bytes = ByteArray(length)

        var num = 0
        for (i in byteList.indices) {
            val byteArray = byteList[i]
            for (j in byteArray.indices) {
                bytes[num] = byteArray[j]
                num++
            }
        }

        return bytes
    }

    /**
     * 获取数据包
     */
    fun generateMockData(
        mContext: Context,
        detail: ResultOrderDetail,
        isReplenish: Boolean,
        printCount: Int
    ): ByteArray? {
        // PrintDialog.isPrintData decides which ticket items appear; each item below is added only
        // when its EnumPrinterTicketItem is enabled.
        val printDialog = PrintDialog.getInstance(mContext)
        // 进行高度调整
        val bt1 = byteArrayOf(ESC, 0x21, 0x30)

        // 恢复默认字体模式
        val bt2 = byteArrayOf(ESC, 0x21, 0x00)
        // bt1 (ESC ! 0x30) prints the title at double height and width and bt2 (ESC ! 0) restores
        // normal text; any exception in this block makes the method return null.
        try {
            var tranNo = mContext.getString(R.string.app_name)
            // State "7" switches the title and the amount and order labels to refund wording; any
            // other state uses payment wording.
            tranNo += if (detail.state == "7") "退款凭证" else "收银凭证"
            val mTitle = tranNo.toByteArray(charset("gb2312"))

            tranNo = "商户信息：" + UserProperties.getInstance().alias_name + "/" + UserProperties.getInstance().merchantId
            var mUser = tranNo.toByteArray(charset("gb2312"))

            tranNo = "门店信息：" + detail.stores_name + "/" + detail.stores_id
            var mStore = tranNo.toByteArray(charset("gb2312"))

            tranNo = "收银信息：" + detail.cash_name + "/" + detail.cash_id
            var mCash = tranNo.toByteArray(charset("gb2312"))
            // With DataNo disabled, the merchant, store and cashier lines are rebuilt without
            // their "/id" suffix.
            if (!printDialog.isPrintData(EnumPrinterTicketItem.DataNo)) {
                tranNo = "商户信息：" + UserProperties.getInstance().alias_name
                mUser = tranNo.toByteArray(charset("gb2312"))

                tranNo = "门店信息：" + detail.stores_name
                mStore = tranNo.toByteArray(charset("gb2312"))

                tranNo = "收银信息：" + detail.cash_name
                mCash = tranNo.toByteArray(charset("gb2312"))
            }

            tranNo = if (detail.state == "7") "退款单号：" else "支付单号："
            tranNo += detail.out_trade_no
            val mOderNo = tranNo.toByteArray(charset("gb2312"))

            tranNo = if (detail.state == "7") "退款金额：RMB " else "订单金额：RMB "
            tranNo += detail.total_fee
            val mOderMoney = tranNo.toByteArray(charset("gb2312"))

            tranNo = "优惠金额：RMB " + detail.discountAmount
            val mDiscountAmount = tranNo.toByteArray(charset("gb2312"))

            tranNo = if (detail.state == "7") "实退金额：RMB " else "实收金额：RMB "
            tranNo += detail.amount
            val mRealRevMoney = tranNo.toByteArray(charset("gb2312"))

            tranNo = "订单时间：" + detail.pay_time
            val mTranTime = tranNo.toByteArray(charset("gb2312"))

            tranNo = "付款方式：" + TypeConvert.getPayType(detail.payType)
            val orderType = tranNo.toByteArray(charset("gb2312"))

            tranNo = "订单状态：" + TypeConvert.getState(detail.state)
            val orderState = tranNo.toByteArray(charset("gb2312"))

            var mRemark: ByteArray
            // A replenished print marks the remark label itself; the standalone [补打] line below is
            // used only when the remark is hidden.
            if (isReplenish) {
                tranNo = "备注[补打]：" + detail.remark
                mRemark = tranNo.toByteArray(charset("gb2312"))
            } else {
                tranNo = "备注：" + detail.remark
                mRemark = tranNo.toByteArray(charset("gb2312"))
            }
            tranNo = "[补打]"
            val mCashRetry = tranNo.toByteArray(charset("gb2312"))
            // 技术支持
            tranNo = "技术支持：" + mContext.getString(R.string.app_name)
            val mCashPhone = tranNo.toByteArray(charset("gb2312"))

            //终端号
            tranNo = java.lang.String.valueOf(UserProperties.getInstance().csn)
            val mCSN = tranNo.toByteArray(charset("gb2312"))

            //打印时间
            tranNo = "打印时间：" + TimeUtils.getNowString()
            val mNowTime = tranNo.toByteArray(charset("gb2312"))
            tranNo = "----------------------------"
            val line = tranNo.toByteArray(charset("gb2312"))

            //打印窄幅小票
            var byteArray = ESCUtil.center + bt1 + mTitle + ESCUtil.left + next2Line + bt2
            if (printDialog.isPrintData(EnumPrinterTicketItem.UserData)) {
                byteArray += mUser + ESCUtil.left + nextLine + bt2
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.StoreData)) {
                byteArray += mStore + ESCUtil.left + nextLine + bt2
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.CashData)) {
                byteArray += mCash + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.OrderNo)) {
                byteArray += mOderNo + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.OrderAmount)) {
                byteArray += mOderMoney + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.DiscountAmount)) {
                byteArray += mDiscountAmount + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.ReceiptAmount)) {
                byteArray += mRealRevMoney + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.OrderTime)) {
                byteArray += mTranTime + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.PayType)) {
                byteArray += orderType + nextLine
            }
            if (printDialog.isPrintData(EnumPrinterTicketItem.OrderState)) {
                byteArray += orderState + nextLine
            }
            byteArray += nextLine
            //打印会员数据
            if (detail.memberData?.cardNo?.isNotEmpty() == true) {
                if (printDialog.isPrintData(EnumPrinterTicketItem.MemberCardNo)) {
                    var data = "会员卡号：${detail.memberData?.cardNo}"
                    val memberCardNo = data.toByteArray(charset("gb2312"))
                    byteArray += memberCardNo + nextLine
                }
                if (printDialog.isPrintData(EnumPrinterTicketItem.MemberName)) {
                    var data = "会员名称：${detail.memberData?.name}"
                    val memberName = data.toByteArray(charset("gb2312"))
                    byteArray += memberName + nextLine
                }
                if (printDialog.isPrintData(EnumPrinterTicketItem.MemberBalance)) {
                    var data = "交易后余额：${detail.memberData?.balance}元"
                    val memberBalance = data.toByteArray(charset("gb2312"))
                    byteArray += memberBalance + nextLine
                }

                byteArray += nextLine
            }
            //打印小票码
            if (printDialog.isPrintData(EnumPrinterTicketItem.QrCode)) {
                // The QR code holds out_trade_no at module size 6 and error level 3, and is
                // skipped when that number is null or empty.
                detail.out_trade_no?.let { outTradeNo ->
                    if (outTradeNo.isNotEmpty()){
                        byteArray += nextLine + ESCUtil.center + getPrintQRCode(outTradeNo, 6, 3)
                    }
                }
            }
            //备注信息
            byteArray = byteArray + nextLine + ESCUtil.left
            if (printDialog.isPrintData(EnumPrinterTicketItem.Remark)){
                byteArray = byteArray + mRemark + nextLine + ESCUtil.left + bt2
            } else if (isReplenish) { //补打
                byteArray = byteArray + mCashRetry + nextLine + ESCUtil.left + bt2
            }
            //技术支持
            if (printDialog.isPrintData(EnumPrinterTicketItem.TechSupport)){
                byteArray = byteArray + mCashPhone + nextLine + ESCUtil.left + bt2
            }

            //电话
            if (printDialog.isPrintData(EnumPrinterTicketItem.TechPhone)){
                val tel = "免费热线：" + mContext.getString(R.string.kefu)
                val mTel = tel.toByteArray(charset("gb2312"))
                byteArray = byteArray + mTel + nextLine + ESCUtil.left + bt2
            }
            //打印时间
            if (printDialog.isPrintData(EnumPrinterTicketItem.PrintTime)) {
                byteArray = byteArray + mNowTime + nextLine + ESCUtil.left + bt2
            }

            // The terminal number line is always printed, followed by two feeds; unlike
            // generatePreData, no cut command is added here.
            byteArray = byteArray + mCSN + nextLine + ESCUtil.left + bt2 + next2Line
            return byteArray
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception inside the try block.
        return null
    }

    /**
     * 获取交易的数据包
     */
    fun generatePreData(
        title: String,
        cashName: String?,
        time: String?,
        parms1Str: String?,
        parms2Str: String?,
        parms3Str: String?,
        parms4Str: String?,
        parms5Str: String?,
        parms6Str: String?,
        PayOutTradeNo: String,
        isReplenish: Boolean
    ): ByteArray? {
        // 进行高度调整
        val bt1 = byteArrayOf(ESC, 0x21, 0x30)

        // 恢复默认字体模式
        val bt2 = byteArrayOf(ESC, 0x21, 0x00)
        // The !! on each parameter throws for null, and the catch turns that into a null return,
        // as it does for encoding failures.
        try {
            val mTitle = title.toByteArray(charset("gb2312"))
            val mCash = "收银信息：$cashName".toByteArray(charset("gb2312"))
            val mTime = "打印时间：$time".toByteArray(charset("gb2312"))
            val line = "----------------------------".toByteArray(charset("gb2312"))
            val p1 = parms1Str!!.toByteArray(charset("gb2312"))
            val p2 = parms2Str!!.toByteArray(charset("gb2312"))
            val p3 = parms3Str!!.toByteArray(charset("gb2312"))
            val p4 = parms4Str!!.toByteArray(charset("gb2312"))
            val p5 = parms5Str!!.toByteArray(charset("gb2312"))
            val p6 = parms6Str!!.toByteArray(charset("gb2312"))

            // The two branches differ only at the end: the replenish variant adds a feed after the
            // second rule and a left-aligned 【补打小票】 line; both finish with four feeds, left
            // alignment and a partial cut.
            if (isReplenish) {
                val mCashRetry = "【补打小票】".toByteArray(charset("gb2312"))
                return byteMerger(
                    mutableListOf(
                        //打印标准小票
                        ESCUtil.center, bt1, mTitle,
                        ESCUtil.next2Line, ESCUtil.left, bt2,
                        mCash, ESCUtil.nextLine,
                        bt2, mTime, ESCUtil.left, ESCUtil.nextLine,
                        line, ESCUtil.nextLine,
                        p1, ESCUtil.nextLine,
                        p2, ESCUtil.nextLine,
                        p3, ESCUtil.nextLine,
                        p4, ESCUtil.nextLine,
                        p5, ESCUtil.nextLine,
                        p6, ESCUtil.nextLine,
                        ESCUtil.center, getPrintQRCode(PayOutTradeNo, 6, 3),
                        line, ESCUtil.nextLine,
                        ESCUtil.left, mCashRetry,
                        ESCUtil.next2Line, ESCUtil.next2Line, ESCUtil.left, ESCUtil.breakPartial
                    )
                )
            } else {
                return byteMerger(
                    mutableListOf(
                        //打印标准小票
                        ESCUtil.center, bt1, mTitle,
                        ESCUtil.next2Line, ESCUtil.left, bt2,
                        mCash, ESCUtil.nextLine,
                        bt2, mTime, ESCUtil.left, ESCUtil.nextLine,
                        line, ESCUtil.nextLine,
                        p1, ESCUtil.nextLine,
                        p2, ESCUtil.nextLine,
                        p3, ESCUtil.nextLine,
                        p4, ESCUtil.nextLine,
                        p5, ESCUtil.nextLine,
                        p6, ESCUtil.nextLine,
                        ESCUtil.center, getPrintQRCode(PayOutTradeNo, 6, 3),
                        line,
                        ESCUtil.next2Line, ESCUtil.next2Line, ESCUtil.left, ESCUtil.breakPartial
                    )
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception inside the try block.
        return null
    }


    /**
     * 打印交班及汇总数据
     */
    fun generateTransFerData(
        mContext: Context,
        mData: ResultHandOverWorkData,
        printText: ArrayList<String>,
        isBD: Boolean
    ): ByteArray? {
        // There is no try here, so an encoding exception propagates to the caller instead of
        // producing null.
        var tranNo = mData.printTitle + "交班结算凭证"
        val mTitle = tranNo.toByteArray(charset("gb2312"))
        val list = ArrayList<ByteArray>()
        // fontSizeSetBig(2) sends GS ! 0x11 for a double-size title, and fontSizeSetBig(1)
        // afterwards sends GS ! 0, restoring normal size for the body.
        list.add(fontSizeSetBig(2))
        list.add(boldOn)
        list.add(center)
        list.add(mTitle)
        list.add(fontSizeSetBig(1))
        list.add(next2Line)
        list.add(boldOff)
        list.add(left)
        // Each entry of printText becomes one left-aligned line; an empty list leaves only the
        // title and the closing feeds and cut.
        for (i in printText.indices) {
            tranNo = printText[i]
            val byteDate = tranNo.toByteArray(charset("gb2312"))
            list.add(byteDate)
            list.add(nextLine)
            list.add(left)
        }
        list.add(next2Line)
        list.add(next2Line)
        list.add(breakPartial)
        return byteListMerger(list)

    }

    /**
     * Uses the same two-pass concatenation as byteMerger(List), iterating the ArrayList directly.
     */
    fun byteListMerger(byteList: ArrayList<ByteArray>): ByteArray {
        var length = 0
        for (i in byteList.indices) {
            length += byteList[i].size
        }
        val bytes = ByteArray(length)

        var num = 0
        for (byteArray in byteList) {
            for (j in byteArray.indices) {
                bytes[num] = byteArray[j]
                num++
            }
        }

        return bytes
    }

    private fun getSpace(data: String): String {
        // Pads to 11 columns: a 4-character string gets 7 spaces, and a string over 13 characters
        // gets none.
        if (data.length > 13) {
            return ""
        }
        return "                                   ".substring(0, 11 - data.length)
    }

    private fun getpayTypeSpace(data: String): String {
        if (data.length > 13) {
            return ""
        }
        // Counts each character as two columns against 12: a 2-character string gets 8 spaces, and
        // a string over 13 characters gets none.
        return "            ".substring(0, 12 - data.length * 2)
    }

    /**
     * 字体大小
     * num放大倍数
     * */
    fun fontSizeSetBig(num: Int): ByteArray {
        // GS ! n puts the width factor minus one in the high nibble and the height factor minus
        // one in the low nibble, so num 3 gives 0x22, triple size both ways; 1 or any value
        // outside 2..8 leaves 0, normal size.
        var mGS: Byte = 0
        when (num) {
            2 -> mGS = 0x11
            3 -> mGS = 0x22
            4 -> mGS = 0x33
            5 -> mGS = 0x44
            6 -> mGS = 0x55
            7 -> mGS = 0x66
            8 -> mGS = 0x77
        }
        return byteArrayOf(GS, 0x21, mGS)
    }

    fun fontSizeSetSmall(num: Int): ByteArray {
        // Returns the same three bytes whatever num is.
        return byteArrayOf(0x18, 0x1B, 0x00)
    }

    /**
     * 设置文本大小
     */
    fun setTextSize(num: Int): ByteArray {
        // Sends 0x1C 0x43 followed by the low byte of num, so values above 255 wrap.
        return byteArrayOf(0x1C, 0x43, num.toByte())
    }

}
