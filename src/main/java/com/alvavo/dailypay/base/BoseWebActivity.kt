/*
 * Hosts a web page in an in-app WebView and connects it to native features: file and camera
 * upload, saving images, QR scanning, ticket printing and returning to the main screen. initView
 * reads the url, title and ignorePermission extras, may ask for camera and storage permission,
 * configures the WebView, installs the chrome and view clients and the "android" JavaScript
 * object, and loads the URL. A file chooser request stores the page's callback in mUploadMessage
 * or mUploadCallbackAboveL, take() opens a chooser whose camera options write to fileUri, and
 * onActivityResult later returns the picked or captured Uri and clears that callback. Requests
 * whose URL ends in .js or .css are served from a disk cache under web_resource_cache and fetched
 * again from the network when a file is missing or older than seven days.
 */
package com.alvavo.dailypay.base

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.act.ScanActivity
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageTopDialog
import com.alvavo.dailypay.utils.ImageUtil
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.WebResourceCacher

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_baseweb.*

import org.json.JSONObject

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * One screen per page; every value the page needs arrives through the intent extras read in
 * initView, and all cache helpers below work on this activity's cacheDir.
 */
class BoseWebActivity : BaseActivity() {

    /**
     * Callback for the single-Uri openFileChooser path; set only while a chooser is open and set
     * back to null once a value has been delivered.
     */
    internal var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback for the onShowFileChooser path, which takes an array of Uris;
     * onActivityResultAboveL answers it and then clears it.
     */
    internal var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * File Uri that take() gives camera apps as EXTRA_OUTPUT; it is returned to the page when a
     * capture finishes with RESULT_OK but without a data Uri.
     */
    private var fileUri: Uri? = null
    /**
     * Explanation dialog shown next to the permission request; onRequestPermissionsResult hides
     * it.
     */
    private var messageTopDialog: MessageTopDialog? = null

    private lateinit var resourceCacher: WebResourceCacher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化资源缓存管理器
        resourceCacher = WebResourceCacher(this)
    }

    /**
     * Builds the whole page: back handling, the optional permission prompt, WebView settings, the
     * clients, the JavaScript bridge and the long-press image saving.
     */
    override fun initView() {
        setContentView(this, R.layout.activity_baseweb,null)
        setTitlebackground(R.drawable.left_arrow)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (webview.canGoBack()) {
                webview.goBack()
            } else {
                finish()
            }
        }
        val mUrl = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        val ignorePermission = intent.getStringExtra("ignorePermission")
        // The permission prompt is skipped for the two listed titles and when the caller passes
        // ignorePermission "1"; otherwise it appears only if camera or storage permission is still
        // missing.
        if (title != "用户协议" && title != "隐私政策" && ignorePermission != "1") {
            //首先检测相机、存储权限
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                messageTopDialog = MessageTopDialog(this,
                    "相机权限说明：\r\n" +
                            "用于扫描二维码、拍照、录制视频等场景\r\n" +
                            "\r\n" +
                            "存储权限说明：\r\n" +
                            "用于保存数据，图片等场景")
                messageTopDialog?.show()
                // The answer arrives in onRequestPermissionsResult, which only hides the
                // explanation dialog and does not check the request code or the results.
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE)
            }
        }
        setHeaderTitleText(title)
        Log.i("baseweb", "mUrl = $mUrl")
        val webSettings = webview.settings

        webSettings.blockNetworkImage = false

        //渲染优先
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        //支持定位
        webSettings.setGeolocationEnabled(true)
        //支持多窗口。
        webSettings.javaScriptCanOpenWindowsAutomatically = true;
        //如果访问的页面中有JavaScript，则webview必须设置支持JavaScript。
        webSettings.javaScriptEnabled = true
        //支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(false)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.builtInZoomControls = true
        //缩放至屏幕的大小。
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //设置默认缓存策略
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        // 50 * 1024 * 1024 = 52,428,800 bytes for the application cache.
        webSettings.setAppCacheMaxSize(50 * 1024 * 1024L)
        val appCachePath = applicationContext.cacheDir
        webSettings.setAppCachePath(appCachePath.absolutePath + "/webview_appcache")
        webSettings.setAppCacheEnabled(true)
        //设置文件访问权限
        webSettings.allowFileAccess = true
        //设置DOM存储
        webSettings.domStorageEnabled = true
        //设置 WebView 是否允许 WebView 从安全来源中加载不安全的内容。
        //如果此设置不是 MIXED_CONTENT_ALWAYS_ALLOW ，则 WebView 不允许 https 加载 http 的内容
        webSettings.mixedContentMode = 0
        //设置是否支持数据库
        webSettings.databaseEnabled = true
        // Images stay blocked while the page loads; onProgressChanged sets this back to false once
        // progress reaches 100.
        webSettings.blockNetworkImage = true
        if (title == "活动详情") {
            // For this title the whole user agent string is replaced, not extended.
            webSettings.userAgentString = "User-Agent:Android"
        }
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webview.requestFocus()

        runOnUiThread {
            webview.loadUrl(mUrl)
        }

        webview.setWebChromeClient(object : WebChromeClient() {
            // The header follows the document title, so a title set by the page replaces the one
            // from the intent.
            override fun onReceivedTitle(webview: WebView?, title: String?) {
                super.onReceivedTitle(webview, title)
                runOnUiThread{
                    setHeaderTitleText(title)
                }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                mUploadCallbackAboveL = filePathCallback
                val acceptTypes = fileChooserParams.acceptTypes
                take(if (acceptTypes?.size!! > 0) acceptTypes[0] else "image/*")
                return true
            }

            // Older single-file path; the accept type goes straight to take() and the result is
            // answered through mUploadMessage.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {

                mUploadMessage = uploadMsg
                take(acceptType)
            }
            override fun onProgressChanged(p0: WebView?, newProgress: Int) {
                super.onProgressChanged(p0, newProgress)
                // At 100 the loading indicator goes away and the image block set in initView is
                // lifted.
                if (newProgress == 100) {
                    dismissLoading()
                    webSettings.blockNetworkImage = false
                }
            }
        })

        webview.setWebViewClient(object : WebViewClient() {
            // Only URLs ending exactly in .js or .css are handled here; "app.js?v=2" ends in "2"
            // and loads normally. A fresh cached copy is served first, then a network fetch that
            // also writes the cache, and a null from the fetch hands the request back to the
            // default loader.
            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (url.isNullOrEmpty()) {
                    return super.shouldInterceptRequest(view, url)
                }
                // 只拦截 js 和 css 文件
                if (!url.endsWith(".js") && !url.endsWith(".css")) {
                    return super.shouldInterceptRequest(view, url)
                }
                Log.i("webview--1", url)
                // getCachedFile also creates the js or css folder, so this call writes to disk
                // even when nothing is cached yet.
                val cacheFile = getCachedFile(url)
                Log.i("webview--1", "${cacheFile.exists()} - ${isCacheValid(cacheFile)}")
                // 检查缓存是否存在且有效
                if (cacheFile.exists() && isCacheValid(cacheFile)) {
                    try {
                        val fis = FileInputStream(cacheFile)
                        val mimeType = if(url.endsWith(".js")) "text/javascript" else "text/css"
                        // The WebView reads from and closes this stream, so it is not closed here.
                        return WebResourceResponse(mimeType, "UTF-8", fis)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // 缓存读取失败，删除损坏文件
                        if (cacheFile.exists()) cacheFile.delete()
                    }
                }

                Log.i("webview--1", "fetch $url")
                // 缓存不存在或已过期，从网络加载并缓存
                val resp = fetchAndCacheResource(url)
                if(resp != null){
                    return resp
                }else{
                    Log.i("webview--1", "fetch null $url")
                }
                return super.shouldInterceptRequest(view, url)
            }

            // Returning true means this method handled the URL. An .apk link or any non-http
            // scheme goes to another app through ACTION_VIEW, http and https links load in this
            // same WebView, and when no app accepts the intent, false lets the WebView try the URL
            // itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.endsWith(".apk")) {
                    var intent = Intent();
                    intent.action = "android.intent.action.VIEW";
                    intent.data = Uri.parse(url);
                    try {
                        startActivity(intent);
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace();
                        return false;
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    var intent = Intent();
                    intent.action = "android.intent.action.VIEW";
                    intent.data = Uri.parse(url);
                    try {
                        startActivity(intent);
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }

            override fun onReceivedSslError(
                p0: WebView?,
                p1: SslErrorHandler,
                p2: SslError?
            ) {
                // The load is cancelled on any certificate error, and the indicator is hidden so
                // it does not stay on screen after the refused page.
                p1.cancel()
                super.onReceivedSslError(p0, p1, p2)
                dismissLoading()
            }

            override fun onPageFinished(p0: com.tencent.smtt.sdk.WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                dismissLoading()
            }

            override fun onPageStarted(
                p0: com.tencent.smtt.sdk.WebView?,
                p1: String?,
                p2: Bitmap?
            ) {
                super.onPageStarted(p0, p1, p2)
                // Paired with dismissLoading in onPageFinished, onProgressChanged and
                // onReceivedSslError; each new navigation shows the indicator again.
                showLoading()
            }
        })

        webview.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // The hardware back key steps back through page history first and is passed on
                // only when there is no history left.
                if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
                    webview.goBack()
                    return true
                } else {
                    return false
                }
            }
        })
        //接口关联
        webview.addJavascriptInterface(JavaInterface(), "android")
        //长按保存图片
        webview.setOnLongClickListener {
            // For an image, the hit test's extra holds the image address, which is handed to
            // ImageUtil.getBitmap when the user confirms.
            val hitTestResult = webview.hitTestResult
            if (hitTestResult == null || hitTestResult.type != WebView.HitTestResult.IMAGE_TYPE) {
                return@setOnLongClickListener false
            }else{
                val dialog = BaseDialog(this@BoseWebActivity,
                    "保存图片",
                    "是否要将图片保存到手机相册中？",
                    "保存",
                    "取消",object:BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            showLoading()
                            // Download and saving run on the io scheduler; dismissLoading runs on
                            // the main thread after the empty signal is sent.
                            Observable.create<String>(ObservableOnSubscribe<String>(){
                                ImageUtil.saveImageToGallerys(this@BoseWebActivity, ImageUtil.getBitmap(hitTestResult.extra),"DPFile")
                                it.onNext("")
                            }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(){
                                    dismissLoading()
                                }
                        }
                    },null)
                dialog.show()
                // Returning false lets the WebView continue its default long-press handling after
                // the dialog is shown.
                false
            }
        }
    }

    /**
     * Two results arrive here: the file chooser (FILECHOOSER_RESULTCODE) and the scanner started
     * by openScanner (request 10000, result 10001).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing is waiting when neither callback is set, for example after a result was
            // already delivered.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return
            // A null result covers both a cancel and a camera capture that returns no data Uri.
            val result = if (intent == null || resultCode != Activity.RESULT_OK)
                null
            else
                intent.data
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            } else if (mUploadMessage != null) {
                if (result != null) {
                    val path = getPath(applicationContext, result)
                    val uri = if (path != null) Uri.fromFile(File(path)) else result
                    mUploadMessage!!.onReceiveValue(uri)
                } else {
                    // With RESULT_OK but no data, the capture went to fileUri; on cancel the page
                    // gets null so its pending request ends.
                    mUploadMessage!!.onReceiveValue(if (resultCode == Activity.RESULT_OK) fileUri else null)
                }
                mUploadMessage = null
            }
        }
        if(requestCode == 10000 && resultCode == 10001){
            val scanResult = intent!!.getStringExtra("result")
            // JSONObject.quote turns the scan text into a JavaScript string literal, e.g. a"b
            // becomes "a\"b", so quotes in the code cannot break the call.
            webview.loadUrl("javascript:onAndroidScanSuccess(${JSONObject.quote(scanResult.toString())})")
        }
    }

    /**
     * Builds the Uri array for the newer callback. With no intent the camera wrote to fileUri;
     * with clip data each selected item becomes one entry; a data string replaces that with a
     * single entry. A null array after RESULT_OK falls back to fileUri, and a cancel sends null.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return
        }
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = arrayOf<Uri?>(fileUri) as Array<Uri>
            } else {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = arrayOfNulls<Uri>(clipData.itemCount) as Array<Uri>
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.uri
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        } else {
            results = if (resultCode == Activity.RESULT_OK) arrayOf<Uri?>(fileUri) as Array<Uri> else null
            mUploadCallbackAboveL!!.onReceiveValue(results)
            mUploadCallbackAboveL = null
        }
    }

    fun take(acceptType: String) {
        var type = acceptType
        var pictureIntentAction = ""
        var chooserTitle = "Image Chooser"
        var ext = ".jpg"
        if (acceptType.contains("video")) {
            type = "video/*"
            pictureIntentAction = MediaStore.ACTION_VIDEO_CAPTURE
            chooserTitle = "Video Chooser"
            ext = ".mp4"
        } else {
            pictureIntentAction = MediaStore.ACTION_IMAGE_CAPTURE
        }

        Log.i("acceptType", acceptType)
        // Captures go to a MyApp folder inside the shared Pictures directory, created on first
        // use.
        val folder = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The name is FILE_ followed by the current time in milliseconds plus the extension, so
        // each chooser opening gets a new file.
        val path = File(
            folder.toString() + File.separator + "FILE_" + System.currentTimeMillis()
                .toString() + ext
        )
        fileUri = Uri.fromFile(path)
        val cameraIntents = ArrayList<Intent>()
        val captureIntent = Intent(pictureIntentAction)
        val packageManager = packageManager
        // Each matching activity gets its own copy of the capture intent pinned to its component
        // and pointed at fileUri.
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

            cameraIntents.add(intent)
        }
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType(type)
        val chooserIntent = Intent.createChooser(i, chooserTitle)
        // The camera intents appear as extra entries next to the apps that answer
        // ACTION_GET_CONTENT.
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            cameraIntents.toTypedArray<Parcelable>()
        )

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
    }

    companion object {
        /**
         * Both codes are 1; one is read in onActivityResult and the other in
         * onRequestPermissionsResult, which are separate callbacks.
         */
        private const val FILECHOOSER_RESULTCODE = 1
        private const val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1

        /**
         * Turns a picked Uri into a filesystem path when possible. Document Uris are resolved by
         * provider, other content Uris through the _data column, file Uris by their path, and
         * anything else gives null. Example: document id "primary:DCIM/a.jpg" becomes the external
         * storage root plus "/DCIM/a.jpg", while a non-primary volume id falls through to null.
         */
        fun getPath(context: Context, uri: Uri): String? {

            // DocumentProvider
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Document ids have the form "type:rest"; split[0] is the volume or media type
                    // and split[1] the path or row id.
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(uri)) {
                    // DownloadsProvider
                    val id = DocumentsContract.getDocumentId(uri)
                    // The downloads document id is parsed as a number and appended as a row id to
                    // the public downloads Uri.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(id)
                    )

                    return getDataColumn(context, contentUri, null, null)
                } else if (isMediaDocument(uri)) {
                    // MediaProvider
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    val type = split[0]

                    var contentUri: Uri? = null
                    // Example: "image:42" selects the images table and the query below asks for
                    // _id 42.
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    return getDataColumn(context, contentUri!!, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                return getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }

            return null
        }

        /**
         * Asks the resolver for the _data column and returns the first row's value, or null when
         * the query returns no cursor or no rows; the cursor is closed in finally on every path.
         */
        fun getDataColumn(
            context: Context,
            uri: Uri,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {

            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)

            try {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(index)
                }
            } finally {
                cursor?.close()
            }
            return null
        }


        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }
    }

    /**
     * Same order as the back arrow and key listener: page history first, then closing the screen.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Methods reachable from page script as window.android.*; they may be called off the UI
     * thread, which is why setWebViewTitle posts its work with runOnUiThread.
     */
    inner class JavaInterface {
        @JavascriptInterface
        fun setWebViewTitle(title:String){
            try{
                runOnUiThread{
                    setHeaderTitleText(title)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        @JavascriptInterface
        fun webFinish() {
            finish()
        }

        @JavascriptInterface
        fun backHomePage() {
            val intent = Intent(this@BoseWebActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        @JavascriptInterface
        fun openScanner(){
            val intent = Intent(this@BoseWebActivity, ScanActivity::class.java)
            // The scanner's answer arrives in onActivityResult, which expects result code 10001
            // and the text in the "result" extra.
            startActivityForResult(intent,10000)
        }

        @JavascriptInterface
        fun printHandoverTicket(id:String,makeup: String) {
            Log.i("javascript","print $id $makeup")
            // makeup "1" asks for a reprint (true); any other string gives false.
            PrinterUtil.printTicketHandover(this@BoseWebActivity,id,makeup == "1")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The explanation dialog is hidden whatever the user chose.
        messageTopDialog?.hide()
    }

    private fun initCacheDir() {
        val cacheDir = File(cacheDir, CACHE_DIR_NAME)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }

    // 获取缓存文件
    private fun getCachedFile(url: String): File {
        val hash = Integer.toHexString(url.hashCode())
        val extension = getFileExtension(url)
        val cacheType = when(extension) { "js" -> "js"
            else -> "css"
        }
        val cacheTypeDir = File(File(cacheDir, CACHE_DIR_NAME),cacheType)
        if(!cacheTypeDir.exists()){
            cacheTypeDir.mkdirs()
        }
        return File(cacheTypeDir, "$hash.$extension")
    }

    // 检查缓存有效性
    private fun isCacheValid(cacheFile: File): Boolean {
        if (!cacheFile.exists()) return false
        val lastModified = cacheFile.lastModified()
        return (System.currentTimeMillis() - lastModified) <= CACHE_EXPIRE_TIME
    }

    // 获取文件扩展名
    private fun getFileExtension(url: String): String {
        return when {
            url.endsWith(".js") -> "js"
            url.endsWith(".css") -> "css"
            else -> {
                val parts = Uri.parse(url).lastPathSegment!!.split("\\.".toRegex()).toTypedArray()
                if (parts.size > 1) parts[1] else "bin" // 默认二进制文件
            }
        }
    }

    // 保存到缓存
    private fun saveToCache(url: String, inputStream: InputStream) {
        val cacheFile = getCachedFile(url)
        val fos = FileOutputStream(cacheFile)
        val buffer = ByteArray(1024)
        var bytesRead: Int
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            fos.write(buffer, 0, bytesRead)
        }
        fos.flush()
        fos.close()
        cacheFile.setLastModified(System.currentTimeMillis())
    }

    // 输入流克隆（先写入临时文件，再从临时文件读取）
    private class CloneInputStream(private val original: InputStream) : InputStream() {
        private val tempFile = File.createTempFile("cache_clone_", ".tmp")
        private val tempFileInputStream: FileInputStream

        /**
         * The constructor reads the original to its end, so it blocks until the full body is on
         * disk before any byte can be read.
         */
        init {
            // 将原始输入流写入临时文件
            val out = FileOutputStream(tempFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (original.read(buffer).also { bytesRead = it } != -1) {
                out.write(buffer, 0, bytesRead)
            }
            out.close()
            tempFileInputStream = FileInputStream(tempFile)
        }

        // 实现 InputStream 的抽象方法
        override fun read(): Int {
            return tempFileInputStream.read()
        }

        // 重写其他必要的方法以提高效率
        override fun read(b: ByteArray): Int {
            return tempFileInputStream.read(b)
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            return tempFileInputStream.read(b, off, len)
        }

        override fun skip(n: Long): Long {
            return tempFileInputStream.skip(n)
        }

        override fun available(): Int {
            return tempFileInputStream.available()
        }

        /**
         * Closing releases both streams and removes the temporary file.
         */
        override fun close() {
            original.close()
            tempFileInputStream.close()
            if (tempFile.exists()) {
                tempFile.delete() // 关闭时自动清理临时文件
            }
        }

        @Synchronized
        override fun mark(readlimit: Int) {
            try {
                tempFileInputStream.mark(readlimit)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Synchronized
        override fun reset() {
            tempFileInputStream.reset()
        }

        override fun markSupported(): Boolean {
            return tempFileInputStream.markSupported()
        }
    }

    private val CACHE_DIR_NAME = "web_resource_cache"

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, seven days.
     */
    private val CACHE_EXPIRE_TIME = 7 * 24 * 60 * 60 * 1000L // 7天有效期

    /* 资源拦截和缓存 */
    private fun handleResourceInterception(url: String): WebResourceResponse? {
        val cacheFile = getCachedFile(url)

        // 1. 检查并使用缓存
        if (cacheFile.exists() && isCacheValid(cacheFile)) {
            return try {
                val fis = FileInputStream(cacheFile)
                // Only read() and close() are overridden, so bulk reads go through InputStream's
                // default loop over read(), and close also closes the file stream.
                val inputStream = object : InputStream() {
                    override fun read(): Int {
                        return fis.read() // 实现 InputStream 的抽象方法
                    }

                    override fun close() {
                        super.close()
                        fis.close() // 关闭底层输入流
                    }
                }
                val mimeType = if (url.endsWith(".js")) "text/javascript" else "text/css"
                WebResourceResponse(mimeType, "UTF-8", inputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                if (cacheFile.exists()) cacheFile.delete()
                fetchAndCacheResource(url) // 缓存损坏时重新获取
            }
        }

        // 2. 从网络获取并缓存
        return fetchAndCacheResource(url)
    }

    // 获取并缓存资源
    private fun fetchAndCacheResource(url: String): WebResourceResponse? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"

            Log.i("webview--1", "fetch status ${connection.responseCode} $url");

            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null

            val contentLength = connection.contentLength
            val inputStream = connection.inputStream
            val mimeType = getMimeType(url, connection)
            val cacheFile = getCachedFile(url)

            Log.i("webview--1", "fetch 22d ${mimeType} ${cacheFile.absolutePath}");


            // 写入缓存文件，自动关闭流
            cacheFile.absolutePath.let { lockFile ->
                synchronized(lockFile.intern()) {
                    cacheFile.parentFile?.mkdirs()

                    FileOutputStream(cacheFile).use { fos ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        var totalBytes = 0L

                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            fos.write(buffer, 0, bytesRead)
                            totalBytes += bytesRead

                            // 添加写入限制
                            if(totalBytes > 10 * 1024 * 1024) throw IOException(
                                "File exceeds maximum allowed size (${10 * 1024 * 1024} bytes)")
                        }

                        // 验证写入完整性
                        if(contentLength > 0 && totalBytes != contentLength.toLong()) {
                            Log.w("CacheWarning", "Content length mismatch " +
                                    "(expected: $contentLength, actual: $totalBytes)")
                        }
                    }
                }
            }
            WebResourceResponse(mimeType, "UTF-8", FileInputStream(cacheFile))
        } catch (e: Exception) {
            e.printStackTrace()
            // 清理失败缓存
            val cacheFile = getCachedFile(url)
            if(cacheFile.exists()) cacheFile.delete()
            null
        } finally {
            connection?.disconnect()
        }
    }

    // 辅助方法：获取 MIME 类型
    private fun getMimeType(url: String, connection: HttpURLConnection? = null): String {
        return connection?.contentType
            ?.split(";")
            ?.first()
            ?: when {
                url.endsWith(".js", ignoreCase = true) -> "text/javascript"
                url.endsWith(".css", ignoreCase = true) -> "text/css"
                url.endsWith(".json", ignoreCase = true) -> "application/json"
                else -> "application/octet-stream"
            }
    }
}
