/*
 * Robolectric tests that drive the Me tab's pages through Host: open() launches with a saved
 * login, waits for MainActivity, then clicks the Me tab and one of its entries. The tests then
 * check on-screen text, toasts and dialogs. OtherPhone sends requests straight to the server as
 * another account, so the tests can set data up before launch or see the effect of a share. qr()
 * turns the share_code image back into text so that QR contents can be compared as a string or as
 * JSON. Counting CloudServer.log() before an action lets Host.logged check only the requests that
 * come after it.
 */
package com.zalvavel.smarthome.devices;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.WXDevice;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.OtherPhone;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.MainActivity;
import com.zalvavel.smarthome.utils.ScanCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pages the Me tab opens: gateways, the account's devices, device manuals. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    /**
     * Gateway id that the gateway list must show, and that the robot Wi-Fi QR must carry as
     * data.gatewayid.
     */
    private static final String HOME = "37A1B2C3D4E5F6A7B8C9D0";

    /** The Me tab's entry opened on the main screen of account 13800000000. */
    private static Host open(int entry) {
        // Starts from a fresh Host; the two-argument form lets a test prepare server state before
        // launch.
        return open(new Host(), entry);
    }

    private static Host open(Host host, int entry) {
        // The assert on MainActivity holds the test back, so the tab clicks that follow land on
        // the main screen rather than on a login screen.
        host.saved("13800000000", "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        host.click(R.id.tab_user);
        host.click(entry);
        return host;
    }

    /** Back to the Me tab from its page by the back key, which presses the page's back button. */
    private static void back(Host host) {
        host.activity().onBackPressed();
        // The check only passes if the page gave way to UserFragment, so a page that swallows the
        // back key fails here.
        assertTrue(host.until(() -> host.page() instanceof UserFragment));
    }

    /** The text of the QR code a dialog shows in share_code. */
    private static String qr(Host host) throws Exception {
        // The image is filled after the dialog opens, so the code waits for a BitmapDrawable
        // before the cast on the next line.
        assertTrue(host.until(() -> ((ImageView) host.view(R.id.share_code)).getDrawable() instanceof BitmapDrawable));
        Bitmap code = ((BitmapDrawable) ((ImageView) host.view(R.id.share_code)).getDrawable()).getBitmap();
        // One int per pixel, read row by row with a stride equal to the width; a 300 x 300 code
        // gives 90000 entries.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The luminance source is binarized to black and white before decoding, and the utf-8 hint
        // lets non-ASCII text come back intact.
        return new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8")).getText();
    }

    @Test
    public void gatewaysAreListedSharedWithAPhoneAndUnshared() {
        Host host = open(R.id.user_gateway);
        assertTrue(host.shows("我的家"));
        assertTrue(host.screen().contains(HOME));
        assertTrue(host.shows("我的家"));
        host.longClick("我的家");
        assertTrue(host.shows("分享给其他用户"));
        // Sharing to a phone number goes through the edit dialog; the number is then expected in
        // the my_share list as "name(number)".
        host.tap("分享给其他用户");
        host.type(R.id.edit, "13900000000");
        host.click(R.id.yes);
        assertTrue(host.toasts("授权成功"));
        host.click(R.id.my_share);
        assertTrue(host.shows("我的家(13900000000)"));
        // Tapping the share row and confirming with yes removes the share, and the test expects
        // the toast that follows.
        host.tap("我的家(13900000000)");
        host.click(R.id.yes);
        assertTrue(host.toasts("我没有分享设备给其他的小伙伴"));
        back(host);
    }

    @Test
    public void gatewayShareQrLetsAnotherAccountJoinAndWifiQrCarriesTheNetwork() throws Exception {
        Host host = open(R.id.user_gateway);
        assertTrue(host.shows("我的家"));
        host.longClick("我的家");
        assertTrue(host.shows("分享二维码"));
        host.tap("分享二维码");
        // The decoded share text is URL-encoded and sent as dataMsg by the second account, which
        // must get stat "03" back.
        String share = qr(host);
        Map<String, Object> joined = new OtherPhone("13900000000", "654321").ask("server/ShareGatewayMsg?dataMsg=" + URLEncoder.encode(share, "UTF-8"));
        assertEquals("03", joined.get("stat"));
        host.dialog().dismiss();
        // Wi-Fi is set before the robot entries because each robot QR must carry this network's
        // ssid.
        host.wifi("HomeWifi", "02:11:22:33:44:55");
        // Each pair holds a menu entry and the string expected as "enable" in the QR JSON that
        // entry produces.
        String[][] choices = {{"授权机器人", "ture"}, {"取消机器人授权", "false"}};
        for (String[] choice : choices) {
            assertTrue(host.shows("我的家"));
            host.longClick("我的家");
            assertTrue(host.shows(choice[0]));
            host.tap(choice[0]);
            host.type(R.id.edit, "wifipass");
            host.click(R.id.yes);
            assertTrue(host.shows("请扫码授权噢叮机器人"));
            // The QR text is parsed as JSON into a Map, so fields are compared as strings and data
            // as a nested Map.
            Map<?, ?> robot = new Gson().fromJson(qr(host), Map.class);
            assertEquals(choice[1], robot.get("enable"));
            assertEquals("HomeWifi", robot.get("ssid"));
            assertEquals("wifipass", robot.get("psw"));
            assertEquals(HOME, ((Map<?, ?>) robot.get("data")).get("gatewayid"));
            host.dialog().dismiss();
        }
    }

    @Test
    public void gatewayIsRenamedAndDeletedAndAddOpensTheScannerOnWifi() {
        Host host = open(R.id.user_gateway);
        assertTrue(host.shows("我的家"));
        host.longClick("我的家");
        assertTrue(host.shows("修改网关名称"));
        host.tap("修改网关名称");
        host.type(R.id.edit, "新家");
        host.click(R.id.yes);
        assertTrue(host.toasts("修改网关名称成功"));
        assertTrue(host.shows("新家"));
        host.longClick("新家");
        assertTrue(host.shows("删除网关"));
        host.tap("删除网关");
        assertTrue(host.toasts("删除网关成功"));
        // After the delete toast the renamed row must leave the list, or the wait fails.
        assertTrue(host.until(() -> host.text("新家") == null));
        host.click(R.id.add);
        // With no Wi-Fi the add button only shows a toast; after host.wifi the same click opens
        // ScanCodeActivity.
        assertTrue(host.toasts("请先连接WIFI!"));
        host.wifi("HomeWifi", "02:11:22:33:44:55");
        host.click(R.id.add);
        assertTrue(host.until(() -> host.activity() instanceof ScanCodeActivity));
    }

    @Test
    public void accountDevicesAreRenamedAddedToARoomAndDeleted() throws Exception {
        Host host = new Host();
        // Two bar codes are added to the account before launch, so the devices page has them on
        // first load.
        OtherPhone phone = new OtherPhone("13800000000", "123456");
        phone.ask("server/NewAddDeviceUser?barCode=6100AA0000000001");
        phone.ask("server/NewAddDeviceUser?barCode=6A00AA0000000002");
        open(host, R.id.user_devices);
        assertTrue(host.shows("6100AA0000000001"));
        host.tap("6100AA0000000001");
        assertTrue(host.shows("修改名称"));
        host.tap("修改名称");
        host.type(R.id.edit, "床头开关");
        host.click(R.id.yes);
        // Waits for the dialog to close and for the row to show the new name; the rename replaces
        // the row's text.
        assertTrue(host.until(() -> host.dialog() == null && host.text("床头开关") != null));
        assertTrue(host.shows("床头开关"));
        host.tap("床头开关");
        assertTrue(host.shows("添加到当前网关"));
        host.tap("添加到当前网关");
        assertTrue(host.shows("厨房"));
        host.tap("厨房");
        assertTrue(host.toasts("添加设备成功"));
        // Adding to the gateway takes the device out of the account list.
        assertTrue(host.until(() -> host.text("床头开关") == null));
        // The current gateway's map must then hold the device, with room id "3" for the room
        // tapped and with its new name.
        assertTrue(host.until(() -> {
            WXDevice device = DataUtils.getCurGateWay().devices.get("6100AA0000000001");
            return device != null && device.getRoomId().equals("3") && device.getDeviceName().equals("床头开关");
        }));
        assertTrue(host.shows("6A00AA0000000002"));
        host.tap("6A00AA0000000002");
        assertTrue(host.shows("删除"));
        host.tap("删除");
        // The delete needs no confirmation, and the row must disappear.
        assertTrue("a deleted device leaves the list", host.until(() -> host.text("6A00AA0000000002") == null));
        back(host);
    }

    @Test
    public void deviceManualsShowTheServersPages() {
        Host host = new Host();
        // The log size is taken before opening, so Host.logged looks only at the requests this
        // page makes.
        int from = CloudServer.log().size();
        open(host, R.id.user_instruction);
        // The page is left at once, so the type list's reply comes back with the page gone.
        back(host);
        assertTrue("the type list comes after the page was left", host.until(() -> Host.logged(from, "GetShrink")));
        // Gives the late reply time to be handled before the page is opened again.
        host.run(10);
        host.click(R.id.user_instruction);
        assertTrue(host.shows("智能网关"));
        // The page's view made anew lists the types again.
        Fragment manuals = host.page();
        FragmentManager screen = manuals.getFragmentManager();
        // Detaching and attaching with commitNow rebuilds the fragment's view synchronously, and
        // the list must fill again.
        screen.beginTransaction().detach(manuals).commitNow();
        screen.beginTransaction().attach(manuals).commitNow();
        assertTrue(host.shows("智能网关"));
        // The thumbnail is looked up in the same row as the label, through the label's parent.
        ImageView thumbnail = ((View) host.text("智能网关").getParent()).findViewById(R.id.image);
        assertTrue(host.until(() -> thumbnail.getDrawable() != null));
        assertTrue(host.shows("智能网关"));
        host.tap("智能网关");
        assertTrue(host.until(() -> host.activity() instanceof DeviceInstructionShowActivity));
        assertTrue(host.shows("智能网关"));
        ListView pages = host.view(R.id.imageShowListView);
        assertEquals("the type's page and the common one", 2, pages.getAdapter().getCount());
        assertTrue(host.until(() -> pages.getChildCount() > 0
                && ((ImageView) pages.getChildAt(0).findViewById(R.id.deviceImageShow)).getDrawable() instanceof BitmapDrawable));
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0).findViewById(R.id.deviceImageShow)).getDrawable()).getBitmap();
        // Compares the area, 120 * 160 = 19200, rather than each side.
        assertEquals("the server's 120 x 160 picture", 120 * 160, page.getWidth() * page.getHeight());
        assertTrue(CloudServer.log().stream().anyMatch(line -> line.startsWith("GET manual/37.png -> 200")));
        // The manual screen's own back button returns to MainActivity, and back() then returns to
        // the Me tab.
        host.click(R.id.back);
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        back(host);
    }
}
