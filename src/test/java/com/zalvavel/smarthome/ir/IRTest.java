/*
 * Robolectric tests for the IR blaster screen, starting from the main screen that
 * MainScreenTest.main() gives. open() moves the devices tab's pager to the IR page and taps the
 * blaster until IRMainActivity shows. Remotes saved for the same account by saveOnOtherPhone show
 * up on the next pull-refresh, or at once if saved before the blaster opens. The remote screens
 * are fragments tagged "IRDevice". top() reads views from that fragment, and icon() turns an
 * ImageView into a drawable resource id for comparison. keysSendIR counts toasts, so each key must
 * give a new toast.
 */
package com.zalvavel.smarthome.ir;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.OtherPhone;
import com.zalvavel.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.zalvavel.smarthome.utils.MainScreenTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IR blaster "客厅红外" (4000AA0000000001, one saved AC remote "客厅空调": on, cool, auto wind, 26℃). */
@RunWith(RobolectricTestRunner.class)
public class IRTest {

    /** Opens the blaster from the devices tab's 红外 page. */
    private static Host open(Host host) {
        host.tap("红外");
        host.run(20); // the pager moves to the page
        host.tap("客厅红外");
        assertTrue(host.until(() -> host.activity() instanceof IRMainActivity));
        return host;
    }

    /**
     * Posts SaveController for the blaster with the remote's type, remote id and URL-encoded name,
     * and requires stat "03".
     */
    private static void saveOnOtherPhone(String type, String remoteId, String name) throws Exception {
        // The same account on another phone: a request straight to the cloud.
        assertEquals("03", new OtherPhone("13800000000", "123456").ask("api/SaveController?deviceCode=4000AA0000000001&controllerType=" + type
                + "&remoteId=" + remoteId + "&controllerName=" + URLEncoder.encode(name, "UTF-8")).get("stat"));
    }

    /** The phone's back key. */
    private static void back(Host host) {
        // Only a key-down event is sent; step() then lets the work it queues run before the next
        // check.
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
    }

    /** A view of the screen on top (the IR screens are stacked). */
    private static <T extends View> T top(Host host, int id) {
        return host.activity().getFragmentManager().findFragmentByTag("IRDevice").getView().findViewById(id);
    }

    /** Taps each key and waits for the toast its reply gives. */
    private static void keysSendIR(Host host, String... keys) {
        for (String key : keys) {
            // Counted before the tap, so a toast left from an earlier key can't satisfy the wait.
            int shown = ShadowToast.shownToastCount();
            host.tap(key);
            assertTrue(key, host.until(() -> ShadowToast.shownToastCount() > shown));
            assertTrue(key + ": " + host.toast(), host.toast().contains("红外已经发出"));
        }
    }

    private static int icon(Host host, int id) {
        ImageView image = top(host, id);
        // Gives 0 when there is no drawable; otherwise gives the resource id Robolectric's shadow
        // records, so results compare with R.drawable constants.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void blastersRemotesAreListedAndPullRefreshed() throws Exception {
        Host host = open(main());
        assertTrue(host.shows("客厅空调"));
        saveOnOtherPhone("2", "2101", "卧室电视");
        host.run(25); // the opening refresh's spinner goes
        // The pull reloads the list, which brings in the remote saved from the other phone.
        host.pull(host.shown(R.id.refreshLayout));
        assertTrue(host.shows("卧室电视"));
    }

    @Test
    public void longPressRenamesAndDeletesARemote() {
        Host host = open(main());
        assertTrue(host.shows("客厅空调"));
        host.run(25); // the list's refresh spinner goes
        host.longClick("客厅空调");
        host.tap("修改名称");
        // Confirming with no name typed gives the empty-name toast, and the rename is tried again
        // with a name.
        host.click(R.id.yes);
        assertTrue(host.toasts("名称不能为空!"));
        host.longClick("客厅空调");
        host.tap("修改名称");
        host.type(R.id.edit, "书房空调");
        host.click(R.id.yes);
        assertTrue(host.toasts("修改名称成功"));
        assertTrue(host.shows("书房空调"));
        host.run(25); // the list's refresh spinner goes
        host.longClick("书房空调");
        host.tap("删除");
        assertTrue(host.toasts("删除成功!"));
        assertTrue(host.until(() -> !host.screen().contains("书房空调")));
    }

    @Test
    public void addARemoteByTestingABrandsCodeSets() {
        Host host = open(main());
        host.click(R.id.add);
        host.tap("空调");
        assertTrue(host.shows("Zephyr"));
        host.tap("Polar");
        assertTrue(host.shows("测试电源按键是否可用"));
        host.tap("测试电源按键是否可用");
        assertTrue("the test-power reply is shown", host.toasts("红外已经发出"));
        // Moves to the next code set, then saves; the name dialog comes prefilled with the brand
        // name.
        host.tap("下一个");
        host.tap("保存");
        assertTrue(host.shows("请求输入遥控器名称"));
        assertEquals("Polar", host.<android.widget.EditText>view(R.id.edit).getText().toString());
        host.type(R.id.edit, "卧室空调");
        host.click(R.id.yes);
        assertTrue(host.toasts("保存成功"));
        // Three back keys step back through the stacked add screens to the blaster's list, which
        // is then pulled to show the new remote.
        back(host);
        back(host);
        back(host);
        host.pull(host.shown(R.id.refreshLayout));
        assertTrue(host.shows("卧室空调"));
    }

    @Test
    public void aRemoteOnTestWaitsForItsCodeSets() {
        Host host = open(main());
        // Each pair is a remote type in the add menu and a brand that must appear in its list.
        for (String[] type : new String[][]{{"空调", "Polar"}, {"电视", "Kestrel"}, {"投影机", "Lumen"}}) {
            host.click(R.id.add);
            host.tap(type[0]);
            assertTrue(host.shows(type[1]));
            host.tap(type[1]);
            back(host); // left before the brand's code sets arrive
            // Lets the brand's code sets arrive while the screen is closed; reopening and pressing
            // a key must still bring up the test dialog.
            host.run(10);
            host.tap(type[1]);
            host.tap("电源"); // a key before they arrive
            assertTrue(type[1], host.shows("测试电源按键是否可用"));
            host.dialog().dismiss();
            back(host);
            back(host);
            back(host);
        }
    }

    @Test
    public void theBlasterTurnsWithTheScreenAndLeavesOtherKeysAlone() {
        Host host = open(main());
        // A false return from dispatchKeyEvent means the activity did not consume the key.
        assertFalse("the volume key goes on to the system",
                host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The activity is rebuilt on rotation, and the remote list must show again.
        host.rotate();
        assertTrue(host.shows("客厅空调"));
        back(host);
        assertTrue("one back key leaves it", host.until(() -> !(host.activity() instanceof IRMainActivity)));
    }

    @Test
    public void acRemoteSetsPowerModeFanAndTemperature() {
        Host host = open(main());
        assertTrue(host.shows("客厅空调"));
        host.tap("客厅空调");
        assertTrue(host.shows("26℃"));
        host.tap("制热");
        // Mode and fan changes are checked through the icons' resource ids.
        assertTrue(host.until(() -> icon(host, R.id.mode_type) == R.drawable.remote_air_mode_hot));
        host.tap("高风");
        assertTrue(host.until(() -> icon(host, R.id.speed_type) == R.drawable.remote_air_speed_big));
        host.tap("温度+");
        assertTrue(host.shows("27℃"));
        host.tap("电源");
        // Power off is seen as showLayout_sub2 being hidden.
        assertTrue(host.until(() -> !top(host, R.id.showLayout_sub2).isShown()));
        back(host);
        host.tap("客厅空调");
        host.run(20);
        // Reopening the remote loads it in the off state. Powering on must restore the 27℃, heat
        // mode and high fan set before.
        assertTrue("loaded off", !top(host, R.id.showLayout_sub2).isShown());
        host.tap("电源");
        assertTrue(host.shows("27℃"));
        assertEquals(R.drawable.remote_air_mode_hot, icon(host, R.id.mode_type));
        assertEquals(R.drawable.remote_air_speed_big, icon(host, R.id.speed_type));
    }

    @Test
    public void tvRemoteSendsItsKeys() throws Exception {
        Host host = main();
        // Saved before open(), so the list has it without a pull-refresh.
        saveOnOtherPhone("2", "2101", "卧室电视");
        open(host);
        assertTrue(host.shows("卧室电视"));
        host.tap("卧室电视");
        assertTrue(host.shows("信号源"));
        keysSendIR(host, "电源", "信号源", "菜单", "主页", "音量+", "音量-", "静音", "OK", "上", "下", "左", "右");
    }

    @Test
    public void projectorRemoteSendsItsKeys() throws Exception {
        Host host = main();
        saveOnOtherPhone("6", "6501", "客厅投影");
        open(host);
        assertTrue(host.shows("客厅投影"));
        host.tap("客厅投影");
        assertTrue(host.shows("缩放+"));
        keysSendIR(host, "电源", "菜单", "音量+", "音量-", "缩放+", "缩放-", "OK", "上", "下", "左", "右");
    }
}
