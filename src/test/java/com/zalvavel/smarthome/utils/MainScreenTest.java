package com.zalvavel.smarthome.utils;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DeviceGatewayFragment;
import com.zalvavel.smarthome.devices.DevicesMainFragment;
import com.zalvavel.smarthome.rooms.RoomFragment;
import com.zalvavel.smarthome.scene.SceneFragment;
import com.zalvavel.smarthome.user.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen: its tabs, the back key, and the gateway it loads when it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    public static Host main() {
        Host host = new Host().saved("13800000000", "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // The start's device list is written on a worker thread while the pages read it: the
        // tests begin once it has arrived.
        assertTrue(host.until(() -> DataUtils.getCurGateWay() != null && !DataUtils.getCurGateWay().devices.isEmpty()));
        host.run(3);
        return host;
    }

    @Test
    public void tabsSwitchPagesAndBackGoesToThePage() {
        Host host = main();
        assertTrue(host.until(() -> host.page() instanceof DevicesMainFragment));
        host.click(R.id.tab_rooms);
        // The rooms arrive before the page is left: RoomFragment draws them only while it is attached.
        assertTrue(host.until(() -> host.page() instanceof RoomFragment && host.text("卧室") != null));
        host.click(R.id.tab_scene);
        assertTrue(host.until(() -> host.page() instanceof SceneFragment));
        host.click(R.id.tab_user);
        assertTrue(host.until(() -> host.page() instanceof UserFragment));
        host.click(R.id.user_gateway);
        assertTrue(host.until(() -> host.page() instanceof DeviceGatewayFragment));
        host.activity().onBackPressed();
        assertTrue(host.until(() -> host.page() instanceof UserFragment));
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void startLoadsTheCurrentGatewayAndItsDevices() {
        main();
        assertFalse(DataUtils.gateways.isEmpty());
    }

    @Test
    public void anAccountWithoutGatewaysStopsAskingForTheListOnceAnswered() {
        Host host = new Host().saved("13900000000", "654321");
        int start = CloudServer.log().size();
        host.launch();
        assertTrue(host.until(() -> Host.logged(start, "GetGatewayidList")));
        host.run(150);
        int from = CloudServer.log().size();
        host.run(150);
        assertFalse("the list is asked for no more", Host.logged(from, "GetGatewayidList"));
    }
}
