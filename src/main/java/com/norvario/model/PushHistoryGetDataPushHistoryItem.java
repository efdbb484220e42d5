package com.norvario.model;

import java.util.List;
import java.util.Map;

/**
 * One entry of the push history that the push service returns (Push3Handler.getPushHistory()).
 * date is in seconds since the epoch; active is 1 while the push is current. The translation maps
 * are keyed by language code.
 */
public class PushHistoryGetDataPushHistoryItem {

    private String id = null;
    private Integer active = null;
    private String channelID = null;
    private String channelName = null;
    private String title = null;
    private String summary = null;
    private String message = null;
    private Long date = null;
    private List<String> images = null;
    private Map<String, String> titleTranslations = null;
    private Map<String, String> messageTranslations = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Map<String, String> getTitleTranslations() {
        return titleTranslations;
    }

    public void setTitleTranslations(Map<String, String> titleTranslations) {
        this.titleTranslations = titleTranslations;
    }

    public Map<String, String> getMessageTranslations() {
        return messageTranslations;
    }

    public void setMessageTranslations(Map<String, String> messageTranslations) {
        this.messageTranslations = messageTranslations;
    }
}
