/*
 * Shows one long-duration custom toast with a fixed title and message, then finishes at once, so
 * the activity never stays on screen. showToast inflates the toast_style layout, fills its image,
 * title and message views, and places the toast near the top of the screen.
 */
package com.Obsalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavel.smarthome.R;

/**
 * 主界面 就一个页面
 *
 */
public class MainPushActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String message = "精神分裂 劳动法律水电费高大上 该公司市工商局  三个是个好说过   是国家说过三个就是个三四十个是个是国家说过";

		showToast("示例应用", message);
		// finish runs right after show; the toast is built on the application context rather than
		// on this activity.
		finish();
	}

	/**
	 * @param title 标题栏
	 * @param message 消息内容
	 */
	private void showToast(String title, String message)
	{
		// The layout is inflated with a null parent because the view becomes the toast's own root.
		// The three ids must exist in toast_style, or findViewById returns null and the setters
		// below fail.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast_style, null);
		ImageView imageView = toastRoot.findViewById(R.id.tvImageToast);
		TextView mainTitleTv = toastRoot.findViewById(R.id.mainTitleToast);
		TextView tvMsgToast = toastRoot.findViewById(R.id.tvMsgToast);
		imageView.setImageResource(R.mipmap.ic_launcher);
		mainTitleTv.setText(title);
		tvMsgToast.setText(message);
		Toast toast = new Toast(getApplicationContext());
		//将gravity设定到顶部
		//横向偏移12，纵向偏移20
		toast.setGravity(Gravity.TOP, 12, 20);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastRoot);
		toast.show();
	}
}
