/*
 * A dialog with three option rows. A tap stores the row's number in status, reports it to an
 * optional OnClickItemListener, and closes the dialog. Callers can read status from an
 * OnDismissListener, as IRTVFragment does, or receive it through listenerItem at tap time. Only
 * the constructor taking the controller map builds this layout; the other two give a Dialog with
 * no content.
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

public class IRTestControllerDialog extends Dialog{
    public IRTestControllerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public IRTestControllerDialog(@NonNull Context context,HashMap<String,String> controller) {
        super(context);
        this.controller = controller;
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The layout is inflated without a parent and attached by setContentView.
        View v = getWindow().getLayoutInflater().inflate(R.layout.dialog_setting_switch, null);
        setContentView(v);//引用自定义布局
        final TextView notice_title = v.findViewById(R.id.notice_title);
        notice_title.setText("提示");
        final TextView switch_01 = v.findViewById(R.id.switch_01);
        switch_01.setText("测试电源按键是否可用");
        switch_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is set before dismiss, so an OnDismissListener sees the choice.
                status = 1;
                if (listenerItem != null) {
                    listenerItem.onClick(IRTestControllerDialog.this, status);
                }
                dismiss();
            }
        });
        // A long press records status and tells the listener but keeps the dialog open. Returning
        // true consumes the press, so the click handler does not also run.
        switch_01.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 1;
                if (listenerItem != null)
                    listenerItem.onLongClick(v,status);
                return true;
            }
        });
        final TextView switch_02 = v.findViewById(R.id.switch_02);
        switch_02.setText("保存");
        switch_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                if (listenerItem != null){
                    listenerItem.onClick(IRTestControllerDialog.this, status);
                }
                dismiss();
            }
        });
        switch_02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 2;
                if (listenerItem != null)
                    listenerItem.onLongClick(v,status);
                return true;
            }
        });
        final TextView switch_03 = v.findViewById(R.id.switch_03);
        switch_03.setText("下一个");
        switch_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;
                if (listenerItem != null){
                    listenerItem.onClick(IRTestControllerDialog.this, status);
                }
                dismiss();
            }
        });
        switch_03.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 3;
                if (listenerItem != null)
                    listenerItem.onLongClick(v,status);
                return true;
            }
        });
        final TextView switch_04 = v.findViewById(R.id.switch_04);
        // The layout's fourth row is hidden, leaving three choices.
        switch_04.setVisibility(View.GONE);
    }

    protected IRTestControllerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public OnClickItemListener listenerItem;
    public HashMap<String,String> controller;
    /**
     * -1 means no row was tapped; 1, 2 and 3 match the three rows from top to bottom.
     */
    public int status = -1;

    public void setOnClickItemListener(OnClickItemListener listener){
        this.listenerItem = listener;
    }

    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int status);
        void onLongClick(View view, int status);
    }
}
