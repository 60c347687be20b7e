// Stand-in for the BLE door-lock SDK's lock model (com.dranoto.smartlife.frame.model.Lock), which no
// registry serves: a lock seen in a scan.
package com.dranoto.smartlife.frame.model;

public class Lock {

    private String mac;
    private int fwVersion;
    private String name;
    private int rssi;

    public Lock(String mac, int fwVersion, String name, int rssi) {
        this.mac = mac;
        this.fwVersion = fwVersion;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public int getFwVersion() {
        return fwVersion;
    }
}
