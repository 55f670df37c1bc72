/*
 * Lists the user's devices in a pull-to-refresh list and lets each row be added to a room, renamed
 * or deleted. Each server request is an Intent to ApiService that carries an action, its arguments
 * and a Messenger wrapping mHandler. mHandler handles replies by their what code, updates the
 * shared devices list and notifies the adapter. Tapping or long-pressing a row opens
 * DeviceUnAddDialog, and the status it holds when dismissed chooses the next dialog or request.
 * After a successful add or delete, the list is requested again so it matches the server.
 */
package com.zalvavel.smarthome.devices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceUnAddListFragment extends BaseFragment {

	View view;
	RecyclerView recyclerView;
	Context context;
	UnDeviceAdapter adapter;
	/**
	 * Created on first use and shared by the delete and list requests; each call overwrites its
	 * action and messenger before starting the service.
	 */
	private Intent deviceIntent;
	private RefreshLayout refreshLayout;
	ProgressDialog dialog;
	/**
	 * Sole data source for the adapter, read by position. The list reply clears and refills it,
	 * and a rename reply edits a name in place.
	 */
	private List<WXDevice> devices = new ArrayList<>();
	/**
	 * Kept in fields so mHandler can dismiss them when a reply arrives; roomsDialog is built once
	 * and reused for every row.
	 */
	private AlertDialog renameDialog;
	private ProgressDialog dialogAdd;
	private DeviceRoomsDialog roomsDialog;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_unadddevice_list, container, false);
		init();
		return view;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Goes through the same click handler as the on-screen back button, so pressing back also
	 * swaps in UserFragment.
	 */
	@Override public boolean onBackPressed() {
		view.findViewById(R.id.back).performClick();
		return false;
	}

	private void init() {

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				replaceFragment(new UserFragment());
			}
		});

		// The adapter and layout manager must be set before autoRefresh below, because that call
		// fires onRefresh and the first list request.
		context = getActivity();
		adapter = new UnDeviceAdapter();

		recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override public void onRefresh(RefreshLayout refreshlayout) {
				// Closes the refresh spinner after a fixed 1000 ms delay, not when the reply
				// arrives.
				refreshlayout.finishRefresh(1000);
				sendGetDeviceList();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override public void onLoadMore(RefreshLayout refreshlayout) {

			}
		});
		refreshLayout.autoRefresh();
	}

	class UnDeviceAdapter extends RecyclerView.Adapter<UnDeviceAdapter.MyViewHolder> {

		@Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
		}

		/**
		 * Every row gets the gateway icon whatever the device type. Click and long click both open
		 * the settings dialog, and the captured final device ties each listener to its own row's
		 * item.
		 */
		@Override public void onBindViewHolder(MyViewHolder holder, int position) {
			final WXDevice device = devices.get(position);
			holder.barCode.setText(device.getBarCode());
			holder.name.setText(device.getDeviceName());
			holder.image.setImageResource(R.drawable.user_gateway);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					settingDeviceDialog(device);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View v) {
					settingDeviceDialog(device);
					return true;
				}
			});

		}

		@Override public int getItemCount() {
			// Reports 0 rows for a null or empty list.
			if (devices == null || devices.size() <= 0) {
				return 0;
			} else {
				return devices.size();
			}
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			public final TextView name;
			public final TextView barCode;
			final ImageView image;

			MyViewHolder(View view) {
				super(view);
				AutoUtils.autoSize(view);
				name = view.findViewById(R.id.name);
				barCode = view.findViewById(R.id.barcode);
				image = view.findViewById(R.id.image);
			}
		}
	}

	/**
	 * Replies come in pairs of what codes: 100/101 for add, 154/155 for rename, 186/187 for the
	 * list and 184/185 for delete. In each pair, 101, 155, 187 and 185 handle failure, where obj
	 * is an IOException or null. The other code carries a HashMap whose "stat" value "03" is
	 * treated as success, with "stateMessage" holding the server text.
	 */
	private Handler mHandler = new Handler() {

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IOException e;
			HashMap resultStat;
			switch (msg.what) {
				// add device failed
				case 101:
					if (dialogAdd != null) {
						dialogAdd.dismiss();
					}
					// Here obj is cast to IOException without a check; a null obj falls through to
					// the generic toast.
					e = (IOException) msg.obj;
					if (e != null) {
						ToastUtils.showShort(e.getMessage());
					} else {
						ToastUtils.showShort("添加设备失败");
					}
					break;
				// add device result
				case 100:
					if (dialogAdd != null) {
						dialogAdd.dismiss();
					}
					resultStat = (HashMap) msg.obj;
					if (resultStat == null) {
						ToastUtils.showShort("添加设备失败");
						return;
					}
					// On success, sends the "add.device" broadcast so other components can react,
					// then reloads the list.
					if (resultStat.get("stat").equals("03")) {
						getActivity().sendBroadcast(new Intent("add.device"));
						sendGetDeviceList();
						ToastUtils.showShort("添加设备成功");
					} else {
						ToastUtils.showShort("添加失败:" + resultStat.get("stateMessage").toString());
					}
					break;
				// rename failed
				case 155:
					if (msg.obj != null && msg.obj instanceof IOException) {
						ToastUtils.showShort("修改名称失败" + ((IOException) msg.obj).getMessage());
					} else {
						ToastUtils.showShort("修改名称失败");
					}
					if (renameDialog != null) {
						renameDialog.dismiss();
					}
					break;
				// rename result
				case 154:
					if (msg.obj != null && msg.obj instanceof HashMap) {
						HashMap result = (HashMap) msg.obj;
						String stat = result.get("stat").toString();
						if (stat.equals("03")) {
							ToastUtils.showShort(stat + result.get("stateMessage").toString());
							// Updates the name locally for the first device with a matching
							// barCode, so no list reload is needed. The adapter is then notified
							// to redraw it.
							String barCode = result.get("barCode").toString();
							for (WXDevice dev : devices) {
								if (dev.getBarCode().equals(barCode)) {
									dev.setDeviceName(result.get("deviceName").toString());
									break;
								}
							}
							if (adapter!=null){
								adapter.notifyDataSetChanged();
							}
						} else {
							// In both branches the toast shows the stat code followed by the
							// server message.
							ToastUtils.showShort(stat + result.get("stateMessage").toString());
						}
					}
					if (renameDialog != null) {
						renameDialog.dismiss();
					}
					break;
				// device list request failed
				case 187:
					if (msg.obj != null && msg.obj instanceof IOException) {
						ToastUtils.showLong("获取失败" + ((IOException) msg.obj).getMessage());
					} else {
						ToastUtils.showLong("获取失败");
					}
					break;
				// device list result
				case 186:
					if (msg.obj != null && msg.obj instanceof HashMap) {
						HashMap hash = (HashMap) msg.obj;
						String stat = hash.get("stat").toString();
						Object obj = hash.get("data");
						// Keeps the current list unless stat is "03" and data is an ArrayList. The
						// adapter is still notified below either way.
						if (!stat.equals("03") || obj == null || !(obj instanceof ArrayList)) {
							ToastUtils.showShort("获取错误:" + hash.get("stateMessage"));
						} else {
							// Clearing first makes the reply replace the list rather than append
							// to it. Each item is a Gson LinkedTreeMap, and its barCode,
							// deviceName and deviceType are copied as strings.
							devices.clear();
							for (Object item : (ArrayList) obj) {
								LinkedTreeMap entry = (LinkedTreeMap) item;
								WXDevice device = new WXDevice();
								device.setBarCode(entry.get("barCode").toString());
								device.setDeviceName(entry.get("deviceName").toString());
								device.setDeviceType(entry.get("deviceType").toString());
								devices.add(device);
							}
						}
					} else {
						ToastUtils.showLong("获取错误");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				// delete failed
				case 185:
					if (msg.obj == null || !(msg.obj instanceof IOException)) {
						ToastUtils.showLong("删除错误");
					} else {
						ToastUtils.showLong("删除错误" + ((IOException) msg.obj).getMessage());
					}
					break;
				// delete result
				case 184:
					if (msg.obj == null || !(msg.obj instanceof HashMap)) {
						ToastUtils.showLong("删除错误");
						return;
					}
					resultStat = (HashMap) msg.obj;
					if (resultStat.get("stat").toString().equals("03")) {
						// Reloads from the server. The immediate notify only redraws the current
						// list until the 186 reply refills it.
						sendGetDeviceList();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showLong("删除错误，" + resultStat.get("stateMessage"));
					}
					break;
			}
		}
	};

	/**
	 * Sends the row's barCode for deletion; the reply arrives as 184 or 185.
	 */
	private void sendDeleteDevice(WXDevice device) {
		if (deviceIntent == null) {
			deviceIntent = new Intent(getContext(), ApiService.class);
		}
		deviceIntent.setAction("delete_barcode_in_user");
		deviceIntent.putExtra("messenger", new Messenger(mHandler));
		deviceIntent.putExtra("barCode", device.getBarCode());
		getActivity().startService(deviceIntent);
	}

	/**
	 * Asks for the device list; the reply arrives as 186 or 187 and replaces devices.
	 */
	private void sendGetDeviceList() {
		if (deviceIntent == null) {
			deviceIntent = new Intent(getContext(), ApiService.class);
		}
		deviceIntent.setAction("select_device_list_in_user");
		deviceIntent.putExtra("messenger", new Messenger(mHandler));
		getActivity().startService(deviceIntent);
	}

	/**
	 * The dialog is built once. setBarCode and a fresh listener keep later calls tied to the
	 * current barCode. The add request carries the gateway id, the barCode and the room picked.
	 */
	private void showRoomListDialog(final String barCode) {
		if (roomsDialog == null) {
			roomsDialog = new DeviceRoomsDialog(getContext(), barCode);
		}
		roomsDialog.setBarCode(barCode);
		roomsDialog.setOnClickItemListener(new DeviceRoomsDialog.OnClickItemListener() {
			@Override public void onLongClick(View v, int pos) {
			}

			@Override public void onClick(DialogInterface dialog, HashMap<String, Object> data) {
				// The current gateway is used only as a precondition; the id actually sent is
				// DataUtils.mainGatewayID.
				if (DataUtils.getCurGateWay() == null) {
					ToastUtils.showLong("请先添加网关在操作");
				} else {
					// Stored in dialogAdd so the 100 or 101 branch can close it when the reply
					// comes back.
					dialogAdd = ProgressDialog.show(getActivity(), "", "正在添加设备...");
					Intent intent = new Intent(getContext(), ApiService.class);
					intent.setAction("add_barcode");
					intent.putExtra("gatewayid", DataUtils.mainGatewayID);
					intent.putExtra("barCode", barCode);
					intent.putExtra("roomId", (String) data.get("roomId"));
					intent.putExtra("messenger", new Messenger(mHandler));
					getActivity().startService(intent);
				}
				// Dismissed in both branches, so a missing gateway still closes the room picker.
				roomsDialog.dismiss();
			}
		});
		roomsDialog.show();
	}

	/**
	 * Acts only after the dialog closes, based on its status: 3 opens the room picker, 2 opens
	 * rename and 1 sends delete. Any other status does nothing, so closing without a choice is
	 * harmless.
	 */
	private void settingDeviceDialog(final WXDevice device) {
		final DeviceUnAddDialog dialogAlert = new DeviceUnAddDialog(context);
		dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				switch (dialogAlert.status) {
					case 3:
						showRoomListDialog(device.getBarCode());
						break;
					case 2:
						editDeviceNameDialog(device);
						break;
					case 1:
						sendDeleteDevice(device);
						break;
				}
			}
		});
		dialogAlert.show();
	}

	/**
	 * Builds a new dialog on each call and stores it in renameDialog so the 154 or 155 branch can
	 * close it. The yes button leaves the dialog open until that reply arrives.
	 */
	private void editDeviceNameDialog(final WXDevice device) {
		View renameView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
		final EditText et = renameView.findViewById(R.id.edit);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				String name = et.getText().toString();
				// A name that is empty or only whitespace shows a toast and sends nothing.
				if (!StringUtils.isTrimEmpty(name)) {
					Intent intent = new Intent(getContext(), ApiService.class);
					intent.setAction("modify_barcode_name_in_user");
					intent.putExtra("barCode", device.getBarCode());
					intent.putExtra("name", name);
					intent.putExtra("messenger", new Messenger(mHandler));
					getActivity().startService(intent);
				} else {
					ToastUtils.showShort("名称不能为空!");
				}
			}
		};

		renameDialog = new AlertDialog.Builder(getActivity()).setView(renameView).create();
		renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {

			}
		});
		renameView.findViewById(R.id.yes).setOnClickListener(listener);
		renameView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				renameDialog.dismiss();
			}
		});
		renameDialog.show();
	}

	/**
	 * Confirms, then sends delete_share_gateway with the gateway id and the other user's mobile
	 * number, with replies going to mHandler. The adapter is redrawn on every dismiss, whether the
	 * user chose yes or no.
	 */
	private void deleteGateWayDialog(final Gateway gateway) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_msg, null);
		((TextView) dialogView.findViewById(R.id.message)).setText("你确定要删除此用户?");
		final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				adapter.notifyDataSetChanged();
			}
		});

		dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getContext(), ApiService.class);
				intent.setAction("delete_share_gateway");
				intent.putExtra("messenger", new Messenger(mHandler));
				intent.putExtra("gatewayid", gateway.getGatewayid());
				intent.putExtra("othermobi", gateway.getUserMobi());
				getActivity().startService(intent);
				alertdialog.dismiss();
			}
		});
		dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				alertdialog.dismiss();
			}
		});
		alertdialog.show();
	}
}
