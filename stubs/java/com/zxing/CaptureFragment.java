// Stand-in for the QR scanner library of package com.zxing (CaptureFragment/CodeUtils): the
// scanner screen. Its camera is a picture file: each time the preview runs (on resume and on
// continuePreview) it reads the PNG/JPEG named by the system property "standin.camera", decodes
// it with ZXing core and reports the result to the AnalyzeCallback on the main thread. When the
// property is unset no frame arrives. After one result the preview waits for continuePreview().
// Reading the file needs javax.imageio, so this runs on a JVM (Robolectric), not on a device.
package com.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CaptureFragment extends Fragment {

    /** System property naming the picture the camera sees. */
    private static final String CAMERA_PROPERTY = "standin.camera";
    private static final String TAG = "CaptureFragment";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            analyzeFrame();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? 0 : args.getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(frame);
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** Starts decoding again after a result has been reported. */
    public void continuePreview() {
        if (isResumed()) {
            startPreview();
        }
    }

    private void startPreview() {
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private void analyzeFrame() {
        String path = System.getProperty(CAMERA_PROPERTY);
        if (TextUtils.isEmpty(path) || !isResumed()) {
            return;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            Log.w(TAG, "cannot read the camera picture " + path);
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String text = null;
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            text = result.getText();
        } catch (ReaderException e) {
            Log.i(TAG, "no code found in " + path + ": " + e);
        }
        if (analyzeCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(bitmap, text);
        }
    }
}
