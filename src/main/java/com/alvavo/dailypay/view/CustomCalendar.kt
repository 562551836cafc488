/*
 * Draws a one-month calendar grid: a year-month title between two arrow bitmaps, a Sunday-first
 * weekday header, and under each day number a preview amount looked up from ArrayMonthBean records
 * by yyyy-MM-dd date. setMonth turns a month string into grid figures (first weekday column, row
 * count, days in the first and last rows), which onMeasure, the draw methods and touchDay all
 * share. Taps and horizontal swipes reach an onClickListener as arrow or day events, and days
 * after today cannot be selected. setRenwu and monthChange replace the month and data, then
 * invalidate, which also requests a new layout so the height follows the row count.
 */
package com.alvavo.dailypay.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultMerchantMonthFee.ArrayMonthBean
import com.alvavo.dailypay.utils.FontUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 自定义日历控件
 */
class CustomCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private val TAG = "CustomCalendar"
    /** 当前月份 */
    private var month = TimeUtils.getNowDate()
    /** 当前日期 */
    private lateinit var currentDay: Date
    /** 当前月份共有几天 */
    private var dayOfMonth: Int = 0
    /** 当前月份的1号是星期几，取值范围 0 ~ 6 */
    private var firstIndex: Int = 0
    /** 当前月份占几行 */
    private var lineNum: Int = 0
    /** 当前月份第一行有几天 */
    private var firstLineNum: Int = 0
    /** 当前月份最后一行有几天 */
    private var lastLineNum: Int = 0

    /** 每一列的宽度 */
    private var columnWidth: Int = 0
    /** 月区域高度 */
    private var titleHeight: Float = 0.toFloat()
    /** 星期区域高度 */
    private var weekHeight: Float = 0.toFloat()
    /** 日期每行的高度 */
    private var dayHeight: Float = 0.toFloat()
    /** 预览数据的高度 */
    private var preHeight: Float = 0.toFloat()
    /** 每行的高度 */
    private var oneHeight: Float = 0.toFloat()

    /** 星期文字数据 */
    private val WEEK_STR = arrayOf("日", "一", "二", "三", "四", "五", "六")

    /** 焦点坐标 */
    private val focusPoint = PointF()

    /**
     * One Paint draws all text; each step sets its own size and color first, because the previous
     * step leaves its values behind.
     */
    private var mPaint: Paint? = null
    private var bgPaint: Paint? = null
    /**
     * Records for the shown month, searched by getvalue; held by reference from setRenwu, so
     * monthChange clearing it also empties the caller's list.
     */
    private var map: MutableList<ArrayMonthBean>? = null

    /** 点击月份两边row的开始坐标 */
    private var rowLStart: Int = 0
    /**
     * Both are written by drawMonth: rowLStart is the left edge of the left arrow's tap area and
     * rowRStart the x where the month text ends; before the first draw both are 0.
     */
    private var rowRStart: Int = 0


    /**
     * 手指按下的屏幕位置的x坐标
     */
    private var mDownInScreenX: Float = 0.toFloat()

    /**
     * 手指按下的屏幕位置的y坐标
     */
    private var mDownInScreenY: Float = 0.toFloat()

    /**
     * 手指离开屏幕时的x坐标
     */
    private var mUpInScreenX: Float = 0.toFloat()
    /**
     * Raw screen coordinates like the down values, so isMoved compares positions regardless of
     * where the view sits.
     */
    private var mUpInScreenY: Float = 0.toFloat()

    /**
     * 记录当前系统时间，用于计算是否属于长按
     */
    private var mCurrentClickTime: Long = 0

    /**
     * 月份两边箭头的宽度
     */
    private var rowWidth: Int = 0

    /*--------------- 属性值 -----------------*/

    /** 月背景颜色 */
    private val mBgMonth: Int
    /** 星期背景颜色 */
    private val mBgWeek: Int
    /** 日期区域背景颜色 */
    private val mBgDay: Int
    /** 预览区域背景颜色 */
    private val mBgPre: Int

    /** 月份两边箭头，左侧图标，默认左箭头 */
    private val mMonthRowL: Int
    /** 月份两边箭头，右侧图标，默认右箭 */
    private val mMonthRowR: Int
    /** 月份两边箭头，至边框的留边 */
    private val mMonthRowSpac: Float

    /** 月份文字颜色 */
    private val mTextColorMonth: Int
    /** 月份文字大小 */
    private val mTextSizeMonth: Float

    /** 月份上下的留白边距离 */
    private val mMonthSpac: Float

    /** 星期文字颜色 */
    private val mTextColorWeek: Int

    /** 选中文字颜色 */
    private val mSelectTextColor: Int
    /** 选中背景色 */
    private val mSelectBg: Int
    /** 选中背景圆半径 */
    private val mSelectRadius: Float

    /** 星期文字大小 */
    private val mTextSizeWeek: Float

    /** 日期文字颜色 */
    private val mTextColorDay: Int

    /** 不可点日期文字颜色 */
    private val mTextNoColorDay: Int

    /** 日期文字大小 */
    private val mTextSizeDay: Float

    /** 预览区域文字大小 */
    private val mTextSizePre: Float

    /** Date上面的留白 */
    private val mLineSpac: Float

    /** Date与预览文字之间的留白 */
    private val mTextSpac: Float

    /** 当前天上虚线的线宽、间隔 格式[线宽1，间隔1，线宽2，间隔2,...线宽n，间隔n] */
    private lateinit var mCurrentBgDashPath: FloatArray

    /*---------------END 属性值 -----------------*/

    private val defaultFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)


    init {
        // Attributes are resolved against the theme with defStyleAttr; each value falls back to
        // the default given here when absent, and dimension defaults are raw pixels.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomCalendar, defStyleAttr, 0)
        mBgMonth = array.getColor(R.styleable.CustomCalendar_customCalendar_bg_month, Color.TRANSPARENT)
        mBgWeek = array.getColor(R.styleable.CustomCalendar_customCalendar_bg_week, Color.TRANSPARENT)
        mBgDay = array.getColor(R.styleable.CustomCalendar_customCalendar_bg_day, Color.TRANSPARENT)
        mBgPre = array.getColor(R.styleable.CustomCalendar_customCalendar_bg_pre, Color.TRANSPARENT)

        mMonthRowL = array.getResourceId(R.styleable.CustomCalendar_customCalendar_month_row_l, R.drawable.custom_calendar_row_left)
        mMonthRowR = array.getResourceId(R.styleable.CustomCalendar_customCalendar_month_row_r, R.drawable.custom_calendar_row_right)
        mMonthRowSpac = array.getDimension(R.styleable.CustomCalendar_customCalendar_month_row_spac, 20f)

        mTextColorMonth = array.getColor(R.styleable.CustomCalendar_customCalendar_textColor_month, Color.BLACK)
        mTextSizeMonth = array.getDimension(R.styleable.CustomCalendar_customCalendar_textSize_month, 100f)

        mMonthSpac = array.getDimension(R.styleable.CustomCalendar_customCalendar_spac_month, 20f)

        mTextColorWeek = array.getColor(R.styleable.CustomCalendar_customCalendar_textColor_week, Color.BLACK)

        mSelectTextColor = array.getColor(R.styleable.CustomCalendar_customCalendar_textColor_selectTextColor, Color.YELLOW)
        mSelectBg = array.getColor(R.styleable.CustomCalendar_customCalendar_select_bg, Color.YELLOW)
        mSelectRadius = array.getDimension(R.styleable.CustomCalendar_customCalendar_select_radius, 20f)

        mTextSizeWeek = array.getDimension(R.styleable.CustomCalendar_customCalendar_textSize_week, 70f)

        mTextColorDay = array.getColor(R.styleable.CustomCalendar_customCalendar_textColor_day, Color.BLACK)
        mTextNoColorDay = array.getColor(R.styleable.CustomCalendar_customCalendar_textColor_noday, Color.LTGRAY)
        mTextSizeDay = array.getDimension(R.styleable.CustomCalendar_customCalendar_textSize_day, 70f)

        mTextSizePre = array.getDimension(R.styleable.CustomCalendar_customCalendar_textSize_pre, 40f)

        // 当前天背景虚线2,3,2,3
        try {
            // The dash pattern is an integer array resource converted to floats; any failure to
            // resolve it falls back to 2,3,2,3.
            val array_id = array.getResourceId(R.styleable.CustomCalendar_customCalendar_currentDay_bg_DashPath, R.array.customCalendar_currentDay_bg_DashPath)
            val ints = resources.getIntArray(array_id)
            mCurrentBgDashPath = FloatArray(ints.size)
            for (i in ints.indices) {
                mCurrentBgDashPath[i] = ints[i].toFloat()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mCurrentBgDashPath = floatArrayOf(2f, 3f, 2f, 3f)
        }

        mLineSpac = array.getDimension(R.styleable.CustomCalendar_customCalendar_spac_line, 20f)
        mTextSpac = array.getDimension(R.styleable.CustomCalendar_customCalendar_spac_text, 20f)

        // Recycled only after the last read, since the typed array cannot be used afterwards.
        array.recycle()

        // Runs after every attribute is set, because the heights it computes depend on the text
        // sizes and spacings read above.
        initCompute()
    }

    /**
     * 判断手指是否移动过
     */
    private val isMoved: Boolean
        get() {
            // Pixel threshold of raw screen movement, on either axis, above which an up event
            // counts as a swipe rather than a tap.
            val TOUCH_SLOP = 10 // 可以自己设定一个合适的数值
            return Math.abs(mDownInScreenX - mUpInScreenX) > TOUCH_SLOP || Math.abs(mDownInScreenY - mUpInScreenY) > TOUCH_SLOP
        }

    private fun initCompute() {
        mPaint = Paint()
        bgPaint = Paint()

        mPaint!!.isAntiAlias = true
        bgPaint!!.isAntiAlias = true

        mPaint!!.textSize = mTextSizeMonth
        // Title height is the month font height plus mMonthSpac above and below.
        titleHeight = FontUtil.getFontHeight(mPaint!!) + mMonthSpac * 2

        mPaint!!.textSize = mTextSizeWeek
        weekHeight = FontUtil.getFontHeight(mPaint!!)

        mPaint!!.textSize = mTextSizeDay
        dayHeight = FontUtil.getFontHeight(mPaint!!)

        mPaint!!.textSize = mTextSizePre
        preHeight = FontUtil.getFontHeight(mPaint!!)

        // One grid row stacks top spacing, the day number, a gap and the preview amount;
        // onMeasure, drawDayAndPre and touchDay all step by this height.
        oneHeight = mLineSpac + dayHeight + mTextSpac + preHeight

        currentDay = TimeUtils.getNowDate()
        // Starts on the month containing today.
        setMonth(TimeUtils.getNowString())
    }

    private fun setMonth(date: String?) {
        // Parsing with yyyy-MM keeps only year and month, so month becomes the 1st of that month
        // at midnight; a trailing day or time in the string is ignored.
        month = TimeUtils.string2Date(date, SimpleDateFormat("yyyy-MM", Locale.CHINA))

        val calendar = Calendar.getInstance()
        calendar.time = month
        dayOfMonth = calendar.getActualMaximum(Calendar.DATE)// 当月的最大一天
        // DAY_OF_WEEK counts Sunday as 1, so firstIndex is the 0-based column under WEEK_STR,
        // which starts with Sunday.
        firstIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1

        lineNum = 1
        firstLineNum = 7 - firstIndex
        lastLineNum = 0
        // Example: 31 days starting on Wednesday give firstIndex 3 and firstLineNum 4; the
        // remaining 27 lose 7 three times down to 6, so lineNum ends at 5 and lastLineNum is 6
        // (4+7+7+7+6 = 31).
        var lastDay = dayOfMonth - firstLineNum
        while (lastDay > 7) {
            lineNum++
            lastDay -= 7
        }
        // The loop stops at 7 or fewer, so a full final week still counts as the last row with
        // lastLineNum 7; with at least 28 days lastDay is always positive here, keeping
        // lastLineNum between 1 and 7.
        if (lastDay > 0) {
            lineNum++
            lastLineNum = lastDay
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Integer division leaves any remainder under 7 pixels unused at the right edge.
        columnWidth = width / 7
        // Height ignores the height spec and follows lineNum, which is why invalidate also
        // requests layout after the month changes.
        val height = titleHeight + weekHeight + oneHeight * lineNum

        Log.v(TAG, "标题高度：" + titleHeight + " 星期高度：" + weekHeight
                + " 每行高度：" + oneHeight + " 行数：" + lineNum + "  \n控件高度：" + height)

        setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        /**画月标题、左右箭头。 */
        drawMonth(canvas)
        /**画星期 */
        drawWeek(canvas)
        /**根据月份画行列 */
        drawDayAndPre(canvas)
    }


    /**
     * 画月标题、左右箭头
     *
     * @param canvas
     */
    private fun drawMonth(canvas: Canvas) {
        bgPaint!!.color = mBgMonth
        val srcRect = RectF(0f, 0f, width.toFloat(), titleHeight)
        canvas.drawRect(srcRect, bgPaint!!)

        mPaint!!.textSize = mTextSizeMonth
        mPaint!!.color = mTextColorMonth

        // The title is centred, and both arrows are placed relative to its measured start and end.
        val monthLength = FontUtil.getFontlength(mPaint!!, getMonthStr(month))
        val start = (width - monthLength) / 2
        canvas.drawText(getMonthStr(month), start, mMonthSpac + FontUtil.getFontLeading(mPaint!!), mPaint!!)

        val left = BitmapFactory.decodeResource(resources, mMonthRowL)
        val leftHeight = left.height
        rowWidth = left.width// 取得两个箭头的宽度
        // The left tap area spans spacing, arrow, spacing and ends mMonthRowSpac before the text.
        // Example: text starting at 400, spacing 20 and a 30-pixel arrow give rowLStart 330 and
        // the bitmap drawn at 350.
        rowLStart = (start - mMonthRowSpac * 2 - rowWidth).toInt()// 取得左箭头开始坐标
        canvas.drawBitmap(left, rowLStart + mMonthRowSpac, (titleHeight - leftHeight) / 2, Paint())

        val right = BitmapFactory.decodeResource(resources, mMonthRowR)
        // The right area begins where the text ends; it reuses the left bitmap's width for
        // hit-testing and its height for vertical centring.
        rowRStart = (start + monthLength).toInt()
        canvas.drawBitmap(right, rowRStart + mMonthRowSpac, (titleHeight - leftHeight) / 2, Paint())
    }

    /**
     * 画星期
     *
     * @param canvas
     */
    private fun drawWeek(canvas: Canvas) {
        bgPaint!!.color = mBgWeek
        val srcRect = RectF(0f, titleHeight, width.toFloat(), titleHeight + weekHeight)
        canvas.drawRect(srcRect, bgPaint!!)

        mPaint!!.textSize = mTextSizeWeek
        for (i in WEEK_STR.indices) {
            mPaint!!.color = mTextColorWeek
            // Centres each label in its column; the baseline offset comes from
            // FontUtil.getFontLeading.
            val column_start = columnWidth * i + (columnWidth - FontUtil.getFontlength(mPaint!!, WEEK_STR[i]).toInt()) / 2
            canvas.drawText(WEEK_STR[i], column_start.toFloat(), titleHeight + FontUtil.getFontLeading(mPaint!!), mPaint!!)
        }
    }

    /**
     * 根据月份画行列
     *
     * @param canvas
     */
    private fun drawDayAndPre(canvas: Canvas) {
        // Rows start under the weekday header; row 0 begins at column firstIndex, later rows at
        // column 0 after firstLineNum + (i - 1) * 7 earlier days. In the 31-day example row 2
        // follows 11 days and draws 12 to 18.
        var tempHeight = titleHeight + weekHeight
        (0 until lineNum).forEach { i ->
            if (i == 0) {
                drawDayAndPre(canvas, tempHeight, firstLineNum, 0, firstIndex)
            } else if (i == lineNum - 1) {
                tempHeight += oneHeight
                // The last row draws lastLineNum days, leaving its trailing columns empty.
                drawDayAndPre(canvas, tempHeight, lastLineNum, firstLineNum + (i - 1) * 7, 0)
            } else {
                tempHeight += oneHeight
                drawDayAndPre(canvas, tempHeight, 7, firstLineNum + (i - 1) * 7, 0)
            }
        }

    }

    /**
     * 画每行的日期、预览数据
     *
     * @param canvas
     * @param startHeight -- 每行日期的开始高度
     * @param colunm -- 这行有几天
     * @param overDay -- 这行之前一共有几天
     * @param startIndex -- 这行第一天所在的列
     */
    private fun drawDayAndPre(canvas: Canvas, startHeight: Float, colunm: Int, overDay: Int, startIndex: Int) {
        // lineY separates the day band, filled with mBgDay, from the preview band below it, filled
        // with mBgPre.
        val lineY = startHeight + mLineSpac + dayHeight
        var day_start: Int
        bgPaint!!.color = mBgDay
        val srcRect = RectF(0f, startHeight, width.toFloat(), lineY)
        canvas.drawRect(srcRect, bgPaint!!)
        bgPaint!!.color = mBgPre
        val srcPre = RectF(0f, lineY, width.toFloat(), lineY + mTextSpac + preHeight)
        canvas.drawRect(srcPre, bgPaint!!)
        mPaint!!.textSize = mTextSizeDay
        val dayFontLeading = FontUtil.getFontLeading(mPaint!!)// 日期的高度补偿
        mPaint!!.textSize = mTextSizePre
        val preFontLeading = FontUtil.getFontLeading(mPaint!!)// 预览的高度补偿
        for (i in 0 until colunm) {
            // 每个日期的开始坐标
            day_start = (startIndex + i) * columnWidth
            val dayOfMon = overDay + i + 1
            // 判断是否可选择
            mPaint!!.textSize = mTextSizeDay
            // Earlier months use the normal color; in today's month days up to today do too, while
            // later days and later months get mTextNoColorDay, the same split setSelectedDay uses.
            // Date.year and Date.month are offset from 1900 and 0-based, which only comparisons
            // see.
            if (month.year < currentDay.year) {
                mPaint!!.color = mTextColorDay
            } else if (month.year == currentDay.year) {
                if (month.month < currentDay.month) {
                    mPaint!!.color = mTextColorDay
                } else {
                    if (month.month == currentDay.month) {
                        if (currentDay.date >= dayOfMon) {
                            mPaint!!.color = mTextColorDay
                        } else {
                            mPaint!!.color = mTextNoColorDay
                        }
                    } else {
                        mPaint!!.color = mTextNoColorDay
                    }
                }
            } else if (month.year > currentDay.year) {
                mPaint!!.color = mTextNoColorDay
            }
            // 日期背景
            if (selectDay?.date == dayOfMon) {
                if (month.year == selectDay!!.year && month.month == selectDay!!.month) {
                    mPaint!!.color = mSelectTextColor
                    bgPaint!!.color = mSelectBg
                    canvas.drawCircle((day_start + columnWidth / 2).toFloat(), startHeight + mLineSpac + dayHeight / 2, mSelectRadius, bgPaint!!)
                }
            }

            // 日期文字
            val dayOfMonStr = Integer.toString(dayOfMon)
            // This local shadows the field, hence the qualified this@CustomCalendar references;
            // today's cell shows 今天 instead of its number.
            var currentDay = ""
            currentDay += dayOfMonStr
            if (this@CustomCalendar.currentDay.year == month.year && this@CustomCalendar.currentDay.month == month.month && this@CustomCalendar.currentDay.date == dayOfMon) {
                currentDay = "今天"
            }
            val dayOfMon_start = (columnWidth - FontUtil.getFontlength(mPaint!!, currentDay).toInt()) / 2 + day_start
            canvas.drawText(currentDay,
                    dayOfMon_start.toFloat(),
                    startHeight + mLineSpac + dayFontLeading, mPaint!!)
            mPaint!!.textSize = mTextSizePre

            // month is mutated to this cell's date to build the yyyy-MM-dd lookup key, so after
            // drawing it holds the last drawn day; touchDay sets its own day, and monthChange
            // resets to the 1st through setMonth.
            month.date = dayOfMon
            val date = TimeUtils.date2String(month, defaultFormat)
            // Cells without a record show an empty preview.
            var money: String? = ""
            val dayBean = getvalue(date)
            if (dayBean != null) {
                money = dayBean.total_fee
            }
            //预览文字
            val previewLength = FontUtil.getFontlength(mPaint!!, money).toInt()
            val preview_start = day_start + (columnWidth - previewLength) / 2
            canvas.drawText(money!!, preview_start.toFloat(), lineY + mTextSpac + preFontLeading, mPaint!!)
        }
    }

    /**
     * 设置月份文字
     *
     * @param month
     * @return
     */
    private fun getMonthStr(month: Date): String {
        // Title text: year, then two-digit month, with Chinese unit characters.
        val sdf = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        return sdf.format(month)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking removes the pointer index bits; only the primary DOWN and UP actions are
        // handled.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen position and press time are kept for the decision made on UP.
                mDownInScreenX = event.rawX
                mDownInScreenY = event.rawY
                Log.i("test", " mDownInScreenX= $mDownInScreenX")
                mCurrentClickTime = Calendar.getInstance().timeInMillis
                Log.i("test", "ACTION_DOWN")
            }

            MotionEvent.ACTION_UP -> {
                mUpInScreenX = event.rawX
                mUpInScreenY = event.rawY

                // Swipes compare raw positions. A rightward move over 100 pixels, more horizontal
                // than vertical and finished within LONG_PRESS_TIME, acts like the left arrow; the
                // mirror case acts like the right arrow. A move failing these tests does nothing.
                if (isMoved) {// move事件
                    if (mUpInScreenX - mDownInScreenX > 100 && Math.abs(mUpInScreenX - mDownInScreenX) > Math.abs(mDownInScreenY - mUpInScreenY)) {
                        //往右边滑
                        if (Calendar.getInstance().timeInMillis - mCurrentClickTime <= LONG_PRESS_TIME) {
                            listener?.onLeftRowClick()
                            return true
                        }
                    }
                    if (mUpInScreenX - mDownInScreenX < -100 && Math.abs(mUpInScreenX - mDownInScreenX) > Math.abs(mDownInScreenY - mUpInScreenY)) {
                        //往左边滑
                        if (Calendar.getInstance().timeInMillis - mCurrentClickTime <= LONG_PRESS_TIME) {
                            listener?.onRightRowClick()
                            return true
                        }
                    }

                } else {

                    // A tap is hit-tested with view-local coordinates and ignored if held longer
                    // than LONG_PRESS_TIME.
                    if (Calendar.getInstance().timeInMillis - mCurrentClickTime <= LONG_PRESS_TIME) {
                        focusPoint.set(event.x, event.y)
                        touchFocusMove(focusPoint)
                    }
                }

            }
        }
        // Returning true for DOWN is what makes the view receive the later UP.
        return true

    }

    /**
     * 处理 点击区域
     *
     * @param point
     */
    fun touchFocusMove(point: PointF) {
        Log.e(TAG, "点击坐标：(" + point.x + " ，" + point.y + "),事件是否结束：")

        // Arrow taps are recognised only while a listener is set; anything below the title goes to
        // touchDay.
        if (point.y <= titleHeight) {// 月份那一行
            if (listener != null) {
                // The left range includes its start; the right range excludes rowRStart itself.
                if (point.x >= rowLStart && point.x < rowLStart + 2 * mMonthRowSpac + rowWidth) {// 点击左箭头
                    Log.w(TAG, "点击左箭头")
                    listener?.onLeftRowClick()
                } else if (point.x > rowRStart && point.x < rowRStart + 2 * mMonthRowSpac + rowWidth) {// 点击右箭头
                    Log.w(TAG, "点击右箭头")
                    listener?.onRightRowClick()
                }
            }

        } else {
            touchDay(point)
        }// 日
    }


    /**
     * 点击Date
     *
     * @param focus
     */
    private fun touchDay(focus: PointF) {
        // Finds the 1-based row whose bottom edge is at or below the touch, starting from the
        // bottom of row 1.
        var tempHeight = titleHeight + weekHeight + oneHeight
        var line = 1
        while (line <= lineNum) {
            if (tempHeight >= focus.y) {
                break
            } else {
                tempHeight += oneHeight
                line++
            }

        }

        // Column is ceil(x / columnWidth), clamped to 1..7: with columnWidth 100, both x = 250 and
        // x = 300 give 3.
        var column = (focus.x / columnWidth).toInt()
        if (focus.x / columnWidth - column > 0) {
            column++
        }
        if (column <= 0) {
            column = 1
        }
        if (column > 7) {
            column = 7
        }
        if (line == 1)
        // 第一行
        {
            // Columns up to firstIndex are blank cells; e.g. firstIndex 3 and column 5 select day
            // 2.
            if (column > firstIndex) {
                month.date = column - firstIndex
                setSelectedDay(month)
            }
        } else if (line == lineNum)
        // 最后一行
        {
            // Columns past lastLineNum in the last row are empty cells and are ignored.
            if (column > lastLineNum)
            // 点击的无效数据区域
            {

            } else {
                month.date = firstLineNum + (line - 2) * 7 + column
                setSelectedDay(month)
            }
        } else {
            // Inverse of the draw offset: firstLineNum 4, row 3, column 2 give 4 + 7 + 2 = 13.
            month.date = firstLineNum + (line - 2) * 7 + column
            setSelectedDay(month)
        }
    }

    /**
     * 设置选中的日期
     *
     * @param day
     */
    fun setSelectedDay(day: Date) {
        if (listener != null) {
            // Nothing happens without a listener. A day is accepted when it falls in an earlier
            // year, an earlier month of this year, or today's month on or before today; later
            // dates are dropped silently.
            if (day.year < currentDay.year) {// 小于当前年份
                // A copy is stored because touchDay passes month itself, which drawing and later
                // taps keep mutating.
                selectDay = Date(day.time)
                val date = TimeUtils.date2String(selectDay, defaultFormat)
                // The listener gets the matching record, or null when no data exists for that
                // date.
                listener?.onDayClick(getvalue(date))
            } else if (day.year == currentDay.year) {
                if (day.month < currentDay.month) {// 小于当前月份
                    selectDay = Date(day.time)
                    val date = TimeUtils.date2String(selectDay, defaultFormat)
                    listener?.onDayClick(getvalue(date))
                } else if (day.month == currentDay.month) {
                    if (currentDay.date >= day.date) {// 当前日期不能选择大于今天的日期
                        selectDay = Date(day.time)
                        val date = TimeUtils.date2String(selectDay, defaultFormat)
                        listener?.onDayClick(getvalue(date))
                    }
                }
            }
        }

    }

    /**
     * An overload taking this class's own interface, separate from View's click listener.
     */
    fun setOnClickListener(listener: onClickListener) {
        this.listener = listener
    }

    /**
     * onLeftRowClick fires for a left-arrow tap or rightward swipe, onRightRowClick for the right
     * arrow or a leftward swipe; onDayClick carries an accepted day's record or null.
     */
    interface onClickListener {
        fun onLeftRowClick()
        fun onRightRowClick()
        fun onDayClick(finish: ArrayMonthBean?)
    }

    private var listener: onClickListener? = null

    /** 选中的日期 */
    private var selectDay: Date? = null

    /**
     * Linear search comparing order_date with a yyyy-MM-dd key; returns the first match, or null
     * for a null or empty list or no match.
     */
    private fun getvalue(key: String): ArrayMonthBean? {
        if (ObjectUtils.isEmpty(map)) {
            return null
        }
        for (bean in map!!) {
            if (ObjectUtils.equals(bean.order_date, key)) {
                return bean
            }
        }
        return null
    }

    /**
     * Every invalidate also requests layout, so calls from setRenwu and monthChange re-measure the
     * height for the new row count.
     */
    override fun invalidate() {// 先调用requestLayout()，使控件高度随行数重新测量
        requestLayout()
        super.invalidate()
    }

    /**
     * The month string is read as yyyy-MM by setMonth; the list replaces any previous data without
     * being copied.
     */
    fun setRenwu(month: String?, list: MutableList<ArrayMonthBean>?) {
        this.setMonth(month)
        this.map = list
        invalidate()
    }

    @SuppressLint("SimpleDateFormat")
    fun setSelectDate(date: String?) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Parsed as yyyy-MM-dd; no redraw is requested here, so the selection appears on the next
        // draw.
        selectDay = TimeUtils.string2Date(date, sdf)
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * 月滑动
     * @param change 按月变换 1、-1
     */
    fun monthChange(change: Int): Date {
        // Calendar.add carries across years, e.g. -1 from January gives December of the previous
        // year, and clamps the day if drawing left month on a late day.
        val cal = Calendar.getInstance()
        cal.time = month
        cal.add(Calendar.MONTH, change)
        month = cal.time
        // Round-trips through a string so setMonth resets to the 1st and recomputes the grid.
        setMonth(TimeUtils.date2String(month))
        if (!ObjectUtils.isEmpty(map)) {
            // Old amounts are cleared so they do not show against the new month before setRenwu
            // supplies new data.
            map!!.clear()
        }
        invalidate()
        return month
    }

    /**
     * LONG_PRESS_TIME is in milliseconds; taps or swipes lasting longer are ignored.
     */
    companion object {

        /**
         * 长按的时长
         */
        private val LONG_PRESS_TIME: Long = 500
    }
}
