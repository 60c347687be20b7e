package com.galsatix.media.library.server;

/**
 * @Description: 服务器配置
 */
public class ServerConfig {

    /**
     * Non-final, so code can reassign the base URL at runtime. The server setting (ServerHost)
     * replaces its host.
     */
    public static String baseUrl = ServerHost.url("http://video-server.example:18280");


}
