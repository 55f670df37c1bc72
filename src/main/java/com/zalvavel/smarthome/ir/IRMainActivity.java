package com.zalvavel.smarthome.ir;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.zalvavel.smarthome.R;
import com.quamera.wxapi.WXDevice;

public class IRMainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens keep their device and remote in fields, which saved state does not hold, so
        // after a rotation they are made anew below instead of restored.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_irmain);

        // The device name and gateway bar code come from the "name" and "gatewayid" extras. Either
        // is null if the extra is absent.
        WXDevice device=new WXDevice();
        String deviceName=getIntent().getStringExtra("name");
        String barCode=getIntent().getStringExtra("gatewayid");
        device.setBarCode(barCode);
        device.setDeviceName(deviceName);
        //添加默认界面
        IRDeviceFragment irDeviceFragment=new IRDeviceFragment();
        irDeviceFragment.setWxDevice(device);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.ir_content,irDeviceFragment, "IRDevice");
        // The first screen is also put on the back stack, so a count of 1 means only the device
        // list is showing.
        transaction.addToBackStack("IRDevice");
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            FragmentManager fm = getFragmentManager();
            // Above one entry, BACK pops the top screen. At one entry it finishes the activity
            // instead of leaving the container empty.
            if(fm.getBackStackEntryCount()>1){
                fm.popBackStackImmediate();//关闭当前Fragment
            }
            else{
                finish();
            }
        }
        // Only BACK is consumed; other keys, such as volume, go on to default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
