/*
 * Room stores each asset as one table row and reaches its private fields through the getters and
 * setters. The nested converters let the Date field be kept as a Long column and read back as a
 * Date.
 */
package com.norvario.core.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import java.util.Date;

/**
 * One household asset row kept by Room. The purchase date is stored as epoch milliseconds.
 */
@Entity
@TypeConverters(AssetTracker.DateConverter.class)
public class AssetTracker {
    /**
     * On insert, Room treats an id of 0 as unset and assigns a new row id, so new assets should
     * keep the default 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String itemName;
    private String roomName;
    private String itemDescription;
    /**
     * Boxed Double, so an asset can have no amount and the column accepts null.
     */
    private Double itemAmount;
    private Date date;
    private String serialNumber;
    /**
     * Three fixed slots for image file paths, filled in order; any of them may stay null.
     */
    private String imageOneFilePath;
    private String imageTwoFilePath;
    private String imageThreeFilePath;

    public static class DateConverter {
        @TypeConverter
        public static Date fromTimestamp(Long value) {
            return value == null ? null : new Date(value);
        }

        @TypeConverter
        public static Long toTimestamp(Date date) {
            return date == null ? null : date.getTime();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public Double getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(Double itemAmount) {
        this.itemAmount = itemAmount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getImageOneFilePath() {
        return imageOneFilePath;
    }

    public void setImageOneFilePath(String imageOneFilePath) {
        this.imageOneFilePath = imageOneFilePath;
    }

    public String getImageTwoFilePath() {
        return imageTwoFilePath;
    }

    public void setImageTwoFilePath(String imageTwoFilePath) {
        this.imageTwoFilePath = imageTwoFilePath;
    }

    public String getImageThreeFilePath() {
        return imageThreeFilePath;
    }

    public void setImageThreeFilePath(String imageThreeFilePath) {
        this.imageThreeFilePath = imageThreeFilePath;
    }
}
