package com.talvifen.mPaaSDemo.launcher.http;

import com.talvifen.library.util.SPManager;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Token handling for the Apache HTTP downloads, the counterpart of what HttpService does for its
 * OkHttp calls.
 */
public class ClientTokenUtil {

    /**
     * Adds header token = the stored login token, as HttpService's interceptor does.
     */
    public static void AddTokenToHeader(HttpGet httpGet) {
        httpGet.addHeader("token", SPManager.getInstance(MockLauncherApplicationAgent.getContext()).get("token", ""));
    }

    /**
     * False for a 401 reply, after putting up the re-login dialog; true otherwise.
     */
    public static boolean checkTokenIsValid(HttpResponse response) {
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            HttpService.getInstance().showTokenInvalidAlert();
            return false;
        }
        return true;
    }
}
