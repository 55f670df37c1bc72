/*
 * Presents a small action dialog for a device with three options, labelled delete, rename and
 * cancel, and reports which one was chosen. A tap stores 0, 1 or 2 in status, passes it with this
 * dialog to the listener's onClick, and dismisses. A long press stores the same value and calls
 * onLongClick, but leaves the dialog open. Only the constructor taking a WXDevice builds this
 * content, and it hides the layout's fourth option.
 */
package com.zalvavel.smarthome.rooms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.quamera.wxapi.WXDevice;

public class RoomSetSwitchDialog extends Dialog {

    /**
     * Optional. Each handler checks it for null, so with no listener a tap only records status and
     * dismisses.
     */
    public OnClickItemListener listenerItem;

    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int selected);
        void onLongClick(View view, int selected);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        listenerItem = listener;
    }

    /**
     * Stays -1 until an option is tapped or long-pressed, then holds the last chosen index.
     */
    public int status = -1;
    public WXDevice device;

    public RoomSetSwitchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public RoomSetSwitchDialog(@NonNull Context context, WXDevice device) {
        super(context);
        this.device = device;
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_setting_switch, null);
        setContentView(view);

        ((TextView) view.findViewById(R.id.notice_title)).setText("选择操作");
        TextView tv = view.findViewById(R.id.switch_01);
        tv.setText("删除");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = 0;
                if (listenerItem != null)
                    listenerItem.onClick(RoomSetSwitchDialog.this, status);
                dismiss();
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                status = 0;
                if (listenerItem != null)
                    listenerItem.onLongClick(view, status);
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });

        tv = view.findViewById(R.id.switch_02);
        tv.setText("修改名称");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = 1;
                if (listenerItem != null)
                    listenerItem.onClick(RoomSetSwitchDialog.this, status);
                dismiss();
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                status = 1;
                if (listenerItem != null)
                    listenerItem.onLongClick(view, status);
                return true;
            }
        });

        tv = view.findViewById(R.id.switch_03);
        tv.setText("取消");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = 2;
                if (listenerItem != null)
                    listenerItem.onClick(RoomSetSwitchDialog.this, status);
                dismiss();
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                status = 2;
                if (listenerItem != null)
                    listenerItem.onLongClick(view, status);
                return true;
            }
        });

        // Only three options are used, so GONE removes the fourth entry without leaving an empty
        // gap.
        tv = view.findViewById(R.id.switch_04);
        tv.setVisibility(View.GONE);

    }

    protected RoomSetSwitchDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
