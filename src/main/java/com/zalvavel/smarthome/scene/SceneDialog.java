package com.zalvavel.smarthome.scene;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

/**
 * Three-choice action sheet for a scene. The caller reads status in its dismiss listener to learn
 * which button closed the dialog.
 */
public class SceneDialog extends Dialog {
    /**
     * 0 means cancel (the caller reloads), 1 means scene settings and 2 means rename. Closing by
     * the back key or an outside touch leaves the value unchanged, so it stays 0 unless a button
     * was pressed.
     */
    public int status = 0;

    public SceneDialog(@NonNull Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_scence, null);
        setContentView(view);

        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 0;
                dismiss();
            }
        });

        TextView sceneSetting = view.findViewById(R.id.scene_setting);
        sceneSetting.setText("场景设置");
        sceneSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                dismiss();
            }
        });

        TextView rename = view.findViewById(R.id.rename);
        rename.setText("修改名称");
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                dismiss();
            }
        });
    }
}
