package com.galsatix.media.library.server;

/**
 * 服务器地址设置：系统属性 community.server.host 有值时，所有服务器地址（视频服务 baseUrl、
 * 信令服务器 IP）的主机换成它，端口不变；没有值时用代码里的地址。
 */
public class ServerHost {
    public static final String KEY = "community.server.host";

    /**
     * 替换 URL 的主机，例如 http://a.example:18280/x 在设置为 127.0.0.1 时得到 http://127.0.0.1:18280/x。
     */
    public static String url(String url) {
        String host = System.getProperty(KEY);
        if (host == null || host.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^([A-Za-z][A-Za-z0-9+.-]*://)[^/:?#]*", "$1" + host);
    }

    /**
     * 替换单独给出的主机或 IP。
     */
    public static String ip(String ip) {
        String host = System.getProperty(KEY);
        if (host == null || host.length() == 0 || ip == null || ip.length() == 0) {
            return ip;
        }
        return host;
    }
}
