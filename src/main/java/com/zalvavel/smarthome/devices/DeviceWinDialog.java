/*
 * Dialog with window-style switch buttons for one device. Each of five buttons stores a status
 * code from 0 to 4 and passes it to the listener without closing the dialog. For device type "66",
 * the second switch section is hidden.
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

public class DeviceWinDialog extends Dialog {
	public OnClickItemListener listenerItem;
	public WXDevice device;
	/**
	 * Stays at -1 until a button is tapped, then holds the last choice, so a caller can read it
	 * after dismissal.
	 */
	public int status=-1;

	public DeviceWinDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	public DeviceWinDialog(@NonNull final Context context, WXDevice device) {
		super(context);
		this.device=device;
		// A transparent window background lets the inflated layout's own background show. The
		// device passed in and its type must be non-null, because getDeviceType().equals is called
		// below.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		final View view = this.getWindow().getLayoutInflater().inflate(R.layout.dialog_window, null);
		this.setContentView(view);

		((TextView) view.findViewById(R.id.switch_01_open)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The codes are switch_01 open 0, close 1, switch_02 open 2, close 3 and
				// switch_01_stop 4. A null listener still records the status.
				status = 0;
				if (listenerItem != null) {
					listenerItem.onClick(DeviceWinDialog.this, status);
				}
			}
		});
		((TextView) view.findViewById(R.id.switch_01_close)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				status = 1;
				if (listenerItem != null) {
					listenerItem.onClick(DeviceWinDialog.this, status);
				}
			}
		});
		((TextView) view.findViewById(R.id.switch_02_open)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				status = 2;
				if (listenerItem != null) {
					listenerItem.onClick(DeviceWinDialog.this, status);
				}
			}
		});
		((TextView) view.findViewById(R.id.switch_02_close)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				status = 3;
				if (listenerItem != null) {
					listenerItem.onClick(DeviceWinDialog.this, status);
				}
			}
		});
		((TextView) view.findViewById(R.id.switch_01_stop)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				status = 4;
				if (listenerItem != null) {
					listenerItem.onClick(DeviceWinDialog.this, status);
				}
			}
		});

		// Type "66" hides part2 and its divider line; every other type shows them.
		if (device.getDeviceType().equals("66")) {
			view.findViewById(R.id.part2).setVisibility(View.GONE);
			view.findViewById(R.id.part2_line).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.part2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.part2_line).setVisibility(View.VISIBLE);
		}
	}

	protected DeviceWinDialog(@NonNull Context context, boolean cancelable,
							  @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setOnClickItemListener(OnClickItemListener listenerItem) {
		this.listenerItem = listenerItem;
	}

	/**
	 * onClick receives this dialog and the status code. This class never calls onLongClick.
	 */
	public interface OnClickItemListener {
		void onClick(DialogInterface dialog, int status);

		void onLongClick(View v, int pos);
	}
}
