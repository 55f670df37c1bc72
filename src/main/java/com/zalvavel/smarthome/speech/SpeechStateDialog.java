/*
 * Shows a dialog with a transparent window and a looping GIF while speech is captured.
 * changeGifImageView stops that GIF and swaps in a resource background. When the new background is
 * the second animation, it posts a delayed message to the dialog's own Handler, which then
 * dismisses the dialog and so fires any dismiss listener set by its owner.
 */
package com.zalvavel.smarthome.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvavel.smarthome.R;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SpeechStateDialog extends Dialog {

    public OnClickItemListener listenerItem;
    public int status = 0;
    private GifImageView gifImageView;
    private GifDrawable gifFromResource;

    public SpeechStateDialog(@NonNull Context context) throws IOException {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = getWindow().getLayoutInflater().inflate(R.layout.speech_dialog, null);
        setContentView(v);

        gifImageView = v.findViewById(R.id.gif_image_view);
        // Loading the GIF here is what makes the constructor throw IOException.
        gifFromResource = new GifDrawable(getContext().getResources(), R.drawable.speak_animation_01);
        // The loop count keeps the animation running for the session until changeGifImageView
        // stops it.
        gifFromResource.setLoopCount(9999);
        gifFromResource.addAnimationListener(new AnimationListener() {
            public void onAnimationCompleted(int loopNumber) {

            }
        });

        // Set as the background, so changeGifImageView replaces it with setBackgroundResource.
        gifImageView.setBackgroundDrawable(gifFromResource);
    }

    public void setOnClickItemListener(OnClickItemListener item) {
        listenerItem = item;
    }

    @Override
    public void show() {
        super.show();
    }

    public void changeGifImageView(int resID) {
        if(gifFromResource != null){
            gifFromResource.stop();
        }
        gifImageView.setBackgroundResource(resID);
        if(resID == R.drawable.speak_animation_02){
            // The 800 ms delay lets the second animation play before the dismiss, and 12345 is the
            // only message the handler acts on.
            mHandler.sendEmptyMessageDelayed(12345,800);
        }
    }

    /**
     * Bound to the looper of the thread that builds the dialog, so dismiss runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 12345){
                dismiss();
            }
        }
    };

    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int position);
    }
}
