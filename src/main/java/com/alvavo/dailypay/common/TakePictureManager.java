package com.alvavo.dailypay.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.alvavo.dailypay.common.Listener.OnResponseListener;
import com.alvavo.dailypay.utils.ImageUtil;
import com.alvavo.dailypay.utils.OkGoUtils;
import com.alvavo.dailypay.utils.ToastUtil;
import com.alvavo.dailypay.view.PhotoPopupWindow;

import java.io.File;

/**
 * 拍照/相册选图并上传. takePic() offers camera or album in a PhotoPopupWindow; the activity forwards
 * its onActivityResult to attachToActivityForResult, which scales the picture down, uploads it with
 * the image type given to the constructor and hands the uploaded image's url and the bitmap to the
 * listener.
 * Java, so that the callback's parameters are platform types: callers override them as String or
 * String?, Bitmap or Bitmap?.
 */
public class TakePictureManager {
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_ALBUM = 1002;

    private final Activity mActivity;
    private final String mImgType;
    private final TakePictureCallBackListener mListener;
    // Where the camera writes the photo (the app's cache dir, shared through blankj's FileProvider).
    private final File mCameraFile;
    private PhotoPopupWindow mPopupWindow;

    public TakePictureManager(Activity activity, String imgType, TakePictureCallBackListener listener) {
        mActivity = activity;
        mImgType = imgType;
        mListener = listener;
        mCameraFile = new File(activity.getCacheDir(), "take_picture.jpg");
    }

    public void takePic() {
        mPopupWindow = new PhotoPopupWindow(mActivity, v -> {
            mPopupWindow.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, REQUEST_ALBUM);
        }, v -> {
            mPopupWindow.dismiss();
            // The manifest declares CAMERA, so the capture intent needs it granted.
            PermissionUtils.permission(PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                            mActivity.getPackageName() + ".utilcode.fileprovider", mCameraFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mActivity.startActivityForResult(intent, REQUEST_CAMERA);
                }

                @Override
                public void onDenied() {
                    ToastUtil.INSTANCE.showToast("请检查权限");
                }
            }).request();
        });
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles only this manager's own requests that returned RESULT_OK.
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap;
        try {
            if (requestCode == REQUEST_CAMERA) {
                bitmap = ImageUtil.INSTANCE.getBitmapFormUri(mActivity, Uri.fromFile(mCameraFile));
                // Camera photos may be stored sideways with an EXIF rotation.
                if (bitmap != null) {
                    bitmap = ImageUtil.INSTANCE.rotaingImageView(bitmap, mCameraFile.getPath());
                }
            } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
                bitmap = ImageUtil.INSTANCE.getBitmapFormUri(mActivity, data.getData());
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            ToastUtil.INSTANCE.showToast("图片读取失败");
            return;
        }
        final Bitmap picture = bitmap;
        OkGoUtils.Companion.getInstance().uploadImage(mActivity, picture, mImgType, new OnResponseListener() {
            @Override
            public void onResponse(String serverRetData) {
                mListener.successful(serverRetData, picture);
            }

            @Override
            public void onFail(String errMsg) {
                ToastUtil.INSTANCE.showToast(errMsg);
            }
        });
    }

    public interface TakePictureCallBackListener {
        /**
         * @param imageUrl the uploaded image's url
         * @param bitmap   the picture that was uploaded
         */
        void successful(String imageUrl, Bitmap bitmap);
    }
}
