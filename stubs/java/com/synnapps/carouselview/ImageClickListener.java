// Stand-in for com.synnapps.carouselview (not served): told which CarouselView page was tapped.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
