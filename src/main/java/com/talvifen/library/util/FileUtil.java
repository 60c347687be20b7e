/*
 * Helpers for local files: Base64 decoding, size, deletion, names, copying, JPEG saving and
 * turning a picked Uri into a readable path. Every write goes through writeFile, which first
 * creates missing parent folders, and every read gathers the whole content in memory through
 * readInputStream. getPathByUrl tries provider-specific lookups through getDataColumn and falls
 * back to copyToCache when they give no readable path. The public methods log I/O errors and do
 * not rethrow them, except readInputStream, which throws.
 */
package com.talvifen.library.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Base64 text to bytes. A data-URI head such as "data:image/png;base64," is dropped first.
	 */
	public static byte[] getBase64Byte(String data) {
		// The marker is searched anywhere in the text: for "data:image/png;base64,..." idx is 15
		// and decoding starts at 22; text without the marker is decoded whole.
		int idx = data.indexOf("base64,");
		if (idx != -1) {
			data = data.substring(idx + "base64,".length());
		}
		// DEFAULT accepts line breaks in the input; text that is not Base64 makes decode throw
		// IllegalArgumentException.
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static InputStream convertStringToStream(String data) {
		return new ByteArrayInputStream(getBase64Byte(data));
	}

	/**
	 * Size in bytes; a directory counts all files below it. A missing path gives 0.
	 */
	public static long getFileSize(String path) {
		if (StringUtil.isStringNullOrEmpty(path)) {
			return 0;
		}
		return getFileSize(new File(path));
	}

	/**
	 * Recurses through directories; a plain file gives its length, and a path that does not exist
	 * gives 0.
	 */
	private static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.exists() ? file.length() : 0;
		}
		long size = 0;
		// listFiles gives null for an unreadable directory, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void deleteFile(String path) {
		if (!StringUtil.isStringNullOrEmpty(path)) {
			deleteFile(new File(path));
		}
	}

	private static void deleteFile(File file) {
		// Children are removed first because File.delete fails on a non-empty directory; for a
		// plain file listFiles is null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// A missing file is passed over, and a failed delete is only logged, so callers cannot
		// tell the outcome.
		if (file.exists() && !file.delete()) {
			Log.w(FileUtil.class, "deleteFile : cannot delete " + file.getPath());
		}
	}

	public static boolean fileExist(String path) {
		return !StringUtil.isStringNullOrEmpty(path) && new File(path).exists();
	}

	/**
	 * Last segment of a path or URL, without query or fragment.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int end = path.length();
		int query = path.indexOf('?');
		if (query != -1) {
			end = query;
		}
		int hash = path.indexOf('#');
		// Whichever of '?' and '#' comes first ends the name.
		if (hash != -1 && hash < end) {
			end = hash;
		}
		String name = path.substring(0, end);
		// With no '/', lastIndexOf gives -1, so the whole string is kept.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static void copyFile(String srcPath, String destPath) {
		InputStream in = null;
		try {
			in = new FileInputStream(srcPath);
			// The whole source is read into memory, and the destination is overwritten with it.
			writeFile(destPath, readInputStream(in));
		} catch (IOException e) {
			Log.e(FileUtil.class, "copyFile : " + e.toString());
		} finally {
			close(in);
		}
	}

	/**
	 * Writes decoded Base64 data (e.g. an image or a PDF from H5) to path.
	 */
	public static void saveBase64Data(Context context, String data, String path) {
		try {
			// Exception is caught here, so bad Base64 is logged as well as I/O errors.
			writeFile(path, getBase64Byte(data));
		} catch (Exception e) {
			Log.e(FileUtil.class, "saveBase64Data : " + e.toString());
		}
	}

	/**
	 * Saves the bitmap as JPEG, turned clockwise by rotation degrees first when not 0.
	 */
	public static void saveBitmap(Context context, String path, Bitmap bitmap, int rotation) {
		// Whole turns such as 360 or -720 give 0 and skip the rotation; 90 gives a new bitmap with
		// width and height swapped.
		if (rotation % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		OutputStream out = null;
		try {
			mkParentDirs(path);
			out = new BufferedOutputStream(new FileOutputStream(path));
			// Always JPEG at quality 100, whatever extension the path has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(FileUtil.class, "saveBitmap : " + e.toString());
		} finally {
			close(out);
		}
	}

	/**
	 * Reads 4096-byte chunks until -1; the caller keeps ownership of the stream and closes it.
	 */
	public static byte[] readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Local file path of a picked Uri (file, media, document). When the provider gives no path,
	 * the content is copied into the cache directory and that copy's path is returned.
	 */
	@SuppressLint("NewApi")
	public static String getPathByUrl(Context context, Uri uri) {
		// A null Uri gives null.
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri's path is returned without checking that it can be read.
			return uri.getPath();
		}
		String path = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// A document id such as "primary:Download/a.pdf" splits into the volume "primary" and
			// the relative path "Download/a.pdf".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped; other volumes leave path null and end in the
				// cache copy.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// A "raw:" id carries the file path after its four-character prefix.
					path = docId.substring(4);
				} else {
					try {
						// A download id that is not a number makes parseLong throw; the error is
						// logged and path stays null.
						path = getDataColumn(context, ContentUris.withAppendedId(
								Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
					} catch (Exception e) {
						Log.w(FileUtil.class, "getPathByUrl : " + e.toString());
					}
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				// For "image:42" the images table is queried with _id = 42; an unknown type leaves
				// path null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		}
		// A null, empty or unreadable path is replaced by a cache copy; when copying fails, null
		// is returned.
		if (StringUtil.isStringNullOrEmpty(path) || !new File(path).canRead()) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; a missing DATA column throws, the error is logged,
				// and null is returned.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			Log.w(FileUtil.class, "getDataColumn : " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		String name = null;
		Cursor cursor = null;
		InputStream in = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			if (StringUtil.isStringNullOrEmpty(name)) {
				// When the provider gives no display name, the last segment of the Uri's path is
				// used.
				name = getFileName(uri.getPath());
			}
			// Only the last path segment is kept, so the copy stays inside its cache folder.
			name = new File(name).getName();
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name is appended after a separator to what getCacheFile returns for a new
			// getUUID value.
			String path = CommonUtil.getCacheFile(context, CommonUtil.getUUID()) + File.separator + name;
			writeFile(path, readInputStream(in));
			return path;
		} catch (Exception e) {
			Log.e(FileUtil.class, "copyToCache : " + e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close(in);
		}
	}

	private static void writeFile(String path, byte[] data) throws IOException {
		mkParentDirs(path);
		// The parent folders are made first; FileOutputStream truncates an existing file, and any
		// failure propagates after the stream is closed.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
			out.flush();
		} finally {
			close(out);
		}
	}

	private static void mkParentDirs(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is not checked; a folder that cannot be made shows up when the
			// stream is opened.
			parent.mkdirs();
		}
	}

	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close failures are only printed.
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
