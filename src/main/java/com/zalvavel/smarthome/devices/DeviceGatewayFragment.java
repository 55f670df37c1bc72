/*
 * Shows the user's smart-home gateways in a list and lets the user switch, share, rename or delete
 * them, or make QR codes for them. Every server request goes through ApiService: the fragment
 * starts it with an Intent that carries an action string and a Messenger wrapping mHandler. The
 * service's replies come back as numbered messages, which mHandler turns into toasts, list redraws
 * or follow-up requests. The myshare field decides which list GatewayAdapter draws: the shared
 * DataUtils.gateways for the user's own gateways, or shareGateways for gateways shared with
 * others. Long-pressing an own gateway opens DeviceGatewayDialog, and the status that dialog holds
 * when it closes picks the next dialog or request.
 */
package com.zalvavel.smarthome.devices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.zalvavel.smarthome.utils.ScanCodeActivity;
import com.zalvavel.smarthome.utils.Utils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.LifeMainApis;
import com.zhy.autolayout.utils.AutoUtils;
import com.zxing.CodeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceGatewayFragment extends BaseFragment {
    View view;
    private ProgressBar progressBar;
    private ImageView codeImageView;
    private AlertDialog codedialog;
    private RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    GatewayAdapter adapter;
    Context context;
    ProgressDialog dialog;
    private AlertDialog gatewayDialog;
    /**
     * Read by the adapter on every bind and count, and by onResume, so changing it changes what
     * the list shows on the next redraw.
     */
    private int myshare = -1;//-1 显示我的网关  10 显示我分享给别人的网关
    /**
     * Filled only by message 108, with upper-cased ids, and read by the adapter while in share
     * mode.
     */
    private List<Gateway> shareGateways = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gateway, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In share mode the rows come from shareGateways, so the own-gateway request is skipped
        // and the share view is left as it is.
        if (myshare != 10) {
            sendGetGateWayList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Sends the back key through the back button's listener, which swaps in UserFragment.
        view.findViewById(R.id.back).performClick();
        return false;
    }

    private void sendGetGateWayList() {
        // One Intent is kept and reused, and its action and Messenger are set again on each call
        // so every request carries a fresh reply channel to mHandler.
        if (gatewaysIntent == null) {
            gatewaysIntent = new Intent(getContext(), ApiService.class);
        }
        gatewaysIntent.setAction("get_gateway_list");
        gatewaysIntent.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(gatewaysIntent);
    }

    /**
     * Replies from ApiService arrive here keyed by msg.what. For map replies, every case that
     * checks stat treats only "03" as success, and stateMessage holds the server's error text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On success this rebuilds shareGateways from the reply's data list of maps,
                // upper-casing each gatewayid, and each entry is read for gatewayid, gatewayName
                // and userMobi. An empty or missing list clears the share list and shows a toast
                // instead.
                case 108:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        String stat = obj.get("stat").toString();
                        if (stat.equals("03")) {
                            ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) obj.get("data");
                            if (list == null || list.size() <= 0) {
                                shareGateways.clear();
                                ToastUtils.showLong("我没有分享设备给其他的小伙伴");
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            shareGateways.clear();
                            for (int i = 0; i < list.size(); i++) {
                                LinkedTreeMap<String, Object> map = list.get(i);
                                Gateway gateway = new Gateway();
                                gateway.setGatewayid(map.get("gatewayid").toString().toUpperCase());
                                gateway.setGatewayName(map.get("gatewayName").toString());
                                gateway.setUserMobi(map.get("userMobi").toString());
                                shareGateways.add(gateway);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // A non-success stat shows the stat code joined directly to the server
                        // message, then falls through to redraw the list.
                        ToastUtils.showLong(stat + obj.get("stateMessage").toString());
                    } else {
                        ToastUtils.showLong("获取错误");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // This failure case and case 111 add the IOException message to the toast when one
                // is attached.
                case 109:
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        ToastUtils.showLong("获取失败" + ((IOException) msg.obj).getMessage());
                    } else {
                        ToastUtils.showLong("获取失败");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A success switches to share mode and asks the server for the share list. The
                // break inside the if keeps both success and server errors away from the generic
                // error toast below.
                case 110:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        String stat = obj.get("stat").toString();
                        if (stat.equals("03")) {
                            myshare = 10;
                            Intent intent = new Intent(getContext(), ApiService.class);
                            intent.setAction("my_share_gateway");
                            intent.putExtra("messenger", new Messenger(mHandler));
                            getActivity().startService(intent);
                        } else {
                            ToastUtils.showLong(stat + obj.get("stateMessage").toString());
                        }
                        break;
                    }
                    ToastUtils.showLong("获取错误");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 111:
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        ToastUtils.showLong("获取错误" + ((IOException) msg.obj).getMessage());
                    } else {
                        ToastUtils.showLong("获取错误");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // These cases only redraw the list from its current sources.
                case 124:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 125:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A code reply passes its dataMsg, either a string or a map, to updateCode, which
                // draws it into the open code dialog. Case 131 passes null, which closes that
                // dialog with an error toast.
                case 130:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        updateCode(obj.get("dataMsg"));
                    }
                    break;
                case 131:
                    updateCode(null);
                    break;
                // A successful delete reloads the own-gateway list, and a non-success stat shows
                // nothing.
                case 132:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        String stat = obj.get("stat").toString();
                        if (stat.equals("03")) {
                            ToastUtils.showLong("删除网关成功");
                            sendGetGateWayList();
                        }
                    }
                    break;
                case 133:
                    ToastUtils.showLong("删除网关失败");
                    break;
                case 134:
                    // Rename replies close gatewayDialog first, because its confirm button leaves
                    // it open while the request runs. On success the list is fetched again through
                    // a new Intent.
                    if (gatewayDialog != null) {
                        gatewayDialog.dismiss();
                    }
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        String stat = obj.get("stat").toString();
                        if (stat.equals("03")) {
                            ToastUtils.showLong("修改网关名称成功");
                            Intent intent = new Intent(getContext(), ApiService.class);
                            intent.setAction("get_gateway_list");
                            intent.putExtra("messenger", new Messenger(mHandler));
                            getActivity().startService(intent);
                        } else {
                            ToastUtils.showLong(obj.get("stateMessage").toString());
                        }
                    }
                    break;
                case 135:
                    if (gatewayDialog != null) {
                        gatewayDialog.dismiss();
                    }
                    ToastUtils.showLong("修改网关名称失败");
                    break;
                case 126:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap obj = (HashMap) msg.obj;
                        // Compared as an Object, so this matches only when stat is the String
                        // "03".
                        if (obj.get("stat").equals("03")) {
                            ToastUtils.showShort("授权成功");
                        } else {
                            ToastUtils.showShort("授权失败:" + obj.get("stateMessage"));
                        }
                    }
                    break;
                case 127:
                    ToastUtils.showShort("授权失败");
                    break;
                // Posted one second after a gateway switch to close the progress dialog that the
                // switch opened.
                case 555:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a device opens the scanner only while Wi-Fi is connected; otherwise a
                // toast asks the user to connect first.
                if (NetworkUtils.isWifiConnected()) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), ScanCodeActivity.class);
                    intent.putExtra("title", "添加设备");
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("请先连接WIFI!");
                }
            }
        });
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    // Own mode only redraws, because it reads DataUtils.gateways, which is already
                    // held. Share mode always asks the server again.
                    case R.id.my_gateway:
                        myshare = -1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.my_share:
                        myshare = 10;
                        Intent intent = new Intent(getContext(), ApiService.class);
                        intent.setAction("my_share_gateway");
                        intent.putExtra("messenger", new Messenger(mHandler));
                        getActivity().startService(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // Selects own mode at start. The adapter is created further down, so if the listener runs
        // now it finds adapter null, and the guard in the listener covers that.
        view.findViewById(R.id.my_gateway).performClick();
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new UserFragment());
            }
        });
        // The adapter inflates its rows with this context.
        context = getActivity();
        adapter = new GatewayAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator ends after 1000 ms on its own, whatever the reply, while the
                // reload runs in the background.
                refreshLayout.finishRefresh(1000);
                sendGetGateWayList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no paging, so load-more only ends its indicator.
                refreshLayout.finishLoadMore(1000);
            }
        });

    }

    /**
     * Created lazily by sendGetGateWayList and reused for every list request.
     */
    private Intent gatewaysIntent;

    /**
     * Opens the action dialog for an own gateway and acts only once it is dismissed, using the
     * status it left behind. Status 1 shares by phone number, 2 requests a server share code, 3
     * deletes the gateway, 4 and 5 build the Wi-Fi code with register true or false, and 6 renames
     * it. Any other value does nothing.
     */
    private void settingGateWay(final Gateway gateway) {
        DeviceGatewayDialog dialogAlert = new DeviceGatewayDialog(context);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (dialogAlert.status) {
                    case 1:
                        shareDialog(gateway);
                        break;
                    case 2:
                        shareCodeDialog(gateway);
                        break;
                    case 3:
                        Intent intent = new Intent(getContext(), ApiService.class);
                        intent.setAction("delete_gateway");
                        intent.putExtra("messenger", new Messenger(mHandler));
                        intent.putExtra("gatewayid", gateway.getGatewayid());
                        getActivity().startService(intent);
                        break;
                    case 4:
                        inputWiFiPassDialog(gateway, true);
                        break;
                    case 5:
                        inputWiFiPassDialog(gateway, false);
                        break;
                    case 6:
                        editGatewayNameDialog(gateway);
                        break;
                }
            }
        });
        dialogAlert.show();
    }


    /**
     * Asks for the current Wi-Fi password, then builds a JSON text locally and shows it as a QR
     * code through shareCodeRoleDialog, without calling the service.
     */
    private void inputWiFiPassDialog(final Gateway gateway, final boolean register) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        TextView textView = view.findViewById(R.id.message);
        textView.setVisibility(View.GONE);
        textView.setText("请输入当前WiFi密码");
        final EditText et = view.findViewById(R.id.edit);
        et.setHint("请输入当前WiFi密码");
        et.setHighlightColor(getResources().getColor(R.color.gray));
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the dialog closes so it does not stay on screen.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                final String pass = et.getText().toString();
                String psw = "";
                // A blank or whitespace-only password leaves psw empty. Backslashes are doubled
                // before quotes are escaped, so the backslashes added for quotes are not doubled
                // again. For example, a"b\c first becomes a"b\\c and then a\"b\\c. In the reverse
                // order it would become a\\"b\\c, and that quote would end the JSON string.
                if (!StringUtils.isTrimEmpty(pass)) {
                    psw = pass.replace("\\", "\\\\").replace("\"", "\\\""); // escaped for the JSON text below
                }
                String ssid = Utils.getSSID(getContext());
                String mobi = DataUtils.user;
                String shaPass = DataUtils.pass;
                String secretKey = LifeMainApis.instanceLifeMainApis().apksToken;
                String enable = "false";
                // register decides the text of the enable field.
                if (register) {
                    enable = "ture";
                }
                // A null SSID stops the flow before any code is drawn and shows a failure toast.
                if (ssid == null) {
                    alertdialog.dismiss();
                    ToastUtils.showLong("生成二维码失败");
                    return;
                }
                // The ssid value is inserted with no quotes added, so it has to be JSON text
                // already. The data block carries the login fields from DataUtils, the gateway id
                // and the API token.
                String value = "{\"enable\":\"" + enable + "\",\"company\":\"MYDWXZN\",\"ssid\":" + ssid + ",\"psw\":\"" + psw + "\",\"data\":{\"mobi\":\"" + mobi + "\",\"pass\":\"" + shaPass + "\"," +
                        "\"gatewayid\":\"" + gateway.getGatewayid() + "\",\"secretKey\":\"" + secretKey + "\"}}";
                // Shows the code first and then closes the password dialog.
                shareCodeRoleDialog(value);
                alertdialog.dismiss();
            }
        });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Collects a phone number and requests that the gateway be shared with it. The dialog closes
     * whether or not the number passes the check.
     */
    private void shareDialog(final Gateway gateway) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        TextView textView = view.findViewById(R.id.message);
        textView.setVisibility(View.GONE);
        textView.setText("请输入对方手机号码");
        final EditText et = view.findViewById(R.id.edit);
        et.setHint("请输入对方手机号码");
        et.setHighlightColor(getResources().getColor(R.color.gray));
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = et.getText().toString();
                if (isMobile(num)) {
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("gateway_share");
                    intent.putExtra("gatewayid", gateway.getGatewayid());
                    intent.putExtra("useName", num);
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(intent);
                } else {
                    // An empty entry also gets isMobile's own toast, so two toasts appear.
                    ToastUtils.showShort("输入手机格式不正确!");
                }
                alertdialog.dismiss();
            }
        });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Accepts exactly 11 digits that start with 1 and have 3, 4, 5, 7 or 8 as the second digit.
     * For example, 13812345678 passes, while 12812345678 (second digit 2) and 1381234567 (10
     * digits) fail. Null, empty or blank input shows a toast and returns false without matching.
     */
    public static boolean isMobile(String num) {
        if (!TextUtils.isEmpty(num) && !StringUtils.isTrimEmpty(num)) {
            return num.matches("[1][34578]\\d{9}");
        }
        ToastUtils.showShort("名称不能为空!");
        return false;
    }


    /**
     * Draws a 400 by 400 QR code, with the launcher icon as its logo, into whichever code dialog
     * last set codeImageView and progressBar. Null data is the failure path and closes codedialog.
     */
    private void updateCode(Object data) {
        if (data == null) {
            Toast.makeText(getContext(), "生成二维码失败!", Toast.LENGTH_SHORT).show();
            if (codedialog != null) {
                codedialog.dismiss();
            }
            return;
        }

        // JSON text (the robot's) is encoded as it is; the share reply's map is written as JSON.
        Bitmap mBitmap = CodeUtils.createImage(data instanceof String ? (String) data : new Gson().toJson(data), 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // If no bitmap comes back, the spinner stays visible.
        if (mBitmap != null && codeImageView != null) {
            codeImageView.setVisibility(View.VISIBLE);
            codeImageView.setImageBitmap(mBitmap);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a share code from the server, then opens the code dialog with the spinner showing.
     * The reply reaches updateCode through case 130 or 131. codeImageView and progressBar are
     * reassigned here, so the reply fills this dialog.
     */
    private void shareCodeDialog(final Gateway gateway) {
        if (gateway == null) {
            Toast.makeText(getContext(), "生成二维码失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), ApiService.class);
        intent.setAction("gateway_share_code");
        intent.putExtra("gatewayid", gateway.getGatewayid());
        intent.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(intent);


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_code, null);
        codeImageView = view.findViewById(R.id.share_code);
        progressBar = view.findViewById(R.id.progressbar);

        codeImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        codedialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        codedialog.show();
    }

    /**
     * Shows locally built text as a QR code at once. The image is made visible and updateCode runs
     * right away, with no server round trip.
     */
    private void shareCodeRoleDialog(final String data) {
        if (data == null) {
            Toast.makeText(getContext(), "生成二维码失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_code, null);
        TextView title = view.findViewById(R.id.title);
        title.setText("请扫码授权噢叮机器人");

        codeImageView = view.findViewById(R.id.share_code);
        progressBar = view.findViewById(R.id.progressbar);

        codeImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        codedialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        codedialog.show();
        updateCode(data);
    }

    /**
     * Stored in gatewayDialog so the rename replies (134 and 135) can close it. A blank name keeps
     * the dialog open and shows a toast.
     */
    private void editGatewayNameDialog(final Gateway gateway) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText et = view.findViewById(R.id.edit);
        gatewayDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        gatewayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gatewayName = et.getText().toString();
                if (!StringUtils.isTrimEmpty(gatewayName)) {
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_gateway_name");
                    intent.putExtra("gatewayid", gateway.getGatewayid());
                    intent.putExtra("gatewayName", gatewayName);
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(intent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
            }
        });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayDialog.dismiss();
            }
        });
        gatewayDialog.show();
    }

    /**
     * Confirms removal of one share in the share view, sending the gateway id and the other user's
     * number. Closing the dialog in any way redraws the list.
     */
    private void deleteGateWayDialog(final Gateway gateway) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_msg, null);
        TextView tvmsg = view.findViewById(R.id.message);
        tvmsg.setText("你确定要删除此用户?");
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ApiService.class);
                intent.setAction("delete_share_gateway");
                intent.putExtra("messenger", new Messenger(mHandler));
                intent.putExtra("gatewayid", gateway.getGatewayid());
                intent.putExtra("othermobi", gateway.getUserMobi());
                getActivity().startService(intent);
                alertdialog.dismiss();
            }
        });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Reads myshare on every call, so changing the mode and calling notifyDataSetChanged is enough
     * to switch between the two lists.
     */
    class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gateway, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Share rows show the other user's number after the name, and both a tap and a long
            // press open the removal dialog.
            if (myshare == 10) {
                final Gateway gateway = shareGateways.get(position);
                holder.id.setText(gateway.getGatewayid());
                holder.name.setText(gateway.getGatewayName() + "(" + gateway.getUserMobi() + ")");
                holder.image.setImageResource(R.drawable.user_gateway);
                holder.image2.setVisibility(View.GONE);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        deleteGateWayDialog(gateway);
                        return true;
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGateWayDialog(gateway);
                    }
                });
                return;
            }

            final Gateway gateway = DataUtils.gateways.get(position);
            holder.id.setText(gateway.getBarGate());
            holder.name.setText(gateway.getGatewayName());
            holder.image.setImageResource(R.drawable.user_gateway);
            // image2 is hidden first because a recycled holder may still show the mark it had in
            // the main gateway's row.
            holder.image2.setVisibility(View.GONE);
            if (gateway.getGatewayid().equals(DataUtils.mainGatewayID)) {
                holder.image2.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {   //切换网关
                @Override
                public void onClick(View v) {
                    // Switching happens on the device only. The id is saved upper-cased in
                    // preferences and set in DataUtils, the list redraws to move the mark, an
                    // add.device broadcast goes out, and message 555 closes the progress dialog
                    // one second later.
                    myshare = -1;
                    dialog = ProgressDialog.show(getActivity(), "", "正在切换网关...");
                    SharedPreferences preferences = getActivity().getSharedPreferences("mainGatewayID", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mainGatewayID", gateway.getGatewayid().toUpperCase());
                    // commit writes the preference synchronously, so the new main gateway is
                    // stored before the broadcast goes out.
                    editor.commit();
                    DataUtils.setGatewayId(gateway.getGatewayid());
                    notifyDataSetChanged();
                    context.sendBroadcast(new Intent("add.device"));
                    mHandler.sendEmptyMessageDelayed(555, 1000);
                }
            });
            // A long press on an own gateway opens the action dialog, and returning true stops the
            // tap listener from also firing.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    settingGateWay(gateway);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // In share mode the count is the size of shareGateways. Otherwise it is the size of
            // DataUtils.gateways, with null counted as 0.
            if (myshare == 10) {
                if (shareGateways.size() <= 0) {
                    return 0;
                } else {
                    return shareGateways.size();
                }
            }

            return DataUtils.gateways == null ? 0 : DataUtils.gateways.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {

            final ImageView image;
            final ImageView image2;
            public final TextView name;
            public final TextView id;

            MyViewHolder(View view) {
                super(view);
                // Scales the inflated row before its child views are looked up.
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                id = view.findViewById(R.id.id);
                image = view.findViewById(R.id.image);
                image2 = view.findViewById(R.id.image2);
            }
        }
    }
}
