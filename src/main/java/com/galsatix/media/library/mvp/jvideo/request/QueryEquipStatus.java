/*
 * Request for the queryEquipCallStatus endpoint, shaped like HandleEventRequest: a nested
 * QueryEquipEntity in field p, without the event state.
 */
package com.galsatix.media.library.mvp.jvideo.request;

import com.galsatix.media.library.server.ServerConfig;

/**
 * 查询设备呼叫事件状态
 *
 */

public class QueryEquipStatus extends RequestBase {
    private QueryEquipEntity p;

    /**
     * JvideoPresenter.queryEquipStatus fills this entity and puts an empty string in eventId when
     * StringUtils.isNotEmpty rejects the source id.
     */
    public static class QueryEquipEntity {
        private String eventId;
        private String personId;
        private String subsystemCode;

        public String getEventId() {
            return eventId;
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

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public void setSubsystemCode(String subsystemCode) {
            this.subsystemCode = subsystemCode;
        }
    }

    public QueryEquipEntity getP() {
        return p;
    }

    @Override
    public String getUrl() {
        return ServerConfig.baseUrl + "/api/jsLife/queryEquipCallStatus";
    }

    /**
     * The presenter sets p before it hands the request to HttpSender.post.
     */
    public void setP(QueryEquipEntity p) {
        this.p = p;
    }

    @Override
    public String getLogTag() {
        return "查询设备呼叫事件状态";
    }
}
