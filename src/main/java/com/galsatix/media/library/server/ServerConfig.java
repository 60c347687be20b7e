package com.galsatix.media.library.server;

/**
 * @Description: 服务器配置
 */
public class ServerConfig {

    /**
     * Non-final, so code can reassign the base URL at runtime.
     */
    public static String baseUrl = "http://video-server.example:18280";


}
