/*
 * Builds and shows an iOS-style action sheet. The Builder collects a cancel title, option titles,
 * a listener and an outside-touch flag. Then show() inflates the sheet layout, adds one centred
 * TextView per option and limits the scroll area to ten rows' height once layout has run. It hands
 * the view to ActionSheetDialog. Tapping an option reports its index to the listener and closes
 * the sheet, while the cancel row only closes it.
 */
package com.alvavo.dailypay.common.dialog

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alvavo.dailypay.R

object ActionSheetUtil {

    /**
     * The context must be non-null, because a null one throws at the !! before any builder exists.
     */
    fun createBuilder(context: Context?): Builder {
        return Builder(context!!)
    }


    interface ActionSheetListener {
        fun onOtherButtonClick(index: Int)
    }

    class Builder(private val mContext: Context) {
        /**
         * Stays uninitialised until setOtherButtonTitles runs, so that call is needed before show.
         * Call it with no arguments for a sheet with no options.
         */
        private lateinit var mOtherButtonTitles: Array<out String>

        private var mCancelButtonTitle: String? = null
        private var mListener: ActionSheetListener? = null
        private var mCancelableOnTouchOutside = true

        /**
         * Assigned near the end of show. The click listeners read it, which works because taps can
         * only arrive after the dialog is shown.
         */
        private lateinit var actionSheetDialog: ActionSheetDialog


        fun setCancelButtonTitle(title: String?): Builder {
            mCancelButtonTitle = title
            return this
        }


        fun setCancelButtonTitle(strId: Int): Builder {
            mCancelButtonTitle = mContext.getString(strId)
            return this
        }

        fun setOtherButtonTitles(vararg titles: String): Builder {
            mOtherButtonTitles = titles
            return this
        }

        fun setListener(listener: ActionSheetListener?): Builder {
            mListener = listener
            return this
        }

        fun setCancelableOnTouchOutside(cancelable: Boolean): Builder {
            mCancelableOnTouchOutside = cancelable
            return this
        }


        /**
         * Each call inflates a fresh view and builds a new dialog, which replaces the stored
         * reference.
         */
        fun show(): ActionSheetDialog {
            val actionSheetView = View.inflate(
                mContext,
                R.layout.dialog_actionsheet, null
            )
            val scrollView = actionSheetView
                .findViewById<View>(R.id.scroll_layout) as ScrollView
            val content = actionSheetView
                .findViewById<View>(R.id.llay_other) as LinearLayout
            val txt_cancel = actionSheetView
                .findViewById<View>(R.id.txt_cancel) as TextView
            txt_cancel.text = mCancelButtonTitle
            txt_cancel.setOnClickListener {
                actionSheetDialog.dismiss()
            }

            if (mOtherButtonTitles.isNotEmpty()) {
                for (i in mOtherButtonTitles.indices) {
                    // 数据赋值
                    Log.i("actionsheet", mOtherButtonTitles[i])
                    val textView = TextView(mContext)

                    textView.text = mOtherButtonTitles[i]


                    val param = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    textView.setLayoutParams(param)
                    textView.setTextColor(Color.parseColor("#555555"))        //文字颜色
                    textView.setTextSize(16.0f)                                                               //字体大小
                    val scale = mContext.resources.displayMetrics.density
                    // Converts dp to px, rounded to the nearest pixel. At density 2.0, 15 × 2 +
                    // 0.5 = 30.5, giving 30 px of top and bottom padding.
                    val paddingPx = (15 * scale + 0.5f).toInt()
                    textView.setPadding(0, paddingPx, 0, paddingPx)
                    textView.setGravity(Gravity.CENTER)
                    textView.setBackgroundColor(Color.WHITE)

                    // A copy of the loop index that this row's click listener captures, so each
                    // row reports its own position.
                    val position: Int = i
                    textView.setOnClickListener {
                        // The listener runs before the sheet is dismissed. With no listener set,
                        // the tap just closes the sheet.
                        mListener?.onOtherButtonClick(position)
                        actionSheetDialog.dismiss()
                    }

                    content.addView(textView)
                }
                // 计算scrollView的高度，超过10个选项则固定高度
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        // Runs after a layout pass, when row heights are known. The first row's
                        // height is used for every row. For example, 50 px rows give 4 × 50 = 200
                        // px for four options, and twelve options give 10 × 50 = 500 px, with the
                        // rest reached by scrolling.
                        override fun onGlobalLayout() {
                            val childCount = content
                                .childCount
                            var totalHeight = 0
                            if (childCount != 0) {
                                val child = content
                                    .getChildAt(0)
                                val measuredHeight = child.height

                                totalHeight =
                                    if (childCount <= 10) measuredHeight * childCount else measuredHeight * 10
                            }
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                totalHeight
                            )
                            scrollView.setLayoutParams(params)
                            // Removed after one run, so the height is set once and later layout
                            // passes do not recalculate it.
                            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                        }
                    })
            }
            // The same flag controls both cancelling with the back key and cancelling on an
            // outside touch.
            val dialog = ActionSheetDialog(
                mContext, actionSheetView,
                mCancelableOnTouchOutside, mCancelableOnTouchOutside
            )
            actionSheetDialog = dialog
            dialog.show()
            return dialog
        }


    }
}
