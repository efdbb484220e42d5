/*
 * Carries one displayable entry, either converted from a downloaded blog or inmate record by the
 * two converting constructors, or built empty and filled by parsers through setters. Both
 * converting constructors copy title and content with a "" fallback, turn epoch seconds into a
 * Calendar, and append one large and one small URL per image so the two URL lists stay
 * index-aligned. Buttons are stored as BlogButton and turned into fresh ButtonObjects on each
 * getButtons call. equals compares what is shown, and hashCode hashes only title, description and
 * url, which equals also compares, so equal items always share a hash.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * One list entry shared by blogs, pages, digests, contacts, pushes and inmates. String fields start
 * as "" so that filters can lowercase them without a null check; the nullable ones are noted.
 */
public class OCVItem implements Serializable {
    private String title = "";
    private String description = "";
    /**
     * Nullable: neither converting constructor sets it, so it stays null until setSummary.
     */
    private String summary;
    /**
     * Null when the source had no date; equals compares its millisecond value rather than the
     * Calendar, so the same instant held in two time zones still matches.
     */
    private Calendar date;
    /**
     * Entries are added as given, with no null or empty check, and are paired by index with
     * thumbUrls, which the constructors fill in step.
     */
    private Vector<String> imageUrls = new Vector<>();
    private Vector<String> thumbUrls = new Vector<>();
    private Map<String, String> lang_title = new HashMap<>();
    private Map<String, String> lang_content = new HashMap<>();
    // Kept as BlogButtons because ButtonObject is not Serializable; getButtons() converts them.
    private List<BlogButton> blogButtons = new ArrayList<>();
    /**
     * Stays 0 unless set; it is part of equals, so otherwise identical items of different types
     * differ.
     */
    private int type;
    private String blogId = "";
    private String jobTitle = "";
    /**
     * channelTitle through agencyID start null, unlike the "" defaults around them, so readers
     * must check them before lowercasing.
     */
    private String channelTitle;
    private String facebookPostId;
    /**
     * Holds an offender ID when built from a blog or an inmate ID when built from an inmate
     * record; equals compares it.
     */
    private String twitID;
    private String siteID;
    private String agencyID;
    private String url = "";
    private String address = "";
    private String email = "";
    private String phone = "";
    private String secondaryPhone = "";
    private String faxNumber = "";
    /**
     * ContactParser sets 1 for a section header row and 0 for a contact; other items keep 0.
     */
    private int contactType;

    public OCVItem() {
    }

    /**
     * A null blog gives an empty item. Translations go into lang_title/lang_content under the keys
     * the page screen looks up: es → "SPA", fr → "FRE", it → "ITA".
     */
    public OCVItem(BlogItem blog) {
        if (blog == null) {
            return;
        }
        title = blog.getTitle() != null ? blog.getTitle() : "";
        description = blog.getContent() != null ? blog.getContent() : "";
        // Both the date and its seconds must be present; multiplying by 1000L keeps the product in
        // long arithmetic, e.g. 1700000000 s becomes 1700000000000 ms.
        if (blog.getDate() != null && blog.getDate().getSec() != null) {
            date = Calendar.getInstance();
            date.setTimeInMillis(blog.getDate().getSec() * 1000L);
        }
        if (blog.getImages() != null) {
            // Each image adds exactly one large and one small URL, so index i of imageUrls and
            // thumbUrls refers to the same image even when one size is null.
            for (ItemImage image : blog.getImages()) {
                addImageUrl(image.getLarge());
                addThumbUrl(image.getSmall());
            }
        }
        if (blog.getExtra() != null) {
            // Copies the list, so later changes to the blog's button list do not reach this item;
            // without extra the list stays empty and hasButton() is false.
            blogButtons = new ArrayList<>(blog.getExtra().getButtons());
        }
        // Without a link, url keeps its "" default rather than null.
        if (blog.getLink() != null) {
            url = blog.getLink();
        }
        BlogTranslation translation = blog.getTranslation();
        if (translation != null) {
            addTranslation("SPA", translation.getEs());
            addTranslation("FRE", translation.getFr());
            addTranslation("ITA", translation.getIt());
        }
        siteID = blog.getSiteID();
        agencyID = blog.getAgencyID();
        twitID = blog.getOffenderID();
    }

    /**
     * Unlike the blog constructor, it reads inmate and its image list without null checks, so both
     * must be non-null; it sets no buttons, link or translations.
     */
    public OCVItem(ApprissInmateItem inmate) {
        title = inmate.getTitle() != null ? inmate.getTitle() : "";
        description = inmate.getContent() != null ? inmate.getContent() : "";
        if (inmate.getDate() != null && inmate.getDate().getSec() != null) {
            date = Calendar.getInstance();
            date.setTimeInMillis(inmate.getDate().getSec() * 1000L);
        }
        for (ApprissInmateImage image : inmate.getImages()) {
            addImageUrl(image.getLarge());
            addThumbUrl(image.getSmall());
        }
        siteID = inmate.getSiteID();
        agencyID = inmate.getAgencyID();
        twitID = inmate.getInmateID();
    }

    /**
     * A language gets a title entry and a content entry independently, so one may exist without
     * the other; a null translation adds neither.
     */
    private void addTranslation(String key, BlogItem translated) {
        if (translated == null) {
            return;
        }
        if (translated.getTitle() != null) {
            lang_title.put(key, translated.getTitle());
        }
        if (translated.getContent() != null) {
            lang_content.put(key, translated.getContent());
        }
    }

    public void addImageUrl(String url) {
        imageUrls.add(url);
    }

    public void addThumbUrl(String url) {
        thumbUrls.add(url);
    }

    public boolean hasButton() {
        return !blogButtons.isEmpty();
    }

    /**
     * Builds new ButtonObjects on every call, in stored order, so changes made to the returned
     * ones are not kept on the item.
     */
    public Vector<ButtonObject> getButtons() {
        Vector<ButtonObject> buttons = new Vector<>();
        for (BlogButton blogButton : blogButtons) {
            ButtonObject button = new ButtonObject();
            button.setBackgroundColor(blogButton.getButtonBackgroundColor());
            button.setTextColor(blogButton.getButtonTextColor());
            button.setTitle(blogButton.getButtonTitle());
            button.setAction(blogButton.getAction());
            buttons.add(button);
        }
        return buttons;
    }

    /**
     * Items are equal when they show the same thing, so the page screen finds an item in its list
     * (prev/next) whichever copy it was handed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OCVItem)) {
            return false;
        }
        OCVItem other = (OCVItem) o;
        // Fields left out here (summary, thumbUrls, translations, buttons, contact fields, and
        // every ID but blogId and twitID) are ignored, e.g. two contacts differing only in phone
        // are equal.
        return type == other.type && Objects.equals(title, other.title) && Objects.equals(description, other.description)
                && Objects.equals(date == null ? null : date.getTimeInMillis(), other.date == null ? null : other.date.getTimeInMillis())
                && Objects.equals(imageUrls, other.imageUrls) && Objects.equals(url, other.url) && Objects.equals(blogId, other.blogId)
                && Objects.equals(twitID, other.twitID);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, so items that differ only in date or type
        // collide, yet equal items always hash alike.
        return Objects.hash(title, description, url);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /**
     * Returns the live Vector, not a copy; adding to it changes the item and can put it out of
     * step with thumbUrls.
     */
    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Vector<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Vector<String> getThumbUrls() {
        return thumbUrls;
    }

    public void setThumbUrls(Vector<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
    }

    public Map<String, String> getLang_title() {
        return lang_title;
    }

    public void setLang_title(Map<String, String> lang_title) {
        this.lang_title = lang_title;
    }

    public Map<String, String> getLang_content() {
        return lang_content;
    }

    public void setLang_content(Map<String, String> lang_content) {
        this.lang_content = lang_content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getFacebookPostId() {
        return facebookPostId;
    }

    public void setFacebookPostId(String facebookPostId) {
        this.facebookPostId = facebookPostId;
    }

    public String getTwitID() {
        return twitID;
    }

    public void setTwitID(String twitID) {
        this.twitID = twitID;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getAgencyID() {
        return agencyID;
    }

    public void setAgencyID(String agencyID) {
        this.agencyID = agencyID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }
}
