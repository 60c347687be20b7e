package com.talvifen.mPaaSDemo.launcher.opendoor.data;

/**
 * One row of the lock chooser: the lock's name and its number in scan-match order.
 */
public class OpenDoorBean {

    private String name;
    private int number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
