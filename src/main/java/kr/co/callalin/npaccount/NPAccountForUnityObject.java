/*
 * Bridges string-named calls from a Unity host to the NPAccountForUnity singleton. ExecuteMethod
 * compares the method name against a fixed set: query names store the singleton's answer in one of
 * this object's public fields, which the caller reads after the call returns, and every other name
 * is forwarded along with its param and callback.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;

public class NPAccountForUnityObject {
	
	/**
	 * Each field keeps Java's default (0, false or null) until its matching name is executed, and
	 * afterwards holds only the latest result.
	 */
	public int country;
	public int locale;
	public int loginType;
	public String uuid;
	public boolean isEnableGamePlatform;
	public String mapNexonDeviceId;
	public String npOptionJsonStr;
	public String mapGlobalDefaultValue;
	
	public NPAccountForUnityObject(Activity activity) {
		NPAccountForUnity.getInstance(activity);
	}

	public NPAccountForUnityObject(Activity activity, String gamecode) {
		NPAccountForUnity.getInstance(activity,gamecode);
	}

	public void ExecuteMethod(Activity activity, String method, String param, String callback) {
		
		if(method.equals("showEndingBanner")){
			NPAccountForUnity.getInstance(activity).showEndingBanner(activity, callback);
		}else if(method.equals("loadCountry")){
			country = NPAccountForUnity.getInstance(activity).getCountry().getCountryCodeNumber();
		}else if(method.equals("loadLocale")){
			locale = NPAccountForUnity.getInstance(activity).getLocale().getLocaleCodeNumber();
		}else if(method.equals("loadLoginType")){
			loginType = NPAccountForUnity.getInstance(activity).getLoginType();
		}else if(method.equals("loadUUID")){
			uuid = NPAccountForUnity.getInstance(activity).getUUID();
		}else if(method.equals("isEnableGamePlatform")){
			isEnableGamePlatform = NPAccountForUnity.getInstance(activity).isEnableGamePlatform();
		}else if(method.equals("mapGetNexonDeviceId")){
			mapNexonDeviceId = NPAccountForUnity.getInstance(activity).mapGetNexonDeviceId();
		}else if(method.equals("getOptions")){
			npOptionJsonStr = NPAccountForUnity.getInstance(activity).getNpOptionJsonStr();
		}else if(method.equals("mapGetGlobalDefaultValues")) {
			mapGlobalDefaultValue = NPAccountForUnity.getInstance(activity).mapGetGlobalDefaultValues();
		}else {
			// Names not matched above, including unknown ones, go to the singleton's own
			// dispatcher with the raw param and callback strings.
			NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, method, param, callback);
		}	
		
	}

}
