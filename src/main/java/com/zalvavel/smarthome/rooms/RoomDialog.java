/*
 * Shows a popup with three choices for a room. Each choice stores a code in the public status
 * field and then dismisses the popup: 0 for cancel, 1 for delete and 2 for rename. The caller
 * learns which was picked by reading status from its own dismiss listener. Only the one-argument
 * constructor inflates the layout and wires up the choices.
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

public class RoomDialog extends Dialog {
    /**
     * Read by the caller after dismissal. It stays 0 when the popup closes without a choice being
     * tapped, for example through the back key.
     */
    public int status = 0;
    public RoomDialog(@NonNull Context context) {
        super(context);
        // Makes the window background transparent so that only the inflated layout's own shapes
        // are drawn.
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

        // The view with id scene_setting is reused here as the delete choice and is relabelled in
        // code.
        TextView delete = view.findViewById(R.id.scene_setting);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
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

    public RoomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
