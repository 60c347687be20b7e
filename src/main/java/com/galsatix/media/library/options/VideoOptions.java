/*
 * Collects talk-session settings through a Builder and exposes them through getters. The Builder
 * writes straight into one VideoOptions it owns, and build hands out that same object. Only one
 * business entity is kept: setLotEntity, setJcEntity and setLocalJcEntity all write baseEntity, so
 * the last call wins. getIp and getBaseUrl do not return the stored values directly. They pass
 * them through ServerHost, which can redirect them to the host named in a system property.
 */
package com.galsatix.media.library.options;

import com.galsatix.media.library.domain.BaseEntity;
import com.galsatix.media.library.domain.JcEntity;
import com.galsatix.media.library.domain.LocalJcEntity;
import com.galsatix.media.library.domain.LotEntity;
import com.galsatix.media.library.domain.UserInfo;
import com.galsatix.media.library.server.ServerHost;

/**
 * 对讲服务参数：信令服务器地址与端口、对讲设备编号、业务实体（决定接听界面）、用户信息、
 * 是否上报呼叫事件、视频服务地址。
 */
public class VideoOptions {
    /**
     * 信令服务器默认端口，与 JsMediaManager 的默认值一致。
     */
    public static final int DEFAULT_PORT = 10989;

    private String ip;
    private int port = DEFAULT_PORT;
    /**
     * Empty rather than null, so getSpeakId returns a string even when setSpreakId is never
     * called.
     */
    private String speakId = "";
    private BaseEntity baseEntity;
    private UserInfo userInfo;
    /**
     * Stays true unless setIsCall(false) is used.
     */
    private boolean isCall = true;
    private String baseUrl;

    /**
     * 默认参数：普通对讲（JcEntity）、空用户信息、默认端口，地址沿用 JsMediaManager 当前的设置。
     */
    public static VideoOptions createSimple() {
        // Sets no ip or baseUrl, so both getters return null here; ServerHost leaves null values
        // untouched.
        return new Builder().setJcEntity(new JcEntity()).setUserInfo(new UserInfo()).build();
    }

    public String getIp() {
        // Resolved on each call, so a change to the override property takes effect without
        // rebuilding. A null or empty ip comes back unchanged.
        return ServerHost.ip(ip);
    }

    public int getPort() {
        return port;
    }

    public String getSpeakId() {
        return speakId;
    }

    public BaseEntity getBaseEntity() {
        return baseEntity;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isCall() {
        return isCall;
    }

    public String getBaseUrl() {
        return ServerHost.url(baseUrl);
    }

    public static class Builder {
        /**
         * The single instance that every setter writes to. build returns it without copying, so a
         * later setter call on the same Builder also changes options already built.
         */
        private final VideoOptions options = new VideoOptions();

        public Builder setIp(String ip) {
            options.ip = ip;
            return this;
        }

        public Builder setPort(int port) {
            options.port = port;
            return this;
        }

        public Builder setSpreakId(String speakId) {
            options.speakId = speakId;
            return this;
        }

        /**
         * 也接受 LocalLotEntity（它是 LotEntity 的子类）。
         */
        public Builder setLotEntity(LotEntity lotEntity) {
            options.baseEntity = lotEntity;
            return this;
        }

        public Builder setJcEntity(JcEntity jcEntity) {
            options.baseEntity = jcEntity;
            return this;
        }

        public Builder setLocalJcEntity(LocalJcEntity localJcEntity) {
            options.baseEntity = localJcEntity;
            return this;
        }

        public Builder setUserInfo(UserInfo userInfo) {
            options.userInfo = userInfo;
            return this;
        }

        public Builder setIsCall(boolean isCall) {
            options.isCall = isCall;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            options.baseUrl = baseUrl;
            return this;
        }

        public VideoOptions build() {
            return options;
        }
    }
}
