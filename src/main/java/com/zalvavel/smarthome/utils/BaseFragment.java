/*
 * Lets main-screen pages swap themselves inside the main container, and gives MainActivity a
 * back-key hook to ask first.
 */
package com.zalvavel.smarthome.utils;

import android.support.v4.app.Fragment;

import com.zalvavel.smarthome.R;

/**
 * 主界面各页面的基类：页面之间的切换都在主界面的同一个容器里完成
 */
public class BaseFragment extends Fragment {

    /**
     * 用新页面替换当前页面（返回上一级时重新创建上一级页面）
     */
    public void replaceFragment(Fragment fragment) {
        // Not added to the back stack, so the back key cannot bring the replaced page back.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment).commit();
    }

    /**
     * 返回键交给当前页面处理
     *
     * @return 是否已处理
     */
    public boolean onBackPressed() {
        return false;
    }
}
