// Stand-in for the BLE door-lock SDK's access record (com.dranoto.smartlife.frame.model.Access), which
// no registry serves: one opening logged by a lock (the SDK's _access table).
package com.dranoto.smartlife.frame.model;

public class Access {

    private String lockId;
    private String accountId;
    private long time;
    private int result;

    public Access(String lockId, String accountId, long time, int result) {
        this.lockId = lockId;
        this.accountId = accountId;
        this.time = time;
        this.result = result;
    }
}
