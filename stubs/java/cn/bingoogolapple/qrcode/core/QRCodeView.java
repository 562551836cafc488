// Stand-in for BGAQRCode 1.3.x QRCodeView. The camera is a device: a preview frame comes in as a Bitmap
// through onPreviewFrame, and while spotting is on the subclass decodes it and the delegate hears the text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    /** Mean luminance (0-255) of a frame below which the surroundings count as dark. */
    private static final int DARK_LUMINANCE = 60;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private volatile boolean previewing, spotting;
    private boolean flashlightOpened;
    private Boolean dark;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Starts the preview: frames are taken, but not decoded until spotting starts. */
    public void startCamera() {
        previewing = true;
    }

    /** Stops the preview and spotting and hides the scan box. */
    public void stopCamera() {
        spotting = false;
        previewing = false;
        flashlightOpened = false;
        scanBoxView.setVisibility(GONE);
    }

    /** Starts the preview if needed, shows the scan box and decodes the frames that follow. */
    public void startSpotAndShowRect() {
        startCamera();
        spotting = true;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void changeToScanQRCodeStyle() {
        scanBoxView.setBarcodeStyle(false);
    }

    public void openFlashlight() {
        flashlightOpened = true;
    }

    public void closeFlashlight() {
        flashlightOpened = false;
    }

    public boolean isFlashlightOpened() {
        return flashlightOpened;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * One camera preview frame. While the preview runs, a change between dark and light surroundings is
     * reported; while spotting, the frame is decoded and a decoded text ends spotting and goes to the
     * delegate on the main thread. A frame with no code reports nothing and spotting goes on.
     */
    public void onPreviewFrame(Bitmap frame) {
        if (!previewing) return;
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        long luminance = 0;
        for (int p : pixels) {
            luminance += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        boolean isDark = pixels.length > 0 && luminance / pixels.length < DARK_LUMINANCE;
        if (dark == null || dark != isDark) {
            dark = isDark;
            mainHandler.post(() -> {
                if (delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
            });
        }
        if (!spotting) return;
        String result = processData(pixels, width, height);
        if (result == null) return;
        spotting = false;
        mainHandler.post(() -> {
            if (delegate != null) delegate.onScanQRCodeSuccess(result);
        });
    }

    /** Decodes a frame given as ARGB pixels; null when it holds no code. */
    protected abstract String processData(int[] pixels, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
