/*
 * Background service that asks the server for push messages once a minute and posts one
 * notification per message. Tapping a notification restarts this same service with flag 1, which
 * brings the app forward. onStartCommand routes by the "flag" extra: 0, or a null intent after a
 * sticky restart, starts the timer, and 1 opens the app. The timer and task are stored in fields
 * so they are created only once, and onDestroy cancels both. The timer callbacks run on the
 * timer's own thread.
 */
package com.obrabex.apps.beautyAdviser.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obrabex.apps.beautyAdviser.R;
import com.obrabex.apps.beautyAdviser.beautyAdviser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private static final String TAG = "beautyAdviserPush";

	/**
	 * Created on demand as a daemon timer, so it does not keep the process alive by itself.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	private NotificationUtil notificationUtil = null;
	private PushMsgLoader pushMsgLoader = null;
	private List<PushMsg> pushMsgs = null;
	private Intent intent = null;

	private long pushInterval = 0;
	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.e(TAG, "PushService.onCreate()");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.e(TAG, "PushService.onStartCommand()");
		if (intent != null) {
			Log.i(TAG, "flag=" + intent.getIntExtra("flag", 0));
			Log.i(TAG, "type=" + intent.getIntExtra("type", 0));
			
			// flag 0: 开启定时请求; flag 1: 打开界面
			switch (intent.getIntExtra("flag", 0)) {
			case 0:
				startRequestTimer();
				break;
			case 1:
				openActivity(intent.getIntExtra("type", 0));
				break;
			}
		} else {
			Log.i(TAG, "PushService.onStartCommand():intent is null!");

			// intent为空说明是系统重启，那么就重新开启定时器
			// 如果有数据则推送消息
			startRequestTimer();
		}

		// START_STICKY makes the system recreate the service after it is killed and deliver a null
		// intent, which the else branch above handles.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "PushService.onDestroy()");

		if (task != null) {
			// 取消定时任务的后续执行
			task.cancel();
		}
		if (timer != null) {
			// 取消timer task队列
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "PushService.onStart");

	}

	// 定时向服务器发送请求，获取推送消息
	private void startRequestTimer() {
		// The task field is the guard: once it is set, later starts only log, so each service
		// instance has a single polling schedule.
		if (task == null) {
			Log.e(TAG, "task is null");
			if (timer == null) {
				Log.e(TAG, "timer is null");
				// true,设定为daemon运行
				timer = new Timer(true);
			}

			task = new TimerTask() {
				public void run() {
					requestPushMsg();
				}
			};

			// 延迟pushInterval后执行，以pushInterval为间隔，循环执行
			pushInterval = 60000;
			try {
				// The first request runs one interval after scheduling and then every 60000 ms. If
				// scheduling throws, the error is only logged and task stays set, so later starts
				// will not reschedule.
				timer.schedule(task, pushInterval, pushInterval);
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.w(TAG, "startRequestTimer(): " + e1);
			}
			
		} else {
			Log.e(TAG, "task is not null");
		}
	}

	private void requestPushMsg() {
		if (pushMsgLoader == null) {
			pushMsgLoader = new PushMsgLoader(this);
		}

		// load makes its network call synchronously on the timer thread.
		pushMsgs = pushMsgLoader.load();
		// Each notification id is a fixed base plus the message type. For example, two type-2
		// messages in one reply both get base+2, so the second replaces the first on screen.
		if (pushMsgs != null && pushMsgs.size() > 0) {
			// 发现新消息，进行推送
			for (PushMsg pushMsg : pushMsgs) {
				// 通知ID：固定基数加消息类型
				showNotification(R.drawable.icon, pushMsg.getTitle(),
						pushMsg.getDesc(), 2130837504 + pushMsg.getType(),
						pushMsg.getType());
			}
		} else {
			Log.e(TAG, "PushService.requestPushMsg():PushMsgs is empty!");
		}
	}

	// type:推送消息类型
	private void showNotification(int icon, String contentTitle,
			String contentText, int id, int type) {
		Log.i(TAG,
				"type = " + type + ", get toggle boolean = " + getToggle(type));
		if (getToggle(type) == false) {
			// 类型关闭推送
			Log.d(TAG, "push closed! type=" + type);
			return;
		} else {
			// The tap intent targets this service with flag 1 and the message type, and
			// onStartCommand routes it to openActivity.
			intent = new Intent(Intent.ACTION_RUN);
			intent.setClass(PushService.this, PushService.class);
			intent.putExtra("flag", 1);
			intent.putExtra("type", type);

			if (notificationUtil == null) {
				notificationUtil = new NotificationUtil(this);
			}

			// Only the default light pattern is requested, with no default sound or vibration.
			int defaults = Notification.DEFAULT_LIGHTS;

			notificationUtil.showNotification(icon, contentTitle, contentText,
					intent, id, defaults);
		}
	}

	private boolean getToggle(int type) {
		return true;
	}

	// 打开相应的界面
	private void openActivity(int type) {
		// There are three cases: if the app is not running it is launched, if it is in the
		// foreground nothing happens, and if it is in the background the main activity is brought
		// to the front.
		if (!isAppRuning(this)) {
			// 程序没有运行，启动程序
			intent = this.getPackageManager().getLaunchIntentForPackage(
					this.getPackageName());
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			this.startActivity(intent);
		} else {
			if (isRunningForeground(this)) {
				// 程序运行在前台，无需处理
				return;
			} else {
				// 程序运行在后台，启动主程序,并回复到最前端
				intent = new Intent(this, beautyAdviser.class);
				// CLEAR_TOP finishes any activities above an existing beautyAdviser instance, and
				// NEW_TASK is required because a Service has no activity task to start into.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

	}

	// 判断当前UI（application）是否为活跃
	private boolean isRunningForeground(Context mContext) {
		// 判断当前程序是否处于前端
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry from getRunningTasks(1), the top task, is checked.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(mContext.getPackageName())) {
			return true;
		}
		return false;
	}

	// 判断程序是否运行
	private boolean isAppRuning(Context mContext) {
		boolean isAppRunning = false;

		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> listTaskInfo = mActivityManager
				.getRunningTasks(100);
		if (listTaskInfo.size() > 0) {
			String packageName = mContext.getPackageName();
			for (ActivityManager.RunningTaskInfo task : listTaskInfo) {
				// A task counts as this app's if either its top or its base activity comes from
				// this package; up to 100 tasks are scanned.
				if (task.topActivity.getPackageName().equals(packageName)
						|| task.baseActivity.getPackageName().equals(
								packageName)) {
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}

	public class LocalBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

}
