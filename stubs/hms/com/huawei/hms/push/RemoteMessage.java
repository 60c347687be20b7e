// Stand-in for Huawei HMS Push Kit's message (com.huawei.hms.push.RemoteMessage): the data payload
// of a pushed message.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
