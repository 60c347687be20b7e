package com.galsatix.media.library.server;

/**
 * 服务器地址设置：系统属性 community.server.host 有值时，应用的所有服务器地址（会员服务、版本、文件、
 * 推送代理、协议页、门禁、视频服务 baseUrl、信令服务器 IP、MQTT）都指向它；没有值时用代码里的地址。
 * 值为 "主机" 时只换主机，端口和协议不变；值为 "主机:端口" 时换成 http://主机:端口，路径不变
 * （本机的替身服务器都在这一个端口上）。
 */
public class ServerHost {
    public static final String KEY = "community.server.host";

    /**
     * 替换 URL 的主机，例如 http://a.example:18280/x 在设置为 127.0.0.1 时得到 http://127.0.0.1:18280/x，
     * 设置为 127.0.0.1:8080 时 https://a.example/x 得到 http://127.0.0.1:8080/x。
     */
    public static String url(String url) {
        String host = System.getProperty(KEY);
        if (host == null || host.length() == 0 || url == null) {
            return url;
        }
        if (host.contains(":")) {
            return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://(?:[^/@]*@)?(\\[[^]]*]|[^/:?#]*)(:\\d+)?", "http://" + host);
        }
        return url.replaceFirst("^([A-Za-z][A-Za-z0-9+.-]*://)(?:[^/@]*@)?(\\[[^]]*]|[^/:?#]*)", "$1" + host);
    }

    /**
     * 替换单独给出的主机或 IP。
     */
    public static String ip(String ip) {
        String host = System.getProperty(KEY);
        if (host == null || host.length() == 0 || ip == null || ip.length() == 0) {
            return ip;
        }
        return host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
    }
}
