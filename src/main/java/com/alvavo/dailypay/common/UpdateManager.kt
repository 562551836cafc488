/*
 * Checks a server for a newer app version and, once the user confirms and grants storage
 * permission, downloads the APK and installs it. updateApk sends the version request, and its
 * success callback compares dotted versions with compareVersions. It then either shows a toast or
 * opens a BaseDialog whose confirm path calls showDownloadDialog and then downloadApk.
 * showDownloadDialog must run first because it sets mProgress and mDownloadDialog, which the
 * download callbacks update and dismiss. A downloaded file is installed only when
 * isSignedLikeThisApp finds that its package name and signatures match the running app, and
 * isToast affects only the error toast and the up-to-date toast.
 */
package com.alvavo.dailypay.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Progress
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.UpdataBean
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.ToastUtil
import java.io.File

/**
 * 软件版本更新
 * isToast 为 true 时，弹出检测结果的 Toast
 */
class UpdateManager(val mContext: Context, val isToast: Boolean) {

    /**
     * Set by showDownloadDialog and updated from downloadProgress; while it is null, progress
     * updates are skipped through the safe call.
     */
    private var mProgress: ProgressBar? = null
    /**
     * Created by showDownloadDialog and dismissed by both the download success and error
     * callbacks.
     */
    private var mDownloadDialog: Dialog? = null


    /**
     * Starts an asynchronous version request; the whole result is handled in the callbacks below,
     * and nothing is returned to the caller.
     */
    fun updateApk() {
        val params = HttpParams().apply {
            put("type", "1")
            put("Role", "1")
            // An agentId resource of "0" is sent as AgentID=1; any other value, for example "25",
            // is sent unchanged.
            if ("0" == mContext.getString(R.string.agentId)) {
                put("AgentID", "1")
            } else {
                put("AgentID", mContext.getString(R.string.agentId))
            }
        }

        OkGo.get<String>("https://app-api.example/api/oem/GetAppVersion")
                .params(params)
                .tag(this)
                .execute(object : StringCallback() {

                    override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                        super.onError(response)
                        // On a request error, the raw response body is shown as a toast, but only
                        // when isToast is set.
                        if (isToast) {
                            ToastUtil.showToast(response?.body())
                        }
                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        try {
                            // A null bean, an unsuccessful result or an empty version does
                            // nothing, and no toast is shown even when isToast is set.
                            val bean = Gson().fromJson(response?.body(), UpdataBean::class.java)

                            if (bean != null && bean.success) {//成功
                                if (!bean.data.version.isNullOrEmpty()){
                                    // Versions are compared part by part as integers, e.g. "1.3.0"
                                    // is newer than "1.2.3" because 3 > 2 in the second part, and
                                    // a missing part counts as 0. A non-numeric part throws and is
                                    // caught below.
                                    val netVersion = bean.data.version.split(".").map { it.toInt() }
                                    // The local version comes from the installed app's version
                                    // name; a name such as "1.2.3-beta" makes toInt throw, and the
                                    // catch block shows the exception as a toast.
                                    val localVersion = AppUtils.getAppVersionName().split(".").map { it.toInt() }
                                    if (compareVersions(netVersion, localVersion) > 0) {//有更新
                                        //是新大陆，不弹提示框
                                        if (Constant.isNEWLAND) {
                                            // Under Constant.isNEWLAND, the user only gets a long
                                            // toast, and no dialog or download follows.
                                            ToastUtil.showLongToast("有新版本啦，请前往应用市场下载更新！")
                                            return
                                        }
                                        // The cancel button passes a null listener, so choosing
                                        // not to update just closes the dialog.
                                        BaseDialog(mContext, "更新提示", "发现新版本，请点击“下载新版”按钮下载最新版本", "下载新版", "暂不更新",
                                                object : BaseDialog.OnOkClickListener {
                                                    override fun onOkClick() {
                                                        // Permission is requested before downloading because
                                                        // the APK is written to external storage.
                                                        PermissionUtils.permission("STORAGE")
                                                                .callback(object : PermissionUtils.SimpleCallback {
                                                                    override fun onGranted() {
                                                                        // The progress dialog is shown before the download
                                                                        // starts so that mProgress and mDownloadDialog exist
                                                                        // when the first progress callback arrives.
                                                                        showDownloadDialog()
                                                                        downloadApk(bean.data.url)
                                                                    }

                                                                    override fun onDenied() {
                                                                        ToastUtil.showToast("如需要更新版本，请到应用管理打开存储权限")
                                                                    }
                                                                })
                                                                .request()
                                                    }
                                                }, null).show()
                                    } else if (isToast) {
                                        ToastUtil.showToast("已是最新版本~")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions from parsing the JSON or the version parts are toasted
                            // whatever isToast says.
                            ToastUtil.showToast(e.toString())
                        }


                    }

                })


    }

    /**
     * 下载安装包
     * @param downloadApkUrl 下载地址
     */
    private fun downloadApk(downloadApkUrl: String) {
        // Files are saved under external storage in "/download"; mkdir creates only this last
        // directory level.
        val filePath = Environment.getExternalStorageDirectory().toString() + "/download"
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdir()
        }
        OkGo.get<File>(downloadApkUrl)
                .execute(object : FileCallback(filePath, "app.apk") {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<File>) {
                        mDownloadDialog?.dismiss()
                        // Builds the same path that FileCallback was given, so the check and the
                        // install act on the downloaded file.
                        val apk = File(file, "app.apk")
                        // A file that fails the package or signature check is deleted without any
                        // message.
                        if (isSignedLikeThisApp(apk)) {
                            AppUtils.installApp(apk)
                        } else {
                            apk.delete()
                        }
                    }

                    override fun downloadProgress(progress: Progress) {
                        super.downloadProgress(progress)
                        // The fraction runs from 0 to 1 and is scaled to a whole percent, for
                        // example 0.456 becomes 45.
                        val ratio = (progress.fraction * 100).toInt()
                        mProgress?.progress = ratio
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<File>) {
                        super.onError(response)
                        // On failure the dialog closes without a message, and the user can start
                        // again through updateApk.
                        mDownloadDialog?.dismiss()
                    }
                })
    }


    /**
     * Returns the sign of the first differing part, with the shorter list padded by zeros; for
     * example, [2,0] against [1,9,9] returns a positive value at index 0, and [1,2] against
     * [1,2,0] returns 0.
     */
    private fun compareVersions(a: List<Int>, b: List<Int>): Int {
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    /**
     * 安装包须与当前应用包名一致且签名相同
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apk: File): Boolean {
        // Returns true only if the archive parses, its package name equals this app's, and both
        // signature arrays are non-null and equal as sets; any exception gives false.
        return try {
            val pm = mContext.packageManager
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES)
                    ?: return false
            if (archive.packageName != mContext.packageName) return false
            val archiveSigs = archive.signatures ?: return false
            val installedSigs = pm.getPackageInfo(mContext.packageName, PackageManager.GET_SIGNATURES).signatures
                    ?: return false
            // Sets ignore order and duplicates; the isNotEmpty check stops two empty signature
            // arrays from counting as a match.
            archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 显示软件下载对话框
     */
    private fun showDownloadDialog() {
        // The dialog can't be cancelled by the back button or an outside touch, so only the
        // download callbacks close it.
        val builder = AlertDialog.Builder(mContext)

        val v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null)
        // The view with id soft_update_cancel is cast to ProgressBar, and the cast throws if the
        // layout gives it another view type.
        mProgress = v.findViewById<View>(R.id.soft_update_cancel) as ProgressBar
        builder.setView(v)

        mDownloadDialog = builder.create()
        mDownloadDialog?.setCancelable(false)
        mDownloadDialog?.setCanceledOnTouchOutside(false)
        mDownloadDialog?.show()
    }

}
