package com.obrabex.apps.beautyAdviser;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.beautyAdviser.push.PushBroadcastReceiver;

import org.apache.cordova.CordovaActivity;

public class beautyAdviser extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		// 启动推送服务
		sendBroadcast(new Intent(PushBroadcastReceiver.ACTION_START));
	}
}
