/*
 * Shows the signed-in user's name and sends each of four entries to its page. Every click builds a
 * new fragment and hands it to replaceFragment, so the chosen page takes this page's place in the
 * main container instead of opening on top of it.
 */
package com.zalvavel.smarthome.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamera.wxapi.DataUtils;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DeviceGatewayFragment;
import com.zalvavel.smarthome.devices.DeviceInstructionFragment;
import com.zalvavel.smarthome.devices.DeviceUnAddListFragment;
import com.zalvavel.smarthome.rooms.RoomEditFragment;
import com.zalvavel.smarthome.utils.BaseFragment;

/**
 * 我的：网关管理、账户设备、房间管理、设备说明书
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        ((TextView) view.findViewById(R.id.user_name)).setText(DataUtils.user);
        view.findViewById(R.id.user_gateway).setOnClickListener(this);
        view.findViewById(R.id.user_devices).setOnClickListener(this);
        view.findViewById(R.id.user_rooms).setOnClickListener(this);
        view.findViewById(R.id.user_instruction).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered above use this listener, so every click matches one case
        // and no default is needed.
        switch (v.getId()) {
            case R.id.user_gateway:
                replaceFragment(new DeviceGatewayFragment());
                break;
            case R.id.user_devices:
                replaceFragment(new DeviceUnAddListFragment());
                break;
            case R.id.user_rooms:
                replaceFragment(new RoomEditFragment());
                break;
            case R.id.user_instruction:
                replaceFragment(new DeviceInstructionFragment());
                break;
        }
    }
}
