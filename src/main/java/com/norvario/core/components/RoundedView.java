/*
 * Builds a tile with a tinted background, a bold title, an optional icon, and a click anywhere on
 * the view that runs the given Delegate. The constructors that take values pass false to the base
 * class, assign every field, and only then call initView themselves, because initView reads those
 * fields. inflate picks the layout from type: "6" or "rounded" gives the rounded layout, and
 * anything else gives the ghost layout. A bad text color or a missing icon view is logged and
 * skipped, while the background color has no such guard.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;

import java.util.Locale;

public class RoundedView extends BaseView {

    FeatureObject badgeData = null;
    private Delegate feature;
    private String color;
    private String title;
    private String imageURL;
    private String textHex;
    private String iconHex;
    private String type;
    private Drawable image;
    private boolean useIndicator;

    public RoundedView(@NonNull Context context) {
        super(context);
    }

    /**
     * type is not a parameter here, so the ghost layout is used. iconHex takes the text color.
     */
    public RoundedView(@NonNull Context context, String title, String color, String textColor, Drawable image, Delegate feature) {
        // The constructor comment's iconHex line holds here too: iconHex is set to the text color
        // and is not read in initView.
        super(context, false);
        this.title = title;
        this.color = color;
        this.type = "";
        this.image = image;
        this.textHex = textColor;
        this.iconHex = textColor;
        this.feature = feature;
        initView();
    }

    public RoundedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundedView(CoordinatorActivity mAct, String title, String color, String textColor, String type, Drawable image, Delegate feature) {
        super(mAct, false);
        this.title = title;
        this.color = color;
        this.textHex = textColor;
        this.iconHex = textColor;
        this.type = type;
        this.image = image;
        this.feature = feature;
        this.initView();
    }

    public RoundedView(CoordinatorActivity mAct, String title, String color, String textColor, String type, String imageURL, Delegate feature) {
        super(mAct, false);
        this.title = title;
        this.type = type;
        this.color = color;
        this.imageURL = imageURL;
        this.textHex = textColor;
        this.iconHex = textColor;
        this.feature = feature;
        this.feature = feature;
        this.initView();
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout circle = findViewById(R.id.section1_background);
        Drawable drawable = circle.getBackground();
        // color must be a string Color.parseColor accepts, such as "#FF8800"; it is not wrapped in
        // a try, so an invalid or null value throws from the constructor.
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        circle.setBackground(drawable);
        TextView text = findViewById(R.id.section1_text);
        text.setText(title);
        text.setTypeface(null, Typeface.BOLD);
        try {
            // The hex is uppercased with a fixed English locale so the case change does not depend
            // on the device language; an invalid or null textHex is caught, logged, and leaves the
            // layout's default text color.
            text.setTextColor(Color.parseColor(textHex.toUpperCase(Locale.ENGLISH)));
        } catch (Exception wrongColor) {
            OCVLog.d("OCV - Error", "textColor for the list item is not a valid color");
        }
        try {
            ImageView icon = findViewById(R.id.section1_icon);
            // A non-empty imageURL wins over the drawable: if both are given, Glide loads the URL;
            // with neither, the layout's icon stays as it is.
            if (mAct.isNullOrEmpty(imageURL) && image != null) {
                icon.setImageDrawable(image);
            } else if (!mAct.isNullOrEmpty(imageURL)) {
                Glide.with(mAct).load(imageURL).into(icon);
            }
        } catch (Exception e) {
            OCVLog.d("OCV - Error", "Layout doesn't have image");
        }
        // The listener sits on the whole view, not just the icon or text.
        this.setOnClickListener(v -> feature.execute());
    }

    @Override
    protected void inflate() {
        // For example, the Context constructor sets type to "" and so gets the ghost layout.
        if (type.equals("6") || type.equals("rounded"))
            inflate(mAct, R.layout.section1_rounded, this);
        else
            inflate(mAct, R.layout.section1_ghost, this);
    }

}
