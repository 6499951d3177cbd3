/*
 * Static helpers that send the user out of this app with view or launch intents. Targets are
 * social profile pages built by appending a user name to a base URL, Google Play detail pages, or
 * an installed app's launcher activity. Several methods first try an app-specific form (a custom
 * scheme or a package-restricted intent) and fall back to a web URL when no activity can take it.
 * startApplication uses isApplicationInstalled to choose between launching the app and opening its
 * store page. Read-only queries cover Google account presence, the manifest's stapp_id meta-data
 * and the time zone ID.
 */
package com.lansarix.triviasurvivalnew.vendutils.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

public class STAppUtils {
	public static final String KEY_DATA_AD_ID = "stapp_id";
	private static final String KIK_MESSENGER_API_PROFILE_URL = "kik-share://kik.com/u/";
	private static final String KIK_MESSENGER_API_PROFILE_URL2 = "https:////kik.com/u/";
	public static void setOpenKIKUser(Activity context, String userName,int requestCode) {
		String url = KIK_MESSENGER_API_PROFILE_URL + userName;
		setCommonIntent(context, url, requestCode);
	}
	
	private static final String SNAPCHAT_API_PROFILE_URL = "https://snapchat.com/add/";
	public static void setOpenSnapChatUser(Activity context, String userName,int requestCode) {
		String url = SNAPCHAT_API_PROFILE_URL + userName;
		setCommonIntent(context, url, requestCode);
	}
	
	/**
	 * Uses startActivityForResult, so the outcome returns to the activity under requestCode. Any
	 * exception, such as no activity for the scheme, shows a short toast instead of propagating to
	 * the caller.
	 */
	private static void setCommonIntent(Activity context, String url, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
	    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setData (Uri.parse(url));
	    try {
	    	context.startActivityForResult(intent, requestCode);
	    } catch (Exception e) {
	        Toast.makeText(context, "App not found! Please install the app.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public static void setOpenInstagramUser(Activity context, String userName, int requestCode) {
		Uri uri=Uri.parse("http://instagram.com/_u/"+userName); 
		Intent instaIntent=new Intent(Intent.ACTION_VIEW,uri); 
		// Pinning the package makes the first try reach only the Instagram app. Only
		// ActivityNotFoundException leads to the web URL, and a failure there is printed rather
		// than thrown.
		instaIntent.setPackage("com.instagram.android");
		
	    try { 
	    	context.startActivityForResult(instaIntent, requestCode);
	    } catch (ActivityNotFoundException e) { 
	        Intent webIntent = new Intent(Intent.ACTION_VIEW); 
	        webIntent.setData(Uri.parse("http://www.instagram.com/"+userName)); 
	        try {
	        	context.startActivityForResult(webIntent, requestCode);
	        } catch (Exception webe) {
	        	webe.printStackTrace();
	        }
	     }  
	}
	
	public static void setOpenWeiboUser(Activity context, String userName, int requestCode) {
		// Here userName is the whole URI, not a suffix. Both tries use startActivity, so
		// requestCode is not passed on. The fallback is the same URI without the package
		// restriction.
		Uri uri=Uri.parse(userName); 
		Intent weiboIntent=new Intent(Intent.ACTION_VIEW,uri); 
		weiboIntent.setPackage("com.sina.weibo");
	    try { 
	    	 context.startActivity(weiboIntent);
	    } catch (ActivityNotFoundException e) { 
	        Intent webIntent = new Intent(Intent.ACTION_VIEW); 
	        webIntent.setData(Uri.parse(userName)); 
	        try {
	        	context.startActivity(webIntent);
	        } catch (Exception webe) {
	        	e.printStackTrace();
	        }
	     }  
	}
	
	/**
	 * 核对facebook账号方式 
	 * 必须是用户名 例如： Bill Clinton 
	 * 所以可以让用户去复制所要读取的facebook个人主页的url中的用户名
	 * @param context
	 */
	public static void setOpenFacebookUser(Context context, String userName) {
		// Both branches point at the same web profile; the app branch wraps it in the fb
		// facewebmodal deep link. Neither startActivity call is guarded.
		if (fbExist(context)) { //跳转到Facebook客户端中
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/"+userName+"/"));
            context.startActivity(intent);
        } else {
            // Without the Facebook app, the same profile opens on the web.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/"+userName+"/"));
            context.startActivity(intent);
        }
	}
	/**
	 * 在Google-play存在的情况 search intent
	 * @param context
	 * @param appPackageName
	 */
	public static void searchAppInGooglePlay(Context context, String appPackageName, String referrerParams ) {
		StringBuilder params = new StringBuilder();
		params.append("market://details?id=" + appPackageName);
		if(!TextUtils.isEmpty(referrerParams)) {
			params.append("&");
			params.append(referrerParams);
		}
		
		Intent appStoreSearch;
		Uri uri = Uri.parse(params.toString());
		// If starting the market: URI throws, the same id and referrer are retried on the http
		// store URL.
		try {
			appStoreSearch = new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(appStoreSearch);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here is not caught.
			String params_other = "http://play.google.com/store/apps/details?id=" + appPackageName;
			if(!TextUtils.isEmpty(referrerParams)) {
				params_other += "&" + referrerParams;
			}
			appStoreSearch = new Intent(Intent.ACTION_VIEW,Uri.parse(params_other));
			context.startActivity(appStoreSearch);
		}
	}

	public static void LoadAppInGooglePlay(Context context, String appPackageName) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		
        PackageInfo info = null;
		try {
			// A package that is not installed throws NameNotFoundException, so info stays null and
			// the store search runs instead of a launch.
			info = context.getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean isNoMatchInstaller = false;
		if (info == null) {
			isNoMatchInstaller = true;	
		}
		
		if(isNoMatchInstaller) {
			try {
				// Any exception from the store search, including from its http fallback, is
				// dropped here.
				searchAppInGooglePlay(context, appPackageName);
			} catch(Exception exception) {}
		} else {
			// startApplication rechecks installation on its own. The empty referrer means no extra
			// parameters are added if it still falls back to the store.
			startApplication(context, appPackageName, "");
		}
	}

	public static void searchAppInGooglePlay(Fragment fragment, Activity context, String appPackageName, int requestCode) {
		String params = "market://details?id=" + appPackageName;
		Uri uri = Uri.parse(params);
		try {
			Intent appStoreSearch = new Intent(Intent.ACTION_VIEW, uri);
			// Starting from the fragment sends the result to that fragment's onActivityResult
			// under requestCode. No referrer is appended in this variant.
			fragment.startActivityForResult(appStoreSearch, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			String params_other = "http://play.google.com/store/apps/details?id=" + appPackageName;
			Intent appStoreSearch = new Intent(Intent.ACTION_VIEW,Uri.parse(params_other));
			fragment.startActivityForResult(appStoreSearch, requestCode);
		}
	}
	
	public static void searchAppInGooglePlay(Context context, String appPackageName) {
        String params = "market://details?id=" + appPackageName;
        Uri uri = Uri.parse(params);
        try {
            Intent appStoreSearch = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(appStoreSearch);
        } catch (Exception e) {
            e.printStackTrace();
            String params_other = "http://play.google.com/store/apps/details?id=" + appPackageName;
            Intent appStoreSearch = new Intent(Intent.ACTION_VIEW,Uri.parse(params_other));
            context.startActivity(appStoreSearch); 
        } 
    }
	/**
	 * 设置发现apk已经安装，启动apk， 没有安装跳转到google-play search intent
	 * @param context
	 * @param appPackageName
	 */
	public static void startApplication(Context context, String appPackageName, String referrerParams) {
		// A null or empty package name counts as not installed, so it goes to the store search
		// with the referrer.
		boolean isInstalled = isApplicationInstalled(context, appPackageName);
		if(isInstalled) {
			startApplicationExist(context, appPackageName);
		} else {
			searchAppInGooglePlay(context, appPackageName, referrerParams);
		}
	}
	/**
	 * 设置发现apk已经安装，启动apk
	 * @param context
	 * @param appPackageName
	 */
	public static void startApplicationExist(Context context, String appPackageName) {
		PackageManager manager = context.getPackageManager();
		// Null means the package has no launcher activity; then nothing starts and the caller gets
		// no signal.
		Intent i = manager.getLaunchIntentForPackage(appPackageName);
		if (i != null) {
			context.startActivity(i);
		}
	}
	/**
	 * 检查应用程序是否安装
	 * @param context
	 * @param appPackageName
	 * @return
	 */
	public static boolean isApplicationInstalled(Context context, String appPackageName) {
		boolean isInstalled = false;
		if(TextUtils.isEmpty(appPackageName)) {
			return isInstalled;
		}
		
        try {
        	PackageManager pm = context.getPackageManager();
            // Both lookups must succeed. With GET_UNINSTALLED_PACKAGES, getApplicationInfo alone
            // can also match a package removed with its data kept; the getPackageInfo call, made
            // without that flag, does not. Any exception yields false.
            pm.getApplicationInfo(appPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }
        
        return isInstalled;
    }
	/**
     * facebook Exist
     * @param context
     */
    public static boolean fbExist(Context context) {
    	PackageInfo info = null;  
        try {
        	// Flags 0 asks only for basic package info. A package that is not installed throws,
        	// which returns false.
        	info = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (Exception e) {
            return false;
        }  
        return info != null;
    }
    /**
     * instagram exist
     * @param context
     */
    public static boolean insExist(Context context) {
    	PackageInfo info = null;  
        try {
            info =context.getPackageManager().getPackageInfo("com.instagram.android", 0);
        } catch (Exception e) { 
            return false;
        } 
        return info != null;
    }
    
    /**
	 * check current user whether bind google-play
	 * @param context
	 * @return true : bind google-play account
	 */
	public static boolean isBindGooglePlayAccount(Context context) {
		boolean isBindAcount = false;
		AccountManager manager = AccountManager.get(context); 
		Account[] accounts = manager.getAccounts(); 
		// Stops at the first account of type com.google whose name is not empty. With no visible
		// accounts the result is false.
		for (int i = 0; i< accounts.length; i++) { 
			Account account = accounts[i]; 
			String acname = account.name; 
			String actype = account.type; 
			// A null name is not equal to "" and so is still checked by type.
			if("".equals(acname))
				continue;
			if(actype.equals("com.google")){ 
				isBindAcount = true;
				break;
			} 
		} 
		return isBindAcount;
	}
	
	/**
	 * Reads an int under stapp_id from the manifest meta-data; a missing key or no meta-data gives -1.
	 */
	public static int getAppId(Context context) throws PackageManager.NameNotFoundException {
		int appId = -1;
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
	    if (ai.metaData != null) {
	        // The -1 is also the getInt default, so a value stored under another type also yields
	        // -1. NameNotFoundException for this app's own package is passed on to the caller.
	        appId = ai.metaData.getInt(KEY_DATA_AD_ID, appId);
	    }
		return appId;
	}
	
	public static String getTimeZone(Context context) {
		// Calendar.getInstance(Locale) uses the default time zone whatever the locale, so the
		// locale affects only the calendar system. The result is an ID such as "Europe/Paris".
		Calendar cal = Calendar.getInstance(context.getResources().getConfiguration().locale);
		TimeZone tz = cal.getTimeZone();
		if(tz == null) {
			tz = TimeZone.getDefault();
		}
		return tz.getID();
	}
}
