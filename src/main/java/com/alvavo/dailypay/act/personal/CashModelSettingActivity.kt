/*
 * Shows the current cashing mode of one device, read from intent extras, and lets the user switch
 * it between mode "1" and mode "2", which needs a unit price. initView fills the screen from the
 * extras and shows or hides the price row as the radio choice changes. On save it checks the price
 * and asks for confirmation in a MessageDialog. Only after the user confirms does saveData post
 * the mode and price to the server. A reply of exactly "true" returns result code 40 to the caller
 * and closes the screen.
 */
package com.alvavo.dailypay.act.personal

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.CashModelBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.EditTextUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import java.util.HashMap

class CashModelSettingActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_cashmodel_setting, null)
        setHeaderTitleText("收银方式设置")

        val tv_device_name = this.findViewById(R.id.tv_device_name) as TextView
        tv_device_name.text = this.getIntent().getStringExtra("deviceName")
        val tv_cashname = this.findViewById(R.id.tv_cashname) as TextView
        tv_cashname.text = this.getIntent().getStringExtra("cashName")

        //1正常收银，2按单次价格定额
        val modelStr = this.getIntent().getStringExtra("cashModel")
        // Only the exact string "2" opens in fixed-price mode; any other value, including a
        // missing extra, selects normal mode and does not show the price row here.
        if("2" == modelStr){
            val rb_settled = this.findViewById(R.id.rb_settled) as RadioButton
            rb_settled.isChecked = true
            // The price input formatting is set up in this branch, before the saved unit price is
            // filled in.
            EditTextUtils.setPriceEditText(this.findViewById(R.id.tv_unit) as EditText)
            val ll_unit = this.findViewById(R.id.ll_unit) as LinearLayout
            ll_unit.setVisibility(View.VISIBLE)
            val tv_unit = this.findViewById(R.id.tv_unit) as EditText
            tv_unit.setText(this.getIntent().getStringExtra("unit"))
        }else{
            val rb_normol = this.findViewById(R.id.rb_normol) as RadioButton
            rb_normol.isChecked = true
        }

        (this.findViewById(R.id.rb_cashmodel) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_normol) {
                //普通收银
                val ll_unit = this.findViewById(R.id.ll_unit) as LinearLayout
                // Hiding the row keeps any typed price, and saveData still sends that text in mode
                // "1".
                ll_unit.setVisibility(View.GONE)
            } else if (checkedId == R.id.rb_settled) {
                //按单次价格定额
                val ll_unit = this.findViewById(R.id.ll_unit) as LinearLayout
                ll_unit.setVisibility(View.VISIBLE)
            }
        }

        val btnSaves = this.findViewById(R.id.btnSaves) as Button
        btnSaves.setOnClickListener {
            val rb_settled = this.findViewById(R.id.rb_settled) as RadioButton
            if(rb_settled.isChecked){
                val tv_unit = this.findViewById(R.id.tv_unit) as EditText
                val moneyAmount = tv_unit.text.toString()
                if (moneyAmount.isEmpty()) {
                    ToastUtil.showToast("请输入单份价格")
                    return@setOnClickListener
                }
                val tv_unit2 = this.findViewById(R.id.tv_unit) as EditText
                // Text that does not parse as a number counts as 0.0 and is rejected too, so
                // "0.00" and "." are refused while "12.5" passes.
                if ((tv_unit2.text.toString().toDoubleOrNull() ?: 0.0) == 0.0) {
                    ToastUtil.showToast("单份价格不能为0")
                    return@setOnClickListener
                }
                // Nothing is saved until the user confirms in the dialog.
                val dialog = MessageDialog(this@CashModelSettingActivity, "开启定额收银", "您正在将这台设备修改为定额收银", BaseDialog.OnOkClickListener {
                    saveData("2")
                })
                dialog.show()
            }else{
                val dialog = MessageDialog(this@CashModelSettingActivity, "开启普通收银", "您正在将这台设备修改为普通收银方式", BaseDialog.OnOkClickListener {
                    saveData("1")
                })
                dialog.show()
            }

        }
    }

    fun saveData(modelStr:String){
        var parameter = HashMap<String, String?>()
        // A missing CashID extra is sent as "0"; SnCode may be null, which is why the map values
        // are nullable.
        parameter.put("CashID", this@CashModelSettingActivity.intent.getIntExtra("CashID", 0).toString())
        parameter.put("SnCode", this@CashModelSettingActivity.intent.getStringExtra("SnCode"))
        // ParaJson is itself a JSON string, so the mode and trimmed unit price are encoded twice
        // inside the request body.
        parameter.put("ParaJson", Gson().toJson(CashModelBean(modelStr, findViewById<EditText>(R.id.tv_unit).text.toString().trim())))
        OkGoUtils.getInstance().postNoGateWay(this@CashModelSettingActivity, Gson().toJson(parameter), "/api/Bank/DeviceSetPara", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                //返回true代表设置成功
                if("true" == serverRetData){
                    ToastUtil.showToast("设置成功")
                    // The caller gets result code 40, with this activity's own starting intent as
                    // the data.
                    this@CashModelSettingActivity.setResult(40, this@CashModelSettingActivity.getIntent())
                    this@CashModelSettingActivity.finish()
                }
            }

            override fun onFail(errMsg: String) {
                // A failure keeps the screen open so the user can try again.
                ToastUtil.showToast(errMsg)
            }
        })
    }
}
