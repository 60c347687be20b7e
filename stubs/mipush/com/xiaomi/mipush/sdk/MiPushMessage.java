// Stand-in for the Xiaomi MiPush SDK's message (com.xiaomi.mipush.sdk.MiPushMessage): a pushed
// notification or pass-through message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Only title, description and content are kept; the SDK's message also holds a message id, topic,
 * alias and extras.
 */
public class MiPushMessage implements Serializable {

    private String title;
    private String description;
    private String content;

    public MiPushMessage(String title, String description, String content) {
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "title={" + title + "},description={" + description
                + "},content={" + content + "}";
    }
}
