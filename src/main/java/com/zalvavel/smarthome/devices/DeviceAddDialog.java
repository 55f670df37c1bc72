package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

/**
 * Choices for a device whose code has just been checked. The caller reads status after the dialog
 * is dismissed to learn which was picked.
 */
public class DeviceAddDialog extends Dialog {
    /**
     * 0 is cancel, 1 add to the current gateway (a room is chosen next), 2 add to my account.
     * Closing with the back key or an outside touch keeps the previous value, which is 0 on a new
     * dialog.
     */
    public int status = 0;

    public DeviceAddDialog(@NonNull Context context) {
        super(context);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_device_add, null);
        setContentView(view);

        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sets status before calling dismiss, so a dismiss listener already
                // sees the choice.
                status = 0;
                DeviceAddDialog.this.dismiss();
            }
        });

        TextView gateway = view.findViewById(R.id.add_to_gateway);
        gateway.setText("添加到当前网关");
        gateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                DeviceAddDialog.this.dismiss();
            }
        });

        TextView user = view.findViewById(R.id.add_to_user);
        user.setText("添加到我的账户");
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                DeviceAddDialog.this.dismiss();
            }
        });
    }
}
