/*
 * Provides HTTP helpers for an Android app: a resumable sliced file upload, a lookup of web paths
 * for file ids, a file download with progress, query-string parsing and rebuilding, and a generic
 * GET/POST executor. Upload and URL lookup use HttpURLConnection against a file servlet and read
 * XML replies through XmlToJson; download uses Apache DefaultHttpClient instead. Upload progress
 * lives in SPManager between calls, so an interrupted upload resumes where the last confirmed
 * slice ended. urlSplit feeds formatUrl, which strips the query and rebuilds it with encoded
 * values. TIME_OUT_MILLIS and MAX_RETRY_TIMES are static state shared by the upload, lookup and
 * executeHttp paths.
 */
package com.talvifen.mPaaSDemo.launcher.http;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.library.util.XmlToJson;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public class HttpUtil {
    // 截取URL中?之后的参数部分
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		strURL = strURL.trim();
		String[] arrSplit = strURL.split("[?]");
		int length = strURL.length();
		if (length > 1 && arrSplit.length > 1) {
			for (int i = 1; i < arrSplit.length; i++) {
				if (arrSplit[i] != null) {
					strAllParam = arrSplit[i];
				}
			}
		}

		return strAllParam;
	}

    /**
     * Uploads to the default file servlet, whose address is resolved through ServerHost.url.
     */
    public static boolean uploadFile(String fileId, String filePath, Bundle savedInstanceState) {

        return uploadFile(fileId, filePath, savedInstanceState,
                ServerHost.url("https://files.example/filemanager-app/FileUploadAndDownloadServlet"));
    }

    /**
     * Sends the file in slices of up to 50 KB, one POST per loop pass, and returns true once the
     * stored offset or a reply reaches the file length. savedInstanceState must be non-null when
     * the file is missing, because a "404" is written into it.
     */
    public static boolean uploadFile(String fileId, String filePath, Bundle savedInstanceState, String uploadUrl) {
    	if (StringUtil.isStringNullOrEmpty(fileId)) {
    		Log.e("Tiger Log:file id is missing\n");
    		return false;
    	}
    	
        if (!(new File(filePath)).exists()) {

            android.util.Log.e("UploadFileByUUID", "附件文件丢失：fileId=" + fileId);
            savedInstanceState.putString("UNLOCK RESULT", "404");

            return false;
        }
        File uploadFile = new File(filePath);
        String currentTime = TimeUtil.getCurrentTime();
        // 先找到最后一个/的位置，再截取
        int index = filePath.lastIndexOf("/");
        String fileName = filePath;
        if (index > -1 && index < filePath.length() - 1) {
            fileName = filePath.substring(index + 1);
        }
        Context context = MockLauncherApplicationAgent.getContext();
        long end = 0;
        long fileLength = 0;
        long startSlice = 0;//本次上传的开始位置，即已上传的长度

        // 记录已上传长度的键
        String key = "fileId:" + fileId + "/userId" + SPManager.getInstance(context).get("userId", "");
        if (uploadFile.exists()) {
            fileLength = uploadFile.length();
        } else {
            return false;
        }

        boolean isHasError = false;
        int retry = 0;
        // Each pass rereads the offset, sends one slice from there and advances the offset only
        // when the server confirms it.
        while (!isHasError) {
            boolean success = false;
            try {

                // A file whose stored offset already equals its length returns true at once,
                // without any request.
                startSlice = SPManager.getInstance(context).get(key, 0L);
                if (startSlice == fileLength) {
                    return true;
                }
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            URL url = null;
            try {
                url = new URL(uploadUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }

            HttpURLConnection conn = null;

            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/html");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Charset", "UTF-8");
                // The range header carries the slice's start offset and totalsize the whole
                // length, so the server can place each slice; type "1" marks an upload, while
                // getFileUrl sends "2".
                conn.addRequestProperty("range", String.valueOf(startSlice));
                conn.addRequestProperty("totalsize", String.valueOf(fileLength));
                conn.addRequestProperty("fileid", fileId);
                conn.addRequestProperty("filecreatetime", currentTime);
                conn.addRequestProperty("filename", fileName);

                conn.addRequestProperty("source", "s2");
                conn.addRequestProperty("type", "1");
            } catch (IOException e) {
                e.printStackTrace();

                // One counter covers every kind of failure; checked before the increment with
                // MAX_RETRY_TIMES at 2, failures one to three retry and the fourth returns false.
                if (retry > MAX_RETRY_TIMES) {
                    return false;
                }

                retry++;


                e.printStackTrace();

                continue;
            }
            // Timeouts must be set before connect() to take effect on the connection attempt.
            conn.setConnectTimeout(TIME_OUT_MILLIS);
            conn.setReadTimeout(TIME_OUT_MILLIS);
            try {
                conn.connect();
            } catch (IOException e) {
                conn.disconnect();
                e.printStackTrace();
                if (retry > MAX_RETRY_TIMES) {
                    return false;
                }

                retry++;

                e.printStackTrace();

                continue;
            }


            // 取得输出流 用于发送数据
            OutputStream os = null;
            try {
                os = conn.getOutputStream();
            } catch (IOException e) {
                conn.disconnect();
                e.printStackTrace();
                if (retry > MAX_RETRY_TIMES) {
                    return false;
                }

                retry++;

                e.printStackTrace();

                continue;
            }

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(uploadFile, "r");
                //本次上传文件的起取位置
                if (startSlice > 0) {
                    raf.seek(startSlice);
                }
                //本次循环读取的长度
                int currReadLength = 50 * 1024;
                byte[] buffer = new byte[currReadLength];
                //本次实际读取的长度
                int sliceLength = raf.read(buffer);
                end = startSlice;
                if (sliceLength > 0) {
                    os.write(buffer, 0, sliceLength);
                    //移动结束位置
                    end = sliceLength + startSlice;
                }
                // Closing the output stream completes the request body before getInputStream waits
                // for the reply.
                raf.close();
                os.flush();
                os.close();

                InputStream is = conn
                        .getInputStream();
                // The XML reply becomes JSON, and the first key's object is unwrapped so
                // resultCode is read from inside the root element; if that key's value is not an
                // object the outer result is kept.
                org.json.JSONObject result = new XmlToJson.Builder(is,null).build().toJson();

                if (result != null) {
                    // 取第一层节点的内容
                    Iterator<String> keys = result.keys();
                    if (keys.hasNext()) {
                        String rootKey = keys.next();
                        try {
                            result = result.getJSONObject(rootKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                android.util.Log.i("uploadFile", "uploadFile result = " + result);
                if (result != null) {

                    String ret = result.optString("resultCode");
                    android.util.Log.i("tiger log", "result code" + ret);
                    if ("0".equals(ret)) {//0－成功
                        // Only code "0" stores the new offset, so any other reply leaves it
                        // unchanged and the same slice is sent again on the next pass.
                        SPManager.getInstance(context).put(key, end);
                        isHasError = false;
                        success = true;

                    } else if ("1".equals(ret)) {//1－上传参数错误
                        android.util.Log.e("upload result code", "UPLOAD_PARAMETER_ERROR");
                        return false;
                    } else if ("2".equals(ret)) {//2－上传模块fileid错误
                        // Code "2" returns true when the message equals the server's exact
                        // already-exists text; otherwise it sets both flags, so the check after
                        // the try ends the upload with false unless end has reached the file
                        // length.
                        android.util.Log.e("upload result code", "UPLOAD_FILEID_ERROR");
                        isHasError = true;
                        final String message = result.optString("message");
                        if ("文件已存在".equals(message)) {
                            return true;
                        }
                        success = true;
                    } else if ("3".equals(ret)) {      //3－文件不存在
                        // Codes "3", "4", "5" and any unknown code leave success false, so the
                        // pass counts as a retry below.
                        android.util.Log.e("upload result code", "UPLOAD_FILEID_UNEXIST");
                    } else if ("4".equals(ret)) {  //4－文件上传不完整
                        android.util.Log.e("upload result code", "UPLOAD_FILE_UN");
                    } else if ("5".equals(ret)) {  //5－其他错误
                        android.util.Log.e("upload result code", "UPLOAD_OTHER_ERROR");
                    }

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                if (retry > MAX_RETRY_TIMES) {
                    return false;
                }
                retry++;
                e.printStackTrace();
                continue;
            } finally {
                FileUtil.close(raf);
                conn.disconnect();
            }

            if (success) {
                // Compared with end rather than the stored offset, so the confirming reply for the
                // last slice returns true without another pass.
                if (end >= fileLength) {
                    return true;
                }
                if (isHasError) {
                    return false;
                }
                // 本次没有上传任何数据时计入重试
                if (startSlice == end) {
                    if (retry > MAX_RETRY_TIMES) {
                        return false;
                    }
                    retry++;
                }
            } else {
                if (retry > MAX_RETRY_TIMES) {
                    return false;
                }
                retry++;
            }
        }
        return false;

    }


    /**
     * 下载或者上传用的超时时间（Millis: 毫秒）
     */
    private static int TIME_OUT_MILLIS = 1 * 60 * 1000;
    /**
     * 最大的重试次数
     */
    private static int MAX_RETRY_TIMES = 2;


    /**
     * Asks the servlet for each id's web path and collects fileWebPath values in order. A null or
     * empty id, a bad URL or a connection error returns the list built so far; a non-200 reply or
     * a reply without FileWebPathResult skips that id, so results need not line up with the input
     * by index.
     */
    public static List<String> getFileUrl(List<String> fileId) {

        List<String> picture = new ArrayList<String>();

        for (String id : fileId) {
        if (StringUtil.isStringNullOrEmpty(id)) {

            Log.e("getFileUrl : fileId is null");
            return picture;
        }


            URL url = null;
            try {
                // servlet路径
                url = new URL(
                        ServerHost.url("https://files.example/filemanager-app/FileUploadAndDownloadServlet"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return picture;
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // The id and request type travel as headers, not in the query string.
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "text/html");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Charset", "UTF-8");

                conn.addRequestProperty("fileid", id);
                conn.addRequestProperty("type", "2");

                conn.setConnectTimeout(TIME_OUT_MILLIS);
                conn.setReadTimeout(TIME_OUT_MILLIS);
                conn.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return picture;
            }
            try {
                if (conn.getResponseCode() == 200) {

                    InputStream is = conn.getInputStream();
                    XmlToJson xmlToJson = new XmlToJson.Builder(is,null).build();

                    org.json.JSONObject result = xmlToJson.toJson();
                    org.json.JSONObject filePath = null;
                    if (result != null) {
                        // optJSONObject yields null when the node is absent, which the next check
                        // uses to skip the id.
                        filePath = result.optJSONObject("FileWebPathResult");
                    }
                    if(filePath != null) {
                        picture.add(filePath.optString("fileWebPath"));
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return picture;
            } finally {
                conn.disconnect();
            }
        }
        return picture;
    }

    /**
     * 下载网络文件
     * @param AbsolutePath, 文件绝对路径
     * @param downloadURLStr, 网络文件的下载地址
     * @param httpLoadListener, 下载进度条监听器
     * @return 下载成功返回true
     */
    public static boolean downloadFile(String downloadURLStr, String AbsolutePath,
                                       HttpService.HttpLoadListener httpLoadListener) {
        // Returns false for an empty URL, for any non-200 status, and for any exception; on an
        // exception the listener still gets a final 100 so a progress display can close.
        if (StringUtil.isStringNullOrEmpty(downloadURLStr)) {
            return false;
        }
        File file = new File(AbsolutePath);
        DefaultHttpClient client = null;
        RandomAccessFile raf = null;
        InputStream in = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            //设置连接超时时间
            int CONN_TIMEOUT = 2 * 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
            //设置SO超时时间
            int SO_TIMEOUT = 2 * 60 * 1000;
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpGet get = new HttpGet(new URI(downloadURLStr));
            ClientTokenUtil.AddTokenToHeader(get);
            HttpResponse res = client.execute(get);
            // The old file is deleted first because RandomAccessFile in "rw" mode does not
            // truncate, so a shorter download would otherwise keep stale bytes at the end.
            if (res.getStatusLine().getStatusCode() == 200) {
                FileUtil.deleteFile(AbsolutePath);
                raf = new RandomAccessFile(file, "rw");
                byte[] buffer = new byte[4096];
                in = res.getEntity().getContent();
                if (httpLoadListener != null) {
                    httpLoadListener.onLoad(0f);
                }
                int len = 0;
                // getContentLength is negative when the length is unknown; then the listener only
                // receives 0 and 100.
                long fileLength = res.getEntity().getContentLength();
                long totalRead = 0;
                float percent = 0f;
                while ((len = in.read(buffer)) > 0) {
                    raf.write(buffer, 0, len);
                    totalRead += len;
                    if (httpLoadListener != null && fileLength > 0) {
                        try {
                            // For 2048 of 8192 bytes, 2048 * 100 / 8192 = 25.0, passed through
                            // StringUtil.formatPoint2 and parsed back to float; a failure here
                            // only skips that one progress update.
                            percent = StringUtil.parseFloat(StringUtil.formatPoint2(String.valueOf((float) (totalRead * 100)/fileLength)));
                            httpLoadListener.onLoad(percent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (httpLoadListener != null) {
                    httpLoadListener.onLoad(100f);
                }
                // These closes happen before returning true; the finally closes the same streams
                // again and shuts down the client's connection manager on every path.
                in.close();
                raf.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (httpLoadListener != null) {
                httpLoadListener.onLoad(100f);
            }
        } finally {
            FileUtil.close(in);
            FileUtil.close(raf);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return false;
    }

    public static Map<String, String> urlSplit(String strURL) {
        String strAllParam = TruncateUrlPage(strURL);
        Map<String, String> mapRequest = new HashMap<String, String>();

        if (strAllParam == null) {

            return mapRequest;
        }

        String[] arrSplit = strAllParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            // 解析出键值

            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        android.util.Log.i("mapRequest == ", mapRequest.toString());
        return mapRequest;
    }

    /**
     * Rebuilds the URL with its own query values URL-encoded.
     */
    public static String formatUrl(String url) {
        return formatUrl(url, "");
    }

    public static String formatUrl(String url, String param) {
        return formatUrl(url, param, true);
    }

    public static String formatUrl(String url, String param, boolean hasSplit) {
        if (!StringUtil.isStringNullOrEmpty(param)) {
            // The extra parameter string is joined with '&' when a query exists, else with '?'.
            url =
                    (url.contains("?") ? (new StringBuilder(String.valueOf(url))).append("&")
                            .toString() : (new StringBuilder(String.valueOf(url))).append("?")
                            .toString()) + param;
        }
        if (hasSplit) {
            Map map = urlSplit(url);
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            url = formatUrl(url, map);
        }
        return url;
    }


    /**
     * 拼接参数，参数值做URL编码
     *
     * @param url
     * @param map
     * @return 拼接后的地址
     */
    public static String formatUrl(String url, Map<String, String> map) {
        // originalUrl keeps the unencoded form only for the log line at the end.
        String originalUrl = url;
        if (map != null && !map.isEmpty()) {

            Iterator<String> iterator = map.keySet().iterator();

            while (iterator.hasNext()) {
                String tempValue, orgValue;
                String key = iterator.next();
                if (!url.contains("?")) {
                    url += "?";
                    originalUrl += "?";
                } else {
                    url += "&";
                    originalUrl += "&";
                }
                // getDefaultString is applied to each value before it is logged and encoded.
                tempValue = orgValue = StringUtil.getDefaultString(map.get(key));
                originalUrl += key + "=" + orgValue;
                try {
                    // If encoding throws, the raw value is appended instead.
                    tempValue = URLEncoder.encode(tempValue, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url += key + "=" + tempValue;
            }
        }
        android.util.Log.i("TAG", "formatUrl original = " + originalUrl + ", url = \n" + url);
        return url;
    }


    /**
     * 通用 HTTP/HTTPS 请求 executeHttp 接口 （ String url, JSONObject headers, String method, JSONObject params, String requestType,
     * String responseType, HttpListener<JSONObject> callback ）
     * 支持GET/POST请求
     * @param url, 请求地址
     * @param headers, 请求头JSON对象
     * @param method, 请求方式，字符串(“GET”、“POST”)
     * @param params, 请求参数，JSON对象
     * @param requestType, 请求格式，字符串
     * @param responseType, 响应格式 字符串
     * @param callback
     */
    public static void executeHttp(String url, JSONObject headers, String method, JSONObject params, String requestType,
                                   String responseType, HttpListener<JSONObject> callback) {
        // Every failure, including a bad URL, an I/O error or an unparsable JSON body, reaches the
        // caller as onError with code -1; a null callback receives nothing.
        try {
            if (StringUtil.isStringNullOrEmpty(url)) {
                if (callback != null) {
                    callback.onError(new EbeiErrorCode(-1, "url不能为空"));
                }
                return;
            }
            if (StringUtil.isStringNullOrEmpty(method)) {
                if (callback != null) {
                    callback.onError(new EbeiErrorCode(-1, "method不能为空"));
                }
                return;
            }
            // The method is matched without regard to case, so "get" is accepted.
            method = method.toUpperCase();
            if (!("GET".equals(method) || "POST".equals(method))) {
                if (callback != null) {
                    callback.onError(new EbeiErrorCode(-1, String.format("不支持的method格式%s", method)));
                }
                return;
            }

            if ("GET".equals(method) && params != null && !params.isEmpty()) {
                if (!url.contains("?")) {
                    url += "?";
                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                    url += "&";
                }
                boolean firstParam = true;
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!firstParam) {
                        url += "&";
                    }
                    String value = params.getString(key);
                    url += key + "=" + URLEncoder.encode(StringUtil.getDefaultString(value), "UTF-8");
                    firstParam = false;
                }
            }

            HttpURLConnection conn = null;
            URL sendUrl = new URL(url);

            conn = (HttpURLConnection) sendUrl.openConnection();
            // Connect and read timeouts apply to both GET and POST.
            conn.setConnectTimeout(TIME_OUT_MILLIS);
            conn.setReadTimeout(TIME_OUT_MILLIS);
            // 设置请求头
            if (headers != null && !headers.isEmpty()) {
                // Caller headers are set first, so the Content-Type chosen below for POST replaces
                // any Content-Type the caller passed.
                for (String key : headers.keySet()) {
                    String value = headers.getString(key);
                    conn.setRequestProperty(key, value);
                }
            }
            // 如果是POST方式
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Only the exact value "JSON" selects a JSON body; null or empty means a
                // form-encoded body; any other value ends with onError before anything is sent.
                if (!StringUtil.isStringNullOrEmpty(requestType)) {
                    if ("JSON".equals(requestType)) {
                        conn.setRequestProperty("Content-Type", "application/json");
                    } else {
                        if (callback != null) {
                            callback.onError(new EbeiErrorCode(-1, String.format("不支持的responseType格式%s", responseType)));
                        }
                        return;
                    }
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                String params_ = "";
                if (params != null && !params.isEmpty()) {
                    // A JSON body is the params object's toString; otherwise it is key=value pairs
                    // joined by '&' with encoded values.
                    if (!StringUtil.isStringNullOrEmpty(requestType) && "JSON".equals(requestType)) {
                        params_ = params.toString();
                    } else {
                        Iterator<String> iterator = params.keySet().iterator();
                        boolean firstParam = true;
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!firstParam) {
                                params_ += "&";
                            }
                            String value = StringUtil.getDefaultString(params.getString(key));
                            params_ += key + "=" + URLEncoder.encode(value, "UTF-8");
                            firstParam = false;
                        }
                    }
                }

                conn.setRequestProperty("Connection", "keep-alive");
                // Content-Length is computed from the same getBytes() call pattern as the bytes
                // written below, so the two agree.
                conn.setRequestProperty("Content-Length", "" + String.valueOf(params_.getBytes().length));

                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(params_.getBytes());
                out.flush();
                out.close();
            } else {
                conn.setReadTimeout(TIME_OUT_MILLIS);
            }

            // 响应头 和 响应码

            //获取响应头
            Map<String, List<String>> responseHeaders = conn.getHeaderFields();

            JSONObject headersJson = new JSONObject();
            if (responseHeaders != null && !responseHeaders.isEmpty()) {
                for (String k : responseHeaders.keySet()) {
                    headersJson.put(StringUtil.getDefaultString(k), responseHeaders.get(k));
                }
            }

            //响应码
            int responseCode = conn.getResponseCode();
            String data = "";
            // A 200 reply puts the body under "data"; with responseType "JSON" (any case) it is
            // parsed by fastjson, and a body that is not valid JSON ends in the catch below as
            // onError.
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                if (is != null) {
                    String line = new String(FileUtil.readInputStream(is));
                    data = StringUtil.isStringNullOrEmpty(line) ? data : line;
                    is.close();
                }

                JSONObject jsonObject = new JSONObject();

                // resultCode is "1" in both branches, so callers must read status to tell success
                // from an HTTP error.
                jsonObject.put("resultCode", "1");

                jsonObject.put("status", conn.getResponseCode());
                jsonObject.put("headers", headersJson);
                if (!StringUtil.isStringNullOrEmpty(responseType) && "JSON".equals(responseType.toUpperCase())) {
                    jsonObject.put("data", JSON.parseObject(data));
                } else {
                    jsonObject.put("data", data);
                }
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            } else {
                // A non-200 reply reads the error stream instead and puts the body under "error"
                // rather than "data".
                InputStream is = conn.getErrorStream();
                if (is != null) {
                    String line = new String(FileUtil.readInputStream(is));
                    data = StringUtil.isStringNullOrEmpty(line) ? data : line;
                    is.close();
                }

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("resultCode", "1");

                jsonObject.put("status", conn.getResponseCode());
                jsonObject.put("headers", headersJson);
                jsonObject.put("error", data);
                // 非200响应同样以onSuccess回调，由status区分

                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }
        } catch (Exception e) {
            // The exception's message becomes the error text and may be null.
            if (callback != null) {
                callback.onError(new EbeiErrorCode(-1, e.getMessage()));
            }
        }
    }
}
