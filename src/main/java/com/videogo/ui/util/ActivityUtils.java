/*
 * The camera row of the device list leads here, to the sign-in of a camera cloud service. That
 * service is not part of this project and is not rebuilt, so goToWxLogin only tells the user that
 * the camera cloud is not available.
 */
package com.videogo.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtils {

	public static void goToWxLogin(Context context) {
		Toast.makeText(context, "摄像头云服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
