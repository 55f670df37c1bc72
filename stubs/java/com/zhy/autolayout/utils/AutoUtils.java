// Stand-in for AutoLayout (com.zhy:autolayout): AutoUtils scales a view inflated outside an
// AutoLayoutActivity (list rows) to the screen. The stand-in keeps the sizes from the layout.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    private AutoUtils() {
    }

    /** Leaves the view's sizes as the layout gave them. */
    public static void autoSize(View view) {
    }
}
