/*
 * Handles DownloadManager broadcasts and ignores notification clicks. On completion it checks the
 * id against those recorded by FileDownLoader.load and looks up the finished file's path. It then
 * forgets the id and hands the path to FileDownLoader.openApkFile.
 */
package com.obrabex.apps.beautyAdviser.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class FileLoadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null) {
			return;
		}
		String action = intent.getAction();
		
		//单击通知栏
		if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			return;
		}
		//下载完成
		else if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			loadComplete(context,intent);
		}
	}
    
	private void loadComplete(Context context, Intent intent) {
		final long DEFAULT_ID = 0;
		// A missing extra yields 0, which only passes isIdMatch if an id of 0 was recorded.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DEFAULT_ID);
		if(! isIdMatch(context, id)) {
			return;
		}
		//查询下载信息  
        DownloadManager.Query query = new DownloadManager.Query();  
        query.setFilterById(id);  
        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);  
        Cursor cursor = manager.query(query);  
        // No row means the system has no record of this download, so nothing is opened.
        if(! cursor.moveToNext()) {
        	cursor.close();
        	return;
        }
        //输出信息
        int columnLen = cursor.getColumnCount();
    	for(int i = 0; i < columnLen; i ++) {
    		String columnName = cursor.getColumnName(i);
    		Log.i("download", columnName + " : "  
                    + cursor.getString(cursor.getColumnIndex(columnName)));  
    	}
        //文件下载路径
        String uriString = "";
        // Path lookup falls back in order: the local filename column, then the local URI, then the
        // "file_path" column when the URI lacks .apk. If all fail, the empty string makes
        // openApkFile do nothing.
        try {
        	uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }catch(Exception e) {
        	Log.w(FileDownLoader.class.getSimpleName(), e.toString());
        	try {
                uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if(! uriString.endsWith(".apk")) {
                	uriString = cursor.getString(cursor.getColumnIndex("file_path"));
                }
        	}catch(Exception e1) {
        		e1.printStackTrace();
        		uriString = "";
        	}
        }
        // After closing, the id key is removed before opening, so a repeated broadcast for the
        // same id is ignored.
        cursor.close();
        //移除下载id
        PreferenceUtil.getEditor(context).remove(FileDownloadConfig.PREFERENCE_KEY_ID + id).commit();
        FileDownLoader.openApkFile(context, uriString);
	}
	
	private boolean isIdMatch(Context context, long id) {
		if(context == null || id < 0) {
			return false;
		}
		// True only for ids that load stored under the prefixed key.
		return PreferenceUtil.getPreference(context).getBoolean(FileDownloadConfig.PREFERENCE_KEY_ID + id, false);
	}
}
