package com.zalvavel.smarthome;

import com.zalvavel.smarthome.user.LoginActivity;
import com.zalvavel.smarthome.utils.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: runs the app in Robolectric as Android would, with the
 * stand-in server running. It starts the manifest's launcher activity, follows each activity the
 * app starts and prints what each screen shows. With -Dlogin.user= and -Dlogin.pass= it logs in
 * on the login screen, then opens each tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Host host = new Host().launch();
        String[] last = {""};
        Runnable print = () -> {
            String screen = host.activity() == null ? "(the app has closed)"
                    : host.activity().getClass().getSimpleName() + ": " + host.screen();
            if (!screen.equals(last[0])) System.out.println("[screen] " + (last[0] = screen));
        };
        boolean[] loggedIn = {false};
        host.until(() -> {
            print.run();
            if (host.activity() instanceof LoginActivity && System.getProperty("login.user") != null && !loggedIn[0]) {
                host.type(R.id.userEdit, System.getProperty("login.user"));
                host.type(R.id.passEdit, System.getProperty("login.pass"));
                host.click(R.id.enter);
                loggedIn[0] = true;
            }
            return host.activity() == null || host.activity() instanceof MainActivity;
        });
        if (host.activity() instanceof MainActivity) {
            for (int tab : new int[]{R.id.tab_devices, R.id.tab_rooms, R.id.tab_scene, R.id.tab_user}) {
                host.click(tab);
                host.run(100);
                print.run();
            }
        }
        print.run();
    }
}
