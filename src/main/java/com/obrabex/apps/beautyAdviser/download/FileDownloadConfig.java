/*
 * Names the shared preference file, the download subdirectory and the prefix for stored
 * download-id keys.
 */
package com.obrabex.apps.beautyAdviser.download;

public class FileDownloadConfig {
	public static final String PREFERENCE_FILE_NAME = "mrzs_pref";
	public static final String DOWNLOAD_DIRECTORY = "Download";
	public static final String PREFERENCE_KEY_ID = "download_id_";
}
