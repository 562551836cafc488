/*
 * Shows one store's details, loaded by the storesId extra, and lets the user open the edit screen.
 * Loading is a chain: the store detail request fills in the name, contact, phone and logo. When
 * the detail carries a region code, a second GET turns that code into area names that are placed
 * before the street address. Editing runs AddStoreActivity under request code 20. Result 30 from
 * it is forwarded to the caller as result 30, and this screen closes.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultGetAdreeName
import com.alvavo.dailypay.bean.json.ResultStoreDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_store_info.*

/**
 * 门店资料
 */
class StoreInfoActivity : BaseActivity() {
    override fun initView() {
        setContentView(this@StoreInfoActivity, R.layout.activity_store_info, null)
        setHeaderTitleText("门店资料")
        // The header's more button becomes the entry point for editing.
        setHeaderMoreText("编辑")
        setOnMoreClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@StoreInfoActivity, AddStoreActivity::class.java)
                // Passes the same storesId on, so the editor works on the store shown here.
                intent.putExtra("storesId", getIntent().getStringExtra("storesId"))
                startActivityForResult(intent, 20)
            }

        })
        getStoreDetail(intent.getStringExtra("storesId"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves this screen open with the details as first loaded, because
        // nothing reloads them here.
        if (requestCode == 20 && resultCode == 30) {
            setResult(30, Intent(this@StoreInfoActivity, StoreManagerActivity::class.java))
            finish()
        }
    }

    /**
     * 获取门店明细
     */
    private fun getStoreDetail(storesId: String?) {
        // The loading indicator is closed in both callbacks; a region lookup reopens it on its
        // own.
        showLoading()
        val commom = ArgCommom()
        commom.stores_id = storesId
        OkGoUtils.getInstance().post(
            this, Gson().toJson(commom), "api.dailypay.storesinfo.getstoresdetial",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    val storeDetail = Gson().fromJson(
                        serverRetData, ResultStoreDetail::class.java
                    )
                    tv_store_name.text = storeDetail.stores_name
                    tvContactName.setText(storeDetail.contact_name)
                    tvPhone.setText(storeDetail.contact_phone)
                    // The address line is filled only through the region lookup, so a store
                    // without a region_code shows no address from this code.
                    if (!storeDetail.region_code.isNullOrEmpty()) {
                        getAdressNameByCode(storeDetail.region_code, storeDetail.address)
                    }
                    // An empty logo loads the bundled default. Otherwise the URL is drawn with
                    // corners rounded by 5dp converted to pixels, falling back to the default if
                    // loading fails.
                    if(ObjectUtils.isEmpty(storeDetail.stores_logo)){
                        Glide.with(this@StoreInfoActivity).load(R.drawable.store_default)
                            .into(ivStoreLogo)
                    }else {
                        Glide.with(this@StoreInfoActivity).load(storeDetail.stores_logo)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .error(R.drawable.store_default)
                            .into(ivStoreLogo)
                    }
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(), "获取门店详情失败", errMsg, null).show()
                }

            }
        )
    }

    /**
     * 根据地址code获取地址名称
     */
    private fun getAdressNameByCode(code: String?, address: String?) {
        // Reopens the indicator that getStoreDetail has just dismissed; each callback below closes
        // it again.
        showLoading()
        // Tagged with the activity so that onDestroy can cancel it.
        OkGo.get<String>(
            "https://basicdata.payservice.example/api/Address/$code/recursion"
        )
            .tag(this)
            .execute(object : StringCallback() {

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    // Shows whatever body came back with the error as the toast text.
                    ToastUtil.showToast(response?.body())
                }

                override fun onSuccess(response: Response<String>) {
                    dismissLoading()
                    val resultAdrees = Gson().fromJson(
                        response.body(), ResultGetAdreeName::class.java
                    )
                    var adreeText = ""
                    // Gson returns null for an empty body; in that case the address text is left
                    // untouched.
                    if (null != resultAdrees) {
                        for (i in resultAdrees) {
                            // Each area name is put in front of the text built so far, so the
                            // response order is reversed: e.g. items A, B, C give CBA, followed by
                            // the street address.
                            adreeText = i.areaName + adreeText
                        }
                        tvAdress.text = adreeText + address
                    }
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the address request and any other OkGo request still tagged with this activity.
        OkGo.getInstance().cancelTag(this)
    }
}
