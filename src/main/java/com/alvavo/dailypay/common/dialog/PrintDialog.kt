/*
 * Stores and edits receipt printing settings in a private shared-preferences file: a three-way
 * print mode (ask, never print, print automatically), bold checkout text, online-order printing
 * and a comma-separated list of ticket fields. The full constructor inflates the dialog and loads
 * the saved values into its radio group and switches. On confirm it writes them back, dismisses,
 * and runs the OK listener unless printing is turned off. show() checks the saved mode first, so
 * callers can call it before every print and the dialog appears only in ask mode. The is* getters
 * read the file again on each call, so they reflect the latest commit from any instance.
 */
package com.alvavo.dailypay.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import java.lang.ref.WeakReference

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.PrinterTicketItemAdapter
import com.alvavo.dailypay.bean.enum_.EnumPrinterTicketItem
import com.alvavo.dailypay.bean.json.ResultPrinterTicketItem
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.MutilRadioGroup

public class PrintDialog : Dialog {
    private val mContext: Context
    private var onOkClickListener: OnOkClickListener
    /**
     * Name of the preferences file; it and the key fields below are read again on every getter
     * call, so changing one on an instance redirects that instance's later reads and writes.
     */
    var preferenceName: String = "printSetting"
    var preferenceKeyLine: String = "pos"
    var preferenceKeyQrcode: String = "qrcode"
    var preferenceKeyFontBold: String = "fontbold"
    var preferenceKeyH5Order: String = "h5order"
    var preferenceKeyTicketItem: String = "ticketitem"
    /**
     * Print-mode values stored under preferenceKeyLine; a missing key reads as 0, which equals
     * allAsk.
     */
    var allNoPrint: Int = 1 //不打印小票
    var allAutoPrint: Int = 2 //自动打印小票
    var allAsk: Int = 0  //询问

    constructor(
        mContext: Context,
        title: String,
        content: String,
        onOkClickListener: OnOkClickListener,
        showSwitch: Boolean = false
    ) : super(mContext) {
        this.mContext = mContext
        this.onOkClickListener = onOkClickListener
        // The no-title feature has to be requested before setContentView; requesting it afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.print_dialog)
        var window = this.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)

        //设置属性
        var lp: WindowManager.LayoutParams? = null
        if (window != null) {
            lp = window.attributes
        }
        // The cast requires the context to be an Activity, and any other context fails here.
        val m = (mContext as Activity).windowManager
        val d = m.defaultDisplay //为获取屏幕宽、高
        if (lp != null) {
            // For example, a 1080 px wide display gives a dialog width of 864 px.
            lp!!.width = (d.width * 0.8).toInt() //宽度设置为屏幕的0.8
        }
        if (window != null) {
            window.attributes = lp
        }

        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        //结账加粗
        val isPrintFontbold = preferences.getBoolean(preferenceKeyFontBold, false)
        this.findViewById<Switch>(R.id.switch_fontbold).isChecked = isPrintFontbold
        // Both switches are always loaded from preferences, but their rows are only visible when
        // showSwitch is true; hidden switches still have their loaded state saved back on confirm.
        this.findViewById<LinearLayout>(R.id.ll_fontbold).visibility = if (showSwitch) View.VISIBLE else View.GONE
        //在线订单
        val isPrintH5Order = preferences.getBoolean(preferenceKeyH5Order, false)
        this.findViewById<Switch>(R.id.switch_h5order).isChecked = isPrintH5Order
        this.findViewById<LinearLayout>(R.id.ll_h5order).visibility = if (showSwitch) View.VISIBLE else View.GONE
        //要打印的字段
        var ticketItemDataString = preferences.getString(preferenceKeyTicketItem, "")
        // The stored field list is a comma-joined string; a blank or missing value leaves the list
        // empty, which initTicketItemData treats as every field selected.
        ticketItemArray = mutableListOf()
        if (!ticketItemDataString.isNullOrBlank()) {
            ticketItemArray = ticketItemDataString.split(",").toMutableList()
        }
        // Any stored value other than 1 or 2 selects the ask button.
        val posprinttype = preferences.getInt(preferenceKeyLine, allAsk)
        if (posprinttype == allNoPrint) { //不打印小票
            this.findViewById<MutilRadioGroup>(R.id.radiogroup_line).check(this.findViewById<RadioButton>(R.id.rb_noprint).id)
        } else if (posprinttype == allAutoPrint) { //自动打印小票
            this.findViewById<MutilRadioGroup>(R.id.radiogroup_line).check(this.findViewById<RadioButton>(R.id.rb_allprint).id)
        } else {
            this.findViewById<MutilRadioGroup>(R.id.radiogroup_line).check(this.findViewById<RadioButton>(R.id.rb_allask).id)
        }

        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        if (!TextUtils.isEmpty(title)) {
            this.findViewById<TextView>(R.id.tvTitle).text = title
        } else {
            this.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            this.findViewById<TextView>(R.id.tvContent).text = content
        } else {
            this.findViewById<TextView>(R.id.tvContent).visibility = View.GONE
        }
        this.findViewById<Button>(R.id.btnConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Starts from ask, so any checked button other than no-print or auto-print saves
                // 0.
                var posprinttype = allAsk
                // Resolves the checked id to a button; the constructor always checks one of the
                // three buttons, so an id is available.
                val rbLineSelect =
                    this@PrintDialog.findViewById<RadioButton>(this@PrintDialog.findViewById<MutilRadioGroup>(R.id.radiogroup_line).checkedRadioButtonId)
                if (rbLineSelect.id == this@PrintDialog.findViewById<RadioButton>(R.id.rb_noprint).id) { //不打印小票
                    posprinttype = allNoPrint
                } else if (rbLineSelect.id == this@PrintDialog.findViewById<RadioButton>(R.id.rb_allprint).id) { //自动打印小票
                    posprinttype = allAutoPrint
                }

                val editor = preferences.edit();//获取编辑器
                editor.putInt(preferenceKeyLine, posprinttype)
                // Saves the field selection as edited in the grid, or as loaded if the grid was
                // never opened.
                editor.putString(preferenceKeyTicketItem, ticketItemArray.joinToString(","))
                editor.putBoolean(preferenceKeyFontBold, this@PrintDialog.findViewById<Switch>(R.id.switch_fontbold).isChecked)
                editor.putBoolean(preferenceKeyH5Order, this@PrintDialog.findViewById<Switch>(R.id.switch_h5order).isChecked)
                // commit writes synchronously, so the getters and show() see the new mode as soon
                // as this click returns.
                editor.commit();

                dismiss()

                // Choosing no-print saves the setting but skips the listener, so nothing is
                // printed for this confirm.
                if (posprinttype != allNoPrint)
                    onOkClickListener.onOkClick()
            }
        })
    }

    /**
     * Selected ticket-field values in click order; shared by the constructor load, the grid click
     * handler, the server response and the confirm handler.
     */
    var ticketItemArray: MutableList<String> = mutableListOf()
    private var adapter: PrinterTicketItemAdapter? = null

    private fun initTicketItemData() {
        this.findViewById<LinearLayout>(R.id.ll_ticketitem).visibility = View.VISIBLE
        adapter = PrinterTicketItemAdapter(R.layout.item_checkbox)

        this.findViewById<RecyclerView>(R.id.recyclerview1).layoutManager = GridLayoutManager(mContext, 2)
        this.findViewById<RecyclerView>(R.id.recyclerview1).adapter = adapter
        // Clicks on disabled items are ignored; otherwise the item's checked flag flips, its value
        // is added to or removed from ticketItemArray, and the whole grid redraws.
        this.adapter?.setOnItemClickListener { adapter, view, position ->
            Log.i("ticketitem click", "" + position + ", " + ticketItemArray.joinToString(","))
            var item = adapter.data[position] as ResultPrinterTicketItem
            if (item.disabled) {
                return@setOnItemClickListener
            }
            item.checked = !item.checked
            if (item.checked!!)
                ticketItemArray.add(item.value!!)
            else
                ticketItemArray.remove(item.value!!)
            adapter.notifyDataSetChanged()
        }

        // The field list is fetched each time the grid opens. If nothing was saved yet, every
        // returned field starts selected. Items whose value is in the list are checked, and any
        // unselected item flagged disabled is enabled again so it can be ticked.
        OkGoUtils.getInstance().getNoGateWay(mContext, "https://printapi.example/api/printer/getticketitem", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                var data = Gson().fromJson(serverRetData, Array<ResultPrinterTicketItem>::class.java)
                if (ticketItemArray.isEmpty()) {
                    ticketItemArray = data.map { x -> x.value!! }.toMutableList()
                }
                data.map {
                    if (ticketItemArray.contains(it.value)) {
                        it.checked = true
                    } else {
                        if (it.disabled)
                            it.disabled = false
                    }
                }
                adapter!!.setList(data.asList())
            }

            override fun onFail(errMsg: String) {
                ToastUtil.showToast(errMsg)
            }
        })
    }

    /**
     * Hides the field grid and then acts on the saved mode: never-print returns without showing or
     * calling back, auto-print calls the listener directly, and only ask mode displays the dialog.
     */
    override fun show() {
        this.findViewById<LinearLayout>(R.id.ll_ticketitem).visibility = View.GONE
        if (isNoPrint()) {
            return
        }
        if (isAutoPrint()) {
            onOkClickListener.onOkClick()
            return
        }
        super.show()
    }

    /**
     * Settings entry point: unlike show(), it ignores the saved mode, reveals the field grid and
     * starts loading it before displaying the dialog.
     */
    fun settingUpdateShow() {
        this.findViewById<LinearLayout>(R.id.ll_ticketitem).visibility = View.VISIBLE
        initTicketItemData()
        super.show()
    }

    public fun interface OnOkClickListener {
        fun onOkClick()
    }

    /**
     * Each mode check reads preferences with 0 as the default, so a setting that was never saved
     * counts as ask.
     */
    public fun isAsk(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        var posprinttype = preferences.getInt(preferenceKeyLine, 0)
        Log.i("printposttype", "ask " + posprinttype)
        return (posprinttype == allAsk)
    }

    public fun isNoPrint(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        var posprinttype = preferences.getInt(preferenceKeyLine, 0)
        Log.i("printposttype", "noprint " + posprinttype)
        return (posprinttype == allNoPrint)
    }

    public fun isAutoPrint(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        var posprinttype = preferences.getInt(preferenceKeyLine, 0)
        Log.i("printposttype", "autoprint " + posprinttype)
        return (posprinttype == allAutoPrint)
    }

    /**
     * Nothing in this class writes this key; without a stored value the method returns true.
     */
    public fun isPrintQrcode(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val isPrintQrcode = preferences.getBoolean(preferenceKeyQrcode, true)
        return (isPrintQrcode)
    }

    public fun isPrintFontbold(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val isPrintFontbold = preferences.getBoolean(preferenceKeyFontBold, false)
        return (isPrintFontbold)
    }

    public fun isPrintH5Order(): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val isPrintFontbold = preferences.getBoolean(preferenceKeyH5Order, false)
        return (isPrintFontbold)
    }

    /**
     * With no saved list every field prints; otherwise value.v must match one comma-split entry
     * exactly. For example, saved "a,b" gives true for "b" and false for "c".
     */
    public fun isPrintData(value: EnumPrinterTicketItem): Boolean {
        val preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        var ticketItemDataString = preferences.getString(preferenceKeyTicketItem, "")
        if (!ticketItemDataString.isNullOrBlank()) {
            return ticketItemDataString.split(",").contains(value.v)
        }
        return true
    }

    companion object {
        /**
         * Held weakly, so once no caller keeps the dialog it can be collected, and the next
         * getInstance call builds a new one.
         */
        private var instance: WeakReference<PrintDialog>? = null
        /**
         * An instance still referenced elsewhere is reused, and then any context passed is ignored.
         */
        fun getInstance(mContext: Context): PrintDialog {
            var dialog = instance?.get()
            if (dialog == null) {
                dialog = PrintDialog(mContext)
                instance = WeakReference(dialog)
            }
            return dialog
        }
    }

    /**
     * Only stores the context and an OK listener that does nothing; it inflates no layout and
     * loads no settings, which is enough for the preference getters.
     */
    constructor(mContext: Context) : super(mContext) {
        this.mContext = mContext
        this.onOkClickListener = object : OnOkClickListener {
            override fun onOkClick() {
            }
        }
    }
}
