package com.norvario.core.models;

import com.norvario.core.models.enums.InfoType;

import java.io.Serializable;

/**
 * One emergency-info entry, or a section header row when header is true.
 */
public class InfoItem implements Serializable {
    private InfoType itemType;
    private Boolean header = false;
    private String title;
    private String type;
    private String address;
    private String description;
    private String birthday;
    private String medInfo;
    private String phone;
    private String homePhone;
    private String policyNo;
    private String email;
    private OCVImage image;

    /**
     * Copies every field of other into this item.
     */
    public void copy(InfoItem other) {
        itemType = other.itemType;
        header = other.header;
        title = other.title;
        type = other.type;
        address = other.address;
        description = other.description;
        birthday = other.birthday;
        medInfo = other.medInfo;
        phone = other.phone;
        homePhone = other.homePhone;
        policyNo = other.policyNo;
        email = other.email;
        image = other.image;
    }

    public InfoType getItemType() {
        return itemType;
    }

    public void setItemType(InfoType itemType) {
        this.itemType = itemType;
    }

    public Boolean getHeader() {
        return header;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMedInfo() {
        return medInfo;
    }

    public void setMedInfo(String medInfo) {
        this.medInfo = medInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public OCVImage getImage() {
        return image;
    }

    public void setImage(OCVImage image) {
        this.image = image;
    }
}
