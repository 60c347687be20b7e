/*
 * Plain holder for the four string identifiers of a local intercom call. Each setter stores its
 * value as given and each getter returns it, so every field stays null until set.
 */
package com.galsatix.media.library.domain;

/**
 * 本地对讲：远程开门（/community/openDoor）所需的区域id、设备id、人员id、子系统代码。
 */
public class LocalJcEntity extends BaseEntity {
    /**
     * Nothing here checks that all four fields are filled together.
     */
    private String areaId;
    private String equipmentId;
    private String personId;
    private String subsystemCode;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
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
}
