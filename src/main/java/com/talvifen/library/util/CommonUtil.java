/*
 * Static helpers for an Android app: building app-private and cache directory paths (creating
 * missing folders), working out file kinds from path suffixes, opening or playing files, reading
 * network, Wi-Fi MAC, GPS and Bluetooth state, playing a notification sound or vibration, and
 * copying a file whose content sits between two copies of a key. The class keeps no changing
 * state, and each method works only from the Context, path or key passed in. The path-kind methods
 * share one rule: the path is lowercased and _LOCK removed before suffix tests, and
 * parseTypeByPath builds on parseTypeStrByPath, which falls back to parseFileTypeByPath for
 * document types.
 */
package com.talvifen.library.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talvifen.library.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CommonUtil {
	private static final String FILE_LOG = "Log";
	public static final String FILE_DIR;
	static {
		// Resolved once, when the class is loaded, from the external storage root at that moment.
		FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/tempfile";
	}

	public static final String UNLOCK_ = "unlock_";
	public static final String LOCK_ = "lock_";
	public static final String _UNLOCK = "_unlock";
	/**
	 * The parse methods remove this marker before testing suffixes, so "clip.mp4_lock" is treated
	 * as "clip.mp4".
	 */
	public static final String _LOCK = "_lock";
    public static final String EBEI_TECH = "talvifen";
	/**
	 * Does nothing when the activity has no focused view, because hiding the keyboard needs that
	 * view's window token.
	 */
	public static void closeKeyBoard(Context context, Activity activity) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(activity.getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Dosomething With the filepath
	 *@param filepath 文件完整路径（包含路径，文件名称）
	 *@param context 上下文
	 */
	public static void doOpenFile(String filepath,Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://"+filepath);// 路径
		String type = null;
		// The first guess at the type comes from MimeTypeMap, using the text after the last dot;
		// it may stay null for an extension the map does not know.
		if (uri.getScheme().equals("file")) {
			String file = uri.getPath();
			int idx = file.lastIndexOf('.');
			if (idx != -1) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				type = mime.getMimeTypeFromExtension(file.substring(idx + 1).toLowerCase());
			}
		}
		String ex = filepath.toLowerCase();
		if (ex.endsWith("m4a") || ex.endsWith("mp3") || ex.endsWith("wav") || ex.endsWith("wma")
				|| ex.endsWith("ogg") || ex.endsWith("amr")) {
			playMediaFile(filepath,context);
			return;
		} else if (ex.endsWith("apk")) {
			type = "application/vnd.android.package-archive";
		} else if (ex.endsWith("wmv") || ex.endsWith("mp4") || ex.endsWith("3gp") || ex.endsWith("mov") || ex.endsWith("avi") || ex.endsWith("3gpp")) {
			type = "video/*";
		} else if (type == null && (ex.endsWith("jpeg") || ex.endsWith("jpg") || ex.endsWith("bmp") || ex.endsWith("png") || ex.endsWith("gif"))) {
			type = "image/*";
		}
		// With no type, or with no activity able to handle the intent, the user sees the same
		// "cannot start" toast.
		if (type != null) {
			// From Android 7 a file:// uri may not leave the app, so the app's FileProvider shares it.
			intent.setDataAndType(PublicUtil.setFileUrl(context, intent, filepath), type);
			try{
				context.startActivity(intent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(context, R.string.activity_cannot_start, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.activity_cannot_start, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Joins directory and name; any exception while building or checking the File is reported as
	 * not existing.
	 */
	public static boolean fileIsExists(String paths, String fileName) {
		boolean isExists = false;
		try {
			isExists = new File(paths, fileName).exists();
		} catch (Exception e) {
			return false;
		}
		if (!isExists) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the "H5App" folder under the app's files directory, created if it is missing.
	 */
	public static String getAppLoadFile(Context context) {
		String filePath = getFile(context, "H5App");
		return filePath;
	}

	public static String getAppLoadFile(Context context, String path) {
		return getFile(context, "H5App" + File.separator + path);
	}

	public static String getCacheFile(Context context) {
		String filePath = context.getCacheDir().getPath();
		return filePath;
	}

	/**
	 * mkdirs is called on the whole path, so the last segment also becomes a directory; for
	 * example "img" yields the folder ".../cache/img".
	 */
	public static String getCacheFile(Context context, String path) {
		String filePath = getCacheFile(context) + File.separator + path;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	public static String getFile(Context context) {
		String filePath = context.getFilesDir().getPath();
		return filePath;
	}

	/**
	 * Returns "" when the path has no dot; for an extension MimeTypeMap does not know, the map's
	 * result is passed on as is.
	 */
	public static String getFileMimeType(String filePath) {
		int idx = filePath.lastIndexOf('.');
		String type = "";
		if (idx != -1) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension((filePath.substring(idx + 1)).toLowerCase());
		}
		return type;
	}

	/**
	 * Like getCacheFile(context, path), but under the files directory; the full path is created as
	 * folders.
	 */
	public static String getFile(Context context, String path) {
		String filePath = getFile(context) + File.separator + path;
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

    /**
     * Returns "" when external storage is not mounted, so callers must not treat the result as a
     * usable directory without checking.
     */
    public static String getExternalCacheFile(Context context) {
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return "";
        }
        String filePath = context.getExternalCacheDir().getPath();
        return filePath;
    }

    public static String getExternalCacheFile(Context context, String path) {
        String filePath = getExternalCacheFile(context) + File.separator + path;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

	/**
	 * Picks the source by API level: below M the WifiManager connection info, from M up to but not
	 * including N the first line of the wlan0 sysfs address file, and from N on the wlan0 network
	 * interface; any exception gives the fixed fallback string at the end.
	 */
	public static String getLocalMacAddress(Context context) {
		try{
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				return getMacDefault(context);
			} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				String address = null;
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
					address = reader.readLine();
				} catch (Exception e) {
					e.printStackTrace();
					return "02:00:00:00:00:00";
				} finally {
					FileUtil.close(reader);
				}
				return address;
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				return getMacFromHardware();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * Builds the path only; unlike getFile(context, path) it does not create the folder.
	 */
	public static String getLogFile(Context context) {
		String filePath = getFile(context) + File.separator + FILE_LOG;
		return filePath;
	}

	/**
	 * Returns "" if reading the connection info throws; otherwise whatever getMacAddress gives
	 * back.
	 */
	private static String getMacDefault(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = null;
		String mac = "";
		try {
			wifi = wifiManager.getConnectionInfo();
			mac = wifi.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * Only the interface named wlan0 (any case) is used; if none exists the fixed fallback string
	 * is returned, and a wlan0 without a hardware address gives "".
	 */
	private static String getMacFromHardware() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
					// 0xFF give "0A:FF:" before the trailing colon is removed.
					res1.append(String.format("%02X:", b));
				}
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}

	/**
	 * 获取当前的网络状态 0：没有网络 -1：未知 1：WIFI 2：WAN
	 */
	public static int getNetType(Context context) {
		// Only the active network is read; it must exist and be available, otherwise the result is
		// 0, and a type other than Wi-Fi or mobile gives -1.
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			int nType = activeNetworkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				netType = 2;
			} else {
				netType = -1;
			}
		} else {
			netType = 0;
		}
		return netType;
	}

	public static String getPhoneBrand(Context context) {
		// The net part comes from isWiFiConnected, which checks every network, not only the active
		// one; for example "brand_device,androidVersion=9,net=WIFI".
		return Build.BRAND + "_" + Build.DEVICE + ",androidVersion=" + Build.VERSION.RELEASE + ",net=" + (isWiFiConnected(context) ? "WIFI" : "WAN");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isAudioFileType(String mimeType) {
		if (StringUtil.isStringNullOrEmpty(mimeType))
			return false;
		return mimeType.startsWith("audio/");
	}

	/**
	 * 蓝牙是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean isBluetoothAvailable(Context context) {
		context.getApplicationContext();
		try {
			// Returns false when the device has no adapter, when it is switched off, or when the
			// query throws.
			BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bAdapter != null && bAdapter.isEnabled()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Whitespace-only text counts as empty, so "  " gives true.
	 */
	public static boolean isStringNullOrEmpty(String text) {
		if(text==null||"".equals(text.trim())||TextUtils.isEmpty(text.trim())
				||text.trim().length()==0){
			return true;
		}
		return false;
	}

	/**
	 * True as soon as any Wi-Fi entry among all networks is connected, whether or not it is the
	 * active network.
	 */
	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo i : info) {
					if (i.getType() == ConnectivityManager.TYPE_WIFI) {
						if (i.isConnected()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 通过文件路径判断文件的Type
	 *@param filePath 文件路径
	 */
	public static String parseFileTypeByPath(String filePath) {
		String ex = filePath.toLowerCase().replace(CommonUtil._LOCK, "");
		String mimeType = "*/*";
		if (ex.endsWith("apk")) {
			mimeType = "application/vnd.android.package-archive";
		} else if (ex.endsWith("txt")) {
			mimeType = "text/plain";
		} else if (ex.endsWith("doc")) {
			mimeType = "application/msword";
		} else if (ex.endsWith("docx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (ex.endsWith("pdf")) {
			mimeType = "application/pdf";
		} else if (ex.endsWith("xls")) {
			mimeType = "application/vnd.ms-excel";
		} else if (ex.endsWith("xlsx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if (ex.endsWith("pps") || ex.endsWith("ppt")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (ex.endsWith("pptx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if (ex.endsWith("wps")) {
			mimeType = "application/vnd.ms-works";
		}
		return mimeType;
	}

	/**
	 * The suffix is the text after the last dot, or "" when there is no dot or the path ends with
	 * one.
	 */
	public static String parseTypeByPath(String filePath) {
		String ex = filePath.toLowerCase().replace(CommonUtil._LOCK, "");
		String suffix;
		if (ex.contains(".") && !ex.endsWith(".")) {
			suffix = ex.substring(ex.lastIndexOf(".") + 1, ex.length());
		} else {
			suffix = "";
		}
		String type = parseTypeStrByPath(filePath);
		if (StringUtil.isStringNullOrEmpty(type)) {
			return "";
		}
		// && binds tighter than ||, so a numeric code is kept only for amr audio, mp4 video, jpeg
		// or jpg images, and the apk or db codes; for example "song.mp3" gives "mp3", while
		// "a.amr" keeps "3".
		if(("3".equals(type)&&!ex.endsWith("amr")||
				"2".equals(type)&&!ex.endsWith("mp4")||"1".equals(type)&&!ex.endsWith("jpeg") && !ex.endsWith("jpg"))){
			type = suffix;
		}
		return type;
	}

	/**
	 * 通过文件路径判断文件的Type
	 *@param filePath 文件完整路径（包含路径，文件名称）
	 *@return String 返回类型  0 apk 1 图片 2 视频 3 音频 4 DB数据库
	 */
	public static String parseTypeStrByPath(String filePath) {
		// Codes: 0 apk, 1 image, 2 video, 3 audio, 4 database, tested in this order.
		String ex = filePath.toLowerCase();
		String type = "";
		ex = ex.replace(CommonUtil._LOCK, "");
		String suffix;
		if (ex.contains(".") && !ex.endsWith(".")) {
			suffix = ex.substring(ex.lastIndexOf(".") + 1, ex.length());
		} else {
			suffix = "";
		}
		if (ex.endsWith("mp3") || ex.endsWith("amr") || ex.endsWith("wav") || ex.endsWith("wma")) {
			type = "3";
		} else if (ex.endsWith("mp4") || ex.endsWith("3gp") || ex.endsWith("3gpp") || ex.endsWith("wmv")|| ex.endsWith("mov") || ex.endsWith("avi") || ex.endsWith("mpeg")) {
			type = "2";
		} else if (ex.endsWith("jpeg") || ex.endsWith("jpg") || ex.endsWith("bmp") || ex.endsWith("png") || ex.endsWith("gif")) {
			type = "1";
		} else if (ex.endsWith("apk")) {
			type = "0";
		} else if (ex.endsWith("db")) {
			type = "4";
		} else {
			// A document type known to parseFileTypeByPath returns its bare suffix, for example
			// "report.pdf" gives "pdf"; "readmetxt" has a known ending but no dot, so its suffix
			// and the result are "".
			String mimeType = parseFileTypeByPath(filePath);
			if(!"*/*".equals(mimeType)){
				type = suffix;
			}
		}
		return type;
	}

    /**
     * prepare() runs synchronously on the calling thread, and the path is passed straight to the
     * player as its data source.
     */
    public static void playMediaFile(String path,Context context){
		MediaPlayer player = new MediaPlayer();
		boolean prepared = false;
		try {
			player.setDataSource(path);
			player.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// start() runs only when setDataSource and prepare succeeded; otherwise the player is
		// released at once. After start the player is released only in the completion listener.
		if (!prepared) {
			player.release();
			return;
		}
		player.start();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});
	}

	/**
	 * 检测当前的网络，主要检测
	 * 
	 * @return true or false
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		String netInfo = "是否联网！！！！\n ";
		if (networkInfo != null) {
			if (networkInfo.isAvailable()) {
				int networkType = networkInfo.getType();
				if (networkType == ConnectivityManager.TYPE_WIFI) {
					netInfo = netInfo + "当前网络是WIFI\n ";
				} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
					netInfo = netInfo + "当前网络是3G\n ";
				} else {
					netInfo = netInfo + "其它方式\n ";
				}
			} else {
				netInfo = netInfo + "当前无网络\n ";
			}
		}
		// Only this loop decides the result: true when any network in the list is connected; the
		// text built above is logged only in that case.
		if (cm != null) {
			NetworkInfo[] all = cm.getAllNetworkInfo();
			if (all != null) {
				for (NetworkInfo i : all) {
					netInfo = netInfo + i.isConnected() + " i.isconnected\n ";
					if (i.isConnected()) {
						Log.i(netInfo);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断当前手机是否打开了GPS
	 * 
	 * @param activity
	 * @return true/false
	 */
	public static boolean isGPSAvailable(Activity activity) {
		// Reports only whether the GPS provider is enabled, not whether a position is available.
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps;
	}

	/**
	 * Null or blank input gives false; otherwise only the "image/" prefix is checked.
	 */
	public static boolean isImageFileType(String mimeType) {
		if (StringUtil.isStringNullOrEmpty(mimeType))
			return false;
		return mimeType.startsWith("image/");
	}

	/**
	 * 播放系统默认通知提示音
	 */
	public static void playNotification(Context context) {
		// The branch follows the app's targetSdkVersion, not the device's Android version.
		int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
		if (targetSdkVersion > 22) {
			// Plays the default notification sound on the notification stream; the player is
			// released on completion, or at once if any step throws.
			MediaPlayer mp = new MediaPlayer();
			try {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mp.setDataSource(context, uri);
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mp.release();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
			}
		} else {
			// Posts a bare notification carrying only the default sound; since the id is always 0,
			// each call replaces the previous one.
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 定义Notification的各种属性
			notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
			manager.notify(0, notification);
		}
	}
	
	public static void playVibrator(Context context) {
		Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 10 ms, then vibrates for 40 ms; a repeat index of -1 plays the pattern once.
		long[] pattern = new long[] { 10, 40 };
		mVibrator.vibrate(pattern, -1);
	}

	/**
	 * Null or blank input gives false; otherwise only the "video/" prefix is checked.
	 */
	public static boolean isVideoFileType(String mimeType) {
		if (StringUtil.isStringNullOrEmpty(mimeType))
			return false;
		return mimeType.startsWith("video/");
	}

	/**
	 * unlock file
	 */
	public static boolean unlockFile(String srcPath, String destPath, final String KEY) {
		// The source must start and end with the bytes of KEY; the bytes between them are copied
		// to destPath and true is returned only when both key checks pass and the copy finishes.
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		if (!srcFile.exists()) {
			return false;
		}
		// Key bytes come from the platform default charset, and head and tail are decoded the same
		// way before comparing.
		int keyLen = KEY.getBytes().length;
		byte[] buffer = new byte[keyLen];

		FileOutputStream out = null;
		RandomAccessFile ra = null;
		try {
			// 头key
			ra = new RandomAccessFile(srcFile, "r");
			// A file shorter than the key fails here, because the first read must fill the whole
			// buffer.
			long size = ra.read(buffer);
			if (size != keyLen) {
				ra.close();
				return false;
			}
			String head = new String(buffer);
			if (!KEY.equals(head)) {
				ra.close();
				return false;
			}
			// 尾key
			ra.seek(srcFile.length() - keyLen);
			ra.read(buffer);
			String end = new String(buffer);
			if (!KEY.equals(end)) {
				ra.close();
				return false;
			}

			// The destination is created or truncated only after both key checks pass.
			out = new FileOutputStream(destFile);
			byte[] bufferTemp = new byte[1024];
			ra.seek(keyLen);
			// Payload length is the file size minus both keys; for a 4-byte key and a 100-byte
			// file, bytes 4 to 95 (92 bytes) are copied.
			long length = srcFile.length() - keyLen * 2;
			while ((size = ra.read(bufferTemp)) > 0) {
				// The destination's current size serves as the count written so far, which works
				// because FileOutputStream writes each chunk straight to the file; the last chunk
				// is cut so the tail key is not copied.
				long unlockSize = destFile.length();
				if ((unlockSize + size) <= length) {
					out.write(bufferTemp, 0, (int) size);
				} else {
					long remain = length - unlockSize;
					if (remain > 0) {
						out.write(bufferTemp, 0, (int) remain);
					}
					break;
				}
			}
			out.close();
			ra.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtil.close(out);
			FileUtil.close(ra);
		}
		
		return false;
	}
}
