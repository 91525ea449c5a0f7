/*
 * Queues an APK download with the system DownloadManager and opens a downloaded APK for
 * installation. load fixes the file name and picks an external-storage destination when storage is
 * mounted. It then enqueues the request and records the returned id in shared preferences under a
 * prefixed key. FileLoadCompleteReceiver later checks that key and calls openApkFile with the
 * finished file's path.
 */
package com.obrabex.apps.beautyAdviser.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileDownLoader {
	
	public static void load(Context context, String url, String fileName, String description) {
		if(context == null || url == null || "".equals(url) || fileName == null || "".equals(fileName)) {
			return;
		}
		// Forces the .apk suffix so openApkFile accepts the result later, e.g. "app" becomes
		// "app.apk".
		if(! fileName.endsWith(".apk")) {
			fileName += ".apk";
		}
		DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri resource = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setTitle(fileName);
		request.setDescription(description);
		
		//允许移动网络和wifi下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		
		//检测是否存在外部存储介质的方法
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//存在外部存储介质，则；
			Log.i(FileDownLoader.class.getSimpleName(), "sd card exists!");
			// Target is <external storage>/Download/<fileName>; when storage is not mounted no
			// destination is set and DownloadManager chooses its own location.
			Uri filePathUri = getExternalUri(fileName);
			request.setDestinationUri(filePathUri);
        }else{
        	//不存在外部卡
        	Log.i(FileDownLoader.class.getSimpleName(), "sd card does not exist!");
        }
		
		// The returned id, e.g. 42, is saved as key "download_id_42" = true, so the completion
		// receiver only reacts to downloads started here.
		long id = manager.enqueue(request);
		//保存id
		PreferenceUtil.getEditor(context).putBoolean(FileDownloadConfig.PREFERENCE_KEY_ID + id, true).commit();
		
		Log.i(FileDownLoader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);
	}
	
	private static Uri getExternalUri(String fileName) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		File targetDir = new File(sdcardDir.getPath() + File.separator + FileDownloadConfig.DOWNLOAD_DIRECTORY);
		if(! targetDir.exists()) {
			targetDir.mkdirs();
		}
		File file = new File(targetDir.getPath() + File.separator + fileName);
		Log.i(FileDownLoader.class.getSimpleName(), "file.getPath()=" + file.getPath());
		return Uri.fromFile(file);
	}
	
	public static void openApkFile(Context context, String path) {
		if(context == null || path == null || "".equals(path) || ! path.endsWith(".apk")) {
			return;
		}
		if(! path.startsWith("file://")) {
			path = "file://" + path;
		}
		Log.i(FileDownLoader.class.getSimpleName(), "openApkFile():path=" + path);
		//通过Intent安装APK文件
		try {
			Intent i = new Intent();
			// Needed because the context may belong to a broadcast receiver rather than an
			// Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(path),     
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}catch(Exception e) {
			Log.w(FileDownLoader.class.getSimpleName(), "open apk failed,e=" + e);
			e.printStackTrace();
		}
	}
}
