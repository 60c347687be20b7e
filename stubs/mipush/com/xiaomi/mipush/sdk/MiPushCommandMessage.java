// Stand-in for the Xiaomi MiPush SDK's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage):
// a command such as "register", its arguments (the registration id) and result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = new ArrayList<>(commandArguments);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "},resultCode={" + resultCode + "},commandArguments={" + commandArguments + "}";
    }
}
