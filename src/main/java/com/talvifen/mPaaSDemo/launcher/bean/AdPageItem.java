/*
 * Plain data bean for one ad page entry that round-trips through org.json. initWithJson fills the
 * thirteen fields from a JSON string, and getJsonStr writes them back under keys that match the
 * field names.
 */
package com.talvifen.mPaaSDemo.launcher.bean;

import org.json.JSONObject;

public class AdPageItem {
    private int picType;
    private int picSort;
    private String playInterval; //播放时间
    private String picture;
    private String takeEffectEndDate;
    private String takeEffectStartDate;
    private int perLimit;
    private int perLimitNum;
    private int perShowCount;
    private String perShowTime;
    private String gsTitle;
    private String linkType;
    private String url;

    public String getGsTitle() {
        return gsTitle;
    }

    /**
     * Builds a new object on every call. A String field that is still null is left out, because
     * org.json drops a key put with a null value. Any exception is printed and "" is returned
     * instead of throwing.
     */
    public String getJsonStr() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("picType", picType);
            jsonObject.put("picSort", picSort);
            jsonObject.put("playInterval", playInterval);
            jsonObject.put("picture", picture);
            jsonObject.put("takeEffectEndDate", takeEffectEndDate);
            jsonObject.put("takeEffectStartDate", takeEffectStartDate);
            jsonObject.put("perLimit", perLimit);
            jsonObject.put("perLimitNum", perLimitNum);
            jsonObject.put("perShowCount", perShowCount);
            jsonObject.put("perShowTime", perShowTime);
            jsonObject.put("gsTitle", gsTitle);
            jsonObject.put("linkType", linkType);
            jsonObject.put("url", url);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLinkType() {
        return linkType;
    }

    public int getPerLimit() {
        return perLimit;
    }

    public int getPerLimitNum() {
        return perLimitNum;
    }

    public int getPerShowCount() {
        return perShowCount;
    }

    public String getPerShowTime() {
        return perShowTime;
    }

    public int getPicSort() {
        return picSort;
    }

    public int getPicType() {
        return picType;
    }

    public String getPicture() {
        return picture;
    }

    public String getPlayInterval() {
        return playInterval;
    }

    public String getTakeEffectEndDate() {
        return takeEffectEndDate;
    }

    public String getTakeEffectStartDate() {
        return takeEffectStartDate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A malformed string throws in the JSONObject constructor before any field is assigned, so the
     * object stays unchanged. Missing keys never throw: optInt gives 0 and optString gives "". For
     * example, {"picSort":2} yields picSort 2, picType 0 and url "". A later getJsonStr then emits
     * url as "", whereas a fresh object omits it.
     */
    public void initWithJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            picType = jsonObject.optInt("picType");
            picSort = jsonObject.optInt("picSort");
            playInterval = jsonObject.optString("playInterval");
            picture = jsonObject.optString("picture");
            takeEffectEndDate = jsonObject.optString("takeEffectEndDate");
            takeEffectStartDate = jsonObject.optString("takeEffectStartDate");
            perLimit = jsonObject.optInt("perLimit");
            perLimitNum = jsonObject.optInt("perLimitNum");
            // The explicit 0 matches optInt's own default, so a missing or non-numeric value gives
            // the same result here as for the other int fields.
            perShowCount = jsonObject.optInt("perShowCount", 0);
            perShowTime = jsonObject.optString("perShowTime");

            gsTitle = jsonObject.optString("gsTitle");
            linkType = jsonObject.optString("linkType");
            url = jsonObject.optString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGsTitle(String gsTitle) {
        this.gsTitle = gsTitle;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setPerLimit(int perLimit) {
        this.perLimit = perLimit;
    }

    public void setPerLimitNum(int perLimitNum) {
        this.perLimitNum = perLimitNum;
    }

    public void setPerShowCount(int perShowCount) {
        this.perShowCount = perShowCount;
    }

    public void setPerShowTime(String perShowTime) {
        this.perShowTime = perShowTime;
    }

    public void setPicSort(int picSort) {
        this.picSort = picSort;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPlayInterval(String playInterval) {
        this.playInterval = playInterval;
    }

    public void setTakeEffectEndDate(String takeEffectEndDate) {
        this.takeEffectEndDate = takeEffectEndDate;
    }

    public void setTakeEffectStartDate(String takeEffectStartDate) {
        this.takeEffectStartDate = takeEffectStartDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Strings are wrapped in single quotes, so a null field prints as 'null' and an empty one as
     * ''.
     */
    @Override
    public String toString() {
        return "AdPageItem{" +
                "picType=" + picType +
                ", picSort=" + picSort +
                ", playInterval='" + playInterval + '\'' +
                ", picture='" + picture + '\'' +
                ", takeEffectEndDate='" + takeEffectEndDate + '\'' +
                ", takeEffectStartDate='" + takeEffectStartDate + '\'' +
                ", perLimit=" + perLimit +
                ", perLimitNum=" + perLimitNum +
                ", perShowCount=" + perShowCount +
                ", perShowTime='" + perShowTime + '\'' +
                ", gsTitle='" + gsTitle + '\'' +
                ", linkType='" + linkType + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
