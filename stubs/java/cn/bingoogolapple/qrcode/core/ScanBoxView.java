// Stand-in for BGAQRCode 1.3.x ScanBoxView: the scan frame drawn over the preview, with its tip text.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText = "";
    private boolean barcodeStyle;

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(BGAQRCodeUtil.dp2px(context, 14));
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    void setBarcodeStyle(boolean barcodeStyle) {
        this.barcodeStyle = barcodeStyle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square box for QR codes, a box half as high for bar codes; the tip lines sit below it.
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        float bottom = top + (barcodeStyle ? side / 2 : side);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, left + side, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        for (String line : tipText.split("\n")) {
            bottom += paint.getTextSize() * 1.5f;
            canvas.drawText(line, getWidth() / 2f, bottom, paint);
        }
    }
}
