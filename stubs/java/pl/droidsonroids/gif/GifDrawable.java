// Stand-in for android-gif-drawable (pl.droidsonroids.gif): a Drawable that plays an animation
// resource. It draws the resource's picture (the platform's decoding: the first frame of a GIF, or
// a PNG) and keeps the animation's clock: one loop takes FRAME_TIME_MS on the main looper, and
// each loop's end is reported to the AnimationListeners until the loop count is reached (the
// GIF's own NETSCAPE2.0 count, 0 = forever; 1 for a GIF without it or a PNG), stop() is called,
// or the drawable is hidden.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    /** The play time of one loop of the animation. */
    private static final long FRAME_TIME_MS = 100;

    private final Drawable picture;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private int loopCount;
    private int loopsPlayed;
    private boolean running = true;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int loopNumber = loopsPlayed++;
            if (loopCount != 0 && loopsPlayed >= loopCount) {
                running = false;
            } else {
                handler.postDelayed(this, FRAME_TIME_MS);
            }
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        loopCount = readLoopCount(readAll(res.openRawResource(id)));
        picture = res.getDrawable(id, null);
        if (picture == null) {
            throw new IOException("resource " + id + " is not a picture");
        }
        handler.postDelayed(loopEnd, FRAME_TIME_MS);
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (loopCount != 0 && loopsPlayed >= loopCount) {
            loopsPlayed = 0;
        }
        if (isVisible()) {
            handler.postDelayed(loopEnd, FRAME_TIME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** A hidden drawable (its view gone from the screen) pauses; shown again, it goes on. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (changed) {
            handler.removeCallbacks(loopEnd);
            if (visible && running) {
                handler.postDelayed(loopEnd, FRAME_TIME_MS);
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        picture.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        picture.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return picture.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return picture.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        picture.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        picture.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The NETSCAPE2.0 loop count of a GIF (0 = forever); 1 when there is none. */
    private static int readLoopCount(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("GIF8")) {
            return 1;
        }
        int at = text.indexOf("NETSCAPE2.0");
        if (at < 0 || at + 15 >= data.length || data[at + 11] != 3 || data[at + 12] != 1) {
            return 1;
        }
        return (data[at + 13] & 0xff) | (data[at + 14] & 0xff) << 8;
    }
}
