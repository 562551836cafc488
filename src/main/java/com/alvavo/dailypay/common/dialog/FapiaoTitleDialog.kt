/*
 * Shows a bottom, full-screen dialog where the user picks a buyer type and an invoice kind, enters
 * a title name and number, and passes those four values to a confirm listener. The four state
 * fields are seeded from the fragment arguments in onCreate. Selector clicks and a scanned QR code
 * then change them, and initView pushes them into the views, keeping the selectors, the
 * company-only rows and, when asked, the text inputs in step with the fields. Scanning starts an
 * activity for result, posts the scanned text to a server, and a returned non-empty title
 * overwrites the fields before initView refills the inputs. On confirm, the trimmed text of the
 * inputs is reported, not the stored title fields.
 */
package com.alvavo.dailypay.common.dialog

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.ScanActivity
import com.alvavo.dailypay.bean.FapiaoTitleBean
import com.alvavo.dailypay.bean.json.ArgGetFapiaoTitle
import com.alvavo.dailypay.bean.json.ResultFapiaoTitle
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import com.alvavo.dailypay.utils.CommonUtil

class FapiaoTitleDialog : DialogFragment() {

    companion object {
        private const val KEY_BUYER_TYPE = "buyerType"
        private const val KEY_FAPIAO_KIND = "fapiaoKind"
        private const val KEY_TITLE_NAME = "titleName"
        private const val KEY_TITLE_NO = "titleNo"

        /**
         * Packs the bean's four values into the arguments bundle, so they are restored when the
         * fragment is re-created. With no argument, the dialog opens as personal and normal with
         * empty title fields.
         */
        fun NewInstance(data : FapiaoTitleBean = FapiaoTitleBean("personal", "normal", "", "")): FapiaoTitleDialog {
            return FapiaoTitleDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_BUYER_TYPE, data.buyerType)
                    putString(KEY_FAPIAO_KIND, data.fapiaoKind)
                    putString(KEY_TITLE_NAME, data.titleName)
                    putString(KEY_TITLE_NO, data.titleNo)
                }
            }
        }
    }

    /**
     * The empty defaults hold only until onCreate copies the arguments in; all later reads come
     * from initView and the confirm handler.
     */
    private var buyerType: String = ""
    private var fapiaoKind: String = ""
    private var titleName: String = ""
    private var titleNo: String = ""
    /**
     * Set by the caller after construction; when it is null, confirm only dismisses the dialog.
     */
    var confirmListener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(buyerType: String, fapiaoKind: String, titleName: String, titleNo: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogAnim)
        
        arguments?.let {
            // The elvis fallback keeps each field non-null whatever the bundle holds for the key.
            buyerType = it.getString(KEY_BUYER_TYPE, "") ?: ""
            fapiaoKind = it.getString(KEY_FAPIAO_KIND, "") ?: ""
            titleName = it.getString(KEY_TITLE_NAME, "") ?: ""
            titleNo = it.getString(KEY_TITLE_NO, "") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_fapiaotitle_mask, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Fills the inputs from the seeded fields once; later selector clicks pass false, so text
        // the user has typed is kept.
        initView()

        // 设置关闭按钮
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // 购买方类型选择
        requireView().findViewById<TextView>(R.id.tv_buyertype_personal).setOnClickListener {
            // Choosing personal also makes initView force fapiaoKind back to normal.
            buyerType = "personal"
            initView(false)
        }

        requireView().findViewById<TextView>(R.id.tv_buyertype_company).setOnClickListener {
            buyerType = "company"
            initView(false)
        }

        // 发票类型选择
        requireView().findViewById<TextView>(R.id.tv_fapiaokind_normal).setOnClickListener {
            fapiaoKind = "normal"
            initView(false)
        }

        // This option is only visible for a company buyer, because initView hides it in every
        // other case.
        requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).setOnClickListener {
            fapiaoKind = "special"
            initView(false)
        }

        // 扫描发票抬头二维码
        requireView().findViewById<TextView>(R.id.tv_scan).setOnClickListener {
            val intent =
                Intent(requireContext(), ScanActivity::class.java)
            // Request code 10000 is the one onActivityResult checks for before handling the scan.
            startActivityForResult(intent, 10000)
        }


        // 确定按钮点击事件
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Reads the inputs rather than titleName and titleNo, so manual edits take effect; for
            // a personal buyer the number row is hidden, but its text is still read.
            val finalTitleName = requireView().findViewById<EditText>(R.id.et_title_name).text.toString().trim()
            val finalTitleNo = requireView().findViewById<EditText>(R.id.et_title_no).text.toString().trim()

            confirmListener?.onConfirm(buyerType, fapiaoKind, finalTitleName, finalTitleNo)
            dismiss()
        }

        // 处理主题色
        val color = CommonUtil.headerColor(requireContext())
        requireView().findViewById<TextView>(R.id.tv_scan).setTextColor(color)
        requireView().findViewById<Button>(R.id.btn_confirm).setBackgroundColor(color)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 10001 from the scan activity is handled; any other code, including a
        // cancelled scan, is ignored.
        if (requestCode == 10000 && resultCode == 10001) {
            val result = data!!.getStringExtra("result")
            // A missing or empty scan text shows a toast and sends no request.
            if (result.isNullOrEmpty()) {
                ToastUtil.showToast("请扫描正确的发票抬头二维码")
            } else {
                // 解析发票抬头二维码
                val arg = ArgGetFapiaoTitle()
                arg.loginCashId = UserProperties.getInstance().cashId
                arg.text = result
                // The request body is the JSON of the cashier id and the raw scanned text.
                OkGoUtils.getInstance().postNoGateWay(requireContext(), Gson().toJson(arg), "https://api.invoice-service.example/api/shop/GetFapiaoTitle", object : OnResponseListener(){
                    override fun onResponse(serverRetData: String?) {
                        try {
                            Log.i("fapiao", serverRetData!!)
                            val bean = Gson().fromJson<ResultFapiaoTitle>(serverRetData, ResultFapiaoTitle::class.java)
                            // A response without a title name leaves the dialog unchanged,
                            // fapiaoKind is never taken from the response, and malformed JSON is
                            // only printed.
                            if (bean != null) {
                                if (!bean.titleName.isNullOrEmpty()) {
                                    buyerType = bean.buyerType
                                    titleName = bean.titleName
                                    titleNo = bean.titleNo
                                    // Called with the default true, so the scanned name and number
                                    // replace whatever the inputs held.
                                    initView()
                                }
                            }
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }
                    override fun onFail(errMsg: String?) {
                        ToastUtil.showToast("$errMsg ")
                    }
                })
            }
        }
    }

    /**
     * Renders the state fields into the views and so requires the view to exist. Company selects
     * the company tab and shows the special option and the number row. Any other buyerType selects
     * personal, resets fapiaoKind to normal and hides those rows. For example, company plus
     * special highlights company and special, and a later switch to personal leaves personal plus
     * normal.
     */
    fun initView(fillTitleInput: Boolean = true) {
        if (fillTitleInput) {
            requireView().findViewById<EditText>(R.id.et_title_name).setText(titleName)
            requireView().findViewById<EditText>(R.id.et_title_no).setText(titleNo)
        }

        if (buyerType == "company") {
            requireView().findViewById<TextView>(R.id.tv_buyertype_personal).isSelected=false
            requireView().findViewById<TextView>(R.id.tv_buyertype_company).isSelected=true
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_title_no).visibility=View.VISIBLE
            requireView().findViewById<View>(R.id.ll_title_no_line).visibility=View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_buyertype_personal).isSelected=true
            requireView().findViewById<TextView>(R.id.tv_buyertype_company).isSelected=false
            // The field itself is reset, not only the view, so a later confirm reports normal even
            // if special was picked earlier.
            fapiaoKind = "normal"
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_normal).isSelected=true
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).isSelected=false

            requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).visibility=View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_title_no).visibility=View.GONE
            requireView().findViewById<View>(R.id.ll_title_no_line).visibility=View.GONE
        }
        // Runs after the buyer branch, so for a personal buyer it always lands on normal.
        if (fapiaoKind == "special") {
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_normal).isSelected=false
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).isSelected=true
        } else {
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_normal).isSelected=true
            requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).isSelected=false
        }


        // 刷新UI状态
        requireView().findViewById<TextView>(R.id.tv_buyertype_personal).invalidate()
        requireView().findViewById<TextView>(R.id.tv_buyertype_company).invalidate()
        requireView().findViewById<TextView>(R.id.tv_fapiaokind_normal).invalidate()
        requireView().findViewById<TextView>(R.id.tv_fapiaokind_special).invalidate()
        requireView().findViewById<EditText>(R.id.et_title_name).refreshDrawableState()
        requireView().findViewById<EditText>(R.id.et_title_name).invalidate()
        requireView().findViewById<EditText>(R.id.et_title_name).clearFocus()
        requireView().findViewById<EditText>(R.id.et_title_no).refreshDrawableState()
        requireView().findViewById<EditText>(R.id.et_title_no).invalidate()
        requireView().findViewById<EditText>(R.id.et_title_no).clearFocus()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists: the window fills the screen, sits at the
        // bottom with a transparent background and no decor padding, and lays out behind the
        // system bars.
        dialog?.window?.apply {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            params.windowAnimations = R.style.DialogAnim
            attributes = params
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog?.setCanceledOnTouchOutside(true)
    }


}
