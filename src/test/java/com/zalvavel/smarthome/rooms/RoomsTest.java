/*
 * Robolectric tests for the rooms tab and for room management opened from the Me tab. rooms()
 * waits until the current gateway holds 9 devices, then opens RoomFragment. room() taps a room
 * title and returns the text of whichever child page is visible. editRooms() opens
 * RoomEditFragment from the Me tab. The expected strings have items in order, separated by " | ".
 * Server effects are checked with Host.logged against a log index taken just before the action.
 */
package com.zalvavel.smarthome.rooms;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.ir.IRMainActivity;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.MainActivity;
import com.zalvavel.smarthome.utils.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rooms tab (a page of devices per room) and the room management opened from the me page. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Test
    public void eachRoomListsItsDevicesAndATapOpensTheirDialogs() {
        Host host = rooms();
        // Room titles are expected in this order, with the default room first.
        assertTrue(host.screen().contains("默认房间 | 客厅 | 卧室 | 厨房"));
        String livingRoom = room(host, "客厅");
        for (String device : new String[]{"客厅开关", "客厅窗帘", "客厅音箱", "客厅红外", "场景面板"}) {
            assertTrue(device, livingRoom.contains(device));
        }
        // A device of another room must not appear on this room's page.
        assertFalse(livingRoom.contains("入户门锁"));
        assertTrue(room(host, "厨房").contains("暂无设备"));
        int from = CloudServer.log().size();
        host.tap("客厅开关");
        assertTrue(dialogShows(host, "吊灯 | 射灯 | 灯带"));
        host.tap("射灯");
        // Tapping a loop sends NewActionDevice, and the log must show its "stat 03" reply.
        assertTrue("the loop is switched", host.until(() -> Host.logged(from, "NewActionDevice -> stat 03")));
        host.dialog().onBackPressed();
        host.tap("客厅窗帘");
        assertTrue(dialogShows(host, "窗帘一"));
        host.dialog().onBackPressed();
        // The default room's page is opened for its sensor and lock; the lock tap gives a toast
        // rather than a dialog.
        room(host, "默认房间");
        host.tap("走廊感应器");
        assertTrue(dialogShows(host, "感应器"));
        host.dialog().onBackPressed();
        host.tap("入户门锁");
        assertTrue(host.toasts("03入户门锁 已开锁"));
        room(host, "客厅");
        host.tap("客厅红外");
        assertTrue(host.until(() -> host.activity() instanceof IRMainActivity));
    }

    @Test
    public void longPressDeletesAndRenamesDevicesAndNamesLoops() {
        Host host = rooms();
        room(host, "客厅");
        host.longClick("客厅窗帘");
        assertTrue(dialogShows(host, "选择操作 | 删除 | 修改名称 | 取消"));
        host.tap("修改名称");
        host.type(R.id.edit, "客厅纱帘");
        host.click(R.id.yes);
        assertTrue(host.shows("客厅纱帘"));
        assertTrue(host.toast().contains("03名称已修改"));
        host.longClick("客厅音箱");
        host.tap("删除");
        assertTrue(host.toasts("03设备已删除"));
        assertFalse(room(host, "客厅").contains("客厅音箱"));
        host.tap("客厅红外");
        assertTrue(host.until(() -> host.activity() instanceof IRMainActivity));
        // Leaving for the IR screen and coming back resumes the page, and the deleted device must
        // not come back.
        host.activity().onBackPressed();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        assertFalse("a deleted device stays gone when the page resumes", room(host, "客厅").contains("客厅音箱"));

        host.tap("客厅开关");
        // The loops dialog is kept so its label can be read once the rename choice has closed.
        Dialog loops = host.dialog();
        host.longClick("射灯");
        assertTrue(host.shows("筒灯"));
        int from = CloudServer.log().size();
        host.tap("筒灯");
        // The label is checked without waiting, while the NewUpadateDeviceLoopName request is
        // waited for separately.
        assertEquals("筒灯", ((TextView) loops.findViewById(R.id.switch_02)).getText().toString());
        assertTrue(host.until(() -> Host.logged(from, "NewUpadateDeviceLoopName -> stat 03")));
    }

    @Test
    public void addARoomFromTheRoomsTabAndFromRoomManagement() {
        Host host = rooms();
        host.tap("添加");
        host.type(R.id.edit, "书房");
        host.click(R.id.yes);
        assertTrue(host.shows("书房"));
        assertTrue(room(host, "书房").contains("暂无设备"));
        editRooms(host);
        assertTrue(host.shows("书房"));
        host.tap("添加");
        host.type(R.id.edit, "阳台");
        host.click(R.id.yes);
        assertTrue(host.shows("阳台"));
        host.click(R.id.back);
        assertTrue(host.until(() -> host.page() instanceof UserFragment));
        host.click(R.id.user_rooms);
        host.tap("添加");
        host.type(R.id.edit, "露台");
        host.click(R.id.yes);
        // The page is left right after confirming, so the server's reply is handled with the page
        // gone; run(10) lets it arrive first.
        host.activity().onBackPressed(); // left before the server answers
        assertTrue(host.until(() -> host.page() instanceof UserFragment));
        host.run(10);
        host.click(R.id.user_rooms);
        // The new room is sought by scrolling the recyclerView, since the list may be longer than
        // the screen.
        assertTrue(host.until(() -> host.scrollTo(R.id.recyclerView, "露台")));
    }

    @Test
    public void renameAndDeleteRoomsButKeepTheDefaultRoom() {
        Host host = rooms();
        editRooms(host);
        assertTrue(host.shows("默认房间 | 客厅 | 卧室 | 厨房"));
        host.tap("卧室");
        assertTrue(dialogShows(host, "删除 | 修改名称 | 取消"));
        host.tap("修改名称");
        host.type(R.id.edit, "主卧");
        host.click(R.id.yes);
        assertTrue(host.shows("默认房间 | 客厅 | 主卧 | 厨房"));
        host.tap("厨房");
        host.tap("删除");
        // The kitchen is removed from the list, with the three other rooms left in order.
        assertTrue(host.until(() -> host.screen().contains("默认房间 | 客厅 | 主卧 | ") && !host.screen().contains("厨房")));
        int from = CloudServer.log().size();
        host.tap("默认房间");
        host.tap("删除");
        assertTrue(host.toasts("默认房间不能删除"));
        // Gives a request time to be made; none to DeleteRoom may appear for the default room.
        host.run(5);
        assertFalse(Host.logged(from, "DeleteRoom"));
        assertTrue(host.screen().contains("默认房间"));
        host.activity().onBackPressed();
        assertTrue("the back key returns to the me page", host.until(() -> host.page() instanceof UserFragment));
        // The rooms tab is left at once, so its SelectRoom reply arrives with the page gone;
        // run(10) lets it be handled.
        int left = CloudServer.log().size();
        host.click(R.id.tab_rooms);
        host.click(R.id.tab_scene);
        assertTrue("the room list comes after the page was left", host.until(() -> Host.logged(left, "SelectRoom")));
        host.run(10);
        host.click(R.id.tab_rooms);
        assertTrue("the rooms tab shows the rooms as they are now", host.shows("默认房间 | 客厅 | 主卧"));
        assertFalse(host.screen().contains("厨房"));
        // The renamed room keeps its devices.
        assertTrue(room(host, "主卧").contains("卧室调光灯"));
    }

    @Test
    public void blankTooLongAndTakenRoomNames() {
        Host host = rooms();
        host.tap("添加");
        // A name of only a space counts as empty; the toast shows and the dialog stays open for
        // another try.
        host.type(R.id.edit, " ");
        host.click(R.id.yes);
        assertTrue(host.toasts("名称不能为空!"));
        assertNotNull("the name is asked again", host.dialog());
        host.type(R.id.edit, "客厅");
        host.click(R.id.yes);
        // A name already taken is refused with the server's message in the toast.
        assertTrue(host.toasts("添加房间失败房间 客厅 已存在"));
        host.tap("添加");
        // Forty characters are typed, and only the first 32 may reach the title list: three runs
        // of ten plus two more.
        host.type(R.id.edit, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        host.click(R.id.yes);
        assertTrue("names are cut to 32 characters", host.shows("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二 |"));
        editRooms(host);
        host.tap("客厅");
        host.tap("修改名称");
        host.type(R.id.edit, "卧室");
        host.click(R.id.yes);
        // Renaming to a taken name fails, and the list stays as it was.
        assertTrue(host.toasts("04房间 卧室 已存在"));
        assertTrue(host.screen().contains("默认房间 | 客厅 | 卧室 | 厨房"));
    }

    /** The rooms tab, opened once the gateway's devices are loaded. */
    private static Host rooms() {
        Host host = MainScreenTest.main();
        // The wait for 9 devices makes sure the room pages are built from the loaded gateway.
        assertTrue(host.until(() -> DataUtils.getCurGateWay() != null && DataUtils.getCurGateWay().devices.size() == 9));
        host.click(R.id.tab_rooms);
        assertTrue(host.until(() -> host.page() instanceof RoomFragment));
        assertTrue(host.shows("厨房"));
        return host;
    }

    /** Room management, opened from the me page. */
    private static void editRooms(Host host) {
        host.click(R.id.tab_user);
        host.click(R.id.user_rooms);
        assertTrue(host.until(() -> host.page() instanceof RoomEditFragment));
        assertTrue(host.shows("默认房间 | 客厅"));
    }

    /** What the room's page shows after a tap on the room's title. */
    private static String room(Host host, String name) {
        host.tap(name);
        // Each room is a child fragment; the one whose user-visible hint is true is the page on
        // show, and no such page is an error.
        for (Fragment page : host.page().getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) return host.screen(page.getView());
        }
        throw new AssertionError("no page on show");
    }

    private static boolean dialogShows(Host host, String text) {
        // Reads all text in the dialog's window, so the check covers the whole dialog and not only
        // the page behind it.
        return host.until(() -> host.dialog() != null && host.screen(host.dialog().getWindow().getDecorView()).contains(text));
    }
}
