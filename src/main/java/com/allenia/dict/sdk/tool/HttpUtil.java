/*
 * Fetches HTTP resources either as text or into local files, each call building its own client
 * with a 15-second connect timeout and shutting it down before returning. request and the two
 * download methods use the Apache HttpClient and switch from GET to a body-less POST when the URL
 * is 1024 characters or longer, while postForm uses HttpURLConnection to send a form-encoded body.
 * Every method returns null instead of throwing on a blank URL, a non-200 status or any exception,
 * and passes failures to LogUtil. The download methods write to a sibling .temp file and rename it
 * to the target name only after the copy finishes.
 */
package com.allenia.dict.sdk.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtil
{
	/**
	 * Connect timeout in milliseconds, shared by every method here; it limits only how long
	 * establishing the connection may take.
	 */
	public static final int CONNECT_TIMEOUT = 15000;
	public static final String TAG = "AlleniaHttpUtil";
	
	
	
	/**
	 * Returns the response body, decoded with the platform default charset, when the status is
	 * exactly 200, and null for a blank URL, any other status or an exception; bFormData only
	 * forces POST.
	 */
	public static String request(String url, boolean bFormData, boolean bAllenia)
	{
		if (StringUtil.isEmpty(url))
			return null;
		
		LogUtil.info(TAG, url);
		
		HttpClient httpclient = null;
		ByteArrayOutputStream os = null;
		String nstrReg = null;
		
		try
		{
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			HttpResponse response = null;
			
			// Long URLs go out as POST with the query still in the URL and no entity attached, so
			// a 1500-character URL is posted with an empty body while a 200-character one is
			// fetched with GET.
			if (bFormData || url.length() >= 1024)
				response = httpclient.execute(new HttpPost(url));
			else
				response = httpclient.execute(new HttpGet(url));
		    
			if (response.getStatusLine().getStatusCode() == 200)
		    {
				os = new ByteArrayOutputStream();
				response.getEntity().writeTo(os);
				
				if (bAllenia)
					nstrReg = os.toString();
				else
					nstrReg = os.toString();
				
				os.close();
				// Nulling os after the close tells the finally block there is nothing left to
				// close.
				os = null;
		    }
		}
		catch(Exception e)
		{
			LogUtil.logException(TAG, e);
			nstrReg = null;
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
					os = null;
				}
				catch (IOException e)
				{
					LogUtil.logException(TAG, e);
				}
			}
			
			// Runs on success and failure alike, releasing the connections of this one-off client.
			if (httpclient != null && httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
		
		return nstrReg;
	}
	
	
	
	/**
	 * Posts para as an application/x-www-form-urlencoded body and returns the response text on
	 * HTTP 200, otherwise null; url and para must both be non-empty. para must already be encoded,
	 * because DataOutputStream.writeBytes keeps only the low byte of each char.
	 */
	public static String postForm(String url, String para, boolean bAllenia)
	{
		if (StringUtil.isEmpty(url))
			return null;
		
		if (StringUtil.isEmpty(para))
			return null;
		
		LogUtil.info(TAG, url + para);
		
		HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        BufferedReader br = null;
        
        try
        {        	
        	// 打开URL
            conn = (HttpURLConnection)(new URL(url)).openConnection();

            // 设置允许输出
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            // 设置提交方式及提交类型
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(CONNECT_TIMEOUT);

            // 连接并发送内容
            conn.connect();
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and waits for the reply.
            dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(para);
            dos.flush();
            dos.close();
            dos = null;

            // 获取并读取服务器返回内容
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                StringBuffer sb = new StringBuffer();

                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                String line = null;
                // readLine drops line terminators and lines are appended with no separator, so a
                // reply of "a", newline, "b" comes back as "ab".
                while ((line = br.readLine()) != null)
                    sb.append(line);
                
                // Returning from inside the try still runs the finally block, which closes the
                // reader and stream.
                conn.disconnect();
                if (bAllenia)
                	return sb.toString();
                else
                	return sb.toString();
            }
        }
        catch (Exception e)
        {
        	LogUtil.logException(TAG, e);
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                    br = null;
                }

                if (is != null)
                {
                    is.close();
                    is = null;
                }

                if (dos != null)
                {
                    dos.close();
                    dos = null;
                }

                if (conn != null)
                    conn.disconnect();
            }
            catch (Exception e)
            {
            	LogUtil.logException(TAG, e);
            }
        }
        
        return null;
	}
	
	
	
	
	
	
	/**
	 * Downloads url into the file at local and returns local, or null for a blank URL, a non-200
	 * status, a declared Content-Length of 0 or any exception; a body of unknown length (-1) is
	 * still downloaded.
	 */
	public static String downloadFile(String url, String local)
	{
		if (StringUtil.isEmpty(url))
			return null;
		
		LogUtil.info(TAG, url);
		
		FileOutputStream os = null;
		InputStream is = null;
		HttpClient httpclient = null;
		File fl = null;
		File ft = null;
		
		try
		{
			fl = new File(local);
			// Data goes to local plus ".temp" first, so an interrupted download never leaves a
			// partial file under the final name.
			ft = new File(local + ".temp");
			
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			HttpResponse response = null;
			
			if (url.length() >= 1024)
				response = httpclient.execute(new HttpPost(url));
			else
				response = httpclient.execute(new HttpGet(url));
			
			if (response.getStatusLine().getStatusCode() == 200)
			{
				if (response.getEntity().getContentLength() == 0)
					return null;
				
				byte[] buff = new byte[1024 * 8];
				is = response.getEntity().getContent();
				os = new FileOutputStream(ft);
				int i;
				while ((i = is.read(buff)) != -1)
					os.write(buff, 0, i);
				// The stream is flushed and closed before the rename so every byte is on disk when
				// the file takes its final name.
				os.flush();
				os.close();
				os = null;
				
				ft.renameTo(fl);
			}
			else
				return null;
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			return null;
		}
		finally
		{
			// A temp file still present here is left over from a failed copy or rename and is
			// removed; after a successful rename ft no longer exists.
			if (ft != null && ft.exists())
				ft.delete();
			fl = null;
			ft = null;
			
			if (httpclient != null && httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
			httpclient = null;
			
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					LogUtil.logException(TAG, e);
				}
				is = null;
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					LogUtil.logException(TAG, e);
				}
				os = null;
			}
		}
		
		return local;
	}
	
	
	/**
	 * Like downloadFile, but stores the body without its first two and last two bytes and needs a
	 * known Content-Length; an unknown length, an early end of stream or any failure gives null.
	 */
	public static String downloadFileStripped(String url, String local)
	{
		if (StringUtil.isEmpty(url))
			return null;
		
		LogUtil.info(TAG, url);
		
		FileOutputStream os = null;
		InputStream is = null;
		HttpClient httpclient = null;
		File fl = null;
		File ft = null;
		
		try
		{
			fl = new File(local);
			ft = new File(local + ".temp");
			
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			HttpResponse response = null;
			
			if (url.length() >= 1024)
				response = httpclient.execute(new HttpPost(url));
			else
				response = httpclient.execute(new HttpGet(url));
			
			if (response.getStatusLine().getStatusCode() == 200)
			{
				long length = response.getEntity().getContentLength();
				if (length == 0)
					return null;
				
				byte[] buff = new byte[1024 * 8];
				is = response.getEntity().getContent();
				os = new FileOutputStream(ft);
				
				// offset counts bytes consumed from the stream, including the two skipped ones,
				// and copying stops when it reaches length - unpack, leaving the final unpack
				// bytes unread; a 10-byte body gives a file of bytes 2 to 7, six in all.
				int offset = 2;
				int read = 0;
				int unpack = 2;
				
				// 跳过前两个字节
				is.read();
				is.read();
				
				while (offset != length - unpack)
				{
					// Reads a full buffer while that cannot pass the stop point, otherwise only
					// the remainder; the cast is safe because the remainder is then under 8192.
					if (offset + buff.length <= length - unpack)
						read = is.read(buff);
					else
					{
						read = (int)(length - unpack - offset);
						// A non-positive remainder means the length is below 4 or unknown: length
						// 3 gives 1 - 2 = -1 and length -1 gives -5, so the loop exits and the
						// check below returns null. Length 4 never enters the loop and yields an
						// empty file.
						if (read <= 0)
							break;
						read = is.read(buff, 0, read);
					}
					
					if (read == -1)
						break;

					offset += read;
					os.write(buff, 0, read);
				}
				
				os.flush();
				os.close();
				os = null;
				
				// Only an exact byte count reaches the rename; otherwise the finally block deletes
				// the temp file.
				if (offset == length - unpack)
					ft.renameTo(fl);
				else
					return null;
			}
			else
				return null;
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			return null;
		}
		finally
		{
			if (ft != null && ft.exists())
				ft.delete();
			fl = null;
			ft = null;
			
			if (httpclient != null && httpclient.getConnectionManager() != null)
				httpclient.getConnectionManager().shutdown();
			httpclient = null;
			
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					LogUtil.logException(TAG, e);
				}
				is = null;
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					LogUtil.logException(TAG, e);
				}
				os = null;
			}
		}
		
		return local;
	}
}
