/*
 * Downloads a file over HTTP, resuming a partial ".temp" file when possible, and reports progress
 * as a broadcast and as a status-bar notification. startDownload starts a FileDownloadThread with
 * this instance and the arguments, while downloadFile does the transfer. downloadFile asks the
 * server for the length and decides whether the saved partial file can be reused. It then streams
 * the rest with a Range request and renames the finished temp file to its final name. Every report
 * goes through sendStatus with codes 5 (start), 1 (progress), 3 (success) and 2 (failure), and all
 * state lives on the single shared instance.
 */
package com.allenia.dict.sdk.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Downloader {

	private static final String TAG = "AlleniaDownloader";
	

	/**
	 * Every status reuses this id, so each notify replaces the previous notification instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 23;
	
	private static Downloader instance = null;
	
	private NotificationManager notificationManager = null;
	
	String appName = "示例应用";
	
	private Context context = null;
	
	boolean downloading = false;
	
	boolean cancelled = false;
	
	boolean ciku = false;
	
	double totalSizeMb = 0;
	
	/**
	 * Percentage 0..100 of bytes on disk (resumed plus newly read), updated while downloading and
	 * read through getProgress.
	 */
	int progress = 0;
	
	/**
	 * Applied as both connect and read timeout on every connection.
	 */
	private static final int TIMEOUT_MS = 20 * 1000;
	
	/**
	 * Lazily created; the Context from the first call is kept for every later caller, and later
	 * contexts are ignored.
	 */
	public static Downloader getInstance(Context context) {
		if (instance == null) {
			instance = new Downloader(context);
		}
		
		return instance;
	}
	
	private Downloader(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	public boolean isDownloading() {
		return this.downloading;
	}
	
	public boolean isCiku() {
		return this.ciku;
	}
	
	public void startDownload(String downloadUrl, String savePath, String tempName, String fileName, boolean isApk) {
		new FileDownloadThread(this, isApk, downloadUrl, savePath, tempName, fileName).start();
	}
	
	/**
	 * saveFile is the final name; data goes to saveFile + ".temp" and is renamed only after the
	 * byte count matches the server length, and an old final file is deleted before anything else.
	 */
	void downloadFile(String downloadUrl, String savePath, String tempName, String fileName) {
		String saveFile = savePath + tempName;
		
		// 删除上次下载的文件
		DataManager.deleteFile(saveFile);
		
		String tempFile = savePath + tempName + ".temp";
		
		long totalFileSize = fetchContentLength(downloadUrl);
		// A length of 0 or -1 (unknown, or all three fetch attempts failing) aborts here, since
		// the resume check and the progress math both divide by this total.
		if (totalFileSize <= 0) {
			LogUtil.info(TAG, "下载失败,获取文件长度失败");
			sendStatus(2, "", 0, "");
			return;
		}
		
		// The last server length is stored per kind (install package or ciku), so a leftover temp
		// file is resumed only when the server still reports the same size; otherwise the partial
		// file is discarded.
		String key = "allenia_apk_length";
		if (this.ciku) {
			key = "allenia_ciku_length";
		}
		
		long tempFileSize = 0;
		if (DataManager.fileExists(tempFile)) {
			if (totalFileSize != ConfigStore.getInstance(context).getLong(key)) {
				DataManager.deleteFile(tempFile);
			} else {
				tempFileSize = DataManager.getFileLength(tempFile);
			}
		}
		
		// Stored after the comparison so the next run compares against this server length.
		ConfigStore.getInstance(context).setLong(key, totalFileSize);

		LogUtil.warn(TAG, "已下载文件大小tempfileSize: " + tempFileSize);
		
		DecimalFormat df = new DecimalFormat("####.#", new DecimalFormatSymbols(Locale.US));
		// Example: 3,145,728 bytes gives 3.0 MB; df rounds to one decimal with a dot separator via
		// Locale.US, and the Double round-trip turns "3" back into "3.0".
		this.totalSizeMb = (totalFileSize) / (double) 1024  / 1024;
		
		String totalMb = String.valueOf(Double.valueOf(df.format(this.totalSizeMb)));
		double downloadedMB = 0;
		double downloadMB = 0;
		// With no partial file the downloaded amount stays 0, because downloadMB is 0.
		if (tempFileSize <= 0) {
			downloadedMB = downloadMB * 0.02;
		} else {
			downloadedMB = (tempFileSize / (double) 1024 / 1024);
		}
		String downloadedStr = String.valueOf(Double.valueOf(df.format(downloadedMB)));
		
		String progressStr = downloadedStr + "M/" + totalMb + "M";
	
		// Example: 500,000 of 2,000,000 bytes already on disk resumes at 25%.
		this.progress = (int) (tempFileSize * 100 / totalFileSize);

		sendStatus(5, progressStr, progress, "");
		
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		byte[] buffer = new byte[1024];
		int readLen = 0;
		long totalReadLen = tempFileSize;
		
		LogUtil.warn(TAG, "下载开始,progress: " + progress + "%");
		
		int lastProgress = progress;
		
		try {
			conn = openConnection(downloadUrl);
			// 断点续传：只请求临时文件之后的部分
			if (tempFileSize > 0) {
				conn.setRequestProperty("Range", "bytes=" + tempFileSize + "-");
			}
			
			is = conn.getInputStream();
			
			fos = new RandomAccessFile(tempFile, "rw");
			// Writing starts at the old end of the temp file, so the ranged response appends to
			// the bytes already saved.
			fos.seek(tempFileSize);
			
			// ProgressThread is started only when resumed progress is below 46, while the loop
			// below broadcasts only once progress passes 50.
			if (progress < 46) {
				startBackground(totalMb);
			}
			
			// cancelled is checked before each read, so cancel() stops the transfer within one
			// 1024-byte buffer or one blocked read, bounded by the 20 s read timeout.
			while (!this.cancelled) {
				readLen = is.read(buffer, 0, buffer.length);
				if (readLen == -1) {
					break;
				}
				
				fos.write(buffer, 0, readLen);
				
				totalReadLen += readLen;
				
				progress = (int) (totalReadLen * 100 / totalFileSize);
				// Clamped because more bytes than the announced length can arrive.
				if (progress > 100) {
					progress = 100;
				}

				// Fires at most once per whole-percent step.
				if (progress >= (lastProgress + 1)) {
					LogUtil.warn(TAG, "下载中,progress = " + progress + "%");
					
					lastProgress = progress;
					
					if (progress > 50) {
						downloadedStr = String.valueOf(Double.valueOf(df.format(totalReadLen / (double) 1024 / 1024)));
						progressStr = downloadedStr + "M/" + totalMb + "M";
						
						sendStatus(1, progressStr, progress, "");

					}
					
				}

			}
			
			// A user cancel keeps the temp file, so a later call with the same server length
			// resumes from it; a SocketException also keeps it, while other exceptions and a short
			// read delete it.
			if (this.cancelled) { //用户取消下载
				LogUtil.warn(TAG, "下载失败,用户取消下载 totalRead: " + totalReadLen);
				sendStatus(2, "", 0, "");
				return;
			}
			
			if (totalReadLen != totalFileSize) {
				sendStatus(2, "", 0, "");
				LogUtil.warn(TAG, "下载失败,没有完全读取文件");
				DataManager.deleteFile(tempFile);
				this.cancelled = true;
				return;
			}
			
			File tempSaveFile = new File(tempFile);

			File newFile = new File(saveFile);
			if (!tempSaveFile.renameTo(newFile)) {
				sendStatus(2, "", 0, "");
				DataManager.deleteFile(tempFile);
				this.cancelled = true;
				return;
			}
			
			LogUtil.warn(TAG, "下载成功: " + saveFile);
			
			// chmod 644 runs only when the final path contains fileName; tempName and fileName are
			// separate arguments, so a saved name without fileName in it keeps its default
			// permissions.
			if (saveFile.contains(fileName)) {
				chmodFile(saveFile);
			}
			
			// The saved path is passed on, and the success notification uses it for its install
			// intent.
			sendStatus(3, totalMb + "M/" + totalMb + "M", this.progress, saveFile);
			
			return;
		} catch (SocketException e) {
			sendStatus(2, "", 0, "");
			LogUtil.logException(TAG, e);
			LogUtil.warn(TAG, "下载失败,网络连接异常");
			this.cancelled = true;
			return;
			
		} catch (Exception e) {
			sendStatus(2, "", 0, "");
			LogUtil.logException(TAG, e);
			LogUtil.warn(TAG, "下载失败,发生异常");
			DataManager.deleteFile(tempFile);
			this.cancelled = true;
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					;
				}
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					;
				}
			}
			
			is = null;
			
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					;
				}
			}
			
			conn = null;
			buffer = null;
		}
	}
	
	private void startBackground(String totalMb) {
		new ProgressThread(this, totalMb).start();
	}
	
	private long fetchContentLength(String downloadUrl) {
		long contentLength = -1;
		HttpURLConnection conn = null;
		
		// Up to three attempts, with a 1 s pause after a connection that gave no length; a null
		// connection is retried at once. getContentLength returns -1 when the server sends no
		// length, and the last connection is disconnected after the loop.
		for (int i = 0; i < 3; i++) {
			LogUtil.warn(TAG, "第" + (i + 1) + "次获取文件长度,url: " + downloadUrl);
			
			conn = openConnection(downloadUrl);
			if (conn != null) {
				contentLength = conn.getContentLength();
				if (contentLength > 0) {
					LogUtil.warn(TAG, "获取文件长度成功");
					break;
				} else {
					disconnectQuietly(conn);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						;
					}
				}
			}
		}
		
		disconnectQuietly(conn);
		
		return contentLength;
		
	}
	
	private HttpURLConnection openConnection(String downloadUrl) {
		URL url = null;
		HttpURLConnection conn = null;
		
		try {
			url = new URL(downloadUrl);
			// Nothing is sent yet; the request goes out at the first getContentLength or
			// getInputStream, so headers such as Range can still be set by the caller. Null on a
			// bad URL or I/O error.
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "Internet Explorer");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			
			return conn;
			
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return null;
		} finally {
			url = null;
			conn = null;
		}
		
	}
	
	private void disconnectQuietly(HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		
		try {
			conn.disconnect();
		} catch (Exception e) {
			;
		}
	}
	
	/**
	 * 发送状态
	 */
	void sendStatus(int status, String progressText, int progressNum, String file) {
		// The broadcast is skipped once cancelled is set, but the notification below is still
		// updated; failure paths send code 2 before setting cancelled so receivers still get it,
		// whereas a user cancel reaches only the notification.
		if (!this.cancelled) {
			// 进度广播
			Intent intent = new Intent();
			intent.setAction("cn.dict.android.pro.sdk.download_apk");
			intent.putExtra("download_action_stat", status);
			intent.putExtra("download_action_progress_text", progressText);
			intent.putExtra("download_action_progress_num", progressNum);
			intent.putExtra("download_action_file", file);
			intent.putExtra("download_action_ciku", ciku);
			
			context.sendBroadcast(intent);
		}
		
		updateNotification(status, progressText, progressNum, file);
		
	}
	
	
	
	/**
	 * 更新通知栏
	 */
	private void updateNotification(int status, String progressText, int progressNum, String file) {
		// Notifications appear only while AlleniaManager.sdkEnabled is true; the broadcast in
		// sendStatus is not affected.
		if (!AlleniaManager.sdkEnabled) {
			return;
		}
		
		if (this.context == null) {
			return;
		}
		
		if (notificationManager == null) {
			return;
		}
		
		Notification n = null;
		
		switch (status) {
			case 5: // 开始
			case 1: // 下载中
				// Ongoing notifications get FLAG_NO_CLEAR so a running download cannot be swiped
				// away.
				n = buildNotification(true);
				if (n != null) {
					n.setLatestEventInfo(this.context, appName, "已下载：" + progressNum + "%", null);
					notificationManager.notify(NOTIFICATION_ID, n);
				}
				
				break;
			case 3: // 成功
				if (ciku) { //词库
					n = buildNotification(false);
					if (n != null) {
						n.setLatestEventInfo(this.context, appName, "下载完成", null);
						notificationManager.notify(NOTIFICATION_ID, n);
					}

				} else { //安装包
					n = buildNotification(false);
					if (n != null) {
						n.setLatestEventInfo(this.context, appName, "点击安装", null);
						
						// Tapping the notification sends a broadcast carrying the saved file path;
						// installApk is also called at once, independent of the tap.
						Intent intent = new Intent("cn.dict.android.pro.sdk.install_apk");
						intent.putExtra("download_action_file", file);
						PendingIntent pendintent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
						n.contentIntent = pendintent;
						
						notificationManager.notify(NOTIFICATION_ID, n);
					}
					
					//安装apk
					PackageUtil.installApk(this.context, file);
				}
				break;
			case 2: // 失败
				n = buildNotification(false);
				if (n != null) {
					n.setLatestEventInfo(this.context, appName, "下载失败", null);
					notificationManager.notify(NOTIFICATION_ID, n);
				}
				
				break;
			default:
				break;
		
		}
		
	}
	
	/**
	 * 构建Notification
	 */
	private Notification buildNotification(boolean ongoing) {
		try {
			// Null when the drawable cannot be found, and every caller then skips notify, so a
			// missing icon means no notification at all.
			int icon = ResourceUtil.getResourceId(this.context, "drawable", "allenia_dict_icon");
			if (icon <= 0) {
				return null;
			}

			Notification n = new Notification(icon, appName, System.currentTimeMillis());
			if (ongoing) {
				n.flags |= Notification.FLAG_NO_CLEAR;
			}

			return n;
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
			return null;
		}

	}

	/**
	 * 修改文件权限：其他应用可读，不可写
	 */
	private boolean chmodFile(String fileNamePath) {
		// Runs chmod as a child process and waits for it; only exit status 0 counts as success,
		// and downloadFile ignores the result.
		try {
			String[] command = { "chmod", "644", fileNamePath };
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(command);
			int status = proc.waitFor();
			if (status != 0) {
				return false;
			}

			LogUtil.info(TAG, "修改文件权限成功: " + fileNamePath);

			return true;

		} catch (Exception e) {
			return false;
		}
	}

}
