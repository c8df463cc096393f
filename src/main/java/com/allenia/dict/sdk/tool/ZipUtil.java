/*
 * Compression helpers for extracting a zip into a folder, gzipping byte arrays and files, and raw
 * zlib inflation. Each method works alone on its arguments. Failures are logged and reported as
 * false, or as the returned input for inflate; gzip and gunzip instead throw IOException to the
 * caller.
 */
package com.allenia.dict.sdk.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	public static final String LOG_TAG = "AlleniaZipUtil";

	/**
	 * 功能:解压zip格式的压缩文件到指定位置
	 * 
	 * @param zipFilePath
	 *            压缩文件路径
	 * @param androidFolder
	 *            解压到的目标文件夹
	 */
	public static boolean unzip(String zipFilePath, String androidFolder) {
		if (StringUtil.isEmpty(zipFilePath) || StringUtil.isEmpty(androidFolder)) {
			return false;
		}

		// Empty paths fail at once; a missing trailing separator is added so entry names join as
		// child paths.
		String parentPath = androidFolder;
		if (!parentPath.endsWith(File.separator)) {
			parentPath += File.separator;
		}

		try {
			// 读入流
			FileInputStream fis = new FileInputStream(zipFilePath);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry entry = null;

			byte[] buf = new byte[1024];
			int len;

			// Canonical paths resolve ".." and links, so each entry can be checked against the
			// real target folder.
			String basePath = new File(parentPath).getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

			while ((entry = zis.getNextEntry()) != null) {
				// 解压entry到目标文件夹
				String dir = parentPath + entry.getName();
				File dirFile = new File(dir);
				String entryPath = dirFile.getCanonicalPath();
				// Example: with target /data/x/, entry "../y.txt" resolves to /data/y.txt, which
				// lies outside the prefix, so it is skipped; the target folder itself is allowed.
				if (!entryPath.startsWith(basePrefix) && !entryPath.equals(basePath)) {
					// entry不在目标文件夹内，跳过
					zis.closeEntry();
					continue;
				}
				// entry的目录文件
				File pathFile = new File(dirFile.getParentFile().getPath());
				// 如果是文件夹就创建
				if (entry.isDirectory()) {
					// Directory entries are created along with any missing parents.
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					zis.closeEntry();
				} else {// 如果是文件就写入
					// A file entry may come before its folder's entry, so the parent folders are
					// created here.
					if (!pathFile.exists()) {
						pathFile.mkdirs();
					}

					// An existing file is overwritten, and the inner loop copies until the current
					// entry ends.
					FileOutputStream fos = new FileOutputStream(dirFile);
					while ((len = zis.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					zis.closeEntry();
					fos.close();
				}
			}

			fis.close();
			zis.close();
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			return false;
		}

		return true;
	}

	/**
	 * 压缩数据
	 */
	public static byte[] gzip(byte[] data) throws IOException {
		// Null or empty input is returned as is, with no gzip header added.
		if (null == data || data.length == 0) {
			return data;
		}

		// 实例化一个字节数组输出流，以便接受压缩完毕的数据
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// 使用默认缓冲区大小创建新的GZIPOutputStream
		GZIPOutputStream gzout = new GZIPOutputStream(bout);
		gzout.write(data);
		// Closing writes the gzip trailer, so the bytes are read only afterwards.
		gzout.close();

		return bout.toByteArray();
	}

	/**
	 * 解压数据
	 */
	public static byte[] gunzip(byte[] data) throws IOException {
		if (null == data || data.length == 0) {
			return data;
		}

		// 实例化一个字节数组输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 实例化一个字节数组输入流
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		// 使用默认缓冲区大小，解压GZIPInputStream
		GZIPInputStream unzip = new GZIPInputStream(in);
		// Input that is not gzip throws IOException from the stream, and the caller receives it.
		byte[] buffer = new byte[256];
		int offset = -1;

		while ((offset = unzip.read(buffer)) >= 0) {
			// 将读到的 offset 个字节写入输出流
			out.write(buffer, 0, offset);
		}
		unzip.close();

		return out.toByteArray();
	}

	/**
	 * 解压方法, 出错时返回原数据
	 */
	public static byte[] inflate(byte input[]) {
		// Returns the inflated bytes, or the input itself when the data is not valid zlib or is
		// cut short.
		byte[] output = new byte[0];

		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(input);

		// The input length is only an initial capacity; the stream grows as output is written.
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// Truncated input or a preset dictionary stops the inflater for good.
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				out.write(buf, 0, i);
			}
			output = out.toByteArray();
		} catch (Exception e) {
			output = input;
			LogUtil.logException(LOG_TAG, e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				LogUtil.logException(LOG_TAG, e);
			}
		}

		// end frees the native inflater state after either outcome.
		decompresser.end();
		return output;
	}

	/**
	 * 解压*.gz文件
	 * 
	 * @param gzFile
	 *            gz文件的路径
	 * @param tarFile
	 *            解压后文件的路径
	 */
	public static boolean gunzipFile(String gzFile, String tarFile) {
		// Returns false for empty paths, a missing source, or any read or write error; an existing
		// target file is overwritten.
		if (StringUtil.isEmpty(gzFile) || StringUtil.isEmpty(tarFile)) {
			return false;
		}

		if (!DataManager.fileExists(gzFile)) {
			return false;
		}

		GZIPInputStream gin = null; // 解压数据读取流
		FileOutputStream fos = null; // 解压数据写入流

		try {
			gin = new GZIPInputStream(new FileInputStream(gzFile)); // 实例化GZIPInputStream
			// 解压后的文件输出流
			fos = new FileOutputStream(tarFile);

			// 读出缓冲
			byte[] buf = new byte[1024];
			int num;
			while ((num = gin.read(buf)) > 0) {
				fos.write(buf, 0, num);
			}

			fos.flush();

			gin.close(); // 关闭读取流
			fos.close(); // 写入流

			return true;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		} finally {
			// This also runs after the return above; closing streams that are already closed has
			// no effect on success, and on failure this is where they get closed.
			if (null != gin) {
				try {
					gin.close(); // 关闭读取流
				} catch (Exception e) {
				}
				gin = null;
			}

			if (null != fos) {
				try {
					fos.close(); // 写入流
				} catch (Exception e) {
				}
				fos = null;
			}
		}

		return false;
	}

}
