/*
 * Drives the thermostat screen through a Host and checks that power, mode, fan and temperature
 * changes appear both as toasts and in the state panel. open() logs in, moves to the 温控器 page,
 * pulls its list and taps the device. reopen() and back() switch between MainActivity and
 * AirConditionActivity, so a test can see whether a state it set is read back when the screen
 * opens again. The panel is expected to show only while the thermostat is on. One test swaps
 * DataUtils.token to make a request fail, then restores it.
 */
package com.zalvavel.smarthome.activity;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The thermostat (type 7C, "卧室温控器", off at 26℃ in the seed), opened from the devices tab. */
@RunWith(RobolectricTestRunner.class)
public class AirConditionTest {

    /** Logs in and opens the thermostat from the devices tab's 温控器 page. */
    private static Host open() {
        Host host = new Host().saved("13800000000", "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        host.tap("温控器");
        // The pager animates, so the Host runs for a while before the page's list can be pulled.
        host.run(20); // the pager moves to the page
        host.pull(host.shown(R.id.refreshLayout));
        assertTrue(host.shows("卧室温控器"));
        return reopen(host);
    }

    /** Opens the thermostat from the devices list the main screen shows, and waits for its state. */
    private static Host reopen(Host host) {
        host.tap("卧室温控器");
        assertTrue(host.until(() -> host.activity() instanceof AirConditionActivity));
        // The screen is ready only once its dialog has closed, which the doc comment above ties to
        // its state having loaded.
        assertTrue(host.until(() -> host.dialog() == null));
        return host;
    }

    private static Host back(Host host) {
        host.click(R.id.back);
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        return host;
    }

    private static boolean panelShown(Host host) {
        // isShown is false when this view or any of its ancestors is hidden, so it reflects the
        // panel as the user sees it.
        return host.view(R.id.showContent).isShown();
    }

    @Test
    public void openShowsTheStateTheThermostatReports() {
        Host host = open();
        assertFalse("off: no state panel", panelShown(host));
        host.click(R.id.btn_mode_power);
        // The first power-on reports the seeded settings: 制冷, 低风 and 26℃.
        assertTrue(host.toasts("卧室温控器 已开机，制冷，低风，26℃"));
        // Leaving and reopening checks that the panel is filled from the reported state rather
        // than from what the screen remembered.
        reopen(back(host));
        assertTrue(host.shows("当前模式:制冷"));
        assertTrue(host.shows("当前风速:低风"));
        assertTrue(host.shows("26℃"));
        assertTrue(panelShown(host));
    }

    @Test
    public void powerTurnsItOnAndOffAndAFailedPowerOffKeepsThePanel() {
        Host host = open();
        host.click(R.id.btn_mode_power);
        assertTrue(host.toasts("已开机"));
        assertTrue(host.until(() -> panelShown(host)));
        host.click(R.id.btn_mode_power);
        assertTrue(host.toasts("卧室温控器 已关机"));
        assertTrue(host.until(() -> !panelShown(host)));
        // Log entries from this index on are the ones sent by the clicks below.
        int from = CloudServer.log().size();
        host.click(R.id.btn_mode_plus);
        host.click(R.id.btn_win_big);
        assertTrue(host.toasts("请先开机哦"));
        host.run(10);
        assertFalse("nothing is sent while it is off", Host.logged(from, "ActionAir"));
        host.click(R.id.btn_mode_power);
        assertTrue(host.toasts("已开机"));
        String token = DataUtils.token;
        // A token the server does not know makes the power-off fail with 登录已失效, and the panel must
        // stay shown.
        DataUtils.token = "ended-elsewhere";
        host.click(R.id.btn_mode_power);
        assertTrue(host.toasts("登录已失效"));
        assertTrue("the thermostat is still on", panelShown(host));
        // With the token restored, the fan change succeeds, and its toast shows the thermostat
        // still on in 制冷.
        DataUtils.token = token;
        host.click(R.id.btn_win_middle);
        assertTrue("still on, in its mode", host.toasts("卧室温控器 已开机，制冷，中风，26℃"));
    }

    @Test
    public void modeFanAndTemperatureAreSetAndReadBack() {
        Host host = open();
        host.click(R.id.btn_mode_hot);
        assertTrue(host.toasts("请先开机哦"));
        host.click(R.id.btn_mode_power);
        assertTrue(host.toasts("已开机"));
        host.click(R.id.btn_mode_hot);
        assertTrue(host.shows("当前模式:制热"));
        host.click(R.id.btn_win_big);
        assertTrue(host.shows("当前风速:高风"));
        host.click(R.id.btn_mode_plus);
        assertTrue(host.toasts("卧室温控器 已开机，制热，高风，27℃"));
        assertTrue(host.shows("27℃"));
        reopen(back(host));
        assertTrue(host.shows("当前模式:制热"));
        assertTrue(host.shows("当前风速:高风"));
        assertTrue(host.shows("27℃"));
        host.click(R.id.btn_mode_minus);
        // Minus takes 27 back to 26, while the mode and fan stay as they were loaded when the
        // screen was reopened.
        assertTrue("mode and fan as loaded", host.toasts("卧室温控器 已开机，制热，高风，26℃"));
    }
}
