package com.zalvavel.smarthome.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.LeControlImplement;
import com.zalvavel.smarthome.devices.LeView;

/**
 * Loading dialog of the Bluetooth set-up: an image that turns while animated, and a line of text.
 * Cancelling it (back key) while the set-up runs fails the set-up, which tells the LeView.
 */
public class LoadingDialog extends Dialog {
    private ImageView image;
    private TextView text;
    private LeView leView;

    public LoadingDialog(Context context, String text, int drawableRes) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        image = view.findViewById(R.id.loading_image);
        image.setImageResource(drawableRes);
        this.text = view.findViewById(R.id.loading_text);
        this.text.setText(text);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A released set-up has nothing to stop, and one that has failed has told its view
                // already: fail() reports only once.
                LeControlImplement running = LeControlImplement.leControlImplement;
                if (leView != null && running != null) {
                    running.fail("已取消");
                }
            }
        });
    }

    public void setLeView(LeView leView) {
        this.leView = leView;
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void startAnim() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotate);
    }

    public void stopAnim() {
        image.clearAnimation();
    }

    public void release() {
        stopAnim();
        dismiss();
        leView = null;
    }
}
