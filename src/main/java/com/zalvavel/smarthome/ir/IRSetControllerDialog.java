/*
 * Presents a three-choice menu dialog on a transparent window and records the chosen option in
 * status: the first option sets 1, the second 2 and the third -1, and a fourth slot is hidden. A
 * click reports the status to the optional listener and then dismisses, so callers can read status
 * either in the listener or from a dismiss listener; a long click reports the status without
 * dismissing.
 */
package com.zalvavel.smarthome.ir;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

import java.util.HashMap;

public class IRSetControllerDialog extends Dialog {
    /**
     * Stays -1 until an option is touched, so closing by back or an outside touch leaves -1; a
     * long click also overwrites it.
     */
    public int status = -1;

    public OnClickItemListener listenerItem;
    public HashMap<String, String> controller;

    public void setOnClickItemListener(OnClickItemListener listener) {
        listenerItem = listener;
    }

    /**
     * Only this constructor inflates the options; controller is stored for callers and is not read
     * here.
     */
    public IRSetControllerDialog(@NonNull Context context, HashMap<String, String> controller) {
        super(context);
        this.controller = controller;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View v = getWindow().getLayoutInflater().inflate(R.layout.dialog_setting_switch, null);
        setContentView(v);

        TextView switch_01 = v.findViewById(R.id.switch_01);
        switch_01.setText("修改名称");

        switch_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                if (listenerItem != null) {
                    listenerItem.onClick(IRSetControllerDialog.this, status);
                }
                dismiss();
            }
        });
        switch_01.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 1;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });

        TextView switch_02 = v.findViewById(R.id.switch_02);
        switch_02.setText("删除");
        switch_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                if (listenerItem != null) {
                    listenerItem.onClick(IRSetControllerDialog.this, status);
                }
                dismiss();
            }
        });
        switch_02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 2;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

        TextView switch_03 = v.findViewById(R.id.switch_03);
        switch_03.setText("取消");
        switch_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = -1;
                if (listenerItem != null) {
                    listenerItem.onClick(IRSetControllerDialog.this, status);
                }
                dismiss();
            }
        });
        switch_03.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = -1;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

        TextView switch_04 = v.findViewById(R.id.switch_04);
        switch_04.setVisibility(View.GONE);
    }

    /**
     * This constructor and the next one skip the layout setup, so the dialog has no options and
     * status stays -1.
     */
    protected IRSetControllerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IRSetControllerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Either callback may go unset, since every handler checks listenerItem for null before
     * calling it.
     */
    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int status);

        void onLongClick(View v, int status);
    }
}
