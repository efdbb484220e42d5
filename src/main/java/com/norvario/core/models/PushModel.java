package com.norvario.core.models;

import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the push history. date is in epoch seconds, active is 1 for an active push, push is
 * the row's title HTML. Rows made with the no-arg constructor (placeholders) and headers have a
 * null title.
 */
public class PushModel implements Serializable {
    public long date;
    public int active;
    public String channel;
    public String push;
    public String summary;
    public String id;
    public List<String> imageUrls = new ArrayList<>();
    private String title;
    private String description;
    private Map<String, String> lang_title = new HashMap<>();
    private Map<String, String> lang_content = new HashMap<>();

    public PushModel() {
    }

    public PushModel(PushHistoryGetDataPushHistoryItem item) {
        id = item.getId();
        active = item.getActive() != null ? item.getActive() : 0;
        channel = item.getChannelName();
        title = item.getTitle();
        push = item.getTitle();
        summary = item.getSummary();
        description = item.getMessage();
        date = item.getDate() != null ? item.getDate() : 0L;
        if (item.getImages() != null) {
            imageUrls = new ArrayList<>(item.getImages());
        }
        if (item.getTitleTranslations() != null) {
            lang_title = new HashMap<>(item.getTitleTranslations());
        }
        if (item.getMessageTranslations() != null) {
            lang_content = new HashMap<>(item.getMessageTranslations());
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * The full message, falling back to the summary when the push has no separate body.
     */
    public String getDescription() {
        if (description != null) {
            return description;
        }
        return summary != null ? summary : "";
    }

    public Map<String, String> getLang_title() {
        return lang_title;
    }

    public Map<String, String> getLang_content() {
        return lang_content;
    }
}
