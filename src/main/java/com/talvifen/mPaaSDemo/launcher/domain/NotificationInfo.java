/*
 * Stores a pushed notification's id, receive time and body in its own table, apart from the
 * message entity. Unlike the other entities it has no integer _id, so the string messageId alone
 * carries the @PrimaryKey mark. It also does not override equals or hashCode.
 */
package com.talvifen.mPaaSDemo.launcher.domain;

import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.PrimaryKey;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;

import java.io.Serializable;

/**
 * 描述：NotificationInfo.java  推送通知的实体类 ,与通知栏的消息分开建表,与推送的消息相关
 *
 */
@Table(name = "NotificationTable")
public class NotificationInfo implements Serializable {

    private String messageId;   // 通知栏id
    private String receiveTime; // 收到消息的时间
    private String body;        // 正文内容

    @Column(name = "body")
    public String getBody() {
        return body;
    }

    @Column(name = "messageId")
    @PrimaryKey
    public String getMessageId() {
        return messageId;
    }

    @Column(name = "receiveTime")
    public String getReceiveTime() {
        return receiveTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}
