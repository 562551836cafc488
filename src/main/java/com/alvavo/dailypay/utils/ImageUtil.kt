/*
 * Decodes, reshapes and saves bitmaps from several sources: base64 strings (cached in an LRU keyed
 * by the whole string), content URIs (downsampled, then re-encoded as JPEG until about 100 KB),
 * URLs or data URIs, and EXIF-tagged files (rotated upright). getBitmapFormUri hands its result to
 * compressImage, and rotaingImageView depends on readPictureDegree. The rounding helpers draw into
 * a new bitmap of the same size. The only shared state is the cache and its capacity, both created
 * on the first base64ToBitmap call.
 */
package com.alvavo.dailypay.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.util.LruCache

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.SoftReference
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max
import kotlin.math.min

object ImageUtil {
    /**
     * Created lazily by base64ToBitmap; entry sizes are measured in KB to match cacheSize.
     */
    private var mMemoryCache: LruCache<String, Bitmap>? = null
    /**
     * Capacity in KB, one eighth of the heap limit. For example, a 256 MB max memory gives
     * 256*1024/8 = 32768 KB.
     */
    private var cacheSize = 0
    /**
     * Writes the bitmap as a quality-100 JPEG through MediaStore so it shows in the gallery. A
     * null bitmap or unmounted storage is reported with a toast before anything is inserted.
     */
    fun saveImageToGallerys(context: Context, bmp: Bitmap?, fileName: String) {

        // 首先保存图片
        val fileNamee = "$fileName.jpg"
        if (bmp == null) {
            ToastUtil.showToast("保存出错")
            return
        }
        val storageState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != storageState) {
            ToastUtil.showToast("外部存储无法使用")
            return
        }
        val resolver = context.contentResolver
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNamee)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from API 29, so older versions leave the location to
        // MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES
            )
        }

        // insert can return null, and then uri!! throws; the catch below reports the failure.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        try {
            val outputStream: OutputStream =
                resolver.openOutputStream(uri!!)!!
            outputStream.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
            Log.i("testtesttest", "图片保存成功")
            ToastUtil.showToast("已保存至相册")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("testtesttest", "图片保存失败: ${e.message}")
            // Removes the row inserted above so a failed write leaves no empty entry in the
            // gallery.
            if (uri != null) {
                resolver.delete(uri, null, null)
            }
            ToastUtil.showToast("保存出错")
        }
    }

    /**
     *base64转为bitmap
     */
    fun base64ToBitmap(base64Data: String): Bitmap? {
        var bitmap: Bitmap? = null
        var bais: ByteArrayInputStream? = null
        // Capacity is computed once; sizeOf below also counts KB, so both sides of the LRU budget
        // use the same unit.
        if (cacheSize == 0) {
            cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
        }
        if (mMemoryCache == null) {
            //使用最大可用内存值的1/8作为缓存的大小
            mMemoryCache = object : LruCache<String, Bitmap>(cacheSize) {
                // A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, so it takes about 3906 KB of
                // the budget.
                override fun sizeOf(key: String, bitmap: Bitmap): Int {
                    //重写此方法来衡量每张图片的大小，默认返回图片数量
                    return bitmap.byteCount / 1024
                }
            }
        }
        try {
            // The full base64 text is the key, so only an identical string reuses a decoded
            // bitmap.
            bitmap = mMemoryCache?.get(base64Data)
            var bmp: SoftReference<Bitmap?>
            if (bitmap == null) {
                val bitmapArray = android.util.Base64.decode(base64Data, 0)
                val options = BitmapFactory.Options()
                // Halves each dimension, so a 1000x800 image decodes as 500x400, a quarter of the
                // pixels.
                options.inSampleSize = 2
                options.inTempStorage = ByteArray(5 * 1024 * 1024)
                bais = ByteArrayInputStream(bitmapArray)
                bmp = SoftReference(
                    BitmapFactory.decodeStream(
                        bais, null, options
                    )
                )
                bitmap = bmp.get()
                bmp.clear()
                mMemoryCache?.put(base64Data, bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bais?.close()
                System.gc()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bitmap
    }
    //把base64转为bitmap
    fun stringtoBitmap(base64String: String): Bitmap? {
        //对字符进行解码
        val bytes: ByteArray
        var bitmap: Bitmap? = null
        try {
            // Unlike base64ToBitmap, this decodes at full size with no cache. Malformed base64
            // throws IllegalArgumentException, which is logged and leaves null.
            bytes = Base64.decode(base64String,0)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            Log.e("test", "base64转换图片异常");
        }

        return bitmap
    }

    //画圆角
    fun getRoundedCornerBitmap(bitmap: Bitmap):Bitmap{
        // The target is ARGB_8888 so the cut-off corners can be transparent. The corner radius is
        // a fixed 30 px regardless of image size.
        val bit:Bitmap
        bit = Bitmap.createBitmap(bitmap.width,bitmap.height,
            Bitmap.Config.ARGB_8888)
        val canvas:Canvas = Canvas(bit)
        val paint:Paint = Paint()
        val rect2:Rect = Rect(0,0,bitmap.width,bitmap.height)
        val rect = RectF(rect2)
        paint.isAntiAlias =true
        // Starts fully transparent, so pixels outside the rounded rectangle stay clear.
        canvas.drawARGB(0,0,0,0)
        // The red only forms the mask; with SRC_IN the bitmap's own colours are kept wherever the
        // mask is opaque.
        paint.color = Color.RED
        canvas.drawRoundRect(rect,30f,30f,paint)
        paint.setXfermode(PorterDuffXfermode(
            PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap,rect2,rect2,paint)
        return bit
    }

    //画圆形
    fun tranroundView(source: Bitmap): Bitmap {
        // The circle's diameter is the shorter side. For example, 200x300 gives a radius of 100
        // centred at (100,150).
        val width = source.width
        val height = source.height
        val target = Bitmap.createBitmap(width, height, source.config)
        val canvas = Canvas(target)
        val radius = min(width, height) * 0.5f

        val paint = Paint()
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, paint)
        // The source is recycled here, so callers must use only the returned bitmap.
        source.recycle()

        return target
    }
    fun encode(url: String): Bitmap? {
        val totleNumber = 300      // 长宽
        val total = totleNumber * totleNumber

        var str_b: String? = null
        try {
            str_b = String( url.toByteArray(charset("GBK")), charset("ISO-8859-1"))
            val pix = IntArray(total)
            // After both assignments, each pixel's final value is Color.WHITE.
            for (y in 0 until totleNumber) {
                for (x in 0 until totleNumber) {
                    pix[y * totleNumber + x] = Color.BLACK
                    pix[y * totleNumber + x] = Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(
                totleNumber,
                totleNumber,
                Bitmap.Config.ARGB_8888
            )
            // The stride equals the width, so pix is read row by row with no padding.
            bitmap.setPixels(pix, 0, totleNumber, 0, 0, totleNumber, totleNumber)
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 压缩图片
     *
     * @param ac 当前activity
     * @param uri  图片uri地址
     * @return 压缩后的图片bitmap
     */
    @Throws(IOException::class)
    fun getBitmapFormUri(ac: Activity, uri: Uri): Bitmap? {
        // The URI is opened twice: first to read only the dimensions, then to decode with the
        // chosen sample size, because the first stream has been consumed.
        var input = ac.contentResolver.openInputStream(uri)
        val onlyBoundsOptions = BitmapFactory.Options()
        onlyBoundsOptions.inJustDecodeBounds = true
        onlyBoundsOptions.inDither = true //optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888 //optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions)
        input!!.close()
        val originalWidth = onlyBoundsOptions.outWidth
        val originalHeight = onlyBoundsOptions.outHeight
        // An outWidth or outHeight of -1 means the bounds pass could not read the stream as an
        // image.
        if (originalWidth == -1 || originalHeight == -1) return null
        //图片分辨率以480x800为标准
        val hh = 800f //这里设置高度为800f
        val ww = 480f //这里设置宽度为480f
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var be = 1 //be=1表示不缩放
        // 2000x1500 gives be = 2000 / 480 = 4, truncated. Square images use the width branch.
        if (originalWidth >= originalHeight && originalWidth > ww) { //如果宽度大的话根据宽度固定大小缩放
            be = (originalWidth / ww).toInt()
        } else if (originalWidth < originalHeight && originalHeight > hh) { //如果高度高的话根据高度固定大小缩放
            be = (originalHeight / hh).toInt()
        }
        if (be <= 0) be = 1
        //比例压缩
        val bitmapOptions = BitmapFactory.Options()
        // The decoder rounds inSampleSize down to a power of two, so be = 3 behaves as 2.
        bitmapOptions.inSampleSize = be //设置缩放比例
        bitmapOptions.inDither = true //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888 //optional
        input = ac.contentResolver.openInputStream(uri)
        var bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions)
        input!!.close()
        // bitmap!! throws if the second decode returns null; otherwise the downsampled image is
        // quality-compressed.
        return compressImage(bitmap!!) //再进行质量压缩
    }

    /**
     * 根据URL（网络地址或data:image的base64数据）获取图片Bitmap
     * @param url
     * @return
     */
    fun getBitmap(url: String?): Bitmap? {
        var bm: Bitmap? = null
        if (url == null || url.isBlank()) {
            return null
        }
        return try {
            // The payload is the text after the first comma. For example,
            // "data:image/png;base64,<payload>" decodes only <payload>.
            if (url.startsWith("data:image/")) {
                val data: ByteArray = Base64.decode(
                    url.split(",")[1],
                    android.util.Base64.DEFAULT
                )
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                bitmap
            } else {
                val url = URL(url)
                val conn = url.openConnection()
                val httpConn = conn as HttpURLConnection
                // contentLength is -1 when the server sends no length, which selects the
                // default-size buffer below.
                val length = httpConn.contentLength // 获取图片的大小
                conn.connect()
                val `is` = conn.getInputStream() // 获得图片的数据流
                // 大小未知时使用默认缓冲区
                val bis = if (length > 0) BufferedInputStream(`is`, length) else BufferedInputStream(`is`) // 读取图像数据
                bm = BitmapFactory.decodeStream(bis) // 解析图片数据
                bis.close()
                `is`.close()
                bm
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Lowers JPEG quality by 10 per pass (90, 80, … 0) until the output is at most 100 KB or
     * quality reaches 0, then decodes those bytes back into a new Bitmap. The dimensions are
     * unchanged.
     */
    fun compressImage(image: Bitmap): Bitmap? {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos) //质量压缩方法，把压缩后的数据存放到baos中
        var options = 100
        // Integer division by 1024 means any output under 101*1024 = 103,424 bytes ends the loop.
        while (baos.toByteArray().size / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset() //重置baos即清空baos
            //每次将质量降低10，把压缩后的数据存放到baos中
            options = max(0, options - 10) // ensure quality stays non-negative
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            if (options == 0) {
                break
            }
        }
        var isBm: ByteArrayInputStream? = ByteArrayInputStream(baos.toByteArray())
        val bitmap = BitmapFactory.decodeStream(isBm, null, null)
        return bitmap
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    fun readPictureDegree(path: String): Int {
        // Missing tags, orientations other than the three rotations (such as flips), and
        // unreadable files all give 0.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation: Int = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    degree = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    degree = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    degree = 270
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }

    /**
     * 旋转图片，使图片保持正确的方向。
     *
     * @param bitmap 原始图片
     * @param path   图片路径
     * @return 旋转后的图片
     */
    fun rotaingImageView(bitmap: Bitmap, path: String): Bitmap? {
        // Rotates clockwise by the EXIF angle. If OutOfMemoryError occurs, the input is returned
        // unrotated.
        var bitmap = bitmap
        // 旋转角度
        val angle = readPictureDegree(path)
        var returnBm: Bitmap? = null
        // 根据旋转角度，生成旋转矩阵
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: OutOfMemoryError) {
        }
        if (returnBm == null) {
            returnBm = bitmap
        }
        // createBitmap can return the input itself (for example at angle 0), and then nothing is
        // recycled; otherwise the input is no longer usable.
        if (bitmap != returnBm) {
            bitmap.recycle() //回收图片
        }
        return returnBm
    }
}
