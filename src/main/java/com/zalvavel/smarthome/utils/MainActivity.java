/*
 * Hosts the page container and five bottom tabs. A tab click marks only that tab selected and puts
 * a new page in the container. onCreate also starts ApiService with the "app_input" action. The
 * back key goes to the current page first; the activity's default back handling runs only when the
 * page neither handles the key nor replaces itself.
 */
package com.zalvavel.smarthome.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quamera.wxapi.ApiService;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DevicesMainFragment;
import com.zalvavel.smarthome.rooms.RoomFragment;
import com.zalvavel.smarthome.scene.SceneFragment;
import com.zalvavel.smarthome.speech.SpeechFragment;
import com.zalvavel.smarthome.user.UserFragment;

/**
 * 主界面：一个页面容器和底部的标签栏（设备、房间、场景、语音、我的）
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private int[] tabs = {R.id.tab_devices, R.id.tab_rooms, R.id.tab_scene, R.id.tab_speech, R.id.tab_user};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(this);
        }
        // Calling onClick directly selects the devices tab and loads its page, just as a tap on it
        // would.
        onClick(findViewById(R.id.tab_devices));

        //获取当前网关和网关列表
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("app_input");
        // The Handler is created in onCreate, so it is bound to the main thread's looper.
        intent.putExtra("messenger", new Messenger(new Handler()));
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        for (int tab : tabs) {
            findViewById(tab).setSelected(tab == v.getId());
        }
        // 打开标签时重新创建它的页面（各页面在创建视图时加载数据），之前的页面和子页面关闭
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, newPage(v.getId())).commit();
    }

    private Fragment newPage(int tab) {
        switch (tab) {
            case R.id.tab_rooms:
                return new RoomFragment();
            case R.id.tab_scene:
                return new SceneFragment();
            case R.id.tab_speech:
                return new SpeechFragment();
            case R.id.tab_user:
                return new UserFragment();
            default:
                // Covers tab_devices and any id not listed above.
                return new DevicesMainFragment();
        }
    }

    /**
     * 当前显示的页面
     */
    public Fragment getPage() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getPage();
        boolean handled = page instanceof BaseFragment && ((BaseFragment) page).onBackPressed();
        // A page's replaceFragment only commits, and the commit runs later; running it now lets
        // getPage show whether the page has replaced itself. Without it the old page would still
        // be found and the activity would also go back.
        getSupportFragmentManager().executePendingTransactions();
        // 页面已经回到上一级时，返回键的事已经做完
        if (!handled && getPage() == page) {
            super.onBackPressed();
        }
    }
}
