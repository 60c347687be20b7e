/*
 * Represents a received message that initWithJson can build from a JSON payload, with column names
 * given by annotations on its getters. Identity rests on messageId alone: equals and hashCode both
 * pass it through StringUtil.getDefaultString, so two messages with the same id compare equal
 * whatever their other fields hold. readFlag takes the READ_FLAG_* strings. count and extraParams
 * have no column annotation, and count is set only through setCount.
 */
package com.talvifen.mPaaSDemo.launcher.domain;

import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Column;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Id;
import com.talvifen.mPaaSDemo.launcher.db.annotation.PrimaryKey;
import com.talvifen.mPaaSDemo.launcher.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 描述：EMessage.java  消息实体类
 *
 */
@Table(name = "MessageTable")
public class EMessage implements Serializable {

    private int _id;

    private String messageId;
    private String content;
    private String info;
    private String time;
    private String title;
    private String messageType;
    private String fromName;
    private String extraParams;
    /**
     * readFlag is held as text, so read state is the string "1" or "0" rather than a boolean.
     */
    public static final String READ_FLAG_READ = "1";
    public static final String READ_FLAG_UNREAD = "0";

    private String readFlag;
    private int count;

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof EMessage)) {
            return false;
        }

        if (obj == null) {
            return false;
        }

        // Only the local id is defaulted. The other side's raw getMessageId() goes to
        // String.equals, so a null id there compares unequal.
        EMessage dateItem = (EMessage) obj;

        String localMessageId = StringUtil.getDefaultString(this.messageId);

        return localMessageId.equals(dateItem.getMessageId());
    }

    @Override
    public int hashCode() {
        return StringUtil.getDefaultString(this.messageId).hashCode();
    }

    @Column(name = "content")
    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getExtraParams() {
        return extraParams;
    }

    @Column(name = "fromName")
    public String getFromName() {
        return fromName;
    }

    @Column(name = "info")
    public String getInfo() {
        return info;
    }

    @Column(name = "messageId")
    @PrimaryKey
    public String getMessageId() {
        return messageId;
    }

    @Column(name = "messageType")
    public String getMessageType() {
        return messageType;
    }

    @Column(name = "readFlag")
    public String getReadFlag() {
        return readFlag;
    }

    @Column(name = "time")
    public String getTime() {
        return time;
    }

    @Column(name = "title")
    public String getTitle() {
        return title;
    }

    @Column(name = "_id")
    @Id
    public int get_id() {
        return _id;
    }

    /**
     * Fills fields from a push payload. Missing keys give empty strings through optString. The
     * first exception is only printed, so any fields set before it keep their new values.
     */
    public void initWithJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            setMessageId(jsonObject.optString("messageId"));
            setMessageType(jsonObject.optString("messageType"));
            setTime(jsonObject.optString("sendTime"));
            setTitle(jsonObject.optString("title"));
            setInfo(jsonObject.optString("messageBody"));

            //  默认以原始消息体作为内容，消息体为对象且带 content 时取其 content

            setContent(getInfo());

            // For {"messageBody":{"content":"hi"}}, info becomes the object's JSON text and
            // content is replaced by "hi". For a plain string body, or an object whose content is
            // empty, content stays equal to info.
            JSONObject messageBodyObj = jsonObject.optJSONObject("messageBody");
            if (messageBodyObj != null) {
                String content = messageBodyObj.optString("content");

                if (!StringUtil.isStringNullOrEmpty(content)) {
                    setContent(content);
                }
            }

            setFromName(jsonObject.optString("from"));

            // pushParams arrives as a JSON string. If the key is absent, optString gives "" and
            // the JSONObject constructor throws. extraParams is then left unchanged, while every
            // field above is already set.
            String pushParams = jsonObject.optString("pushParams");

            JSONObject pushParamsObj = new JSONObject(pushParams);

            setExtraParams(pushParamsObj.optString("extraParams"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
