/*
 * Shows a four-choice menu for a device: cancel, delete, rename, or add to the current gateway.
 * Each button records its choice in the public status field and then dismisses the dialog, so code
 * that reads status after dismissal learns which button was pressed.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

public class DeviceUnAddDialog extends Dialog {
    /**
     * Choice codes: 0 cancel, 1 delete, 2 rename, 3 add to current gateway. Closing the dialog by
     * back or outside touch leaves the previous value, which is 0 on a new dialog.
     */
    public  int status = 0;

    protected DeviceUnAddDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeviceUnAddDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeviceUnAddDialog(@NonNull Context context) {
        super(context);

        // The transparent window background lets the layout draw its own shape.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_unadd_device, null);
        setContentView(view);


        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is set before dismiss(), so any dismiss listener already sees the new
                // value.
                status = 0;
                DeviceUnAddDialog.this.dismiss();
            }
        });

        TextView delete = view.findViewById(R.id.delete);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status =1;
                DeviceUnAddDialog.this.dismiss();
            }
        });

        TextView fix = view.findViewById(R.id.fixed_name);
        fix.setText("修改名称");
        fix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status =2;
                DeviceUnAddDialog.this.dismiss();
            }
        });

        TextView add = view.findViewById(R.id.add_device_to_gateway);
        add.setText("添加到当前网关");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status =3;
                DeviceUnAddDialog.this.dismiss();
            }
        });

    }


}
