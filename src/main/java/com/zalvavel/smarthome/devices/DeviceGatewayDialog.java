/*
 * Builds the gateway action sheet from the dialog_device_gateway layout and sets the labels of its
 * seven rows in code. Each row's click handler stores its own code in status and then dismisses.
 * The dialog does nothing else with the choice, so acting on it is left to whoever reads status
 * after the dialog has closed.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

/**
 * Action choices for a gateway. DeviceGatewayFragment reads status after the dialog is dismissed
 * to learn which was picked.
 */
public class DeviceGatewayDialog extends Dialog {
    /**
     * 0 is cancel, 1 share with a phone number, 2 share QR code, 3 delete, 4 robot authorisation
     * QR (Wi-Fi, enable), 5 the same QR that withdraws it, 6 rename. Closing with the back key or
     * an outside touch keeps the previous value, which is 0 on a new dialog.
     */
    public int status = 0;

    /**
     * Every row id looked up below must exist in the inflated layout, because each lookup result
     * is used at once with no null check.
     */
    public DeviceGatewayDialog(@NonNull Context context) {
        super(context);

        // The window background is cleared so that only the inflated layout's own drawing shows
        // around the rows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_device_gateway, null);
        setContentView(view);

        TextView share = view.findViewById(R.id.share);
        share.setText("分享给其他用户");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is set before dismiss() so that anything reading it when the dialog
                // closes already sees this choice.
                status = 1;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        TextView shareCode = view.findViewById(R.id.share_qr);
        shareCode.setText("分享二维码");
        shareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        TextView delete = view.findViewById(R.id.delete);
        delete.setText("删除网关");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        // Rows 4 and 5 differ only in the code they store.
        TextView wifiOpen = view.findViewById(R.id.wifi_code_open);
        wifiOpen.setText("授权机器人");
        wifiOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 4;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        TextView wifiClose = view.findViewById(R.id.wifi_code_close);
        wifiClose.setText("取消机器人授权");
        wifiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 5;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        TextView rename = view.findViewById(R.id.rename);
        rename.setText("修改网关名称");
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 6;
                DeviceGatewayDialog.this.dismiss();
            }
        });

        // Cancel writes 0 on purpose, because otherwise status would keep an earlier choice if the
        // same dialog instance is shown again.
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 0;
                DeviceGatewayDialog.this.dismiss();
            }
        });
    }
}
