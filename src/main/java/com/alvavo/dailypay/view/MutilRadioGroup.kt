package com.alvavo.dailypay.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * 可以嵌套布局的 RadioGroup：组内任意层级的 RadioButton 互斥单选
 */
class MutilRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** 选中的 RadioButton 的 id，没有选中为 -1 */
    var checkedRadioButtonId = View.NO_ID
        private set
    private var listener: OnCheckedChangeListener? = null
    // true while this class changes a button itself, so the button's own listener stays quiet
    private var protect = false

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MutilRadioGroup, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    // Every addView overload ends here; inflation adds a nested layout only after its own children,
    // so the buttons inside are already there to be hooked.
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        hook(child)
    }

    private fun hook(view: View) {
        if (view is RadioButton) {
            if (view.id == View.NO_ID) view.id = View.generateViewId()
            if (view.isChecked) check(view.id)
            view.setOnCheckedChangeListener { button, isChecked ->
                if (!protect && isChecked) {
                    setButton(checkedRadioButtonId, false)
                    setCheckedId(button.id)
                }
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) hook(view.getChildAt(i))
        }
    }

    /** 选中 id 对应的 RadioButton（-1 为全不选），并取消原来的选中 */
    fun check(id: Int) {
        if (id != View.NO_ID && id == checkedRadioButtonId) return
        setButton(checkedRadioButtonId, false)
        setButton(id, true)
        setCheckedId(id)
    }

    private fun setButton(id: Int, checked: Boolean) {
        if (id == View.NO_ID) return
        protect = true
        (findViewById<View>(id) as? RadioButton)?.isChecked = checked
        protect = false
    }

    private fun setCheckedId(id: Int) {
        checkedRadioButtonId = id
        listener?.onCheckedChanged(this, id)
    }
}
