/*
 * A button that ignores presses starting on a transparent pixel of its own drawing. A shaped
 * background, such as a trapezoid, then responds only where it is painted.
 */
package com.zalvavel.smarthome.ir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class IrTrapezoidButton extends Button {
    public IrTrapezoidButton(Context context) {
        super(context);
    }

    public IrTrapezoidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IrTrapezoidButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按下点落在透明区域时不处理该触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is filtered. Returning false for it means this view gets none of the
        // gesture's later events, while moves and ups of a gesture that began on a painted pixel
        // pass through.
        if (!isTouchPointInView(event.getX(), event.getY()) && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断点击的地方背景是否透明，true 为不透明，false 为透明
     */
    protected boolean isTouchPointInView(float x, float y) {
        // Each check redraws the whole view into a new ARGB_8888 bitmap of its full size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        // Bounds are checked first, because getPixel throws outside the bitmap. The alpha mask
        // turns 0x80FF0000 into 0x80000000, which counts as painted, while 0x00FFFFFF gives 0 and
        // counts as transparent.
        return (int) x >= 0 && (int) x < getWidth() && (int) y >= 0 && (int) y < getHeight()
                && (bitmap.getPixel((int) x, (int) y) & 0xff000000) != 0;
    }
}
