/*
 * Request for the connectOrhandUp endpoint. The payload sits in a nested HandleEventEntity held in
 * field p, and the endpoint URL is built from ServerConfig.baseUrl.
 */
package com.galsatix.media.library.mvp.jvideo.request;

import com.galsatix.media.library.server.ServerConfig;

/**
 * 处理事件通知
 *
 */

public class HandleEventRequest extends RequestBase {
    private HandleEventEntity p;

    /**
     * JvideoPresenter.handlerEventStatus fills this entity with the event id, its new state, the
     * person id and the subsystem code; none of them are validated here.
     */
    public static class HandleEventEntity {
        private String eventId;
        private String eventState;
        private String personId;
        private String subsystemCode;

        public String getEventId() {
            return eventId;
        }

        public String getEventState() {
            return eventState;
        }

        public String getPersonId() {
            return personId;
        }

        public String getSubsystemCode() {
            return subsystemCode;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventState(String eventState) {
            this.eventState = eventState;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public void setSubsystemCode(String subsystemCode) {
            this.subsystemCode = subsystemCode;
        }
    }

    public HandleEventEntity getP() {
        return p;
    }

    @Override
    public String getUrl() {
        // The URL is rebuilt on every call, so it follows any change to ServerConfig.baseUrl made
        // after construction.
        return ServerConfig.baseUrl + "/api/jsLife/connectOrhandUp";
    }

    public void setP(HandleEventEntity p) {
        this.p = p;
    }

    @Override
    public String getLogTag() {
        return "处理事件通知";
    }
}
