/*
 * Routes push broadcasts by their action string. For a custom message, it reads the message body
 * and the extra JSON and logs both, then gathers the extra's "type", the body and today's date
 * into a local map. For a shown notification, it logs the alert and the extra. For a tapped
 * notification, it starts MainActivity. Any other action is logged at debug level.
 */
package com.Obsalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvavel.smarthome.utils.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 */
public class JPushBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extras are read once, before branching; each branch then pulls only the keys it
		// needs from this bundle.
		Bundle bundle = intent.getExtras();

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
		{
			//在这里可以用来拿到给当前设备提供的ID
		}
		else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
		{
			//这里是收到自定义消息的地方

			String json = bundle.getString("cn.jpush.android.MESSAGE");
			String remindStr = bundle.getString("cn.jpush.android.EXTRA");

			System.out.println("收到了自定义消息@@消息内容是:" + json);
			System.out.println("收到了自定义消息@@消息extra是:" + remindStr);

			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject obj = null;
			// If the extra is not a JSON object or has no "type" key, the JSONException is caught
			// and printed, so the map gets no "type" entry while content and date are still added
			// below.
			try
			{
				obj = new JSONObject(remindStr);
				map.put("type", obj.getString("type"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			map.put("content", json);
			//获取当前日期
			Calendar cal = Calendar.getInstance();
			// The pattern gives a four-digit year, two-digit month and two-digit day joined by
			// hyphens, in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(cal.getTime());

			map.put("date", date);
		}
		else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
		{
			//通知  这里我没有处理 全部交给系统通知栏了
			System.out.println("收到了通知");
			String message = bundle.getString("cn.jpush.android.ALERT");

			String remindStr = bundle.getString("cn.jpush.android.EXTRA");

			System.out.println("收到了自定义消息@@消息内容是:" + message);
			System.out.println("收到了自定义消息@@消息extra是:" + remindStr);

		}
		else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
		{
			//用户点击打开了通知
			System.out.println("用户点击打开了通知");
			Intent i = new Intent(context, MainActivity.class);
            // The receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK; Android refuses the start without it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 打开主界面
			context.startActivity(i);
		}
		else
		{
			// Only actions other than the four compared above reach here, and nothing is done
			// beyond logging the action name.
			Log.d("JPushBroadcastReceiver","Unhandled intent - " + intent.getAction());
		}
	}

}
