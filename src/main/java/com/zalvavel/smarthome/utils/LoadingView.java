package com.zalvavel.smarthome.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

/**
 * A small loading dialog: a spinner with a line of text. After release() the view does nothing,
 * so the owner builds a new one for the next load.
 */
public class LoadingView {
    private Dialog dialog;

    public LoadingView(Context context, String text) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.loading_view, null);
        dialog.setContentView(view);
        TextView tip = view.findViewById(R.id.loading_text);
        tip.setText(text);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        dialog = null;
    }
}
