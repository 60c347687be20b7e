/*
 * Flat door-open request: area, equipment, person and subsystem fields sit directly on the object
 * rather than in a nested entity. It extends RequestBaseTwo, where the other requests extend
 * RequestBase.
 */
package com.galsatix.media.library.mvp.jvideo.request;

import com.galsatix.media.library.server.ServerConfig;

/**
 * 远程开门
 *
 */

public class OpenDoorRequest extends RequestBaseTwo {
    private String areaId;
    private String equipmentId;
    /**
     * Both flags default to "1". JvideoPresenter.openDoor never changes them, so every door-open
     * request it builds sends "1" for each.
     */
    private String isVoip = "1";
    private String operateMode = "1";
    private String personId;
    private String subsystemCode;

    public String getAreaId() {
        return areaId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getIsVoip() {
        return isVoip;
    }

    public String getOperateMode() {
        return operateMode;
    }

    public String getPersonId() {
        return personId;
    }

    public String getSubsystemCode() {
        return subsystemCode;
    }

    @Override
    public String getUrl() {
        // This path lacks the /api/jsLife prefix used by the call-event requests.
        return ServerConfig.baseUrl + "/community/openDoor";
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setIsVoip(String isVoip) {
        this.isVoip = isVoip;
    }

    public void setOperateMode(String operateMode) {
        this.operateMode = operateMode;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setSubsystemCode(String subsystemCode) {
        this.subsystemCode = subsystemCode;
    }

    @Override
    public String getLogTag() {
        return "远程开门";
    }
}
