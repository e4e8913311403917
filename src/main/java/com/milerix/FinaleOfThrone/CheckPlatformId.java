/*
 * Reads the platform id from appinfo.ini in two places: the APK assets and external storage. A
 * caller can then tell whether the two copies belong to the same package. Each reader loads the
 * whole file as UTF-8 text and takes the integer between "platformId=" and the next ";". A missing
 * file, unreadable content or an id that is not positive comes back as a negative sentinel for
 * that source. setAssetManager must run first, or the assets side always reports missing.
 */
package com.milerix.FinaleOfThrone;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

// 检查appinfo.ini 中的渠道id
// 目的是检查 assets 中的包是否与 sdcard 中的包是否一致
class CheckPlatformId {
	// appinfo文件的位置
	private static final String APP_PATH_FROM_ASSETS = "data/appinfo.ini";
	private static final String APP_INFO = "appinfo.ini";
	// 找不到assets文件
	private static final int NO_FILE_FROM_ASSETS = -2;
	// 找不到sdcard文件
	private static final int NO_FILE_FROM_SDCARD = -1;
	// 渠道id的参数名首部
	private static final String PLATFORM_ID_PREFIX = "platformId=";
	// 渠道id的结束标记
	private static final String PLATFORM_ID_END = ";";

	// assets 对象，Activity 启动时设置一次即可
	public static AssetManager assetManager = null;

	public static void setAssetManager(Activity crazyPanda) {
		assetManager = crazyPanda.getAssets();
	}

	public static int getIdFromSdcard() {
		File file = getFileFromSdcard();
		if (file == null) {
			return NO_FILE_FROM_SDCARD;
		}
		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = new FileInputStream(file);
			content = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int id = getId(content);
		// An id of zero or less is turned into the sdcard sentinel -1. This includes the 0 that
		// getId gives for null text or text without both markers.
		if(id <= 0)id = NO_FILE_FROM_SDCARD;
		return id;
	}

	private static String getContent(InputStream inputStream) {
		int length;
		String content = null;
		try {
			// available() is taken as the whole file size and a single read() fills the buffer. An
			// IOException leaves content null, which getId turns into 0.
			length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			// 按 utf-8 解码
			content = EncodingUtils.getString(buffer, "utf-8");
		} catch (IOException e) {
		}
		return content;
	}

	// 取 assets 中的渠道id
	public static int getIdFromAssets() {
		if (assetManager == null) {
			return NO_FILE_FROM_ASSETS;
		}
		InputStream inputStream = null;
		String content = null;
		try {
			inputStream = assetManager.open(APP_PATH_FROM_ASSETS);
			content = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int id = getId(content);
		if(id <= 0)id = NO_FILE_FROM_ASSETS;
		return id;
	}
	// 得到sdcard中的appinfo.ini 文件
	private static File getFileFromSdcard() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) // 判断sd卡是否存在
			return null;
		File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SDCard目录
		// The path is the storage root, then the UniSdk resource path, then appinfo.ini, joined
		// with no separator added here.
		String filepath = sdCardDir.getAbsolutePath() + UniSdk.sdkResPath()
				+ APP_INFO;
		File file = new File(filepath);
		if(!file.exists()){
			file = null;
		}
		return file;
	}

	private static int getId(String sourceString) {
		int id = 0;
		if (sourceString == null) {
			return id;
		}
		int startIndex = sourceString.indexOf(PLATFORM_ID_PREFIX);
		if (startIndex == -1)
			return id;
		// Example: "a=1;platformId=12;b" is cut to "platformId=12;b". The ";" is then at index 13,
		// and substring(11, 13) gives "12". Non-numeric text between the markers makes
		// Integer.valueOf throw NumberFormatException, which is not caught here.
		sourceString = sourceString.substring(startIndex);
		int endIndex = sourceString.indexOf(PLATFORM_ID_END);
		if (endIndex == -1)
			return id;
		sourceString = sourceString.substring(PLATFORM_ID_PREFIX.length(),
				endIndex);
		id = Integer.valueOf(sourceString);
		return id;
	}
	/**
	 * 写游戏前判断 sdcrard 中和 assets 中的渠道号是否一致
	 */
	public static boolean isIdEqual(){
    	// Returns false only when the assets id was found and the sdcard id differs from it. With
    	// no assets id the answer is true whatever the sdcard holds. Each getIdFromAssets call
    	// opens and parses the asset file again.
    	if(CheckPlatformId.getIdFromAssets() != CheckPlatformId.NO_FILE_FROM_ASSETS && 
    			(CheckPlatformId.getIdFromSdcard() != CheckPlatformId.getIdFromAssets())){
    		return false;
    	}else{
    		return true;
    	}
	}
}
