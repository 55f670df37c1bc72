// Stand-in for the QR scanner library of package com.zxing (CaptureFragment/CodeUtils): the
// helpers around the scanner fragment, and QR image making with ZXing core.
package com.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";
    private static final String TAG = "CodeUtils";

    private CodeUtils() {
    }

    /** What the scanner reports for each picture it analyses, on the main thread. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** Makes the fragment show the given layout as its camera screen. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** Turns the camera's torch on or off. The stand-in camera, a picture, has none: it is logged. */
    public static void isLightEnable(boolean isEnable) {
        Log.i(TAG, "torch " + (isEnable ? "on" : "off"));
    }

    /**
     * Encodes the text as a QR code of (at least) w x h pixels, black on white, with the logo, if
     * any, drawn over the middle fifth. Returns null when the text is empty or cannot be encoded.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // High error correction, so the code still reads with the logo covering its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w(TAG, "cannot encode: " + e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            drawLogo(pixels, width, height, logo);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Scales the logo to a fifth of the code's size and lays it over the centre. */
    private static void drawLogo(int[] pixels, int width, int height, Bitmap logo) {
        int lw = logo.getWidth();
        int lh = logo.getHeight();
        int[] logoPixels = new int[lw * lh];
        logo.getPixels(logoPixels, 0, lw, 0, 0, lw, lh);
        int size = Math.min(width, height) / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int src = logoPixels[(y * lh / size) * lw + (x * lw / size)];
                int i = (top + y) * width + left + x;
                pixels[i] = over(src, pixels[i]);
            }
        }
    }

    /** Source-over blend of one ARGB pixel on an opaque one. */
    private static int over(int src, int dst) {
        int a = src >>> 24;
        int r = (((src >> 16) & 0xff) * a + ((dst >> 16) & 0xff) * (255 - a)) / 255;
        int g = (((src >> 8) & 0xff) * a + ((dst >> 8) & 0xff) * (255 - a)) / 255;
        int b = ((src & 0xff) * a + (dst & 0xff) * (255 - a)) / 255;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
