package com.norvario.core.models;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

/**
 * One carousel page: either an image URL with its thumbnail, or a drawable. A non-null delegate
 * runs on tap instead of the image popup.
 */
public class CarouselItem {
    public String imageUrl;
    public String thumbnail;
    public Drawable image;
    public String title;
    public Delegate delegate = null;

    public CarouselItem(String imageUrl, String thumbnail) {
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
    }

    public CarouselItem(Drawable image, String title) {
        this.image = image;
        this.title = title;
    }
}
