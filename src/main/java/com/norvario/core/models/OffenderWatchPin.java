/*
 * Holds one map pin's text, image URLs and coordinates, and exposes them to the clustering library
 * through ClusterItem: getPosition builds a LatLng from the two stored doubles, getTitle returns
 * the name and getSnippet the subtitle. Strings start as "" and images as an empty Vector, while
 * both coordinates stay 0.0 until set, so an unset pin sits at latitude 0, longitude 0.
 */
package com.norvario.core.models;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.Vector;

/**
 * One registered offender (or the county centre) on the offender-watch map.
 */
public class OffenderWatchPin implements Serializable, ClusterItem {
    private String name = "";
    private String address = "";
    private String content = "";
    private String subtitle = "";
    private Vector<String> images = new Vector<>();
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Vector<String> getImages() {
        return images;
    }

    public void setImages(Vector<String> images) {
        this.images = images;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public LatLng getPosition() {
        // A fresh LatLng on each call, so later setter calls move the pin the next time it is
        // asked; LatLng clamps latitude to ±90 and wraps longitude, e.g. 190 becomes -170.
        return new LatLng(latitude, longitude);
    }

    @NonNull
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return subtitle;
    }
}
