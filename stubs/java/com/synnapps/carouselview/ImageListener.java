// Stand-in for com.synnapps.carouselview (not served): fills the ImageView of one CarouselView page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
