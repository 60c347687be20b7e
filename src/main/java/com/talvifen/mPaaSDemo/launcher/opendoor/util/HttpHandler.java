/*
 * Sends JSON requests to a server in encrypted form and decrypts the replies. sentRequest encrypts
 * the JSON with AlgorithmUsers.encryptDES, posts it through requestJsonByPost with a 20000 ms
 * timeout and parses the reply into a JSONObject. requestJsonByPost adds fixed headers,
 * URL-decodes a 200 response body and decrypts it with des3DecodeDes. In sentRequest every failure
 * ends in null rather than an exception.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.util;

import android.util.Base64;
import android.util.Log;

import com.talvifen.mPaaSDemo.launcher.opendoor.data.YKOneInterface;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {
	private static HttpHandler httpHandler;
	private final static int RETRY_TIME = 3;

	private HttpHandler() {

	}

	/** singleton Method */
	public static HttpHandler getHttpHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpHandler();
		}
		return httpHandler;
	}

	public String requestJsonByPost(String url, String request, int timeout)
			throws IOException {
		String strResult = null;
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.addHeader("hid", "ODY2MzM0MDM0MjQ4MDAx");
		System.out.println("hid:"+YKOneInterface.HID);
		// Flag 2 is Base64.NO_WRAP, so the encoded value has no trailing line break that would
		// break the header.
		httpRequest.addHeader("osc",
				new String(Base64.encode(YKOneInterface.OSC.getBytes(),
						2)));
		System.out.println("osc:"+YKOneInterface.OSC);
		httpRequest.setEntity(new StringEntity(request, HTTP.UTF_8));

		HttpClient httpClient = new DefaultHttpClient();
		// The same timeout in milliseconds limits both connecting and waiting for data.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeout);
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {
		httpResponse = httpClient.execute(httpRequest);
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					strResult = EntityUtils.toString(httpEntity);
					// The body is URL-decoded first so that percent-escaped Base64 characters are
					// restored before des3DecodeDes reads them.
					String result = URLDecoder.decode(strResult, "UTF-8");


					try {
						AlgorithmUsers desTools = new AlgorithmUsers();
						byte[] desDecode = desTools.des3DecodeDes(result);
						// The decrypted bytes are read with the platform default charset.
						strResult = new String(desDecode);
                        return strResult;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		} finally {
			// A new client is made for each call, so its connections are shut down here on every
			// path, including exceptions and the early return.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached on a non-200 status, an empty entity or a decryption failure.
		return null;
	}

	public JSONObject sentRequest(String request_json, String ymUrl) {

		Log.v("requ_json", request_json);

		String encrypted = null;

		try {
			AlgorithmUsers des = new AlgorithmUsers();
			encrypted = des.encryptDES(request_json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String getResponse = null;


		try {
			getResponse = requestJsonByPost(
					ymUrl, encrypted,20000);
			if (getResponse != null) {
				Log.v("HTTP_Resp", getResponse);

				try {
					// The decrypted reply must be a JSON object; anything else ends in null.
					return new JSONObject(getResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
}
