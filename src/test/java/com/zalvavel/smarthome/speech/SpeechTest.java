package com.zalvavel.smarthome.speech;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;
import com.zalvavel.smarthome.utils.MainScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The voice tab: what is said goes to the server with the current gateway, and the answer joins the conversation. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @After
    public void silence() {
        System.clearProperty("standin.speech");
    }

    /** The voice tab opened on the main screen once its gateway is loaded, with the user saying the words (null: nothing). */
    private static Host say(String words) {
        if (words != null) System.setProperty("standin.speech", words);
        Host host = MainScreenTest.main();
        assertTrue(host.until(() -> DataUtils.getCurGateWay() != null));
        host.click(R.id.tab_speech);
        assertTrue(host.until(() -> host.page() instanceof SpeechFragment));
        assertTrue("the listening dialog shows at once", host.dialog() instanceof SpeechStateDialog);
        return host;
    }

    /** The lines of the conversation list. */
    private static List<String> lines(Host host) {
        RecyclerView list = host.page().getView().findViewById(R.id.recyclerView);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.info_text)).getText().toString());
        }
        return lines;
    }

    @Test
    public void aSpokenCommandAndTheServersAnswerShow() {
        Host host = say("打开客厅射灯。");
        assertTrue(host.until(() -> lines(host).size() == 2));
        assertEquals(Arrays.asList("打开客厅射灯。", "客厅开关 射灯 已打开"), lines(host));
        assertNull(host.dialog());
        // The tab opened again listens again, and sends and shows only the new words.
        System.setProperty("standin.speech", "关闭客厅射灯。");
        host.click(R.id.tab_user);
        host.click(R.id.tab_speech);
        assertTrue(host.until(() -> lines(host).size() == 2 && host.dialog() == null));
        assertEquals(Arrays.asList("关闭客厅射灯。", "客厅开关 射灯 已关闭"), lines(host));
    }

    @Test
    public void anAccountWithoutAGatewayMaySpeak() {
        System.setProperty("standin.speech", "打开客厅射灯。");
        Host host = new Host().saved("13900000000", "654321").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        host.click(R.id.tab_speech);
        assertTrue(host.until(() -> lines(host).contains("打开客厅射灯。") && host.dialog() == null));
        host.run(10);
    }

    @Test
    public void sayingNothingShowsItAndClosesTheDialog() {
        Host host = say(null);
        assertTrue(host.until(() -> lines(host).contains("您没有说话")));
        assertEquals(1, lines(host).size());
        assertNull(host.dialog());
    }
}
