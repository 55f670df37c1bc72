/*
 * Shows a device settings menu with four fixed options: delete, rename, move room and cancel.
 * Tapping option N (0 to 3) stores N in status, passes it with the dialog to the listener, and
 * closes the dialog. Long-pressing an option stores the same code and reports it through
 * onLongClick instead. Without a listener, a tap still closes the dialog and a long press does
 * nothing visible.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.quamera.wxapi.WXDevice;

public class DeviceSetSwitchDialog extends Dialog {

    public OnClickItemListener listenerItem;
    public WXDevice device;
    /**
     * Stays -1 until an option is pressed. Afterwards it holds the last code chosen, even after
     * the dialog has closed.
     */
    public int status = -1;

    public DeviceSetSwitchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeviceSetSwitchDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor builds the options; the other two leave the dialog without content.
     */
    public DeviceSetSwitchDialog(@NonNull Context context, WXDevice device) {
        super(context);
        this.device = device;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_setting_switch, null);
        setContentView(view);


        // Option 0 is labelled "delete".
        TextView switch01 = view.findViewById(R.id.switch_01);
        switch01.setText("删除");
        switch01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before the callback, so a listener reading the dialog's public
                // status sees the same code it was passed.
                status = 0;
                if (listenerItem != null) {
                    listenerItem.onClick(DeviceSetSwitchDialog.this, status);
                }
                // The dialog closes after the listener returns, so the listener runs while it is
                // still showing.
                dismiss();
            }
        });
        switch01.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press reports the same code to onLongClick and keeps the dialog open.
                // Returning true consumes the press, so no click follows.
                status = 0;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

        // Option 1 is labelled "rename" and follows the same tap and long-press pattern with code
        // 1.
        TextView switch02 = view.findViewById(R.id.switch_02);
        switch02.setText("修改名称");
        switch02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                if (listenerItem != null) {
                    listenerItem.onClick(DeviceSetSwitchDialog.this, status);
                }
                dismiss();
            }
        });
        switch02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 1;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

        // Option 2 is labelled "move room" and uses code 2.
        TextView switch03 = view.findViewById(R.id.switch_03);
        switch03.setText("移动房间");
        switch03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                if (listenerItem != null) {
                    listenerItem.onClick(DeviceSetSwitchDialog.this, status);
                }
                dismiss();
            }
        });
        switch03.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 2;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

        // Option 3 is labelled "cancel". It is reported to the listener like the others, with code
        // 3, before the dialog closes.
        TextView switch04 = view.findViewById(R.id.switch_04);
        switch04.setText("取消");
        switch04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;
                if (listenerItem != null) {
                    listenerItem.onClick(DeviceSetSwitchDialog.this, status);
                }
                dismiss();
            }
        });
        switch04.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 3;
                if (listenerItem != null) {
                    listenerItem.onLongClick(v, status);
                }
                return true;
            }
        });

    }

    /**
     * status is 0 to 3 by option order. onClick gets the dialog, and onLongClick gets the pressed
     * view.
     */
    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int status);

        void onLongClick(View view, int status);
    }

    /**
     * May be set after construction, since each handler reads the field when the option is
     * pressed.
     */
    public void setOnClickItemListener(OnClickItemListener listenerItem) {
        this.listenerItem = listenerItem;
    }
}
