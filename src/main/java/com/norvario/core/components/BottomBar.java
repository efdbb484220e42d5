/*
 * A bottom panel whose frame slides when the menu bar or the dim overlay is tapped. It can also
 * fade a dimming view and rotates the menu icon to match. The hidden flag holds the current state:
 * slideView flips it and runs the animations through the activity's animation coordinator. Layout
 * attributes set dimming and whether the panel starts open, and attachView puts content into the
 * sliding frame.
 */
package com.norvario.core.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.utility.OCVArgs;

public class BottomBar extends BaseView {

    /**
     * The constructor may set this to true through slideView; after that, slideView toggles it.
     */
    private boolean hidden = false;
    private boolean dim = false;
    private View menu_icon;
    private RelativeLayout sliding_frame;
    private View dim_view;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attr) {
        super(context, attr);

        // The try block reads these attributes, and finally recycles the TypedArray even if
        // reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr,
                R.styleable.BottomBar,
                0, 0
        );

        try {
            dim = a.getBoolean(R.styleable.BottomBar_dimBehind, false);
            boolean useDropIcon = a.getBoolean(R.styleable.BottomBar_useDropDownIcon, true);
            // With startOpen false, the default, hidden becomes true here.
            hidden = !a.getBoolean(R.styleable.BottomBar_startOpen, false);
        } catch(Exception e) {
            Log.d("OCV - Warning", "No attributes! " + BottomBar.class);
        } finally {
            a.recycle();
        }

        // Resetting to false lets slideView flip it back to true while running the closing
        // animations, so the flag and the frame stay in step.
        if(hidden) {
            hidden = false;
            slideView();
        }

        // This runs after dim_view is used here, so inflate must already have set it. The overlay
        // is visible only when dimming is on.
        dim_view.setVisibility(!dim ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.bottom_bar, this);

        sliding_frame  = findViewById(R.id.sliding_frame);
        menu_icon = findViewById(R.id.bottom_bar_menu_icon);

        LinearLayout bottom_menu = findViewById(R.id.bottom_bar_menu);
        LinearLayout settings_menu = findViewById(R.id.bottom_bar_settings);
        dim_view = findViewById(R.id.bottom_bar_dim);
        // One listener serves both the bar and the overlay, so tapping the overlay toggles the
        // panel too.
        OnClickListener openListener = view -> slideView();
        bottom_menu.setOnClickListener(openListener);
        dim_view.setOnClickListener(openListener);

        // Settings opens as a new fragment through the activity's fragment coordinator.
        settings_menu.setOnClickListener(view -> {
            mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(new OCVArgs(), mAct));
        });
    }

    public void slideView() {
        hidden = !hidden;

        // The fade direction follows the overlay's current visibility, fading in when it is GONE,
        // but the fade only runs when dim is set.
        Animation  fade = mAct.animationCoordinator.getAnimation((dim_view.getVisibility() == GONE) ? R.anim.fade_in : R.anim.fade_out);
        Animation slide = mAct.animationCoordinator.getAnimation(hidden ? R.anim.slide_up : R.anim.slide_down);

        mAct.animationCoordinator.animate(slide, sliding_frame, true);
        if(dim) mAct.animationCoordinator.animate(fade, dim_view, true);
        // The icon turns to 180 degrees when hidden and back to 0 otherwise, over the same
        // duration as the slide.
        menu_icon.animate().rotation(hidden ? 180 : 0).setDuration(slide.getDuration()).start();
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Attached views live inside sliding_frame, so they move with the slide.
     */
    public void attachView(BaseView v) {
        sliding_frame.addView(v);
    }
}
