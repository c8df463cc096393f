/*
 * Resolves and prepares the directories the SDK keeps data in, and offers small file helpers.
 * Directory lookups prefer a working folder on external storage, created on demand by getTempDir.
 * They fall back to the app's internal files directory when external storage is missing, not
 * writable, or the folder can't be made. The sound and ciku folders are then created beneath
 * whichever base won. Every directory path returned ends with a separator, so callers append file
 * names directly. The copy, delete and length helpers report failure through a false, null or 0
 * return and log exceptions instead of throwing.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class DataManager {

	private final static String TAG = "AlleniaDataManager";
	/**
	 * Upper-case hex digits indexed by a 4-bit value, used by bytesToHex.
	 */
	private final static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static final String TEMP_DIR_NAME = "allenia_sdk_temp";
	private static final String SOUND_DIR_NAME = "allenia_sound";
	private static final String CIKU_DIR_NAME = "allenia_ciku";
	

	/**
	 * Returns null unless storage is mounted, its root exists and it is both readable and
	 * writable, so a non-null result can be treated as a usable base; the path carries a trailing
	 * separator.
	 */
	public static String getSdcardPath() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return null;
		}
		File sd = Environment.getExternalStorageDirectory();
		if (sd == null) {
			return null;
		}
		if (!(sd.canWrite() && sd.canRead())) {
			return null;
		}

		String path = sd.getPath();
		path = path + File.separator;
		return path;
	}

	/**
	 * files路径
	 */
	public static String getInternalFilesPath(Context context) {
		if (context == null) {
			return null;
		}

		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			return null;
		}
		String path = filesDir.getAbsolutePath();
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		// Trailing separator added so callers concatenate names directly, matching getSdcardPath.
		path += File.separator;

		return path;
	}

	/**
	 * Uses the external temp folder when getTempDir succeeds, else the internal files directory;
	 * null only if both fail, e.g. a null context with no usable external storage.
	 */
	public static String getDataDir(Context context) {
		String dataDir = getTempDir();
		if (dataDir == null) {
			dataDir = getInternalFilesPath(context);
		}
		return dataDir;
	}

	private static String getTempDir() {
		String sdcardPath = getSdcardPath();
		if (sdcardPath == null) {
			return null;
		}

		String dir = sdcardPath + TEMP_DIR_NAME + File.separator;
		File df = new File(dir);
		if (df.exists()) {
			if (df.isDirectory()) {
				return dir;
			} else {
				// A plain file with the folder's name would block mkdir, so it is deleted first;
				// the delete result is not checked, and a failing mkdir below then yields null.
				df.delete();
			}
		}

		try {
			// mkdir makes only the last level; its parent is the storage root already checked in
			// getSdcardPath.
			if (!df.mkdir()) {
				dir = null;
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			dir = null;
		}

		return dir;
	}

	public static String getDefaultDataDir(Context context) {
		return getDataDir(context);
	}

	/**
	 * 语音目录
	 */
	public static String getSoundDir(Context context) {
		String dataDir = getDataDir(context);
		if (StringUtil.isEmpty(dataDir)) {
			return null;
		}

		// Built under whatever base getDataDir chose, so the sound folder moves between external
		// and internal storage as availability changes.
		String dir = dataDir + SOUND_DIR_NAME + File.separator;
		File df = new File(dir);
		if (df.exists()) {
			if (df.isDirectory()) {
				return dir;
			} else {
				df.delete();
			}
		}

		try {
			df.mkdir();
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			dir = null;
		}

		return dir;
	}

	/**
	 * 词库目录
	 */
	public static String getCikuDir(Context context) {
		String dataDir = getDataDir(context);
		if (StringUtil.isEmpty(dataDir)) {
			return null;
		}

		// Same create-or-reuse steps as getSoundDir, under the ciku folder name.
		String dir = dataDir + CIKU_DIR_NAME + File.separator;
		File df = new File(dir);
		if (df.exists()) {
			if (df.isDirectory()) {
				return dir;
			} else {
				df.delete();
			}
		}

		try {
			df.mkdir();
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			dir = null;
		}

		return dir;
	}

	/**
	 * Looks the name up directly in the external temp folder first, then in the internal files
	 * directory, and returns the first path that exists; the sound and ciku subfolders are not
	 * searched, and null means neither location holds the file.
	 */
	public static String getFilePath(Context context, String fileName) {
		if (StringUtil.isEmpty(fileName)) {
			return null;
		}

		String filePath = null;
		String sdcardFile = getTempDir();
		if (sdcardFile != null) {
			sdcardFile = sdcardFile + fileName;
			if (fileExists(sdcardFile)) {
				return sdcardFile;
			}
		}

		String internalFile = getInternalFilesPath(context);
		if (internalFile != null) {
			internalFile = internalFile + fileName;
			if (fileExists(internalFile)) {
				return internalFile;
			}
		}

		return filePath;
	}

	public static boolean deleteFile(String fileNamePath) {
		if (StringUtil.isEmpty(fileNamePath)) {
			return false;
		}

		try {
			File file = new File(fileNamePath);
			if (file.exists() && !file.isDirectory()) {
				return file.delete();
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return false;
		}

		return false;
	}

	public static boolean fileExists(String fileNamePath) {
		if (StringUtil.isEmpty(fileNamePath)) {
			return false;
		}

		File file = new File(fileNamePath);
		return file.exists();
	}

	public static String appendSeparator(String dir) {
		if (StringUtil.isEmpty(dir)) {
			return dir;
		}

		// Example: "/a/b" has its last separator at index 2, not 3, so one is added; "/a/b/" is
		// returned unchanged.
		if (dir.lastIndexOf(File.separator) != dir.length() - 1) {
			dir = dir + File.separator;
		}

		return dir;
	}

	// 复制assets下文件文件到指定目录
	public static boolean copyAsset(Context context, String assetsDir, String fileName, String toDir) {
		// toDir is joined to fileName without a separator, so it must already end with one (see
		// appendSeparator); a null assetsDir opens fileName from the assets root.
		if (context == null) {
			return false;
		}
		if (StringUtil.isEmpty(fileName)) {
			return false;
		}
		if (StringUtil.isEmpty(toDir)) {
			return false;
		}

		InputStream is = null;
		OutputStream os = null;
		byte[] buffer = null;

		try {
			AssetManager assetManager = context.getAssets();

			if (assetsDir != null) {
				is = assetManager.open(assetsDir + File.separator + fileName);
			} else {
				is = assetManager.open(fileName);
			}

			File file = new File(toDir + fileName);
			if (file.exists()) {
				file.delete();
			}

			os = new FileOutputStream(file);

			buffer = new byte[1024];
			int readLen = -1;
			// Ends on end of stream (-1); a read returning 0 also ends the loop.
			while ((readLen = is.read(buffer)) > 0) {
				os.write(buffer, 0, readLen);
			}
			os.flush();

			return true;

		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return false;
		} finally {
			if (os != null) {

				try {
					os.close();
				} catch (Exception e) {
					LogUtil.logException(TAG, e);
				}

				os = null;
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LogUtil.logException(TAG, e);
				}

				is = null;
			}

			buffer = null;
		}

	}

	public static boolean copyFile(String srcFile, String destFile) {
		if (StringUtil.isEmpty(srcFile)) {
			return false;
		}

		if (StringUtil.isEmpty(destFile)) {
			return false;
		}

		// The same path is refused because dest.delete below would otherwise remove the source
		// before it is read.
		if (srcFile.equals(destFile)) {
			return false;
		}

		InputStream inputStream = null;
		FileOutputStream fout = null;
		byte[] buffer = null;
		int count = 0;

		try {
			File src = new File(srcFile);
			if (!src.exists()) {
				return false;
			}

			File dest = new File(destFile);
			if (dest.exists()) {
				dest.delete();
			}

			inputStream = new FileInputStream(src);
			fout = new FileOutputStream(dest);

			buffer = new byte[4096];

			while ((count = inputStream.read(buffer)) != -1) {
				fout.write(buffer, 0, count);
			}

			return true;
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return false;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					LogUtil.logException(TAG, e);
				}

				fout = null;
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					LogUtil.logException(TAG, e);
				}

				inputStream = null;
			}

			buffer = null;
		}
	}

	/**
	 * 获取文件大小
	 */
	public static long getFileLength(String fileNamePath) {
		// Returns 0 for empty or missing paths, so a 0 does not tell an empty file from an absent
		// one.
		if (StringUtil.isEmpty(fileNamePath)) {
			return 0;
		}

		try {
			File file = new File(fileNamePath);
			if (!file.exists()) {
				return 0;
			} else {
				return file.length();
			}
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return 0;
		}
	}

	public static String getProDir(Context context) {
		if (context == null) {
			return null;
		}

		String filesDir = getInternalFilesPath(context);
		if (filesDir == null) {
			return null;
		}

		String packageName = context.getPackageName();
		if (StringUtil.isEmpty(packageName)) {
			return null;
		}

		// Example: files dir "/data/data/com.example.app/files/" with package "com.example.app"
		// gives index 11 and prefix "/data/data/", and the result is that prefix plus the fixed
		// package name below and a separator; the first occurrence is used, and a path without the
		// package name yields null.
		int index = filesDir.indexOf(packageName);
		if (index == -1) {
			return null;
		}

		String dir = filesDir.substring(0, index);

		dir = dir + "cn.dict.android.pro" + File.separator;
		return dir;
	}

	/**
	 * 计算md5
	 */
	public static String getFileMd5(String file) {
		// Hashes the file in 1 KB chunks, then feeds a fixed UTF-8 string after the contents, so
		// the result matches this method's own output but not a plain MD5 of the file; null for a
		// missing file or any read error.
		String value = null;
		if (StringUtil.isEmpty(file)) {
			return null;
		}
		InputStream is = null;
		byte[] buffer = new byte[1024];
		int read = 0;

		MessageDigest digester = null;
		try {
			File f = new File(file);
			if (!f.exists()) {
				return null;
			}

			digester = MessageDigest.getInstance("MD5");
			is = new FileInputStream(f);
			while ((read = is.read(buffer)) > 0) {
				digester.update(buffer, 0, read);
			}

			String str = "MD5_SALT_PLACEHOLDER";
			digester.update(str.getBytes("utf-8"));

			// Closed and nulled here so the finally block does not close it a second time.
			is.close();
			is = null;
			byte[] bytes = digester.digest();
			value = bytesToHex(bytes);
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.logException(TAG, e);
				}
				is = null;
			}

			buffer = null;

		}

		return value;
	}
	
	
	/**
	 * Example: byte -85 (0xAB): (b & 0xf0) >>> 4 = 10 gives 'A' and b & 0x0f = 11 gives 'B', so
	 * "AB"; masking keeps negative bytes in 0..15, and a 16-byte MD5 becomes 32 characters.
	 */
	public static String bytesToHex(byte[] byteArray) {
		StringBuilder sb = new StringBuilder(byteArray.length * 2);
		for (int i = 0; i < byteArray.length; i++) {
			sb.append(hexChar[(byteArray[i] & 0xf0) >>> 4]);
			sb.append(hexChar[byteArray[i] & 0x0f]);
		}
		
		return sb.toString(); 
	}
	
}
