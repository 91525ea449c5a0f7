/*
 * Holds the server host, the preference file name used by QC, and a push path.
 */
package com.obrabex.apps.beautyAdviser.constant;

public class BeautyAdviserConstant {
	public static final String HOST = "http://app-server.example";//服务器域名 
	public static final String PREFERENCE_NAME = "pref_beautyAdviser";
	public static final String PUSH_URL="/push/list.ngi";
}
