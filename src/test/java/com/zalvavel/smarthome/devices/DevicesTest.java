/*
 * Tests the devices tab's per-kind pages and the control of each kind of device. devicesTab()
 * launches with a saved login and waits for DevicesMainFragment. open() turns a kind into its
 * index in KINDS, which fragment() and page() use as the pager index. State is checked on screen
 * and also directly with the server through LifeMainApis: loops() returns each loop's level,
 * messages() the gateway's messages, and addOnAnotherPhone() and OtherPhone make changes outside
 * the app. These helpers share Reply, which turns an IO failure into an assertion error. The
 * speaker tests set permissions, Bluetooth and Wi-Fi through Robolectric shadows and install a
 * Speaker. They then check the lines the speaker received and LeControlImplement.currentState.
 */
package com.zalvavel.smarthome.devices;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.OtherPhone;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;
import com.zalvavel.smarthome.utils.ScanCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The devices tab: its pages by kind, and the control of each kind of device. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The seeded gateway's id, used in the direct server calls and in the speaker's expected
     * lines.
     */
    private static final String GATEWAY = "37A1B2C3D4E5F6A7B8C9D0";
    /**
     * The page titles in pager order, so the position of a kind here is its page index.
     */
    private static final String[] KINDS = {"场景", "开关", "窗帘", "红外", "影音", "门锁", "感应器", "语音", "温控器"};
    private Host host;

    @Before
    public void resetSpeakerSetUp() {
        // Both static fields are reset before each test, so every speaker set-up starts from state
        // 5 with no instance.
        LeControlImplement.currentState = 5;
        LeControlImplement.leControlImplement = null;
    }

    @After
    public void closeDialogs() {
        // The dialogs poll the server while they show.
        if (host != null && host.dialog() != null) host.dialog().dismiss();
    }

    @Test
    public void pagesListTheGatewaysDevicesByKindFromTheStart() {
        host = devicesTab();
        // rows[i] holds the names page i must show; an empty row, as for 影音, means the page shows
        // 暂无设备 instead.
        String[][] rows = {{"场景面板"}, {"客厅开关", "卧室调光灯"}, {"客厅窗帘"}, {"客厅红外"}, {},
                {"入户门锁"}, {"走廊感应器"}, {"客厅音箱"}, {"卧室温控器"}};
        assertTrue(host.until(() -> page(1).contains("客厅开关")));
        for (int i = 0; i < KINDS.length; i++) {
            String page = page(i);
            for (String row : rows[i]) assertTrue(KINDS[i] + ": " + page, page.contains(row));
            // Checks both directions: 暂无设备 appears exactly when no devices are expected.
            assertEquals(KINDS[i] + ": " + page, rows[i].length == 0, page.contains("暂无设备"));
        }
        // Each page holds only its own kind, so the curtain is not on the switch page.
        assertFalse(page(1).contains("客厅窗帘"));

        // Another phone of the account adds a switch; pulling the page down shows it, also once
        // the page's view was made anew.
        FragmentManager pages = host.page().getChildFragmentManager();
        // Detaching and attaching again destroys and recreates the fragment's view, so the refresh
        // below runs on a fresh view.
        pages.beginTransaction().detach(fragment(1)).commitNow();
        pages.beginTransaction().attach(fragment(1)).commitNow();
        // The switch is added through the API, so the app learns of it only when the page is
        // pulled.
        addOnAnotherPhone("6200AA0000000002");
        host.tap(host.page().getView(), "开关");
        // Tapping the title moves the pager to that kind's page, index 1.
        assertEquals(1, ((ViewPager) host.page().getView().findViewById(R.id.showtitle_content)).getCurrentItem());
        host.pull(fragment(1).getView().findViewById(R.id.refreshLayout));
        assertTrue(host.until(() -> page(1).contains("6200AA0000000002")));

        // With the camera already allowed, add opens the scan screen directly.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.click(R.id.add);
        assertTrue(host.until(() -> host.activity() instanceof ScanCodeActivity));
        assertEquals("添加设备", ((TextView) host.view(R.id.func_title)).getText().toString());
    }

    @Test
    public void switchTurnsItsLoopsOnAndOff() {
        host = open("开关", "客厅开关");
        TextView loop = host.view(R.id.switch_01);
        assertEquals("吊灯", loop.getText().toString());
        // Grey text marks a loop that is off, and colorPrimaryDark one that is on.
        assertTrue(host.until(() -> loop.getCurrentTextColor() == color(R.color.grgray)));
        host.tap("吊灯");
        assertTrue(host.toasts("客厅开关 吊灯 已打开"));
        assertTrue(host.until(() -> loop.getCurrentTextColor() == color(R.color.colorPrimaryDark)));
        // Loop "1" reads 100 when on and 0 when off.
        assertEquals("100", loops("6200AA0000000001").get("1"));
        host.tap("吊灯");
        assertTrue(host.toasts("客厅开关 吊灯 已关闭"));
        assertTrue(host.until(() -> loop.getCurrentTextColor() == color(R.color.grgray)));
        assertEquals("0", loops("6200AA0000000001").get("1"));
    }

    @Test
    public void dimmerSetsItsLevelAndSwitchesOnAndOff() {
        host = open("开关", "卧室调光灯");
        assertTrue(host.dialog() instanceof DeviceSwitchDimmDialog);
        SeekBar level = host.view(R.id.loop_seek_bar1);
        Switch power = host.view(R.id.switch_bar_1);
        level.setProgress(128);
        // setProgress alone does not end a drag, so the listener is called directly, as a finished
        // touch would call it.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        // Setting a level of 128 also turns the loop's switch on.
        assertTrue(host.until(() -> "128".equals(loops("6A00AA0000000001").get("1")) && power.isChecked()));
        power.performClick();
        // The switch sets the level to 0 when turned off and to 255 when turned on again.
        assertTrue(host.until(() -> level.getProgress() == 0 && !power.isChecked()));
        assertEquals("0", loops("6A00AA0000000001").get("1"));
        power.performClick();
        assertTrue(host.until(() -> level.getProgress() == 255 && power.isChecked()));
        assertEquals("255", loops("6A00AA0000000001").get("1"));
    }

    @Test
    public void aDimmerLoopSetKeepsTheOtherLoopsLevel() throws Exception {
        host = devicesTab();
        addOnAnotherPhone("6B00AA0000000001");
        // The server holds this dimmer's levels before the app opens it; the first bar then has to
        // show 128.
        new OtherPhone("13800000000", "123456").ask("server/Dimming?gatewayid=" + GATEWAY + "&barCode=6B00AA0000000001&actionmark=8000");
        host.tap(host.page().getView(), "开关");
        host.pull(fragment(1).getView().findViewById(R.id.refreshLayout));
        assertTrue(host.until(() -> page(1).contains("6B00AA0000000001")));
        host.tap(fragment(1).getView(), "6B00AA0000000001");
        SeekBar first = host.view(R.id.loop_seek_bar1);
        SeekBar second = host.view(R.id.loop_seek_bar2);
        assertTrue(host.until(() -> first.getProgress() == 128));
        second.setProgress(64);
        shadowOf(second).getOnSeekBarChangeListener().onStopTrackingTouch(second);
        // Setting loop 2 to 64 must leave loop 1 at 128.
        assertTrue(host.until(() -> "64".equals(loops("6B00AA0000000001").get("2"))));
        assertEquals("128", loops("6B00AA0000000001").get("1"));
    }

    @Test
    public void curtainOpensClosesAndStops() {
        host = open("窗帘", "客厅窗帘");
        // This curtain has one part, so the second part's controls are hidden.
        assertEquals(View.GONE, host.view(R.id.part2).getVisibility());
        host.click(R.id.switch_01_open);
        assertTrue(host.until(() -> "100".equals(loops("6600AA0000000001").get("1"))));
        host.click(R.id.switch_01_close);
        assertTrue(host.until(() -> "0".equals(loops("6600AA0000000001").get("1"))));
        host.click(R.id.switch_01_stop);
        // Messages come newest first, so the order stop, close, open means the commands arrived in
        // the order they were clicked.
        assertTrue(host.until(() -> messages().contains("客厅窗帘 已停止")));
        List<String> messages = messages();
        assertTrue(messages.toString(), messages.indexOf("客厅窗帘 已停止") < messages.indexOf("客厅窗帘 已关闭")
                && messages.indexOf("客厅窗帘 已关闭") < messages.indexOf("客厅窗帘 已打开"));
    }

    @Test
    public void lockUnlocks() {
        host = open("门锁", "入户门锁");
        // The unlocking text shows first; then the success toast appears and the dialog closes.
        assertTrue(host.screen().contains("正在开锁..."));
        assertTrue(host.toasts("03入户门锁 已开锁"));
        assertTrue(host.until(() -> host.dialog() == null));
        assertEquals("100", loops("6400AA0000000001").get("1"));
    }

    @Test
    public void sensorShowsItsState() {
        host = open("感应器", "走廊感应器");
        assertTrue(host.shows("当前的状态: 无人"));
    }

    @Test
    public void speakerIsSetUpOverBluetooth() {
        host = devicesTab();
        Speaker speaker = phoneWithSpeaker();
        wifi(true);
        setUpSpeaker();
        // The voice line the speaker is expected to send back once it joins the gateway.
        String voice = "音箱3B00AA0000000001已连接网关" + GATEWAY;
        assertTrue(host.toasts(voice));
        // The speaker receives the Wi-Fi name without its quotes, the BSSID and the gateway id,
        // then the voice line.
        assertEquals("[WIFI|家里的WiFi|aa:bb:cc:dd:ee:01|" + GATEWAY + ", VOICE|" + voice + "]", speaker.lines().toString());
        assertTrue(host.until(() -> host.dialog() == null));
        // State 3 follows a successful set-up, and state 6 a failed one, as checked further down.
        assertEquals(3, LeControlImplement.currentState);
    }

    @Test
    public void speakerSetUpStopsWithoutWifiAndCanBeDoneAgain() {
        host = devicesTab();
        Speaker speaker = phoneWithSpeaker();
        wifi(false);
        setUpSpeaker();
        assertTrue(host.shows("请先连接WiFi"));
        // The back key on the dialog after the failure reports nothing more.
        host.dialog().onBackPressed();
        assertTrue(host.until(() -> host.dialog() == null));
        // Lets any late callback run before the state and the speaker's lines are checked.
        host.run(2);
        assertEquals(6, LeControlImplement.currentState);
        assertTrue(speaker.lines().isEmpty());

        wifi(true);
        setUpSpeaker();
        assertTrue(host.toasts("已连接网关"));
        // The second attempt sends both the Wi-Fi line and the voice line.
        assertEquals(2, speaker.lines().size());
    }

    private Host devicesTab() {
        Host host = new Host().saved("13800000000", "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity && host.page() instanceof DevicesMainFragment));
        // Stored so closeDialogs can reach the dialog after the test.
        this.host = host;
        return host;
    }

    /** Taps the device on its kind's page once the page lists it. */
    private Host open(String kind, String device) {
        Host host = devicesTab();
        int index = java.util.Arrays.asList(KINDS).indexOf(kind);
        // Waits until the page lists the device before tapping it.
        assertTrue(host.until(() -> page(index).contains(device)));
        host.tap(host.page().getView(), kind);
        host.tap(fragment(index).getView(), device);
        return host;
    }

    /** The phone side of the set-up: location allowed, Bluetooth on, and the speaker switched on. */
    private Speaker phoneWithSpeaker() {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Speaker.install(host.app, "3B00AA0000000001");
    }

    /** The phone on the home Wi-Fi, or on none. */
    private void wifi(boolean connected) {
        // A fresh WifiInfo with no SSID set is used as the not-connected case.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            // The SSID is given quoted, as Android reports it, and the speaker's line is expected
            // without the quotes.
            shadowOf(info).setSSID("\"家里的WiFi\"");
            shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        }
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void setUpSpeaker() {
        // Index 7 is the 语音 page.
        assertTrue(host.until(() -> page(7).contains("客厅音箱")));
        host.tap(host.page().getView(), "语音");
        host.tap(fragment(7).getView(), "客厅音箱");
        assertTrue(host.shows("请确认手机蓝牙已打开"));
        host.tap("确定");
    }

    private DevicesFragment fragment(int index) {
        ViewPager pager = host.page().getView().findViewById(R.id.showtitle_content);
        return (DevicesFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private String page(int index) {
        // The text that page's view shows, as the Host renders it.
        return host.screen(fragment(index).getView());
    }

    private int color(int id) {
        return ContextCompat.getColor(host.app, id);
    }

    /** The state of each loop as the gateway reports it (what the app's sensor dialog asks). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> loops(String barCode) {
        Map<String, String> loops = new HashMap<>();
        LifeMainApis.instanceLifeMainApis().doNewSelectDeviceSate(null, null, DataUtils.token, GATEWAY, barCode, new Reply() {
            @Override
            public void responseString(String value, HashMap<String, Object> map) {
                // Each data entry maps its loopNumber to its loopstar level.
                for (LinkedTreeMap<String, Object> e : (List<LinkedTreeMap<String, Object>>) map.get("data")) {
                    loops.put(e.get("loopNumber").toString(), e.get("loopstar").toString());
                }
            }
        });
        return loops;
    }

    /** The gateway's messages, newest first. */
    @SuppressWarnings("unchecked")
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        LifeMainApis.instanceLifeMainApis().doGetPushMsg(null, null, DataUtils.token, GATEWAY, "0", new Reply() {
            @Override
            public void responseString(String value, HashMap<String, Object> map) {
                for (LinkedTreeMap<String, Object> e : (List<LinkedTreeMap<String, Object>>) map.get("data")) {
                    // Messages are added in the order the server returns them.
                    messages.add(e.get("msg").toString());
                }
            }
        });
        return messages;
    }

    private static void addOnAnotherPhone(String barCode) {
        LifeMainApis.instanceLifeMainApis().doNewAddDevice(null, null, DataUtils.token, barCode, null, null, GATEWAY, new Reply() {
            @Override
            public void responseString(String value, HashMap<String, Object> map) {
                // Stat 03 is the expected success code; the reply text is shown if it differs.
                assertEquals(value, "03", map.get("stat"));
            }
        });
    }

    private abstract static class Reply implements LifeApiBack {
        @Override
        public void responseException(IOException e) {
            // A network failure fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
