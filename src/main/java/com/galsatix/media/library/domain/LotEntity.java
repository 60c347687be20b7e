/*
 * Plain holder for a server call event's four string fields. Each field is set and read through a
 * matching setter and getter with no checks, so any field may be null. LocalLotEntity inherits all
 * of them.
 */
package com.galsatix.media.library.domain;

/**
 * 服务端呼叫事件：事件id、人员id、子系统代码，以及决定授权/开门按钮的场景（scenarios）。
 */
public class LotEntity extends BaseEntity {
    private String eventId;
    private String personId;
    private String subsystemCode;
    /**
     * Kept as raw text; nothing in this class parses it.
     */
    private String scenarios;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getSubsystemCode() {
        return subsystemCode;
    }

    public void setSubsystemCode(String subsystemCode) {
        this.subsystemCode = subsystemCode;
    }

    public String getScenarios() {
        return scenarios;
    }

    public void setScenarios(String scenarios) {
        this.scenarios = scenarios;
    }
}
