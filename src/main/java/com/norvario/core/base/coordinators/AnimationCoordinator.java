package com.norvario.core.base.coordinators;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvario.core.base.CoordinatorActivity;

/**
 * Loads view animations and plays them, optionally showing or hiding the view.
 */
public class AnimationCoordinator {

    private final CoordinatorActivity mAct;

    public AnimationCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
    }

    public Animation getAnimation(int animRes) {
        return AnimationUtils.loadAnimation(mAct, animRes);
    }

    /**
     * Plays the animation on the view. With toggleVisibility, a GONE view is made VISIBLE before
     * the animation, and any other view is made GONE when the animation ends.
     */
    public void animate(Animation animation, final View view, boolean toggleVisibility) {
        if (toggleVisibility) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            } else {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
            }
        }
        view.startAnimation(animation);
    }
}
