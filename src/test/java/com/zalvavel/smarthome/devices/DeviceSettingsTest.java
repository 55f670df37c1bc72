/*
 * Tests managing a device from the devices tab: deleting, renaming, moving it to a room, and
 * naming a switch loop. switches() waits until the current gateway lists SWITCH, selects the 开关
 * page and pulls its list, then each test long-presses or taps 客厅开关. Results are checked in
 * toasts, in the screen text, and in DataUtils.getCurGateWay().devices. A later pull of list(host)
 * replaces the map's WXDevice objects, so waiting for a different object shows what the server now
 * returns. Toasts begin with a two-digit code: 03 where the action succeeded and 04 where the
 * token was refused.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.HttpManager;
import com.zalvavel.smarthome.utils.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Managing a device from the devices tab: the long-press menu (delete, rename, move to a room) and naming a switch loop. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Barcodes of the seeded switch and dimmer, used as keys of the gateway's devices map.
     */
    private static final String SWITCH = "6200AA0000000001";
    private static final String DIMMER = "6A00AA0000000001";

    @Test
    public void deleteADevice() {
        Host host = switches();
        host.longClick("客厅开关");
        host.tap("删除");
        assertTrue(host.toasts("03设备已删除"));
        assertFalse(host.screen().contains("客厅开关"));
        assertFalse(DataUtils.getCurGateWay().devices.containsKey(SWITCH));
        assertNull("the progress dialog is gone", host.dialog());
        // The dimmer is kept only as an identity marker: once a pull returns a new object for it,
        // the refreshed list has arrived.
        WXDevice dimmer = DataUtils.getCurGateWay().devices.get(DIMMER);
        host.pull(list(host));
        assertTrue(host.until(() -> DataUtils.getCurGateWay().devices.get(DIMMER) != dimmer));
        assertFalse("the stand-in lists it no more", DataUtils.getCurGateWay().devices.containsKey(SWITCH));
    }

    @Test
    public void renameADevice() {
        Host host = switches();
        host.longClick("客厅开关");
        host.tap("修改名称");
        host.type(R.id.edit, "主灯开关");
        host.click(R.id.yes);
        assertTrue(host.shows("主灯开关"));
        assertTrue(host.toast().contains("03名称已修改"));
        assertFalse(host.screen().contains("客厅开关"));
    }

    @Test
    public void moveADeviceToAnotherRoom() {
        Host host = switches();
        host.longClick("客厅开关");
        host.tap("移动房间");
        assertTrue(host.shows("厨房"));
        // The room picker lists the rooms in this order, separated by " | ".
        assertTrue(host.screen().matches(".*dialog: .*默认房间 \\| 客厅 \\| 卧室 \\| 厨房 .*"));
        host.tap("卧室");
        assertTrue(host.toasts("03已移动到 卧室"));
        // 卧室 is the room with id "2", as this assertion requires.
        assertEquals("2", DataUtils.getCurGateWay().devices.get(SWITCH).getRoomId());
        host.click(R.id.tab_rooms);
        assertTrue(host.shows("卧室"));
        host.tap("卧室");
        assertTrue("the rooms tab lists it in its new room", host.screen(list(host)).contains("客厅开关"));
    }

    @Test
    public void nameASwitchLoopFromTheVoiceNames() {
        Host host = switches();
        host.tap("客厅开关");
        // Held before the long-press opens the name list, so the loop dialog can still be read and
        // closed afterwards.
        Dialog loops = host.dialog();
        host.longClick("吊灯");
        assertTrue(host.shows("筒灯"));
        int from = CloudServer.log().size();
        host.tap("筒灯");
        // The label changes as soon as a name is picked, and the server call is checked
        // afterwards.
        assertEquals("筒灯", ((TextView) loops.findViewById(R.id.switch_01)).getText().toString());
        assertTrue(host.until(() -> Host.logged(from, "NewUpadateDeviceLoopName -> stat 03")));
        loops.onBackPressed();
        WXDevice before = DataUtils.getCurGateWay().devices.get(SWITCH);
        host.pull(list(host));
        assertTrue("the stand-in lists the loop under its new name",
                host.until(() -> DataUtils.getCurGateWay().devices.get(SWITCH) != before));
        assertEquals("筒灯", DataUtils.getCurGateWay().devices.get(SWITCH).loopData.get(0).getLoopName());
        // A name list that comes after its dialog was closed is dropped: the app's request waits
        // behind one held here until then.
        Dispatcher calls = HttpManager.getInstance().getClient().dispatcher();
        // OkHttp's dispatcher now runs one call at a time, so the app's next request queues behind
        // the one enqueued below.
        calls.setMaxRequests(1);
        CountDownLatch held = new CountDownLatch(1);
        // This call keeps the only slot busy: its onResponse blocks on the latch until countDown.
        HttpManager.getClient().newCall(new Request.Builder().url(LifeMainApis.baseURL + "server/GetShrink").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
                // Closing the response releases its connection once the latch opens.
                response.close();
            }
        });
        host.tap("客厅开关");
        host.dialog().findViewById(R.id.switch_01).performLongClick();
        // The dialog closes before its name request can get through the held slot.
        host.dialog().dismiss();
        host.run(2);
        // Log entries from here on were sent only after the dismissal, so a match proves the
        // request still went out late.
        int asked = CloudServer.log().size();
        held.countDown();
        // Back to OkHttp's default limit, so the queued request can run.
        calls.setMaxRequests(64);
        assertTrue(host.until(() -> Host.logged(asked, "GateLoopNameByType")));
        // Gives the late reply time to reach the closed dialog, which the test expects to drop
        // without failing.
        host.run(10);
    }

    @Test
    public void blankNamesCancelAndRefusalsLeaveTheDevice() {
        Host host = switches();
        int from = CloudServer.log().size();
        host.longClick("客厅开关");
        host.tap("修改名称");
        // A name of only spaces counts as blank: it is refused with a toast and the dialog closes.
        host.type(R.id.edit, "  ");
        host.click(R.id.yes);
        assertTrue(host.toasts("名称不能为空!"));
        assertNull(host.dialog());
        host.longClick("客厅开关");
        host.tap("取消");
        assertNull(host.dialog());
        host.run(5);
        // Neither the blank rename nor the cancel sent an update.
        assertFalse(Host.logged(from, "NewUpadateDevice"));
        // A token the server no longer knows makes the delete fail, leaving the device listed and
        // in the map.
        DataUtils.token = "expired";
        host.longClick("客厅开关");
        host.tap("删除");
        assertTrue("the server refuses a login it no longer knows", host.toasts("04登录已失效"));
        assertNull("the progress dialog is gone", host.dialog());
        assertTrue(host.screen().contains("客厅开关"));
        assertTrue(DataUtils.getCurGateWay().devices.containsKey(SWITCH));
    }

    /** The devices tab's switch page with the gateway's devices listed. */
    private static Host switches() {
        Host host = MainScreenTest.main();
        // The gateway and its devices arrive asynchronously, so both the gateway and the switch
        // must be present before the page is used.
        assertTrue(host.until(() -> DataUtils.getCurGateWay() != null && DataUtils.getCurGateWay().devices.containsKey(SWITCH)));
        host.tap("开关");
        host.pull(list(host));
        assertTrue(host.shows("客厅开关"));
        return host;
    }

    /** The list of the page on show in the main screen's page (the devices tab's or the rooms tab's). */
    private static View list(Host host) {
        // Of the main page's child fragments, the one whose user-visible hint is set is treated as
        // the page on show.
        for (Fragment page : host.page().getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) return page.getView().findViewById(R.id.refreshLayout);
        }
        // Fails the test instead of returning null when no page is marked visible.
        throw new AssertionError("no page on show");
    }
}
