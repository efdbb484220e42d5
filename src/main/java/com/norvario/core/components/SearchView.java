/*
 * Shows a search button that slides open into a full-width text field and slides back to a 64dp
 * button, with the slide done step by step through a Handler. Each tap flips expanded, calls
 * slideListener, and swaps the button's listener for a no-op until the resizing finishes, so taps
 * during the animation are ignored. Opening enables the text field and changes the icon at once;
 * closing disables the field and only restores the magnifier icon when the width reaches its
 * minimum. slideListener has to be set before the first tap, because every tap calls it.
 */
package com.norvario.core.components;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.transactions.Delegate;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class SearchView extends BaseView {

    private Delegate slideListener;
    private View searchRoot, searchButton;
    private MaterialIconView searchIcon;

    private EditText searchEditText;

    /**
     * Flipped at the start of a tap, so isExpanded reports the target state while the animation is
     * still running.
     */
    private boolean expanded = false;

    public SearchView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void addTextWatcher(TextWatcher watcher) {
        searchEditText.addTextChangedListener(watcher);
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.search_view, this);
        searchEditText = findViewById(R.id.search_edit_text);
        searchButton = findViewById(R.id.search_button);
        searchRoot = findViewById(R.id.search_root);
        searchIcon = findViewById(R.id.search_icon);
        // widthPixels sets the open width and density sets the closed width, so the open width is
        // the full width of the display.
        DisplayMetrics metrics = new DisplayMetrics();
        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mAct.updateBGToAppColor(searchButton);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Created during a click, so the resize steps run on the UI thread's looper.
                Handler handler = new Handler();
                // Ignore clicks while the slide animation is running
                searchButton.setOnClickListener(v1 -> {
                });
                // Called on every tap before the resize begins; a null slideListener makes the tap
                // throw.
                slideListener.execute();
                if (expanded) {
                    searchEditText.setEnabled(true);
                    searchIcon.setIcon(MaterialDrawableBuilder.IconValue.ARROW_COLLAPSE_RIGHT);
                    mAct.updateBGToAppColor(searchIcon);
                    // Keeps this listener so the last resize step can put it back on the button.
                    OnClickListener current = this;
                    handler.postDelayed(new Runnable() {
                        int i = 1;

                        @Override
                        public void run() {
                            invalidate();
                            ViewGroup.LayoutParams p = searchRoot.getLayoutParams();
                            // Step sizes grow by a factor of 2.25, with the result truncated to an
                            // int: 1, 2, 4, 9, 20, 45, 101 and so on. Once fewer than i pixels
                            // remain, the width snaps to exactly widthPixels and the listener is
                            // restored.
                            if (p.width < metrics.widthPixels - i) {
                                p.width = p.width + i;
                                searchRoot.setLayoutParams(p);
                                i = (int) (i * 2.25);
                                handler.postDelayed(this, 10);
                            } else {
                                p.width = metrics.widthPixels;
                                searchButton.setOnClickListener(current);
                                searchRoot.setLayoutParams(p);
                            }
                        }
                    }, 10);
                } else {
                    searchEditText.setEnabled(false);
                    OnClickListener current = this;
                    handler.postDelayed(new Runnable() {
                        int i = 1;

                        @Override
                        public void run() {
                            invalidate();
                            ViewGroup.LayoutParams p = searchRoot.getLayoutParams();
                            // The closed width is 64dp in pixels, for example 192px at density 3.
                            // The last step may go below it, and the else branch then snaps the
                            // width back to the exact value.
                            if (p.width > 64 * metrics.density) {
                                p.width = p.width - i;
                                searchRoot.setLayoutParams(p);
                                i = (int) (i * 2.25);
                                handler.postDelayed(this, 10);
                            } else {
                                p.width = (int) (64 * metrics.density);
                                searchButton.setOnClickListener(current);
                                searchRoot.setLayoutParams(p);
                                // The magnifier icon only comes back once the bar has fully
                                // closed.
                                searchIcon.setIcon(MaterialDrawableBuilder.IconValue.MAGNIFY);
                            }
                        }
                    }, 10);
                }
            }
        });
    }

    public void setSlideListener(Delegate slideListener) {
        this.slideListener = slideListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

}
