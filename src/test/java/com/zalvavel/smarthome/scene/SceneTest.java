/*
 * Drives the main screen's scenes tab through Host. Each test starts from scenes(), which opens
 * the logged-in main screen and switches to the tab once a seeded scene name is drawn. The tests
 * then tap, long-press or open the settings page, and check toasts, the view tree, CloudServer's
 * request log and the current gateway's device data in DataUtils. hold() builds a long press from
 * raw touch events, so the rename test can show that no scene ran. A saved setup is checked twice:
 * in the gateway's loop data after the save, and in the grid icon once the menu's cancel redraws
 * it.
 */
package com.zalvavel.smarthome.scene;

import android.Manifest;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainScreenTest;
import com.zalvavel.smarthome.utils.ScanCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scenes tab: trigger, rename and set up the scene panel's scenes, and read the gateway's push messages. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /** The main screen's scenes tab, showing the seed's scenes. */
    private static Host scenes() {
        // Reuses the main screen fixture, which logs in with the saved account and waits until the
        // current gateway's devices have arrived.
        Host host = MainScreenTest.main();
        host.click(R.id.tab_scene);
        // The tab counts as ready only once a scene name is on screen, and every test below looks
        // scenes up by these names.
        assertTrue(host.until(() -> host.text("回家模式") != null));
        return host;
    }

    @Test
    public void tapTriggersASceneAndTheAddCellOpensTheScanner() {
        Host host = scenes();
        // The scene name is the assertion message, so a failure says which scene is missing.
        for (String scene : new String[]{"离家模式", "影音模式", "会客模式"}) assertNotNull(scene, host.text(scene));
        host.tap("回家模式");
        assertTrue(host.toasts("03已执行场景 回家模式（3 个设备）"));
        // Camera permission is granted before the add cell is tapped, so the scanner opens instead
        // of asking for the permission.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.tap("添加场景");
        assertTrue(host.until(() -> host.activity() instanceof ScanCodeActivity));
        // The scanner's title shows which entry point opened it.
        assertEquals("添加场景", host.<TextView>view(R.id.func_title).getText().toString());
    }

    /** A finger held on the scene's cell past the long-press time, then lifted. */
    private static void hold(Host host, String scene) {
        // The touch goes to the label's parent, the cell view, not to the label itself.
        View cell = (View) host.text(scene).getParent();
        // Both events share t as their down time, so the up event belongs to the same gesture as
        // the down.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Lets the looper run with the finger still down, so the long press fires before ACTION_UP
        // arrives.
        host.run(20);
        cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        host.run(10);
    }

    @Test
    public void renameASceneFromItsMenu() {
        Host host = scenes();
        // Marks how long CloudServer's log is now, so Host.logged looks only at requests made
        // after this point.
        int from = CloudServer.log().size();
        hold(host, "回家模式");
        // The long press must add no NewActionDevice request to the log after the mark.
        assertFalse("the long press runs no scene", Host.logged(from, "NewActionDevice"));
        host.click(R.id.rename);
        // A name of only spaces counts as blank and is refused with a toast, while the dialog
        // stays open for the next try.
        host.type(R.id.edit, "  ");
        host.click(R.id.yes);
        assertTrue("a blank name is refused", host.toasts("名称不能为空!"));
        host.type(R.id.edit, "到家模式");
        host.click(R.id.yes);
        assertTrue(host.toasts("修改名称成功"));
        assertTrue(host.until(() -> host.text("到家模式") != null));
        // The old name must be gone from the grid, not just the new one added.
        assertNull(host.text("回家模式"));
    }

    @Test
    public void setUpASceneThenTriggerItOnItsDevices() {
        Host host = scenes();
        // Before any setup the scene holds no devices, so the toast counts zero.
        host.tap("会客模式");
        assertTrue(host.toasts("已执行场景 会客模式（0 个设备）"));
        host.longClick("会客模式");
        host.click(R.id.scene_setting);
        assertTrue(host.until(() -> host.page() instanceof SceneSettingFragment));
        // The icon grid has no id of its own and is reached as the first child of the showtitle
        // container.
        GridView icons = (GridView) ((ViewGroup) host.view(R.id.showtitle)).getChildAt(0);
        icons.performItemClick(icons.getChildAt(5), 5, 5); // scene_movie
        // The device row may start off screen, so the list is scrolled to it before the tap.
        assertTrue(host.scrollTo(R.id.recyclerView, "客厅开关"));
        host.tap("客厅开关");
        host.click(R.id.save_btn);
        assertTrue(host.toasts("保存场景成功"));
        assertTrue(host.until(() -> host.page() instanceof SceneFragment));
        // The saved scene reloads the gateway's devices ("setting.scene"); the menu's cancel redraws the grid.
        assertTrue(host.until(() -> "scene_movie".equals(DataUtils.getCurGateWay().devices.get("5000AA0000000001").loopData.get(3).getLoopImage())));
        host.longClick("会客模式");
        host.click(R.id.cancel);
        // The icon is compared by resource id through Robolectric's shadow of the drawable.
        ImageView icon = ((View) host.text("会客模式").getParent()).findViewById(R.id.image);
        assertEquals(R.drawable.scene_movie, shadowOf(icon.getDrawable()).getCreatedFromResId());
        host.tap("会客模式");
        // With one device picked, the trigger now reports one device.
        assertTrue(host.toasts("已执行场景 会客模式（1 个设备）"));
    }

    /**
     * Picks each row visible at first, then scrolls to the end so that row views are recycled for
     * other devices. Each row then on screen must show the selected mark exactly when its text was
     * picked.
     */
    @Test
    @Config(qualifiers = "+land") // few rows show, so rows scrolled away show other devices
    public void pickedDevicesKeepTheirMarksAndASaveAnsweredAfterLeavingIsKept() {
        Host host = scenes();
        host.longClick("会客模式");
        host.click(R.id.scene_setting);
        assertTrue(host.until(() -> host.page() instanceof SceneSettingFragment));
        GridView icons = (GridView) ((ViewGroup) host.view(R.id.showtitle)).getChildAt(0);
        icons.performItemClick(icons.getChildAt(4), 4, 4); // scene_dinner
        RecyclerView list = host.view(R.id.recyclerView);
        List<String> picked = new ArrayList<>();
        // Rows are recorded by their screen text, not by view, because the same views are later
        // reused for other devices.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            picked.add(host.screen(list.getChildAt(i)));
        }
        // Scrolls half a list height at a time until the bottom, stepping the looper so that
        // recycled rows are bound before the next scroll.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            host.step();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView mark = row.findViewById(R.id.sel_mark);
            // The row's text is the failure message, so a wrong mark names the device.
            assertEquals(host.screen(row), picked.contains(host.screen(row)) ? R.drawable.ckb_selected : R.drawable.ckb_normal,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        host.click(R.id.save_btn);
        host.activity().onBackPressed(); // left before the server answers
        // The save's toast and the gateway's updated icon must still arrive after the page has
        // been left.
        assertTrue(host.toasts("保存场景成功"));
        assertTrue(host.until(() -> "scene_dinner".equals(DataUtils.getCurGateWay().devices.get("5000AA0000000001").loopData.get(3).getLoopImage())));
    }

    @Test
    public void pushMessagesListWhatWasDoneNewestFirst() {
        Host host = scenes();
        host.tap("回家模式");
        // Only the tail of the toast is matched here.
        assertTrue(host.toasts("回家模式（3 个设备）"));
        host.tap("离家模式");
        assertTrue(host.toasts("离家模式（4 个设备）"));
        host.click(R.id.home_message);
        assertTrue(host.until(() -> host.text("已执行场景 回家模式（3 个设备）") != null));
        String screen = host.screen();
        // The newer scene's message must come earlier in the screen text than the older one.
        assertTrue(screen, screen.indexOf("已执行场景 离家模式（4 个设备）") < screen.indexOf("已执行场景 回家模式（3 个设备）"));
        host.activity().onBackPressed();
        // Back from the message page returns to the scenes page.
        assertTrue(host.until(() -> host.page() instanceof SceneFragment));
    }
}
