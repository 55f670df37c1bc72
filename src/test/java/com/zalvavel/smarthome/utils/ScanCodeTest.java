/*
 * Tests adding gateways and devices through ScanCodeActivity, either from a code that the Camera
 * helper presents to the scanner or from a code typed into the add-by-id dialog. scan() runs the
 * main looper one task at a time until the activity sets isRepeatScan, then calls Camera.off so a
 * later preview reads nothing. type() opens the scanner if needed and submits the dialog. Results
 * are checked through toasts, shown text, the current gateway in DataUtils and, for devices, that
 * gateway's device map. The @After hook calls Camera.off after each test, so a code set in one
 * test does not carry into the next.
 */
package com.zalvavel.smarthome.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.WXDevice;
import com.zalvavel.smarthome.Camera;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.OtherPhone;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DeviceAddGatewayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan to add (ScanCodeActivity from the devices tab's add button): gateways, shared gateways and devices, by camera or typed code. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {
    /**
     * Two gateway ids of the same form that differ only in the last character; the first is added
     * directly and the second has to be bound over its WiFi.
     */
    private static final String ONLINE_GATEWAY = "37A1B2C3D4E5F6A7B8C9D1";
    private static final String OFFLINE_GATEWAY = "37A1B2C3D4E5F6A7B8C9D2";

    @After
    public void cameraOff() {
        Camera.off();
    }

    /** The account's app on the main screen, camera allowed. */
    private static Host main(String user, String pass) {
        Host host = new Host().saved(user, pass).launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // Camera permission is granted up front so the add button opens the preview; the no-camera
        // test builds its host without this helper.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        return host;
    }

    /** Opens the scanner with the camera on the code; the camera turns away at the first result. */
    private static void scan(Host host, String code, BarcodeFormat format) throws Exception {
        Camera.sees(code, format);
        host.click(R.id.add);
        // Task by task, so that the camera turns away at the result, before a reply resumes the preview.
        for (int i = 0; i < 1000 && !(host.activity() instanceof ScanCodeActivity && ((ScanCodeActivity) host.activity()).isRepeatScan); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Camera.off();
        // The flag is checked again because the loop may also have ended on its task limit.
        assertTrue("the scanner read the code", ((ScanCodeActivity) host.activity()).isRepeatScan);
    }

    /** Opens the scanner and types the code into the "add by id" dialog. */
    private static void type(Host host, String code) {
        // Reuses an open scanner, so several codes can be typed in a row without going back.
        if (!(host.activity() instanceof ScanCodeActivity)) host.click(R.id.add);
        assertTrue(host.until(() -> host.activity() instanceof ScanCodeActivity));
        host.click(R.id.addById);
        host.type(R.id.edit, code);
        host.click(R.id.yes);
    }

    private static boolean current(String gatewayid) {
        Gateway gateway = DataUtils.getCurGateWay();
        // False while no gateway is current, as for an account that starts with none.
        return gateway != null && gateway.getGatewayid().equals(gatewayid);
    }

    @Test
    public void typedGatewayCodeAddsTheGatewayAndMakesItCurrent() {
        Host host = main("13800000000", "123456");
        type(host, ONLINE_GATEWAY);
        assertTrue(host.toasts("网关添加到账户成功"));
        // Adding fetches the gateway list again, and the new gateway becoming current shows that
        // the list arrived.
        assertTrue("the gateway list is fetched again", host.until(() -> current(ONLINE_GATEWAY)));
    }

    @Test
    public void scannedGatewayThatMustBeBoundIsBoundOnItsWifi() throws Exception {
        // This account starts with no gateway, which is why the bound one becomes current later.
        Host host = main("13900000000", "654321");
        scan(host, OFFLINE_GATEWAY, BarcodeFormat.QR_CODE);
        // Without the gateway's WiFi the bind does not start, and the screen stops at a toast.
        assertTrue(host.toasts("请先连接WIFI!"));
        host.click(R.id.back);
        // Joins the gateway's own network, so the second scan of the same code goes on to the bind
        // screen.
        host.wifi("GW-0003", "02:00:00:37:00:03");
        scan(host, OFFLINE_GATEWAY, BarcodeFormat.QR_CODE);
        assertTrue(host.until(() -> host.activity() instanceof DeviceAddGatewayActivity));
        host.type(R.id.gateway_name, "书房网关");
        host.click(R.id.bind_gateway);
        assertTrue(host.toasts("绑定网关成功"));
        assertTrue(host.until(() -> host.activity() instanceof ScanCodeActivity));
        assertTrue("none was current, so the new one is", host.until(() -> current(OFFLINE_GATEWAY)));
        host.click(R.id.back);
        host.click(R.id.tab_user);
        host.click(R.id.user_gateway);
        // The chosen name must show in the user tab's gateway list.
        assertTrue(host.shows("书房网关"));
    }

    @Test
    public void scannedShareQrJoinsTheGatewayAnotherAccountShares() throws Exception {
        Host host = main("13900000000", "654321");
        // The first account asks the server for the shared gateway's message; its dataMsg, turned
        // back into JSON, is what the share QR holds.
        Object shared = new OtherPhone("13800000000", "123456").ask("server/GetGatewayMsg?gatewayid=37A1B2C3D4E5F6A7B8C9D0").get("dataMsg");
        scan(host, new Gson().toJson(shared), BarcodeFormat.QR_CODE);
        assertTrue(host.toasts("添加网关成功"));
        host.click(R.id.back);
        host.click(R.id.tab_user);
        host.click(R.id.user_gateway);
        assertTrue(host.shows("我的家"));
    }

    @Test
    public void scannedBarCodeAddsTheDeviceToTheCurrentGatewayInTheChosenRoom() throws Exception {
        Host host = main("13800000000", "123456");
        // A CODE_128 bar code is read as a device id, which offers adding it to the current
        // gateway and then a choice of room.
        scan(host, "6200AA0000000002", BarcodeFormat.CODE_128);
        assertTrue(host.shows("添加到当前网关"));
        host.tap("添加到当前网关");
        assertTrue(host.shows("卧室"));
        host.tap("卧室");
        assertTrue(host.shows("设备验证添加成功"));
        host.click(R.id.no);
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // The device must be in the current gateway's map with the room id the test expects for
        // the room tapped.
        assertTrue(host.until(() -> {
            WXDevice device = DataUtils.getCurGateWay().devices.get("6200AA0000000002");
            return device != null && device.getRoomId().equals("2");
        }));
    }

    @Test
    public void typedBarCodeAddsTheDeviceToTheAccount() {
        Host host = main("13800000000", "123456");
        // This typed device code offers adding to the account instead of to a gateway.
        type(host, "6100AA0000000001");
        assertTrue(host.shows("添加到我的账户"));
        host.tap("添加到我的账户");
        assertTrue(host.toasts("设备添加到账户成功"));
        host.click(R.id.back);
        host.click(R.id.tab_user);
        host.click(R.id.user_devices);
        assertTrue(host.shows("6100AA0000000001"));
    }

    @Test
    public void codesAreSortedByTheirFormAndCheckedByTheServer() throws Exception {
        Host host = main("13800000000", "123456");
        // The checks come in order: a code too short, an unknown device, a device already in a
        // gateway, then a gateway already in the account, each with its own toast.
        type(host, "6200AA00");
        assertTrue(host.toasts("请输入设备编码不正确"));
        host.click(R.id.no);
        type(host, "6200AA0000000099");
        assertTrue(host.toasts("验证失败,设备不存在"));
        type(host, "6200AA0000000001");
        assertTrue(host.toasts("验证失败,设备已添加到网关 我的家"));
        type(host, "37A1B2C3D4E5F6A7B8C9D0");
        assertTrue(host.toasts("网关已在账户中"));
        host.click(R.id.back);
        // The scanner was left with back, so it is reopened with a QR holding only a short text,
        // which fails to parse.
        Camera.sees("6200AA", BarcodeFormat.QR_CODE);
        host.click(R.id.add);
        assertTrue(host.toasts("解析二维码失败"));
    }

    @Test
    public void withoutTheCameraTheScreenAsksForItAndTypedCodesWork() {
        Host host = new Host().saved("13800000000", "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // Typing works without the camera: opening the scanner asks for the permission, and the
        // prompt must be cancelled before the code is sent.
        type(host, "6200AA0000000002");
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.activity()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(host.shows("取消"));
        // Cancelling the prompt leaves the scanner open, so the next type() reuses it.
        host.tap("取消");
        type(host, ONLINE_GATEWAY);
        assertTrue(host.toasts("网关添加到账户成功"));
        ScanCodeActivity scanner = (ScanCodeActivity) host.activity();
        // The result handler is called directly with a denial, as the system would call it, and
        // the screen must offer its settings dialog.
        scanner.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue("denied for good: the settings are offered", host.shows("当前App需要申请camera权限,需要打开设置页面么?"));
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted and the handler called again, two clicks on the torch button
        // must log it on and then off under the CodeUtils tag.
        scanner.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.step();
        host.click(R.id.splash_btn);
        host.click(R.id.splash_btn);
        List<ShadowLog.LogItem> torch = ShadowLog.getLogsForTag("CodeUtils");
        assertEquals("torch on", torch.get(torch.size() - 2).msg);
        assertEquals("torch off", torch.get(torch.size() - 1).msg);
        // After the second click the torch ends closed.
        assertFalse(scanner.isOpen);
    }
}
