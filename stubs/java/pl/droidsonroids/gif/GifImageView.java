// Stand-in for android-gif-drawable (pl.droidsonroids.gif): an ImageView whose background
// resource is loaded as a GifDrawable, so it plays; a GifDrawable background pauses while the view
// is off the window.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (resId != 0) {
            try {
                setBackground(new GifDrawable(getResources(), resId));
                return;
            } catch (IOException | Resources.NotFoundException e) {
                // not an image this stand-in can play: the platform loads it
            }
        }
        super.setBackgroundResource(resId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable background = getBackground();
        if (background instanceof GifDrawable) {
            background.setVisible(true, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Drawable background = getBackground();
        if (background instanceof GifDrawable) {
            background.setVisible(false, false);
        }
        super.onDetachedFromWindow();
    }
}
