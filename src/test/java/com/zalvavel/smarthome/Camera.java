package com.zalvavel.smarthome;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the scanner's camera sees: a picture of a code, at the system property the stand-in scanner reads. */
public final class Camera {
    private Camera() {
    }

    /**
     * Points the camera at the text as a QR code, or as a bar code for BarcodeFormat.CODE_128. A clean
     * picture of some codes fools the scanner's finder, so, as a hand moves the phone, the picture is
     * taken a little nearer until it reads as the scanner reads it.
     */
    public static void sees(String text, BarcodeFormat format) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(text, format, 0, 0);
        BufferedImage modules = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) modules.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        }
        for (int size = 300; size < 600; size += 7) {
            int height = format == BarcodeFormat.QR_CODE ? size : 100;
            BufferedImage picture = new BufferedImage(size, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D pen = picture.createGraphics();
            pen.drawImage(modules, 0, 0, size, height, null);
            pen.dispose();
            if (!text.equals(read(picture))) continue;
            File file = File.createTempFile("camera", ".png");
            file.deleteOnExit();
            ImageIO.write(picture, "png", file);
            System.setProperty("standin.camera", file.getPath());
            return;
        }
        throw new IllegalStateException("no readable picture of " + text);
    }

    /** The text the scanner reads in the picture, or null. */
    private static String read(BufferedImage picture) {
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The camera sees no code any more. */
    public static void off() {
        System.clearProperty("standin.camera");
    }
}
