package com.zalvavel.smarthome;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.LifeMainApis;
import com.zalvavel.smarthome.utils.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app inside Robolectric: starts the launcher activity from the
 * manifest, brings up each activity and service the app starts, runs the main looper while the
 * app's worker threads talk to the stand-in server, and shows what the screen holds.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static boolean started;
    /** What a thread of the app threw and nothing caught: on a phone the app closes, here the test fails at the next turn. */
    private static volatile Throwable crash;

    /** A freshly installed app, with the stand-in server running on its seed data. */
    public Host() {
        // The previous test's app may still have worker threads, such as ApiService's "app_input"
        // loop, which polls the gateway list until a gateway is known or the server answers: they end first.
        if (started) {
            if (DataUtils.gateways.isEmpty()) DataUtils.gateways.add(new Gateway());
            SystemClock.sleep(1200);
        }
        started = true;
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        CloudServer.start();
        CloudServer.reset();
        Utils.init(app);
        SPUtils.getInstance().clear();
        DataUtils.token = null;
        DataUtils.user = null;
        DataUtils.pass = null;
        DataUtils.mainGatewayID = null;
        DataUtils.gateways.clear();
        DataUtils.Infeareds.clear();
    }

    /** The account a previous run of the app saved after logging in. */
    public Host saved(String user, String pass) {
        SPUtils.getInstance().put("user", user);
        SPUtils.getInstance().put("pass", LifeMainApis.MD5(pass));
        return this;
    }

    /** Starts the activity of the manifest's launcher intent. */
    public Host launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) return; // a screen of the system's (e.g. the permission request), not the app's
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty()) top().pause();
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** One turn of the host: the main looper runs 50 ms of app time, then started services and activities come up and finished activities go. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (!activities.isEmpty()) scroll(top().get().getWindow().getDecorView());
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) startService(intent);
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) start(intent);
        boolean topGone = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                topGone |= i == activities.size() - 1;
                activities.remove(i).pause().stop().destroy();
            }
        }
        if (topGone && !activities.isEmpty()) top().resume();
        if (crash != null) throw new AssertionError("the app crashed", crash);
    }

    /** What a drawn frame does for scrolling views (e.g. a pager moving to a page): Robolectric draws none. */
    private static void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the host until the condition holds; false after 20 s. */
    public boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the host until the current screen shows the text; false after 20 s. */
    public boolean shows(String text) {
        return until(() -> screen().contains(text));
    }

    /** Runs the host until a toast with the text shows; false after 20 s. */
    public boolean toasts(String text) {
        return until(() -> toast().contains(text));
    }

    /** The text of the latest toast, which may be a custom view. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        StringBuilder text = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
        if (toast != null && toast.getView() != null) collect(toast.getView(), text);
        return text.toString();
    }

    /** Runs the host for that many turns, 20 ms of real time each. */
    public void run(int steps) {
        int[] left = {steps};
        until(() -> --left[0] <= 0);
    }

    /** The screen turns: the activity on top is made anew from the state it saved. */
    public void rotate() {
        top().recreate();
        step();
    }

    /** The activity on top, or null when the app has none left. */
    public Activity activity() {
        return activities.isEmpty() ? null : top().get();
    }

    /** The page the main screen shows. */
    public Fragment page() {
        return ((MainActivity) activity()).getPage();
    }

    /** The shown dialog's view with that id, else the top activity's, one on screen first. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null) view = shown(id);
        return (T) (view != null ? view : activity().findViewById(id));
    }

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public void click(int id) {
        view(id).performClick();
        step();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Long-presses what shows the text: the nearest long-clickable view around it. */
    public void longClick(String text) {
        View view = text(text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        step();
    }

    /** The text the screen shows: the top activity's views, then the dialog's. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        if (activity() != null) collect(activity().getWindow().getDecorView(), text);
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), text.append("| dialog: "));
        return text.toString();
    }

    /** The text the view and its children show. */
    public String screen(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** Taps what shows the text: in the dialog if it has it, else on the top activity. */
    public void tap(String text) {
        tap(text(text), text);
    }

    /** Taps what shows the text inside the view: the innermost clickable view around it, or its list item. */
    public void tap(View within, String text) {
        View view = within == null ? null : find(within, text);
        if (view == null) throw new AssertionError("nothing shows " + text + " in " + screen());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        step();
    }

    /** Pulls the view down by 200 dp with a finger, as for pull-to-refresh. */
    public void pull(View view) {
        float dp = view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 20 * i * dp, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 10 + 200 * dp, 0));
        step();
    }

    /** The view in the root that shows exactly the text, one on screen first (e.g. on a pager's current page). */
    private static View find(View root, String text) {
        return find(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
    }

    /** The view on screen with the id, e.g. the list of a pager's current page. */
    public View shown(int id) {
        return find(activity().getWindow().getDecorView(), view -> view.getId() == id);
    }

    private static View find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        for (View view : found) {
            if (view.getGlobalVisibleRect(new Rect())) return view;
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }

    /** Whether the stand-in server logged a line holding the text since line from of its log. */
    public static boolean logged(int from, String line) {
        List<String> log = CloudServer.log();
        return log.subList(from, log.size()).stream().anyMatch(l -> l.contains(line));
    }

    /** The phone is on a Wi-Fi network with that name and access point (BSSID). */
    public void wifi(String ssid, String bssid) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** The visible view showing exactly this text, the shown dialog's first; null if there is none. */
    public TextView text(String text) {
        View found = dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
        return (TextView) (found != null || activity() == null ? found : find(activity().getWindow().getDecorView(), text));
    }

    /** Scrolls the list down, half its height at a time, until the text shows; false at its end. */
    public boolean scrollTo(int listId, String text) {
        RecyclerView list = view(listId);
        while (text(text) == null) {
            if (!list.canScrollVertically(1)) return false;
            list.scrollBy(0, list.getHeight() / 2);
            step();
        }
        return true;
    }
}
