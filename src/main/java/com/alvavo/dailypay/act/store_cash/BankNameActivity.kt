/*
 * Lets the user search bank branches by keyword and pick one, sending its branch name back to the
 * calling screen. The search button, the IME search action and the preset bank chips all call
 * refresh, which resets paging to page 1 and calls initData. The load-more listener calls initData
 * directly to fetch the next page. initData sends a paged GET with the search box's current text,
 * and the reply replaces or extends the adapter list, or shows the tag panel when page 1 is empty.
 * mNextRequestPage, mRequestSeq and the load-more module are state shared by these calls.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.BankSearchAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.BankBranchModel
import com.alvavo.dailypay.bean.json.ResultBankBranch
import com.alvavo.dailypay.utils.ToastUtil

class BankNameActivity : BaseActivity() {
    /**
     * Page 1 replaces this adapter's data list, and each later page is appended to it.
     */
    private var mAdapter: BankSearchAdapter? = null
    /**
     * Taken from mAdapter; refresh disables it and each successful newest reply re-enables it.
     */
    private var loadMoreModule: BaseLoadMoreModule? = null
    /**
     * Clear icon, attached on the right only while the search box holds text.
     */
    private var rightDrawable: Drawable? = null
    private var leftDrawable: Drawable? = null
    /**
     * Advanced only after a reply that carries items, so an empty page is requested again by the
     * next load-more.
     */
    private var mNextRequestPage: Int = 1 // 当前页 默认是第一页
    private val mPageSize = 20 // 分页加载的每页条数

    /** Counts list requests; only the reply to the latest one is processed. */
    private var mRequestSeq = 0

    override fun initView() {
        setContentView(this, R.layout.bankname_activity, null)
        setHeaderTitleText("选择开户支行")
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(this)

        mAdapter =
            BankSearchAdapter(R.layout.ruku_sousou)
        mAdapter?.animationEnable = true
        loadMoreModule = mAdapter?.loadMoreModule
        // Calls initData rather than refresh, so the current mNextRequestPage is sent and the list
        // is extended, not reset.
        loadMoreModule?.setOnLoadMoreListener { initData() }
        //关闭自动加载更多
        loadMoreModule?.isAutoLoadMore = false
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        //设置子条目点击事件监听
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val intent: Intent = Intent(this, UpdateBankCardActivity::class.java)
            val data: BankBranchModel = adapter.data[position] as BankBranchModel
            intent.putExtra("bankName", data.branchName)
            // The clicked row's branchName goes back under the key bankName with result code 30,
            // then the screen closes.
            setResult(30, intent)
            finish()
        }

        //搜索
        findViewById<TextView>(R.id.tvSerach).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val etBankName = findViewById<EditText>(R.id.et_bankName)
                val s = etBankName.text.toString()
                if (s.isEmpty()) { // 搜索框内容为空，显示默认布局
                    // Clearing the adapter here drops old results; the text watcher, by contrast,
                    // only swaps the panels.
                    mAdapter?.setList(null)
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.ll_bank_tag).visibility =
                        View.VISIBLE
                    findViewById<EditText>(R.id.et_bankName).setCompoundDrawables(
                        leftDrawable,
                        null,
                        null,
                        null
                    )
                } else {
                    findViewById<EditText>(R.id.et_bankName).setCompoundDrawables(
                        leftDrawable,
                        null,
                        rightDrawable,
                        null
                    )
                    refresh()
                }

            }
        })
        initEdit()
        initClick()
    }

    private fun initClick() {
        // 更改输入框内容
        findViewById<TextView>(R.id.tv_zg).setOnClickListener(X@ object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // setText fires afterTextChanged first, which adds the clear icon, then refresh
                // searches with the new text; the other chips follow the same pattern.
                findViewById<EditText>(R.id.et_bankName).setText("中国银行")
                refresh()
            }
        })

        // 更改输入框内容
        findViewById<TextView>(R.id.tv_ny).setOnClickListener(X@ object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_bankName).setText("中国农业银行")
                refresh()
            }
        })

        // 更改输入框内容
        findViewById<TextView>(R.id.tv_yz).setOnClickListener(X@ object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_bankName).setText("邮政储蓄银行")
                refresh()
            }
        })

        // 更改输入框内容
        findViewById<TextView>(R.id.tv_pf).setOnClickListener(X@ object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_bankName).setText("浦东发展银行")
                refresh()
            }
        })

        // 更改输入框内容
        findViewById<TextView>(R.id.tv_js).setOnClickListener(X@ object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_bankName).setText("中国建设银行")
                refresh()
            }
        })

        // 更改输入框内容
        findViewById<TextView>(R.id.tv_gs).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<EditText>(R.id.et_bankName).setText("中国工商银行")
                    refresh()
                }
            })
    }

    private fun initEdit() {
        // setCompoundDrawables draws with each drawable's existing bounds, so the bounds are set
        // to the minimum size first; otherwise the icons would have empty bounds.
        rightDrawable = ContextCompat.getDrawable(this, R.drawable.qingchu)
        leftDrawable = ContextCompat.getDrawable(this, R.drawable.bank_name_serach)
        rightDrawable?.setBounds(
            0, 0,
            rightDrawable?.minimumWidth ?: 0, rightDrawable?.minimumHeight ?: 0
        )
        leftDrawable?.setBounds(
            0, 0,
            leftDrawable?.minimumWidth ?: 0, leftDrawable?.minimumHeight ?: 0
        )
        findViewById<EditText>(R.id.et_bankName).setCompoundDrawables(
            leftDrawable,
            null,
            null,
            null
        )

        findViewById<EditText>(R.id.et_bankName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including setText from the chips and the clear icon;
                // empty text shows the tag panel again but leaves the adapter data in place.
                if (s.isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.ll_bank_tag).visibility =
                        View.VISIBLE
                    findViewById<EditText>(R.id.et_bankName).setCompoundDrawables(
                        leftDrawable,
                        null,
                        null,
                        null
                    )
                } else {
                    findViewById<EditText>(R.id.et_bankName).setCompoundDrawables(
                        leftDrawable,
                        null,
                        rightDrawable,
                        null
                    )
                }
            }
        }

        )
        // 点击右侧清除图标时清空输入框
        findViewById<EditText>(R.id.et_bankName).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Index 2 is the right drawable, present only while text exists, so touches on an
                // empty box are ignored.
                val drawable =
                    findViewById<EditText>(R.id.et_bankName).compoundDrawables[2]
                if (drawable != null) {
                    // Hit test on the right edge: with width 600, paddingRight 20 and a 40-wide
                    // icon, a press with x above 540 counts as touching the clear icon.
                    if (event.action == MotionEvent.ACTION_DOWN &&
                        event.x > findViewById<EditText>(R.id.et_bankName).width
                        - findViewById<EditText>(R.id.et_bankName).paddingRight -
                        drawable.intrinsicWidth
                    ) {
                        // Clearing fires afterTextChanged, which removes the clear icon; returning
                        // false lets the EditText still handle the touch itself.
                        findViewById<EditText>(R.id.et_bankName).setText("")
                        return false
                    } else
                        return false

                }

                return false
            }
        })
        findViewById<EditText>(R.id.et_bankName).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the search action starts a query, even for empty text; returning false
                // keeps the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh()
                }
                return false
            }
        })

    }

    private fun refresh() {
        // Only the reply to the newest request dismisses this, because older replies return early.
        showLoading()
        //禁用加载更多
        loadMoreModule?.isEnableLoadMore = false
        //重置当前加载的页为第一页
        mNextRequestPage = 1
        initData()
    }


    private fun initData() {
        val httpParams = HttpParams()
        // SearchKey is read when each request is built, so a load-more sends whatever text the box
        // holds now.
        httpParams.put(
            "SearchKey",
            findViewById<EditText>(R.id.et_bankName).text.toString()
        )
        httpParams.put("NoPaging", "false")
        httpParams.put("Page", mNextRequestPage)
        httpParams.put("Size", mPageSize)
        // Both refresh and load-more take a new number here; a reply whose seq no longer matches
        // returns before touching the UI.
        val seq = ++mRequestSeq
        OkGo.get<String?>("https://basicdata.vendor.example/api/BankBranch")
            .params(httpParams)
            .tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>) {
                    if (seq != mRequestSeq) return
                    dismissLoading()
                    // Refresh disabled load-more so no next-page request could fire during a
                    // reset; it is turned back on here.
                    loadMoreModule?.isEnableLoadMore = true
                    val listModel: ResultBankBranch? =
                        Gson().fromJson(
                            response.body(),
                            ResultBankBranch::class.java
                        )
                    listModel?.let {
                        // An empty page 1 clears the list and shows the tag panel; an empty later
                        // page keeps the loaded rows and only ends loading.
                        if (it.items.isNullOrEmpty()) {
                            if (mNextRequestPage == 1) {
                                mAdapter?.setList(listModel.items)
                                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.INVISIBLE
                                findViewById<LinearLayout>(R.id.ll_bank_tag).visibility = View.VISIBLE
                            }
                            loadMoreModule?.loadMoreEnd(false)
                        } else {
                            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_bank_tag).visibility = View.INVISIBLE

                            // Page 1 replaces the list, discarding results from an earlier search;
                            // later pages append.
                            if (mNextRequestPage == 1) {
                                mAdapter?.setList(it.items)
                            } else {
                                mAdapter?.addData(it.items)
                            }

                            // Uses the reply's size field: with 20 the footer stays ready for
                            // another page, and with 7 loading ends.
                            if (it.size < mPageSize) {//不足一页，不再去加载
                                loadMoreModule?.loadMoreEnd(false)
                            } else {
                                loadMoreModule?.loadMoreComplete()
                            }
                            // Advanced only after rows were added, so the next load-more asks for
                            // the following page.
                            mNextRequestPage++
                        }
                    }
                }

                override fun onError(response: Response<String?>?) {
                    // super.onError runs even for stale replies; only the newest request shows the
                    // body as a toast and hides the loading indicator.
                    super.onError(response)
                    if (seq != mRequestSeq) return
                    // Load-more is not re-enabled here, so after a failed refresh it stays off
                    // until a later reply succeeds.
                    ToastUtil.showToast(response?.body())
                    dismissLoading()
                }
            })
    }
}
