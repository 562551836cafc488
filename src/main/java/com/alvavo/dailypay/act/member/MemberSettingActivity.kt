/*
 * Lets a merchant create or edit a member card from a form of store name, card name and phone,
 * which is mirrored into a preview and posted to the card-setting endpoint. On start, a permission
 * request decides whether a card already exists. If one does, the layout switches by mode and the
 * card detail and mall entrance are fetched; if not, the create form stays shown. The instance
 * started without the isUpdata extra opens a second, edit-mode instance, and saving there posts
 * MemberSettingEvent so the first instance reloads. A parallel user-info request prefills the
 * fields until the card detail arrives.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ResultAddActivity
import com.alvavo.dailypay.bean.json.ResultMemberSetting
import com.alvavo.dailypay.bean.json.ResultMemebermall
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.CopyUrlDialog
import com.alvavo.dailypay.common.event.MemberSettingEvent
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_member_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MemberSettingActivity : BaseActivity() {
    /**
     * Read from the isUpdata extra in initView. It chooses the edit-mode layout and button text,
     * the toast and finish after saving, and whether this instance joins the event bus.
     */
    private var isUpdata = false
    /**
     * Filled by getUserInfo and appended to the custom-card link. It is still empty if that
     * request has not returned or has failed when the link is tapped.
     */
    private var mAgentPhone: String = ""
    /**
     * Becomes true when getMemberDetail succeeds. From then on getUserInfo leaves the three edit
     * fields alone.
     */
    private var isDetailLoaded = false
    override fun initView() {
        setContentView(this, R.layout.activity_member_setting, null)
        setHeaderTitleText("会员配置")
        // Opens a second instance of this activity in edit mode. This instance stays below it and
        // is refreshed through MemberSettingEvent after that edit is saved.
        tv_update_setting?.setOnClickListener {
            val intent  =Intent(this,MemberSettingActivity::class.java)
            intent.putExtra("isUpdata",true)
            startActivity(intent)
        }
        tv_agreement?.setOnClickListener {
             val intent =Intent(this,BoseWebActivity::class.java)
             intent.putExtra("url","https://web.example/#/MemberAgree")
             intent.putExtra("title","合作协议")
             startActivity(intent)
        }
        tv_remind?.setOnClickListener {
            val intent =Intent(this, BoseWebActivity::class.java)
            intent.putExtra("url","https://web.example/#/CustomCard?phone="+mAgentPhone)
            intent.putExtra("title","定制会员卡")
            startActivity(intent)
        }
        // Each of the three watchers re-checks all three fields, so save is enabled only while
        // every field is non-empty, whichever one changed. Store name and card name are also
        // copied to preview labels; the phone has no preview.
        et_storename?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                tv_storename?.text = s
                bt_save?.isEnabled = !et_storename?.text.isNullOrEmpty() && !et_cardname?.text.isNullOrEmpty() && !et_phone?.text.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_cardname?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                tv_card_name?.text = s
                bt_save?.isEnabled = !et_storename?.text.isNullOrEmpty() && !et_cardname?.text.isNullOrEmpty() && !et_phone?.text.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_phone?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                bt_save?.isEnabled = !et_storename?.text.isNullOrEmpty() && !et_cardname?.text.isNullOrEmpty() && !et_phone?.text.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        bt_save?.setOnClickListener {
            addMemberCard()
        }
        // Only the non-update instance registers, so only it reacts to MemberSettingEvent.
        // onDestroy therefore checks isRegistered before unregistering.
        isUpdata = intent.getBooleanExtra("isUpdata",false)
        if(!isUpdata){
            EventBus.getDefault().register(this)
        }
        // Loading is dismissed by getMemberIsOpen or getMemberDetail, never by getUserInfo.
        // getUserInfo and getMemberDetail both fill the edit fields. Once the card detail has
        // arrived, getUserInfo no longer changes them.
        showLoading()
        getMemberIsOpen(isUpdata)
        getUserInfo()
        initPromotion()
    }


    private fun getMemebermall() {
        // Shows the mall title and entry only when the response's isShow is true. The click
        // listener is attached either way, but a gone view cannot be tapped.
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.example/api/membercustom/judgeshowentrance?userId=" + UserProperties.getInstance().merchantId, object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val mall = Gson().fromJson(serverRetData,ResultMemebermall::class.java)
                tv_mall_title?.visibility =  if(mall.isShow) View.VISIBLE else View.GONE
                cl_membermall?.visibility =  if(mall.isShow) View.VISIBLE else View.GONE
                cl_membermall?.setOnClickListener {
                    startActivity(Intent(this@MemberSettingActivity,MemberMallActivity::class.java))
                }

            }
            override fun onFail(errMsg: String) {
                ToastUtil.showToast(errMsg)
            }
        })
    }

    private fun initPromotion() {
        tv_promotional?.setOnClickListener {
            startActivity(Intent(this,MmeberLogoDownloadAct::class.java))
        }
        tv_facesetting?.setOnClickListener {
            startActivity(Intent(this,FaceCardSettingActtivity::class.java))
        }
        tv_applet?.setOnClickListener {
            startActivity(Intent(this,AppLetSettingActtivity::class.java))
        }
        tv_url?.setOnClickListener {
            CopyUrlDialog(this).show()
        }
    }

    private fun getUserInfo() {
        // The response may arrive before or after getMemberDetail's, so the field writes below are
        // guarded by isDetailLoaded.
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.example/api/membercard/getuserinfo?userId=" + UserProperties.getInstance().merchantId, object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val user = Gson().fromJson(serverRetData, ResultMemberSetting::class.java)
                if(!isDetailLoaded) user.storeName?.let {
                    et_storename?.setText(it)
                    // The card name is built from the store name: at most its first six
                    // characters, followed by 会员卡. For example, an eight-character store name
                    // keeps only its first six, while a three-character name is used whole.
                    et_cardname?.setText(if(it.length>6) it.substring(0, 6) + "会员卡" else "${it}会员卡")
                }
                if(!isDetailLoaded) et_phone?.setText(user.phone)
                // Unlike the fields, the agent phone is always stored, even after the card detail
                // has loaded.
                mAgentPhone = user.agentPhone
            }
            override fun onFail(errMsg: String) {
                ToastUtil.showToast(errMsg)
            }
        })
    }

    /**
     * Reads the fields when save is tapped and posts them as one JSON object with UserId,
     * StoreName, CardName and Phone.
     */
    private fun addMemberCard(){
        showLoading()
        val map = HashMap<String,String>()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["StoreName"] = et_storename?.text.toString()
        map["CardName"] = et_cardname?.text.toString()
        map["Phone"] = et_phone?.text.toString()
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/membercard/set"
        , object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                // Only a body of exactly "true" counts as success. Any other body just closes the
                // loading dialog with no message.
                if("true" == serverRetData){
                    // The instance waiting below an edit screen, and this instance itself when it
                    // is the registered non-update one, both handle this event by re-running the
                    // permission check.
                    EventBus.getDefault().post(MemberSettingEvent(""))
                    if(isUpdata){
                       ToastUtil.showToast("修改成功")
                        finish()
                    }else{
                       ToastUtil.showToast("创建成功")
                        val intent  = Intent(this@MemberSettingActivity,MemberActivityCreateSucces::class.java)
                        intent.putExtra("isMemberSucces",true)
                        startActivity(intent)
                    }
                }
            }
            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Re-runs getMemberIsOpen with this instance's own mode, so the layout switches to the
     * has-card view after a card is created or edited.
     */
    @Subscribe
    fun onEvent(event: MemberSettingEvent){
        getMemberIsOpen(isUpdata)
    }

    /**
     * The response's hasMemberCard chooses between the two layouts. Only the no-card branch and
     * onFail dismiss loading here; the card branch leaves that to getMemberDetail.
     */
    private fun getMemberIsOpen(isUpdate:Boolean) {
        OkGoUtils.getInstance().postNoGateWay(this,  Gson().toJson(hashMapOf("UserId" to UserProperties.getInstance().merchantId
                ,"BenefitType" to "1")), "/api/MarketingActivity/JudgePermission", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                val permission = Gson().fromJson(serverRetData, ResultAddActivity::class.java)
                if(permission.hasMemberCard){
                    //已创建会员卡
                    bt_save?.isEnabled = true
                    // These visibilities flip by mode. Edit mode shows cl_create and hides the
                    // remind link, store name field and title, tv_parms1, agreement, update button
                    // and promotion block. Non-update mode does the reverse.
                    cl_create?.visibility = if(isUpdate) View.VISIBLE else View.GONE
                    tv_remind?.visibility = if(!isUpdate) View.VISIBLE else View.GONE
                    et_storename?.visibility = if(!isUpdate) View.VISIBLE else View.GONE
                    tv_storename_title?.visibility =  if(!isUpdate) View.VISIBLE else View.GONE
                    tv_parms1?.visibility =if(!isUpdate) View.VISIBLE else View.GONE
                    tv_agreement?.visibility = if(!isUpdate) View.VISIBLE else View.GONE
                    tv_update_setting?.visibility =  if(!isUpdate) View.VISIBLE else View.GONE
                    promotion?.visibility =  if(isUpdate) View.GONE else View.VISIBLE

                    if(isUpdate){
                        bt_save?.text  = "确认修改"
                    }else{
                        bt_save?.text  = "同意协议并创建"
                    }
                    // The detail and mall requests are sent one after the other without waiting,
                    // so their responses can arrive in either order.
                    getMemberDetail()
                    getMemebermall()
                }else{
                    //未创建会员卡
                    dismissLoading()
                    cl_create?.visibility = View.VISIBLE
                    tv_update_setting?.visibility =  View.GONE
                    // With no card yet, the update button and promotion block stay hidden in both
                    // modes, and cl_create is shown for creating one.
                    promotion?.visibility =  View.GONE
                }

            }
            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }

    private fun getMemberDetail() {
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.example/api/membercard/getdetails?userId=" + UserProperties.getInstance().merchantId, object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // Loading is dismissed before parsing, so it is closed even if the body fails to
                // parse.
                dismissLoading()
                val member = Gson().fromJson(serverRetData, ResultMemberSetting::class.java)
                // Set before the fields are filled, so a later getUserInfo response cannot
                // overwrite the saved card values.
                isDetailLoaded = true
                tv_storename?.text = member.storeName
                tv_card_name?.text = member.cardName

                // These setText calls fire the text watchers, which copy the names into the
                // previews again and re-evaluate the save button.
                et_storename?.setText(member.storeName)
                et_cardname?.setText(member.cardName)
                et_phone?.setText(member.phone)
            }
            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }
}
