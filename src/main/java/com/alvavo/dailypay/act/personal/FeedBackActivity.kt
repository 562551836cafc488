/*
 * Collects a feedback form made of a category choice, a required description, a phone number and
 * up to three pictures, then posts it to the server as JSON. initView builds the views and wires
 * every listener. Each picture request creates a new TakePictureManager, and onActivityResult
 * passes results to whichever one was created last. The shared values list holds the picture URLs
 * and is pushed into the adapter after each change, so its indices match adapter positions.
 * Submint checks the phone number, joins the URLs and sends the form; onDestroy cancels requests
 * tagged with this activity.
 */
package com.alvavo.dailypay.act.personal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.ImageAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.TakePictureManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import org.angmarch.views.NiceSpinner

class FeedBackActivity : BaseActivity() {
    /**
     * Holds only the most recent picker, because each tap replaces it, and onActivityResult
     * forwards results to this instance alone.
     */
    private var takePictureManager: TakePictureManager? = null
    private var mAdapter: ImageAdapter? = null
    /**
     * Picture URLs in display order; the add and delete paths below reset the adapter from this
     * list, which keeps positions in step.
     */
    val values = ArrayList<String>()

    override fun initView() {
        setContentView(this, R.layout.activity_feedback, null)
        val btnConfirm = findViewById<Button>(R.id.btnConfirm)
        // Starts disabled; the text watcher below enables it once the description has any text.
        btnConfirm.isEnabled = false
        setHeaderTitleText("问题反馈")

        val rbQuestion = findViewById<RadioButton>(R.id.rb_question)
        rbQuestion.isChecked = true

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = manager

        mAdapter = ImageAdapter(R.layout.image_item)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        // Tapping an existing thumbnail takes a new picture and overwrites the URL at the same
        // position, so the count stays the same and the add tile's visibility is left as it is.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            takePictureManager = TakePictureManager(this@FeedBackActivity, "9", object : TakePictureManager.TakePictureCallBackListener {
                override fun successful(imageUrl: String?, bitmap: Bitmap?) {
                    values.set(position, imageUrl!!)
                    mAdapter!!.setData(position, imageUrl)
                }
            })
            takePictureManager!!.takePic()
        }
        // Registering img_delete as a child click view is what routes delete taps to the child
        // listener below.
        mAdapter?.addChildClickViewIds(R.id.img_delete)
        // With three pictures, deleting one leaves two, so the add tile becomes visible again.
        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            values.removeAt(position)
            mAdapter!!.setList(values)
            if (values.size >= 3) {
                val rlAdd = findViewById<RelativeLayout>(R.id.rl_add)
                rlAdd.visibility = View.INVISIBLE
            } else {
                val rlAdd = findViewById<RelativeLayout>(R.id.rl_add)
                rlAdd.visibility = View.VISIBLE
            }}
        val etSuggest = findViewById<EditText>(R.id.et_suggest)
        etSuggest.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val btnConfirm = findViewById<Button>(R.id.btnConfirm)
                // Only checks emptiness, so text made only of spaces also enables the button.
                btnConfirm.isEnabled = !s.isNullOrEmpty()
            }
        })

        val dataset = ArrayList<String>()
        dataset.add(0, "使用问题")
        dataset.add(1, "产品建议")
        findViewById<NiceSpinner>(R.id.nice_spinner).attachDataSource(dataset)
        findViewById<NiceSpinner>(R.id.nice_spinner).setBackgroundResource(R.drawable.feedback_shape15)
        initOnclick()
    }

    private fun initOnclick() {
        // The two buttons are toggled by hand so that exactly one stays checked; Submint reads
        // rb_question to choose type 1 or 2.
        findViewById<RadioButton>(R.id.rb_question).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_suggest).setChecked(false);
            findViewById<RadioButton>(R.id.rb_question).setChecked(true);
        }
        findViewById<RadioButton>(R.id.rb_suggest).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_suggest).setChecked(true);
            findViewById<RadioButton>(R.id.rb_question).setChecked(false);
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.et_suggest).text)) {
                ToastUtil.showToast("请输入详细描述")
            } else {
                Submint()
            }
        }
        // Each successful pick appends its URL. At three or more the tile is made INVISIBLE rather
        // than GONE, so it keeps its layout space.
        findViewById<RelativeLayout>(R.id.rl_add).setOnClickListener {
            takePictureManager = TakePictureManager(this@FeedBackActivity, "21", object : TakePictureManager.TakePictureCallBackListener {
                override fun successful(imageUrl: String?, bitmap: Bitmap?) {
                    values.add(imageUrl!!)
                    mAdapter!!.setList(values)
                    if (values.size >= 3) {
                        val rlAdd = findViewById<RelativeLayout>(R.id.rl_add)
                        rlAdd.visibility = View.INVISIBLE
                    } else {
                        val rlAdd = findViewById<RelativeLayout>(R.id.rl_add)
                        rlAdd.visibility = View.VISIBLE
                    }
                }
            })
            takePictureManager!!.takePic()

        }
    }

    /**
     * Stops with a toast when RegexUtils.isMobileSimple rejects the phone text; otherwise builds
     * the request map and posts it.
     */
    private fun Submint() {
        val phone = findViewById<EditText>(R.id.et_phone)
        if (!RegexUtils.isMobileSimple(phone.text)) {
            ToastUtil.showToast("请输入正确的手机号码")
            return
        }
        // Each URL is followed by "###", so [a, b] becomes "a###b###", and an empty list gives an
        // empty string.
        val stringBuilder = StringBuilder()
        if (!ObjectUtils.isEmpty(values) && values.size > 0) {
            for (i in values) {
                stringBuilder.append(i + "###")
            }
        }
        val map = HashMap<String, Any>()
        map["cash_id"] = UserProperties.getInstance().cashId
        val type = findViewById<NiceSpinner>(R.id.nice_spinner).isClickable
        map["type"] =
            if (type) 1 else 2
        map["description"] = findViewById<EditText>(R.id.et_suggest).text.toString().trim()
        // This assignment replaces the earlier "type" entry in the map, so the value sent is 1
        // when rb_question is checked and 2 otherwise.
        map["type"] =
            if (findViewById<RadioButton>(R.id.rb_question).isChecked()) 1 else 2
        map["description"] = findViewById<EditText>(R.id.et_suggest).text.toString().trim()
        map["phone"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        map["img_urls"] = stringBuilder.toString()

        // On success it shows a toast and closes the screen. On failure it shows the server's
        // message in a dialog on the top activity and leaves the form as it is.
        OkGoUtils.getInstance().post(this@FeedBackActivity, Gson().toJson(map), "api.dailypay.usercenter.submitfeedback", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                ToastUtil.ToastView(this@FeedBackActivity, "提交成功");
                finish()
            }

            override fun onFail(errMsg: String?) {
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()

            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending OkGo requests whose tag is this activity, so their callbacks do not run
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this@FeedBackActivity)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are forwarded, so a cancelled pick changes nothing; the safe call covers
        // the case where no picker was ever opened.
        if (resultCode == Activity.RESULT_OK) {
            takePictureManager?.attachToActivityForResult(requestCode, resultCode, data)
        }
    }
}
