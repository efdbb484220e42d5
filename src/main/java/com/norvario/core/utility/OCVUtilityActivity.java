package com.norvario.core.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;

/**
 * Base of CoordinatorActivity: app-wide preferences, toasts, snackbars, unit conversion,
 * recolouring and sharing.
 */
public class OCVUtilityActivity extends AppCompatActivity {

    /**
     * The single preferences file shared by the whole app. Safe to call from any thread.
     */
    public SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Shows a short toast. May be called from any thread; the toast is posted to the UI thread.
     */
    public void displayToast(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows a snackbar on the activity's root. With a package, its text (or string resource) labels
     * the action, its action runs on a tap, and its onDismiss runs when the bar goes away without
     * the action being tapped.
     */
    public void displaySnackbar(final String text, final OCVSnackbarPackage action) {
        runOnUiThread(() -> {
            View anchor = null;
            if (this instanceof CoordinatorActivity) {
                anchor = ((CoordinatorActivity) this).root;
            }
            if (anchor == null) {
                anchor = findViewById(android.R.id.content);
            }
            if (anchor == null) {
                return;
            }
            Snackbar bar = Snackbar.make(anchor, text, Snackbar.LENGTH_LONG);
            if (action != null) {
                if (action.getResID() != -1) {
                    bar.setAction(action.getResID(), action.getAction());
                } else {
                    bar.setAction(action.getText(), action.getAction());
                }
                bar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        if (event != DISMISS_EVENT_ACTION) {
                            action.onDismiss();
                        }
                    }
                });
            }
            bar.show();
        });
    }

    /**
     * Converts density-independent pixels to pixels; negative values keep their sign.
     */
    public int getDP(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Tints the view's background with the app colour (the resource colour while none is set).
     */
    public void updateBGToAppColor(View view) {
        int color = CoordinatorActivity.appColor != -54 ? CoordinatorActivity.appColor : getResources().getColor(R.color.appcolor);
        updateBGToColor(view, color);
    }

    /**
     * Tints the view's background with the colour, or fills it when it has no background.
     */
    public void updateBGToColor(View view, int color) {
        if (view == null) {
            return;
        }
        if (view.getBackground() == null) {
            view.setBackgroundColor(color);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * Recolours every TextView's text and every ImageView's image under root, root included.
     */
    public void overrideTextAndImageColors(View root, int color) {
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        } else if (root instanceof ImageView) {
            ((ImageView) root).setColorFilter(color);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideTextAndImageColors(group.getChildAt(i), color);
            }
        }
    }

    /**
     * The age of a moment given in epoch seconds, such as "5 minutes" or "just now", without
     * " ago".
     */
    public String getTimeDifference(long epochSeconds) {
        long seconds = Math.abs(System.currentTimeMillis() / 1000 - epochSeconds);
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return plural(minutes, "minute");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return plural(hours, "hour");
        }
        long days = hours / 24;
        if (days < 7) {
            return plural(days, "day");
        }
        if (days < 30) {
            return plural(days / 7, "week");
        }
        if (days < 365) {
            return plural(days / 30, "month");
        }
        return plural(days / 365, "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    public void share(String text) {
        share(null, text);
    }

    /**
     * Opens the system share sheet with plain text and an optional subject.
     */
    public void share(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Share"));
    }
}
