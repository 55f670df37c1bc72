/*
 * Robolectric tests of push messages. The first test checks that each of four push actions
 * resolves to JPushBroadcastReceiver alone, and that after the app has closed only a tapped
 * notification opens MainActivity. The second test checks that MainPushActivity is declared in the
 * manifest, shows its custom toast and then finishes. Host runs the looper and follows the
 * activities.
 */
package com.Obsalor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;
import com.zalvavel.smarthome.utils.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages: the receiver the push service broadcasts to, and the push toast screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * push() appends the action name to this prefix, e.g. REGISTRATION.
     */
    private static final String PUSH = "cn.jpush.android.intent.";

    /** A broadcast as the push service sends it to the app. */
    private static Intent push(Host host, String action) {
        // setPackage keeps resolving and delivery to this app's receivers.
        return new Intent(PUSH + action).setPackage(host.app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "已执行场景 回家模式")
                .putExtra("cn.jpush.android.ALERT", "已执行场景 回家模式")
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"scene\"}");
    }

    @Test
    public void aTappedNotificationOpensTheApp() {
        Host host = MainScreenTest.main();
        // Back on the main screen closes the app, so any activity that appears later can only come
        // from the receiver.
        host.activity().onBackPressed();
        assertTrue(host.until(() -> host.activity() == null));
        for (String action : new String[]{"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED"}) {
            List<ResolveInfo> receivers = host.app.getPackageManager().queryBroadcastReceivers(push(host, action), 0);
            // Exactly one receiver must answer each action, with the action as the failure
            // message.
            assertEquals(action, 1, receivers.size());
            assertEquals(JPushBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
            // NOTIFICATION_OPENED is held back, so the check below can show that the other three
            // open nothing.
            if (!action.equals("NOTIFICATION_OPENED")) host.app.sendBroadcast(push(host, action));
        }
        // Five turns give the three broadcasts time to start an activity if they were going to.
        host.run(5);
        assertNull("only a tapped notification opens the app", host.activity());
        host.app.sendBroadcast(push(host, "NOTIFICATION_OPENED"));
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
    }

    @Test
    public void thePushScreenShowsItsToastAndCloses() {
        Host host = new Host();
        Intent intent = new Intent().setClassName(host.app, MainPushActivity.class.getName());
        assertNotNull("declared in the manifest", host.app.getPackageManager().resolveActivity(intent, 0));
        // The app context is not an activity, so starting from it needs a new task.
        host.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The toast's text is found through its custom view, whose mainTitleToast field is read
        // below.
        assertTrue(host.toasts("示例应用"));
        assertEquals("示例应用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.mainTitleToast)).getText().toString());
        assertTrue(host.until(() -> host.activity() == null));
    }
}
