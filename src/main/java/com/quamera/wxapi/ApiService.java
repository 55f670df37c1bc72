/*
 * Runs requests to a remote server in the background for other parts of the app. A caller starts
 * the service with an action string and extras, onStartCommand picks one handler by that action,
 * and the handler starts a thread that calls a LifeMainApis method, usually with DataUtils.token,
 * passing a LifeApiBack. Most callbacks wrap the outcome in a Message whose what is a fixed code
 * for that handler and whose obj is the response map or the IOException, then send it to the
 * Messenger stored under the "messenger" extra. The "app_input" action instead loads the current
 * gateway, its devices and its online status into DataUtils, then polls for the gateway list until
 * it arrives. A broadcast receiver, registered in onCreate and removed in onDestroy, refreshes the
 * current gateway's device list on a thread pool. State shared between threads lives in DataUtils
 * and in the gatewayListAnswered flag.
 */
package com.quamera.wxapi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 集成的API接口，用来处理与服务器交互的Service
 */

public class ApiService extends Service {


    /**
     * Static, so one pool serves every instance of the service and outlives a destroyed instance.
     * Only the broadcast receiver submits work to it. A cached pool reuses an idle thread when
     * refresh broadcasts arrive close together and creates a new one when none is free. The
     * request handlers start plain threads of their own instead.
     */
    private static ExecutorService fixExecutor = Executors.newCachedThreadPool();
    /**
     * Holds the simple class name, "ApiService", and tags almost every Log call here, including
     * calls made inside callbacks on worker threads.
     */
    private String TAG = ApiService.class.getSimpleName();//当前类中的tag
    /** Set when the server answers a gateway list request; the "app_input" loop then stops asking. */
    private volatile boolean gatewayListAnswered;

    /**
     * Returning null means binding yields no interface, so clients reach this service only through
     * startService. They put a Messenger in the "messenger" extra and get replies on it, with no
     * bound connection needed.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return null;
    }

    /**
     * onCreate runs once per service instance, not on each startService call, so the receiver is
     * registered only once. onDestroy undoes the registration, and both calls must receive the
     * same broadcastReceiver object.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Only actions added here reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("rename.scene");
        intentFilter.addAction("add.device");
        intentFilter.addAction("setting.scene");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 根据 intent 的 action 分发到对应的接口请求，结果通过 intent 中的 messenger 回传
     *
     * @param intent
     * @param flags
     * @param startId
     * @return 父类的返回值
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null || intent.getAction() == null) {//没有 intent 或 action 则不处理
            return super.onStartCommand(intent, flags, startId);
        }
        // Branches are tested top to bottom and the first match wins. The contains branches accept
        // any action that includes the key, while the equals branches need the exact string. For
        // example, a new action named "get_rooms_all" would be taken by the get_rooms branch
        // before any later test could see it.
        String action = intent.getAction();
        if (action.contains("app_input")) {//获取当前网关信息，并循环请求网关列表直到取到为止
            // Everything runs on one new thread, so onStartCommand, which Android calls on the
            // main thread, returns at once. Each app_input start creates its own thread and loop,
            // and all loops share gatewayListAnswered, so a later start also resets the flag for
            // loops already running. getCurrentGateWay issues its request from this thread before
            // the first poll.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getCurrentGateWay();
                    // Polls once a second until DataUtils.gateways holds at least one gateway or
                    // the server has answered (an account may have none). Each pass starts a new
                    // request thread, so slow replies can overlap and several can be in flight at
                    // once. An interrupt ends the loop. Without extras sendGetGatewayList makes no
                    // request, so there is nothing to poll.
                    gatewayListAnswered = false;
                    while (DataUtils.gateways.size() <= 0 && !gatewayListAnswered && intent.getExtras() != null) {
                        sendGetGatewayList(intent);
                        try {
                            // The sleep spaces requests, not replies. If each reply takes 2.5 s,
                            // requests go out at 0, 1 and 2 s, the first reply sets the flag at
                            // 2.5 s, and the check at 3 s ends the loop after three requests.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }).start();

        } else if (intent.getAction().contains("app_select_gateway")) {//选择网关时不做处理
        } else if (intent.getAction().contains("scene_setting")) {//进行模式设置
            settingScene(intent);
        } else if (intent.getAction().contains("modify_password")) {//忘记密码重置密码
            sendFindPassword(intent);
        } else if (intent.getAction().contains("modify_register")) {//注册
            sendRegisterAccount(intent);
        } else if (intent.getAction().contains("modify_code")) {//发送请求验证码
            sendCodeToPhone(intent);
        } else if (intent.getAction().equals("add_barcode")) {//添加设备
            sendBarcodeToGateway(intent);
        } else if (intent.getAction().contains("get_rooms")) {//获取房间列表
            sendDoSelectRoom(intent);
        } else if (intent.getAction().contains("add_room")) {//新增房间
            sendAddRoom(intent);
        } else if (action.contains("delete_room")) {//删除房间
            sendDeleteRoom(intent);
        } else if (action.contains("modify_room")) {//修改房间名称
            sendModifyRoomName(intent);
        } else if (action.contains("my_share_gateway")) {//多用户共享
            sendMyShareGateway(intent);
        } else if (action.contains("delete_share_gateway")) {//删除共享的网关设备
            sendDeleteShareGateway(intent);
        } else if (action.equals("bind_gateway")) {//绑定网关
            sendBindGateway(intent);
        } else if (action.equals("bind_gateway_by_code")) {//绑定网关二维码
            sendQRBindGateway(intent);
        } else if (action.contains("get_gateway_list")) {//获取网关列表
            sendGetGatewayList(intent);
        } else if (action.equals("gateway_share")) {//网关共享
            sendGetGatewayShare(intent);
        } else if (action.contains("gateway_share_code")) {//网关共享密码
            sendGetGatewayShareCode(intent);
        } else if (action.contains("delete_gateway")) {//网关删除
            sendDeleteGateway(intent);
        } else if (action.contains("modify_gateway_name")) {//网关修改名称
            sendModifyGatewayName(intent);
        } else if (action.equals("action_cmd")) {//网关的动作
            sendActionCmd(intent);
        } else if (action.equals("modify_switch_name")) {//修改开关名称
            sendModifySwitchName(intent);
        } else if (action.equals("delete_device")) {//删除设备
            sendDeleteDevice(intent);
        } else if (action.equals("modify_device_name")) {//修改设备名称
            sendModifyDeviceName(intent);
        } else if (action.equals("modify_device_room")) {//修改设备位置
            sendModifyDeviceRoom(intent);
        } else if (action.equals("get_all_controller")) {//获取所有遥控器列表
            sendGetAllController(intent);
        } else if (action.equals("get_controller_state")) {//遥控器状态类型
            sendGetControllerState(intent);
        } else if (action.equals("get_controller_action")) {//控制空调遥控器命令
            sendActionController(intent);
        } else if (action.equals("get_TV_controller_action")) {//控制电视、机顶盒等遥控器命令
            sendTVActionController(intent);
        } else if (action.equals("modify_controller_name")) {//修改遥控器命名
            sendModifyControllerName(intent);
        } else if (action.equals("delete_controller")) {//删除遥控器
            sendDeleteController(intent);
        } else if (action.equals("get_controller_brand_list")) {//获取所有遥控器品牌
            sendGetControllerBrandList(intent);
        } else if (action.equals("get_controller_test_power")) {//测试遥控器命令
            sendTestControllerPower(intent);
        } else if (action.equals("get_controller_save")) {//保存遥控器
            sendSaveController(intent);
        } else if (action.equals("get_test_remote_id")) {//测试遥控器
            sendSelectControllerRemoteId(intent);
        } else if (action.equals("get_push_msg_list")) {//获取推送列表
            sendGetPushMsg(intent);
        } else if (action.equals("check_barcode")) {//新版本检查设备
            sendCheckBarcodeByAccount(intent);
        } else if (action.equals("add_barcode_to_user")) {//新版本添加设备
            sendAddBarcodeByAccount(intent);
        } else if (action.equals("delete_barcode_in_user")) {//新版本删除设备
            sendDeleteBarcodeByAccount(intent);
        } else if (action.equals("modify_barcode_name_in_user")) {//新版本修改设备名称
            sendModifyDeviceNameByAccount(intent);
        } else if (action.equals("select_device_list_in_user")) {//新板本查询设备列表
            sendDeviceListInAccount(intent);
        }

        // Every path returns the base Service result, including an action that matches no branch
        // and does nothing. The handlers have only started their threads by this point, so the
        // return does not wait for any request.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this call must stay
        // paired one-to-one with the registration.
        unregisterReceiver(broadcastReceiver);
    }

    //取推送列表
    private void sendGetPushMsg(Intent intent) {
        // Extras are read on the calling thread and held in final locals so the worker thread and
        // the callbacks can capture them. getExtras() is not null-checked here or in most handlers
        // below, so callers must always attach extras. A value stored under one of these keys with
        // a type other than Messenger or String fails its cast with ClassCastException.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayId = (String) intent.getExtras().get("gatewayId");
        final String indexSize = (String) intent.getExtras().get("indexSize");
        // A new thread per request keeps network work off the main thread. Nothing tracks or
        // cancels it, so the request runs to completion and its reply is still sent if the service
        // is destroyed in the meantime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // DataUtils.token is read when this thread runs, not when the intent arrived, so a
                // token changed in between is the one sent. Replies use 230 for the response map
                // and 231 for the IOException.
                LifeMainApis.instanceLifeMainApis().doGetPushMsg(null, null, DataUtils.token, gatewayId, indexSize, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        // A missing "messenger" extra makes the call fire-and-forget: the request
                        // still runs, but no one hears the outcome. The same null check guards
                        // every reply path in the handlers below.
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 230;
                            message.obj = responseMap;
                            try {
                                // Messenger.send throws RemoteException when the receiving side
                                // has gone away. The exception is only printed, so a lost reply is
                                // neither retried nor reported anywhere else.
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only IOException reaches this callback, as the LifeApiBack signature
                    // declares. The exception object itself becomes obj, so the receiver can read
                    // its message.
                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 231;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 取当前设备的遥控器匹配类型
     *
     * @param intent
     */
    private void sendSelectControllerRemoteId(Intent intent) {
        // Reads the device code, device type id and brand id, and passes them in that order after
        // the token to doSelectRidsByControllerType. Replies 218 with the response map or 219 with
        // the IOException.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String deviceTypeId = (String) intent.getExtras().get("deviceTypeId");
        final String brandID = (String) intent.getExtras().get("brandID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doSelectRidsByControllerType(null, null, DataUtils.token, deviceCode, deviceTypeId, brandID, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 218;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 219;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //保存遥控器匹配
    private void sendSaveController(Intent intent) {
        // Reads device code, type id, controller name and remote id, which go to doSaveController
        // in that same order after the token. Replies 216 on success and 217 on failure.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String deviceTypeId = (String) intent.getExtras().get("deviceTypeId");
        final String controllerName = (String) intent.getExtras().get("controllerName");
        final String remoteId = (String) intent.getExtras().get("remoteId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer thread only starts this inner one, which makes the request. The call
                // still runs off the caller's thread, as in the single-thread handlers, but one
                // extra short-lived thread is started per request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LifeMainApis.instanceLifeMainApis().doSaveController(null, null, DataUtils.token, deviceCode, deviceTypeId, controllerName, remoteId, new LifeApiBack() {
                            @Override
                            public void responseString(String value, HashMap<String, Object> responseMap) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 216;
                                    message.obj = responseMap;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void responseException(IOException e) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 217;
                                    message.obj = e;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }).start();

    }

    /**
     * 测试遥控器电源命令
     *
     * @param intent
     */
    private void sendTestControllerPower(Intent intent) {
        // The device code, type id and remote id go to doTestPowerSupplyController in the order
        // they are read. Replies 214 with the response map or 215 with the IOException.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String deviceTypeId = (String) intent.getExtras().get("deviceTypeId");
        final String remoteId = (String) intent.getExtras().get("remoteId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doTestPowerSupplyController(null, null, DataUtils.token, deviceCode, deviceTypeId, remoteId, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 214;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 215;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 获取所有遥控器品牌
     *
     * @param intent
     */
    private void sendGetControllerBrandList(Intent intent) {
        // Requests the brand list for one device code and type id. Replies 212 with the map or 213
        // with the IOException. Nothing is cached, so every call makes a fresh request.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String deviceTypeId = (String) intent.getExtras().get("deviceTypeId");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doGetAllControllerBrandList(null, null, DataUtils.token, deviceCode, deviceTypeId, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 212;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 213;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * 删除遥控器
     *
     * @param intent
     */
    private void sendDeleteController(Intent intent) {
        // Deletes the controller identified by the device code and controller number together.
        // Replies 210 or 211, and DataUtils is not updated here.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String controllerNumber = (String) intent.getExtras().get("controllerNumber");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doDeleteController(null, null, DataUtils.token, deviceCode, controllerNumber, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 210;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 211;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    //修改遥控器命名
    private void sendModifyControllerName(Intent intent) {
        // Uses the same key pair as sendDeleteController plus the new name. Replies 208 on success
        // and 209 on failure, and DataUtils is left unchanged.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String controllerNumber = (String) intent.getExtras().get("controllerNumber");
        final String controllerName = (String) intent.getExtras().get("controllerName");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doUpdateControllerName(null, null, DataUtils.token, deviceCode, controllerNumber, controllerName, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 208;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 209;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Sends a single key id, read from "kfid", for the controller chosen by device code and
     * number. sendActionController sends a whole air-conditioner state instead. Replies 204 or
     * 205.
     */
    private void sendTVActionController(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String controllerNumber = (String) intent.getExtras().get("controllerNumber");
        final String kfid = (String) intent.getExtras().get("kfid");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doYunActionNotController(null, null, DataUtils.token, deviceCode, controllerNumber, kfid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 204;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 205;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    //控制空调遥控
    private void sendActionController(Intent intent) {
        // Reads power state, mode, wind speed and temperature as strings and passes them through
        // unchanged after the device code and controller number. A missing key arrives as null,
        // since Bundle.get returns null for absent keys. Replies 202 or 203.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String deviceCode = (String) intent.getExtras().get("deviceCode");
        final String controllerNumber = (String) intent.getExtras().get("controllerNumber");
        final String powerState = (String) intent.getExtras().get("powerState");
        final String modelType = (String) intent.getExtras().get("modelType");
        final String windSpeed = (String) intent.getExtras().get("windSpeed");
        final String temp = (String) intent.getExtras().get("temp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doYunActionController(null, null,
                        DataUtils.token, deviceCode, controllerNumber, powerState, modelType, windSpeed, temp, new LifeApiBack() {
                            @Override
                            public void responseString(String value, HashMap<String, Object> responseMap) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 202;
                                    message.obj = responseMap;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void responseException(IOException e) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 203;
                                    message.obj = e;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });

            }
        }).start();

    }

    //获取遥控器当前的状态
    private void sendGetControllerState(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        // Here the device code comes from the "barCode" extra, while most controller handlers read
        // "deviceCode". A caller that uses the wrong key sends a null code.
        final String deviceCode = (String) intent.getExtras().get("barCode");
        final String controllerNumber = (String) intent.getExtras().get("controllerNumber");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Replies 200 with the state map or 201 with the IOException. The state is only
                // forwarded, not stored.
                LifeMainApis.instanceLifeMainApis().doSelectControllerState(null, null, DataUtils.token, deviceCode, controllerNumber, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 200;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 201;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //查询遥控器列表
    private void sendGetAllController(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        // As in sendGetControllerState, the key is "barCode". The list is returned only in the 158
        // reply and nothing is stored locally; 159 carries a failure.
        final String deviceCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doGetAllController(null, null, DataUtils.token, deviceCode, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 158;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 159;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //修改设备位置
    private void sendModifyDeviceRoom(Intent intent) {
        // Reads gateway id, bar code and room id. The request uses the gateway id from the intent,
        // but the refresh after success uses DataUtils.mainGatewayID.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String roomId = (String) intent.getExtras().get("roomId");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doUpdateDeviceRoom(null, null, DataUtils.token, gatewayid, barCode, roomId, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {

                        // The main gateway's device list is requested again before the 156 reply,
                        // so DataUtils picks up the new room. Whether that refresh has finished
                        // when the reply goes out depends on how LifeMainApis delivers its
                        // callbacks. A failure (157) triggers no refresh.
                        getCurrentGateWayDeviceList(DataUtils.mainGatewayID);
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 156;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 157;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //新删除一个设备
    private void sendDeleteBarcodeByAccount(Intent intent) {
        // Deletes by bar code and token only, with no gateway id, unlike sendDeleteDevice. Replies
        // 184 or 185, the same codes sendQRBindGateway sends.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String barCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewDeleteDeviceUser(null, null, DataUtils.token, barCode, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 184;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 185;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //新增一个设备
    private void sendAddBarcodeByAccount(Intent intent) {
        // Adds a device by bar code alone. Replies 182 with the map or 183 with the IOException,
        // and DataUtils is not changed.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String barCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewAddDeviceUser(null, null, DataUtils.token, barCode, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 182;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 183;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //检查设备，是否有存在
    private void sendCheckBarcodeByAccount(Intent intent) {
        // Sends only the bar code and token to doVerificationDevice. Replies 180 or 181 and leaves
        // DataUtils untouched.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String barCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doVerificationDevice(null, null, DataUtils.token, barCode, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 180;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 181;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 获取所有设备的列表
     * @param intent
     */
    private void sendDeviceListInAccount(Intent intent) {
        // Needs no extra other than the messenger. The list is only forwarded in the 186 reply
        // (187 on failure). Unlike getCurrentGateWayDeviceList, it builds no WXDevice objects and
        // changes no gateway.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewSendDeviceList(null, null, DataUtils.token, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 186;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 187;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 修改设备名称
     *
     * @param intent
     */
    private void sendModifyDeviceNameByAccount(Intent intent) {
        // Sends the bar code and new name with no gateway id. Replies 154 or 155, the same codes
        // as sendModifyDeviceName, so a receiver cannot tell the two apart by code alone.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String name = (String) intent.getExtras().get("name");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewUpdateDeviceUser(null, null, DataUtils.token, barCode, name, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 154;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 155;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //修改设备名称
    private void sendModifyDeviceName(Intent intent) {
        // Reads gateway id, bar code and name, but the call below takes them in a different order.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String name = (String) intent.getExtras().get("name");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The arguments go name, bar code, gateway id, the reverse of the read order.
                // Swapping two String arguments would still compile and send the wrong values.
                LifeMainApis.instanceLifeMainApis().doNewUpadateDevice(null, null, DataUtils.token, name, barCode, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 154;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 155;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //删除设备
    private void sendDeleteDevice(Intent intent) {
        // Reads gateway id and bar code. Replies 152 with the map or 153 with the IOException.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // doNewDeleteDevice takes the bar code before the gateway id, the opposite of the
                // read order above.
                LifeMainApis.instanceLifeMainApis().doNewDeleteDevice(null, null, DataUtils.token, barCode, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 152;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 153;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //修改开关回路名称，使用当前主网关，不回传结果
    private void sendModifySwitchName(Intent intent) {
        final Messenger messenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String loopNumber = (String) intent.getExtras().get("loopNumber");
        final String newName = (String) intent.getExtras().get("newName");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null token is replaced before the call, while the other handlers pass
                // DataUtils.token as it is. The loop number, new name and bar code all come from
                // the intent.
                LifeMainApis.instanceLifeMainApis().doNewUpadateDeviceLoopName(null, null, DataUtils.token == null ? "" : DataUtils.token, DataUtils.mainGatewayID, newName, loopNumber, barCode, null);
            }
        }).start();

    }

    /**
     * 准备去发送修改开关等的具体动作
     *
     * @param intent
     */
    private void sendActionCmd(Intent intent) {
        // Reads gateway id, bar code, loop number and action mark, and passes all four to
        // doNewActionDevice in read order. Replies 150 or 151, codes settingScene also uses.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String loopNumber = (String) intent.getExtras().get("loopNumber");
        final String actionMark = (String) intent.getExtras().get("actionMark");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewActionDevice(null, null, DataUtils.token, gatewayid, barCode, loopNumber, actionMark, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        // The log line is written before the reply, whether or not a messenger was
                        // given.
                        Log.d(TAG, "responseString: 状态150");
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 150;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        Log.d(TAG, "responseException: 状态151");
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 151;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //修改网关名称
    private void sendModifyGatewayName(Intent intent) {
        // Sends the gateway id and new name. Replies 134 or 135, and nothing in DataUtils is
        // updated here.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String gatewayName = (String) intent.getExtras().get("gatewayName");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doNewUpateGatewayName(null, null, DataUtils.token, gatewayid, gatewayName, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 134;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 135;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //删除网关
    private void sendDeleteGateway(Intent intent) {
        // Deletes the gateway named by "gatewayid". Replies 132 or 133, and neither
        // DataUtils.gateways nor mainGatewayID is changed here.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doActionNewDeleteGatewayAmin(null, null, DataUtils.token, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 132;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 133;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 用户获取网关授权码
     *
     * @param intent
     */
    private void sendGetGatewayShareCode(Intent intent) {
        // Reached by the "gateway_share_code" action. Fetches gateway info with doGetGatewayMsg
        // for the given id and replies 130 or 131.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doGetGatewayMsg(null, null, DataUtils.token, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 130;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 131;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //网关共享
    private void sendGetGatewayShare(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String useName = (String) intent.getExtras().get("useName");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fixed "0" is passed between the gateway id and the user name read from
                // "useName". Replies 126 or 127.
                LifeMainApis.instanceLifeMainApis().doNewAddGatewayNewMobi(null, null, DataUtils.token, gatewayid, "0", useName, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 126;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 127;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //获取网关列表，并保存到本地
    private void sendGetGatewayList(Intent intent) {
        // The only handler that checks for missing extras. When they are absent it returns with no
        // request and no reply.
        if (intent == null || intent.getExtras() == null) return;
        // The messenger may be absent. The list is still saved and gatewayListAnswered still set;
        // only the 124 reply is skipped.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Needs only the token, which is read as each request starts, so polls made before
                // and after a token change send different values.
                LifeMainApis.instanceLifeMainApis().doGetGatewayidList(null, null, DataUtils.token, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        // The list is saved before the reply is sent, so a handler acting on 124
                        // reads the new DataUtils state. The polling loop in onStartCommand also
                        // watches DataUtils.gateways and gatewayListAnswered.
                        DataUtils.saveGatewayListInfos(responseMap);
                        gatewayListAnswered = true;
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 124;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {

                        // A failure neither saves the list nor sets gatewayListAnswered, so the
                        // app_input loop keeps polling once a second. A 125 reply goes out on each
                        // failed poll.
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 125;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Binds by the code under "barGate" in one request, where sendBindGateway needs two. Replies
     * 184 or 185, the codes sendDeleteBarcodeByAccount also sends.
     */
    private void sendQRBindGateway(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String barGate = (String) intent.getExtras().get("barGate");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doActionQRBindGateway(null, null, DataUtils.token, barGate, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 184;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 185;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //绑定网关
    private void sendBindGateway(Intent intent) {
        // Reads the MAC and gateway name. The name is used only in the second request.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String mac = (String) intent.getExtras().get("mac");
        final String gatewayName = (String) intent.getExtras().get("gatewayName");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // First step: looks up the gateway id and type by MAC. The bind request is made
                // from inside this callback, so it runs only after the lookup has answered.
                LifeMainApis.instanceLifeMainApis().checkNewGetGatewayidbyMAC(null, null, DataUtils.token, mac, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {

                        // The bind goes ahead only when the map is non-null and its "stat" equals
                        // "03". A non-null map must contain "stat", otherwise calling equals on
                        // the missing value throws NullPointerException.
                        if (responseMap != null && responseMap.get("stat").equals("03")) {
                            String type = (String) responseMap.get("type");
                            final String gatewayid = (String) responseMap.get("gatewayid");
                            // The type and gateway id from the lookup go straight into
                            // doActionNewBindGateway, with the name from the intent. Its success
                            // is the only path that produces a 120 reply.
                            LifeMainApis.instanceLifeMainApis().doActionNewBindGateway(null, null, DataUtils.token, gatewayid, gatewayName, type, new LifeApiBack() {
                                @Override
                                public void responseString(String value, HashMap<String, Object> responseMap) {
                                    if (mMessenger != null) {
                                        Message message = new Message();
                                        message.what = 120;
                                        message.obj = responseMap;
                                        try {
                                            mMessenger.send(message);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void responseException(IOException e) {
                                    if (mMessenger != null) {
                                        Message message = new Message();
                                        message.what = 121;
                                        message.obj = e;
                                        try {
                                            mMessenger.send(message);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            // A lookup that answers without the expected "stat" is treated as a
                            // failure: reply 121 with a new IOException, so the caller handles it
                            // the same way as a network error.
                            if (mMessenger != null) {
                                Message message = new Message();
                                message.what = 121;
                                // A null map gets a fixed message. Otherwise the server's
                                // "stateMessage" text is used, which must be present because
                                // toString is called on it.
                                message.obj = new IOException(responseMap == null ? "验证mac失败" : responseMap.get("stateMessage").toString());
                                try {
                                    mMessenger.send(message);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }

                    // A lookup failure also replies 121, so all three failure paths share one code
                    // and differ only in the exception's message.
                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 121;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the gateway id and the "othermobi" value. Replies 110 or 111.
     */
    private void sendDeleteShareGateway(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String othermobi = (String) intent.getExtras().get("othermobi");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doNewDeleteGateway(null, null, DataUtils.token, gatewayid, othermobi, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 110;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 111;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only the token is sent. Replies 108 with the map or 109 with the IOException.
     */
    private void sendMyShareGateway(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As in sendSaveController, the outer thread only starts this one, which makes the
                // request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LifeMainApis.instanceLifeMainApis().doNewShareToOther(null, null, DataUtils.token, new LifeApiBack() {
                            @Override
                            public void responseString(String value, HashMap<String, Object> responseMap) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 108;
                                    message.obj = responseMap;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void responseException(IOException e) {
                                if (mMessenger != null) {
                                    Message message = new Message();
                                    message.what = 109;
                                    message.obj = e;
                                    try {
                                        mMessenger.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }).start();
    }

    //修改房间名称
    private void sendModifyRoomName(Intent intent) {
        // Reads gateway id, room id and new name. Replies 106 or 107; 106 is also the success code
        // of sendRegisterAccount.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String roomId = (String) intent.getExtras().get("roomId");
        final String roomName = (String) intent.getExtras().get("roomName");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doUpdateRoomName(null, null, DataUtils.token, gatewayid, roomId, roomName, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 106;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 107;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes a room identified by gateway id and room id. DataUtils is not updated here.
     */
    private void sendDeleteRoom(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String roomId = (String) intent.getExtras().get("roomId");
        new Thread(new Runnable() {
            @Override
            public void run() {

                LifeMainApis.instanceLifeMainApis().doDeleteRoom(null, null, DataUtils.token, gatewayid, roomId, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            // Codes 104/105 are shared with sendFindPassword, and 105 with
                            // sendRegisterAccount.
                            message.what = 104;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 105;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    //新增房间
    private void sendAddRoom(Intent intent) {
        // Replies 102 on success and 103 on failure; 103 is also the failure code of
        // sendCodeToPhone.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String roomName = (String) intent.getExtras().get("roomName");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doAddRoom(null, null, DataUtils.token, gatewayid, roomName, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 102;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 103;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 找回密码
     *
     * @param intent
     */
    private void sendFindPassword(Intent intent) {
        // Uses no token. User, app key, new password and code all come from the intent.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String user = (String) intent.getExtras().get("user");
        final String appkey = (String) intent.getExtras().get("appkey");
        final String pass = (String) intent.getExtras().get("pass");
        final String code = (String) intent.getExtras().get("code");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The first argument is null and the app key comes before the user.
                // checkRequestCodeBaseURL in sendCodeToPhone takes the user first.
                LifeMainApis.instanceLifeMainApis().findPassword(null, appkey, user, pass, code, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            // Codes 104/105 are also used by sendDeleteRoom, and 105 by
                            // sendRegisterAccount.
                            message.what = 104;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 105;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    private void sendRegisterAccount(Intent intent) {
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        // Reads user, appkey, pass and code, with no token. Replies 106 with the response map, or
        // 105 on failure.
        final String user = (String) intent.getExtras().get("user");
        final String appkey = (String) intent.getExtras().get("appkey");
        final String pass = (String) intent.getExtras().get("pass");
        final String code = (String) intent.getExtras().get("code");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the same argument order as findPassword in sendFindPassword: null, app key,
                // user, password, code.
                LifeMainApis.instanceLifeMainApis().registerAccount(null, appkey, user, pass, code, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 106;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 105;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //发送手机验证码
    private void sendCodeToPhone(Intent intent) {
        // Reads only the user and app key; no token is involved.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String user = (String) intent.getExtras().get("user");
        final String appkey = (String) intent.getExtras().get("appkey");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Takes the user before the app key. Replies 101 on success, which is the failure
                // code of sendBarcodeToGateway and sendDoSelectRoom.
                LifeMainApis.instanceLifeMainApis().checkRequestCodeBaseURL(null, user, appkey, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Replies 103 on failure, the same code as sendAddRoom's failure reply.
                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 103;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * 设置面板场景，并更新设备图片
     *
     * @param intent
     */
    private void settingScene(Intent intent) {
        // Reads gateway id, image, control codes, loop code and bar code from the intent.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String image = (String) intent.getExtras().get("image");
        final String controlCodes = (String) intent.getExtras().get("controlCodes");
        final String loopCode = (String) intent.getExtras().get("loopCode");
        final String barCode = (String) intent.getExtras().get("barCode");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The scene call also carries the image. Its result alone decides the reply, 150
                // or 151, the codes sendActionCmd also uses.
                LifeMainApis.instanceLifeMainApis().doSetPaneScene(null, null, DataUtils.token, gatewayid, barCode, loopCode, controlCodes, image, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 150;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 151;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

                // Issued on the same thread right after doSetPaneScene returns, with no callback.
                // It runs whatever the scene call's result, and its own outcome is never reported.
                LifeMainApis.instanceLifeMainApis().doNewUpadateDeviceImage(null, null, DataUtils.token, gatewayid, barCode, image);

            }
        }).start();
    }

    /**
     * 1 得到当前网关
     * 2 得到当前网关的 设备列表 以及当前 网关的上下线状态
     */

    private void getCurrentGateWay() {
        // Runs on the app_input thread before polling begins. With no token it returns without any
        // request, so the device list and online status are not loaded either.
        String token = DataUtils.token;
        if (token == null || token.length() <= 0) {
            Log.i(TAG, " 13  token  is null");
            return;
        }
        // The device-list and online-status requests start only from inside this success callback,
        // so they always follow the current-gateway answer. A failure only logs.
        LifeMainApis.instanceLifeMainApis().doSelectGatewayAction(null, null, token, new LifeApiBack() {
            @Override
            public void responseString(String value, HashMap<String, Object> responseMap) {

                // responseMap is used here without a null check, unlike in the device-list
                // callback. The id counts only when it is a String.
                Object gatewayid = responseMap.get("gatewayid");
                if (gatewayid != null && gatewayid instanceof String) {
                    SharedPreferences mainGatewayIDs = ApiService.this.getSharedPreferences("mainGatewayID", MODE_PRIVATE);

                    if (DataUtils.getCurGateWay() == null) {    //本地当前网关不存在时才保存
                        String gatewayId = (String) gatewayid;
                        // The id is trimmed and upper-cased before both stores. For example, "
                        // ab12 " becomes "AB12" in DataUtils and in the "mainGatewayID"
                        // preferences entry.
                        DataUtils.setGatewayId(gatewayId.trim().toUpperCase());
                        SharedPreferences.Editor edit = mainGatewayIDs.edit();
                        edit.putString("mainGatewayID", gatewayId.trim().toUpperCase());
                        // commit writes synchronously and returns whether it succeeded; that
                        // result is ignored.
                        edit.commit();
                    }
                }
                // Reached whether or not an id came back or was saved, so both requests use
                // whatever DataUtils.mainGatewayID holds now. When it is null, each returns after
                // logging.
                getCurrentGateWayDeviceList(DataUtils.mainGatewayID);
                getCurrentGateWayOnlineStatus(DataUtils.mainGatewayID);
            }

            @Override
            public void responseException(IOException e) {
                Log.i(TAG, " 13  当前 token IOException:" + e.getMessage());
            }
        });
    }

    /**
     * 得到当前网关下面的设备列表
     *
     * @param curGatewayId
     */
    private void getCurrentGateWayDeviceList(String curGatewayId) {
        if (curGatewayId == null) {
            Log.i(TAG, "curGatewayId is null");
            return;
        }
        // Callers are getCurrentGateWay, a successful room change and each refresh broadcast, and
        // all of them pass DataUtils.mainGatewayID.
        LifeMainApis.instanceLifeMainApis().doNewGetDeviceList(null, null, DataUtils.token, curGatewayId, new LifeApiBack() {
            @Override
            public void responseString(String value, HashMap<String, Object> responseMap) {
                Log.i(TAG, "当前网关下的设备列表更新 \n" + value);
                // A null map is only logged, and DataUtils keeps its earlier devices.
                if (responseMap == null) {
                    Log.i(TAG, "当前网关下的设备列表更新 " + value);
                } else {
                    Gateway curGateWay = DataUtils.getCurGateWay();
                    Object data = responseMap.get("data");
                    // All three conditions must hold. Otherwise a non-null response is dropped
                    // without logging.
                    if (data != null && data instanceof List && curGateWay != null) {
                        List<LinkedTreeMap> devices = (List<LinkedTreeMap>) data;
                        for (int i = 0; i < devices.size(); i++) {
                            LinkedTreeMap device = devices.get(i);
                            if (device != null) {
                                // barCode, roomId, deviceName, deviceImage and deviceType are each
                                // read with toString, so every device entry must contain all five.
                                // A missing one throws NullPointerException and the remaining
                                // entries are not added.
                                String barCode = device.get("barCode").toString();
                                String roomId = device.get("roomId").toString();
                                WXDevice wxDevice = new WXDevice();
                                wxDevice.setBarCode(barCode);
                                wxDevice.setDeviceName(device.get("deviceName").toString());
                                wxDevice.setDeviceImage(device.get("deviceImage").toString());
                                wxDevice.setRoomId(roomId);
                                wxDevice.setDeviceType(device.get("deviceType").toString());
                                // The raw "loopData" value is passed on exactly as Gson parsed it.
                                wxDevice.updateLoopData(device.get("loopData"));
                                Log.i(TAG, " 添加设备 " + barCode + " 到 " + curGateWay.getGatewayid() + device.get("deviceImage").toString());
                                // Stored under the bar code. Nothing here removes a device that is
                                // absent from this response.
                                curGateWay.devices.put(barCode, wxDevice);
                            } else {
                                Log.i("ApiService 13", "" + device);
                            }
                        }
                    }
                }
            }

            @Override
            public void responseException(IOException e) {
                Log.i(TAG, "当前网关下的设备列表更新 0" + e.getMessage());
            }
        });
    }

    /**
     * 得到当前网关的上下线状态
     */
    private void getCurrentGateWayOnlineStatus(String curGatewayId) {
        // The parameter is used only for this null check, while the request below reads
        // DataUtils.mainGatewayID. Every call site passes that same field.
        if (curGatewayId == null) {
            Log.i(TAG, "curGatewayId is null");
            return;
        }
        LifeMainApis.instanceLifeMainApis().doSelectGatewayConn(null, null, DataUtils.token, DataUtils.mainGatewayID, new LifeApiBack() {
            @Override
            public void responseString(String value, HashMap<String, Object> responseMap) {
                // The map must have "gatewayid", and for a matching gateway also "stat". A map
                // without the id is only logged.
                if (responseMap != null && responseMap.get("gatewayid") != null) {
                    for (Gateway gateway : DataUtils.gateways) {
                        // Only the stored id is upper-cased, so the server's id must already be
                        // upper case to match. A stored "ab12" matches a reply "AB12" but not
                        // "ab12". The loop stops at the first match.
                        if (responseMap.get("gatewayid").toString().equals(gateway.getGatewayid().toUpperCase())) {
                            // The "stat" value is stored as a string on the matching gateway and
                            // is not interpreted here.
                            gateway.setStatus(responseMap.get("stat").toString());
                            break;
                        }
                    }
                } else {
                    Log.i(TAG, "当前网关 kk" + value);
                }
            }

            @Override
            public void responseException(IOException e) {
                Log.i(TAG, "当前网关是否在线 0" + e.getMessage());
            }
        });
    }


    /**
     * 使用已保存的账户和密码登录，登录成功后保存登录信息
     */
    private void loginAccount() {
        String user = DataUtils.user != null ? DataUtils.user : "";
        String pass = DataUtils.pass != null ? DataUtils.pass : "";
        if (user.length() <= 0 || pass.length() <= 0) {
            Log.i(TAG, " loginAccount - 请求登陆获取网关列表");
            return;
        }
        LifeMainApis.instanceLifeMainApis().loginAccount(null, user, pass, "", new LifeApiBack() {
            @Override
            public void responseString(String value, HashMap<String, Object> map) {
                if (map != null) {
                    if (map.get("stat").equals("03")) {
                        DataUtils.setUser(user);
                        DataUtils.setPass(pass);
                        DataUtils.saveLoginInfos(map);
                    }
                }
                Log.i(TAG, " loginAccount - 网关列表为: " + DataUtils.gateways.size() + " 账户为：" + DataUtils.user);
            }

            @Override
            public void responseException(IOException e) {
                Log.i(TAG, " loginAccount - resposeException: " + e.getMessage());
            }
        });

    }

    /**
     * 向指定网关添加一个设备
     *
     * @param intent
     */
    private void sendBarcodeToGateway(Intent intent) {
        // Reads gateway id, bar code and room id. Replies 100 or 101, codes shared with
        // sendDoSelectRoom; 101 is also sendCodeToPhone's success code.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        final String barCode = (String) intent.getExtras().get("barCode");
        final String roomId = (String) intent.getExtras().get("roomId");

        // No device-list refresh follows success, unlike sendModifyDeviceRoom, so DataUtils learns
        // of the new device only on a later refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 设备名称不传
                LifeMainApis.instanceLifeMainApis().doNewAddDevice(null, null, DataUtils.token, barCode, null, roomId, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 查询网关下的房间列表
     *
     * @param intent
     */
    private void sendDoSelectRoom(Intent intent) {
        // Lists the rooms of the given gateway. Replies 100 with the map or 101 with the
        // IOException, the same codes sendBarcodeToGateway sends.
        final Messenger mMessenger = (Messenger) intent.getExtras().get("messenger");
        final String gatewayid = (String) intent.getExtras().get("gatewayid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doSelectRoom(null, null, DataUtils.token, gatewayid, new LifeApiBack() {
                    @Override
                    public void responseString(String value, HashMap<String, Object> responseMap) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = responseMap;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void responseException(IOException e) {
                        if (mMessenger != null) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = e;
                            try {
                                mMessenger.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Kept as a field so the same object reaches registerReceiver in onCreate and
     * unregisterReceiver in onDestroy, as removal requires.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) return;
            // All three filtered actions lead to the same refresh. Extras are not read, so senders
            // need only set the action.
            if (intent.getAction().equals("rename.scene") || intent.getAction().equals("setting.scene") || intent.getAction().equals("add.device")) {
                // 重新获取当前网关的设备列表，更新数据
                if (fixExecutor == null) return;
                // onReceive runs on the main thread, so the request is handed to the pool instead
                // of running inline.
                fixExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // DataUtils.mainGatewayID is read when the task runs, not when the
                        // broadcast arrived. When it is null, the refresh only logs.
                        getCurrentGateWayDeviceList(DataUtils.mainGatewayID);
                    }
                });
            }
        }
    };
}
