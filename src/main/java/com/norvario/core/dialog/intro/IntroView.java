package com.norvario.core.dialog.intro;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of a custom intro page.
 */
public abstract class IntroView extends FrameLayout {

    public IntroView(Context context) {
        super(context);
    }
}
