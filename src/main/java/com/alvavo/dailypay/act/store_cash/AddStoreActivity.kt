/*
 * A form screen that creates a new store or edits an existing one, chosen by whether a storesId
 * extra is present. Startup loads the address tree first; its response builds the region picker
 * and, in edit mode, triggers the store detail request that pre-fills the form. The fields
 * selectRigionCode, mValue and imageUrl are filled by the picker, the logo picker or the detail
 * response, and save() later reads them. Text watchers and the picker callback recompute whether
 * the save button is enabled. save() checks the fields in order, posts one request for both add
 * and edit, and on success returns result code 30 and finishes.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.AdreeTreeBean
import com.alvavo.dailypay.bean.json.ArgAddStore
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ResultAdreeTree
import com.alvavo.dailypay.bean.json.ResultStoreDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.AdressPramUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.view.AreaPickerView

import kotlinx.android.synthetic.main.activity_store_add.*

//新增门店接口(api.dailypay.storesinfo.addpaystores)参数：ArgAddStore
//获取门店详情接口(api.dailypay.storesinfo.getstoresdetial)参数：ArgCommom
class AddStoreActivity : BaseActivity() {

    // A new manager is built on every logo tap, and onActivityResult forwards to the latest one.
    // It stays null until the first tap, hence the safe call there.
    private var takePictureManager: TakePictureManager? = null
    // Sent as stores_logo. It stays empty until the camera callback sets it or the detail response
    // pre-fills it.
    private var imageUrl: String = ""
    // A non-empty value means edit mode. A null or empty value means add mode, and save() then
    // sends an empty stores_id.
    private var storesId: String? = null

    // Set by the picker callback or by setSelectId. save() refuses to submit while it is empty,
    // and setModifyButtonEnable keeps the button disabled.
    private var selectRigionCode: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_store_add, null)
        // The loading indicator stays up through the address request. In edit mode it also stays
        // up through the detail request, and every success or failure branch of that chain calls
        // dismissLoading.
        showLoading()
        // The address request is asynchronous. Its success handler reads storesId, which is
        // assigned on the next line of this same method.
        getAdressData()  //取得地址数据
        storesId = intent.getStringExtra("storesId")
        if (!ObjectUtils.isEmpty(storesId)) {
            setHeaderTitleText("编辑门店")
        } else {
            setHeaderTitleText("新增门店")
        }

        rl_logo.setOnClickListener {
            // The "5" argument is passed to the manager unchanged. The success callback shows the
            // picked image with 5dp rounded corners and remembers its URL for save().
            takePictureManager = TakePictureManager(
                this@AddStoreActivity,
                "5",
                object : TakePictureManager.TakePictureCallBackListener {
                    override fun successful(url: String, bitmap: Bitmap?) {
                        Glide.with(this@AddStoreActivity).load(url)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .into(image_store_logo)

                        imageUrl = url
                    }
                })
            takePictureManager!!.takePic()
        }

        ll_address.setOnClickListener {
            // areaPickerView is null until the address tree has loaded, so a tap before then does
            // nothing. setSelect reopens the picker at the indexes chosen or loaded last time.
            areaPickerView?.show()
            areaPickerView?.setSelect(mValue)
        }

        btnSave.setOnClickListener {
            save()
        }

        addTextChangeListener()
    }

    private fun getAdressData() {
        OkGo.get<String>("https://basicdata.example/api/Address/tree")    //地址接口
            .tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // Gson returns null for a null body, and that case falls through to the
                    // failure toast below.
                    val mAdressTree = Gson().fromJson(response?.body(), ResultAdreeTree::class.java);
                    if (mAdressTree != null) {
                        areaPickerView =
                            AreaPickerView(
                                this@AddStoreActivity,
                                R.style.time_dialog,
                                mAdressTree
                            )
                        areaPickerView?.setAreaPickerViewCallback(object :
                            AreaPickerView.AreaPickerViewCallback {
                            // iDs holds one picker index per level. It is kept in mValue so the
                            // picker can reopen at the same position.
                            override fun callback(iDs: IntArray, regionCode: String, names: String) {
                                mValue = iDs
                                selectRigionCode = regionCode
                                et_address.text = names
                                et_address.setTextColor(
                                    ContextCompat.getColor(
                                        this@AddStoreActivity,
                                        R.color.textcolor_header
                                    )
                                );
                                // Choosing a region can be the last missing piece of the form, so
                                // the button state is recomputed here.
                                setModifyButtonEnable()
                            }
                        })
                        // In edit mode the parsed tree is passed on so the saved region code can
                        // be mapped to picker indexes. Loading is then dismissed only when the
                        // detail request ends.
                        if (!ObjectUtils.isEmpty(storesId)) {
                            getStoreDetail(storesId!!, mAdressTree)
                        } else {
                            dismissLoading()
                        }
                    } else {
                        dismissLoading()
                        ToastUtil.showToast("获取地址数据失败")
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showToast("获取地址数据失败")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the manager finish the camera or gallery flow and call its
        // successful callback.
        takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)

    }

    // Fields are checked in the order they appear on the form. The first failing check shows its
    // toast and returns, so no request is sent unless every check passes.
    private fun save() {
        val storeName = et_storeName.text.toString().trim()
        val contactName = et_contactName.text.toString().trim()
        val contactPhone = et_phone.text.toString().trim()
        val address = et_address_detail.text.toString().trim()

        if (ObjectUtils.isEmpty(storeName)) {
            ToastUtil.showToast("门店名称不能为空")
            return
        }

        if (ObjectUtils.isEmpty(contactName)) {
            ToastUtil.showToast("联系人不能为空")
            return
        }

        if (ObjectUtils.isEmpty(contactPhone)) {
            ToastUtil.showToast("联系电话不能为空")
            return
        }

        // A number passes if it matches either the simple mobile pattern or the landline pattern.
        if (RegexUtils.isMobileSimple(contactPhone) || RegexUtils.isTel(contactPhone)) {
        } else {
            ToastUtil.showToast("请填写正确的联系方式")
            return
        }

        if (ObjectUtils.isEmpty(selectRigionCode)) {
            ToastUtil.showToast("所在省市不能为空")
            return
        }

        if (ObjectUtils.isEmpty(address)) {
            ToastUtil.showToast("详细地址不能为空")
            return
        }


        showLoading()
        var arg: ArgAddStore = ArgAddStore()
        arg.address = address
        arg.cash_id = UserProperties.getInstance().cashId
        arg.cash_type = UserProperties.getInstance().cashType
        arg.contact_name = contactName
        arg.contact_phone = contactPhone
        arg.region_code = selectRigionCode
        // The same endpoint handles both cases: an empty id for a new store, the existing id when
        // editing.
        arg.stores_id = if (ObjectUtils.isEmpty(storesId)) "" else storesId
        arg.stores_logo = imageUrl
        arg.stores_name = storeName

        //请求
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(arg),
            "api.dailypay.storesinfo.addpaystores",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    ToastUtil.ToastView(this@AddStoreActivity, "保存成功")
                    val intent = Intent(this@AddStoreActivity, StoreManagerActivity::class.java)
                    // The caller receives result code 30 and can use it to tell that a store was
                    // saved.
                    setResult(30, intent)
                    finish()
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    // The failure dialog is attached to whichever activity is currently on top.
                    val topActivity = ActivityUtils.getTopActivity()
                    MessageDialog(topActivity, "保存失败", errMsg, null).show()
                }
            })
    }

    // Called only in edit mode, and only after the address tree has loaded, because setSelectId
    // needs the tree.
    fun getStoreDetail(storeId: String, mAdressTree: ResultAdreeTree) {
        var arg: ArgCommom = ArgCommom()
        arg.stores_id = storeId;
        //请求
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(arg),
            "api.dailypay.storesinfo.getstoresdetial",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    val retDetail: ResultStoreDetail =
                        Gson().fromJson(serverRetData, ResultStoreDetail::class.java)

                    et_storeName.setText(retDetail.stores_name)
                    et_contactName.setText(retDetail.contact_name)
                    et_phone.setText(retDetail.contact_phone)
                    // Fills both the address text and mValue from the region code, so the picker
                    // opens at the saved region.
                    setSelectId(retDetail.region_code, mAdressTree)
                    // Switches the address text to the same colour the picker callback uses once a
                    // region is chosen.
                    et_address.setTextColor(
                        ContextCompat.getColor(
                            this@AddStoreActivity,
                            R.color.textcolor_header
                        )
                    )
                    et_address_detail.setText(retDetail.address);

                    // A null logo is stored as an empty string, so a later save sends "" rather
                    // than null.
                    imageUrl = retDetail.stores_logo ?: ""
                    if (ObjectUtils.isEmpty(retDetail.stores_logo)) {
                        Glide.with(this@AddStoreActivity).load(R.drawable.store_default)
                            .into(image_store_logo)
                    } else {
                        Glide.with(this@AddStoreActivity).load(retDetail.stores_logo)
                            .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                            .error(R.drawable.store_default)
                            .into(image_store_logo)
                    }
                    // Ends the loading state started in initView, for the edit path.
                    dismissLoading()
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    val topActivity = ActivityUtils.getTopActivity()
                    MessageDialog(topActivity, "获取门店详情失败", errMsg, null).show()
                }
            })
    }

    // Per-level picker indexes with the top level excluded. This is null until a region is picked
    // or loaded.
    var mValue: IntArray? = null
    // Created only after the address tree loads successfully.
    var areaPickerView: AreaPickerView? = null
    private fun setSelectId(regionCode: String?, mAdressTree: ResultAdreeTree) {
        selectRigionCode = regionCode;
        // [0] is the display text, the rest are the picker indexes per level
        val regionCodes = AdressPramUtil.getAdressByRegincode(regionCode, mAdressTree)
        if (regionCodes != null) {
            // The number of levels follows the array size minus one. For example, a result of size
            // 3 such as [text, "4", "12"] gives mValue = [4, 12]. Sizes outside 2 to 4 leave
            // mValue unchanged but still set the text. toInt throws if an entry is not numeric.
            if (regionCodes.size == 2) { //2级
                mValue = intArrayOf(regionCodes[1].toInt())
            } else if (regionCodes.size == 3) { //3级
                mValue = intArrayOf(regionCodes[1].toInt(), regionCodes[2].toInt())
            } else if (regionCodes.size == 4) { //4级
                mValue =
                    intArrayOf(regionCodes[1].toInt(), regionCodes[2].toInt(), regionCodes[3].toInt())
            }
            et_address.text = regionCodes[0]
        }
    }

    fun setModifyButtonEnable() {
        val storeName: String = et_storeName.text.toString().trim()
        val contactName: String = et_contactName.text.toString().trim()
        val phone: String = et_phone.text.toString().trim()
        val address: String = et_address_detail.text.toString().trim()

        // The button is enabled only when all four text fields are non-blank after trimming and a
        // region code is set. This mirrors the required checks in save(), except for the phone
        // format.
        btnSave.isEnabled =
            !(storeName.isEmpty() || contactName.isEmpty() || phone.isEmpty() || address.isEmpty() || selectRigionCode.isNullOrEmpty())
    }

    private fun addTextChangeListener() {
        // One watcher instance is shared by all four fields. Only afterTextChanged does work,
        // re-evaluating the button on every edit.
        val s = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        et_storeName.addTextChangedListener(s)
        et_contactName.addTextChangedListener(s)
        et_phone.addTextChangedListener(s)
        et_address_detail.addTextChangedListener(s)
    }


}
