/*
 * Fetches an app manifest over POST and turns its ordered list of layout keys into views. The
 * views go into the top and bottom containers of a root ConstraintLayout. Fetched manifests are
 * cached, and a failed or unusable response falls back to the cached one. getInstance hands out
 * one shared builder, which holds the activity, root, containers and manifests. So the public
 * build, parse or buildAfterParse must run before the private build reads them. The private build
 * walks the keys: each key becomes either an extension frame or a built-in block (toolbar, lines,
 * labels, images, slider, widget pager, search, section zero). Each result goes through addView,
 * which stores it by key for get.
 */
package com.norvario.core.manifest.builders;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.components.CircleView;
import com.norvario.core.components.Slider;
import com.norvario.core.components.WeatherWidget;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_3.TickerTape;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.manifest.ConsolidatedParser;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.models.Extension;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.FoobarObject;
import com.norvario.core.models.ImageObject;
import com.norvario.core.models.LabelObject;
import com.norvario.core.models.LineObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MainManifestFeedKt;
import com.norvario.core.models.ManifestAPIResponse;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SliderObject;
import com.norvario.core.models.SliderOverlayHeaderFooterObject;
import com.norvario.core.models.WidgetView;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.WidgetContainerAdapter;
import com.squareup.moshi.JsonDataException;

import cz.msebera.android.httpclient.StatusLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ManifestBuilder {

    /**
     * Created on the first getInstance call and returned from then on. Every caller shares its
     * activity, root and manifest fields.
     */
    private static ManifestBuilder instance;
    /**
     * Root passed to the public build or to buildAfterParse. The private build looks up
     * manifest_fill in it, and the widget block inflates its card into it.
     */
    ConstraintLayout root;
    private CoordinatorActivity mAct;
    /**
     * Containers found inside root. addView appends each block to top until a section1 key flips
     * topLayout, and to bot after that.
     */
    private LinearLayout top, bot;
    /**
     * Called once when the private build has handled every key. It stays null until the public
     * build or buildAfterParse sets it, so the private build must not run before one of them.
     */
    private Delegate onFinish;
    /**
     * Read by the auto-slide runnable each time it fires. Once false, a runnable already posted
     * does nothing and does not repost itself.
     */
    boolean willRun = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * builder. Auto-slide runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * The auto-slide task posted most recently. startAutoSlider removes it before replacing or
     * stopping it, so only one is pending at a time.
     */
    private Runnable runnable;
    /**
     * Pager found in the card of the latest "widget" block. The auto-slide runnable reads and
     * advances it, so a later widget build redirects a runnable that is still running.
     */
    private ViewPager2 vPager;

    /**
     * Set to true by the private build unless preview is on. While true, the fetch callbacks skip
     * the fetched feed and take the cache path, which resets it to false. setBuilding can also
     * clear it.
     */
    private boolean building = false;
    /**
     * Layout keys found here bypass the built-in switch. The extension builds into a fresh
     * FrameLayout instead, even when its key matches a built-in name such as "slider".
     */
    private final HashMap<String, Extension> extensions = new HashMap<>();
    /**
     * Last view built for each key. A key that appears twice, or is built again, overwrites the
     * earlier entry.
     */
    private final Map<String, View> layoutViews = new HashMap<>();
    /**
     * Marked volatile so a write from a network callback thread is visible to the UI thread that
     * reads it during a build. setAppManifest changes it only for a non-null feed.
     */
    public volatile MainManifestFeed appManifest;
    /**
     * The manifest that buildAfterParse builds and that the section-zero helpers read.
     * setAppManifest sets it along with appManifest, while setManifestByKey replaces only this
     * one.
     */
    public volatile MainManifestFeed currentManifest;

    private boolean preview = false;

    private boolean popupShown = false;

    public boolean launchPopupShown = false;
    public boolean launchPopupCurrent = false;

    /**
     * Must run before setAppManifest if the app colors are to be applied, since setAppManifest
     * skips colors and caching while the activity is null.
     */
    public void setActivity(CoordinatorActivity act) {
        this.mAct = act;
    }

    /**
     * A null feed is ignored, which leaves both manifests as they were. A non-null feed replaces
     * both, applies the primary color and any non-empty nav bar text color, and then caches the
     * feed under "manifest"/"main" for loadManifestFromCache. A primary hex that Color.parseColor
     * cannot read throws IllegalArgumentException before the cache write happens.
     */
    public void setAppManifest(MainManifestFeed feature) {
        if (feature != null) {
            this.appManifest = feature;
            this.currentManifest = feature;
            if (mAct != null) {
                mAct.setAppColor(Color.parseColor(feature.getPrimaryHex()));
                if (!mAct.isNullOrEmpty(feature.getNavBarTextColor())) {
                    mAct.setNavBarTextColor(feature.getNavBarTextColor());
                }
                mAct.transactionCoordinator.cache("manifest", "main", feature);
            }
        }
    }

    /**
     * Same as setAppManifest but skips the cache write. A manifest fetched by key through
     * setNewManifest therefore becomes active without replacing the cached main manifest.
     */
    public void setAppManifestNoCache(MainManifestFeed feature) {
        if (feature != null) {
            this.appManifest = feature;
            this.currentManifest = feature;
            if (mAct != null) {
                mAct.setAppColor(Color.parseColor(feature.getPrimaryHex()));
                if (!mAct.isNullOrEmpty(feature.getNavBarTextColor())) {
                    mAct.setNavBarTextColor(feature.getNavBarTextColor());
                }
            }
        }
    }

    /**
     * Lazy creation without a lock. The first call creates the builder and every later call
     * returns the same object.
     */
    public static ManifestBuilder getInstance() {
        if (instance == null) {
            instance = new ManifestBuilder();
        }
        return instance;
    }

    //Gets the view based on a unique key
    public View get(String key) {
        // Returns null for a key that no build has produced yet. Otherwise it returns whatever
        // view the latest build stored for that key.
        return layoutViews.get(key);
    }
    /**
     * Builds with hasToolbar false, so a "toolbar" key stays visible.
     */
    private void build(MainManifestFeed mainManifestFeed) { build(mainManifestFeed, false); }

    //Sets the layout for the given key
    private void build(final MainManifestFeed mainManifestFeed, Boolean hasToolbar) {

        // A null feed ends the build at once, and onFinish is not called in that case.
        if (mainManifestFeed == null) {
            return;
        }

        //A main manifest also becomes the app manifest (sets the app colors)
        if (mainManifestFeed.isMainManifest) {
            // A feed flagged as main also becomes appManifest. Its colors are applied and it is
            // cached before any block reads them.
            setAppManifest(mainManifestFeed);
        }

        // The languages are copied to the activity. The slider settings button later passes them
        // to the settings screen.
        mAct.languages = mainManifestFeed.getLanguages();
        //Vector of Strings building the manifest layout. Each string will pull features using unique keys.
        final Vector<String> layoutKeys = new Vector<>(mainManifestFeed.getLayout());

        //Clears the fill container
        ((ViewGroup) root.findViewById(R.id.manifest_fill)).removeAllViews();

        //Saves units to shared preferences as the default units
        mAct.getPreferences()
                .edit()
                .putString("units", mainManifestFeed.getDefaultWeatherUnits())
                .apply();

        // In preview mode the flag is left as it was, so a preview build never blocks the next
        // fetched manifest from being applied.
        if (!preview) {
            building = true;
        }

        //Initiates the inflater in order to access the custom views in our layout files (like widgets).
        LayoutInflater inflater = LayoutInflater.from(mAct);

        //clears the top and bottom of the layout in order to start adding new views to it.
        top.removeAllViews();
        // Both containers are cleared before any block is added, so a rebuild replaces the
        // previous blocks instead of appending to them.
        bot.removeAllViews();

        //used for the weather view to display temperature data.
        if (!mAct.isNullOrEmpty(mainManifestFeed.getDefaultLat()) && !mAct.isNullOrEmpty(mainManifestFeed.getDefaultLong())) {
            // These coordinates feed the weather widgets. Double.valueOf throws
            // NumberFormatException on non-numeric text, and nothing catches it here, so such text
            // ends the build before any block is made.
            mAct.apiCoordinator.setLat(Double.valueOf(mainManifestFeed.getDefaultLat()));
            mAct.apiCoordinator.setLon(Double.valueOf(mainManifestFeed.getDefaultLong()));
        }

        // When the nav bar is shown and no toolbar is listed, one is put first. For example,
        // ["slider","label"] becomes ["toolbar","slider","label"]. The list is a copy, so the
        // manifest's own layout list is not changed.
        if (mainManifestFeed.getIOSShowNavBar()
                && !layoutKeys.contains("toolbar")) {
            layoutKeys.add(0, "toolbar");
        }

        // One settings feature of type "16" is made per build and captured by the center-icon
        // click listeners below.
        FeatureObject settings = null;
        settings = getSettingsFeature();
        // True until a section1 key is reached. After that every block goes to the bottom
        // container.
        boolean topLayout = true;

        for (String key : layoutKeys) {
            // Start time for this key. The elapsed time is logged only for built-in keys, because
            // the log call sits inside the else branch.
            long builderTime = System.currentTimeMillis();

            // Extensions are checked before the built-in switch, so a registered extension
            // replaces any built-in block with the same key.
            if (extensions.containsKey(key)) {
                //#region Extension Layout
                FrameLayout extensionLayout = new FrameLayout(mAct);

                // The frame is attached and recorded before the extension fills it, so the
                // extension builds into a view that is already in the layout.
                addView(key, extensionLayout, topLayout);

                extensions.get(key).build(mainManifestFeed, extensionLayout);

                //#endregion

            } else {
                // Keys matching no case and no extension add nothing, but their build time is
                // still logged.
                switch (key) {
                    case "toolbar": {
                        //#region toolbar
                        RelativeLayout foobar = (RelativeLayout) inflater.inflate(R.layout.toolbar, null, false);

                        // A fresh bar model built from the feed's nav bar fields, unlike the
                        // "foobar" case, which uses the feed's own FoobarObject.
                        FoobarObject foobarObject = new FoobarObject();

                        // A nav bar image URL turns off the text lines ("0") and shows the image
                        // as the center icon. Without one, the bar shows one line holding the feed
                        // title.
                        if (!mAct.isNullOrEmpty(mainManifestFeed.getNavBarImageURL())) {
                            foobarObject.setNumLines("0");
                            foobarObject.setCenterIcon(mainManifestFeed.getNavBarImageURL());
                        } else {
                            foobarObject.setNumLines("1");
                            foobarObject.setTopLineText(mainManifestFeed.getTitle());
                        }
                        // The settings right icon is chosen here. The right-icon switch below then
                        // draws it with buildSettingsWidget.
                        if (mainManifestFeed.getIOSShowNavBarSettings()) {
                            foobarObject.setRightIcon("settings");
                        } else {
                            foobarObject.setRightIcon(null);
                        }
                        // The bar colors come from appManifest, not from the feed being built, so
                        // a secondary manifest's toolbar keeps the app's nav bar or primary color.
                        // appManifest must be non-null by this point.
                        if (appManifest.getIOSShowNavBar() && !mAct.isNullOrEmpty(appManifest.getNavBarColor())) {
                            mAct.setNavBarColor(appManifest.getNavBarColor());
                            foobar.setBackgroundColor(Color.parseColor(appManifest.getNavBarColor()));
                        } else {
                            foobar.setBackgroundColor(Color.parseColor(appManifest.getPrimaryHex()));
                        }
                        // With hasToolbar the bar is still built and added, but hidden, so
                        // get("toolbar") still returns it.
                        if (hasToolbar) {
                            foobar.setVisibility(View.GONE);
                        }

                        TextView topLine = foobar.findViewById(R.id.foobar_title);
                        TextView bottomLine = foobar.findViewById(R.id.foobar_subtitle);

                        //fixes foobar spacing when there is no subtitle (bottom) line of text.
                        switch (foobarObject.getNumLines()) {
                            // "0" and "zero" hide the text block and the top line, then fall
                            // through into the "1" case, which also hides the bottom line. "1" and
                            // "one" hide only the bottom line, and any other value leaves both
                            // lines visible.
                            case "zero":
                            case "0": {
                                foobar.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                                topLine.setVisibility(View.GONE);
                                topLine.setLayoutParams(new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            case "one":
                            case "1": {
                                bottomLine.setVisibility(View.GONE);
                            } break;
                        }

                        // Top-line color: the app's nav bar text color when the feed shows its nav
                        // bar and that color is set, otherwise the activity's contrast color. The
                        // left icon tint below uses the same value.
                        foobarObject.setTopLineTextColor(mainManifestFeed.getIOSShowNavBar()
                                && !mAct.isNullOrEmpty(appManifest.getNavBarTextColor())
                                ? appManifest.getNavBarTextColor() : mAct.getContrastColorHex());

                        topLine.setText(foobarObject.getTopLineText());
                        // A color that cannot be parsed is only logged, and the text keeps the
                        // layout's color.
                        try {
                            topLine.setTextColor(Color.parseColor(foobarObject.getTopLineTextColor()));
                        } catch (Exception ex) {
                            Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + ex.toString());
                        }

                        // Font and gravity are applied only when an alignment is set. In that case
                        // getTopLineFont is compared with equals and must not be null.
                        if (foobarObject.getTopLineTextAlignment() != null) {
                            topLine.setTypeface(null, !foobarObject.getTopLineFont().equals("bold") ? Typeface.NORMAL : Typeface.BOLD);
                            switch (foobarObject.getTopLineTextAlignment()) {
                                case "center":
                                    topLine.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    topLine.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    topLine.setGravity(Gravity.RIGHT);
                            }
                        }
                        bottomLine.setText(foobarObject.getBottomLineText());
                        try {
                            // The subtitle color depends on how light the feed's primary color is:
                            // white on a dark primary, black on a light one.
                            bottomLine.setTextColor(!mAct.isLightColor(Color.parseColor(mainManifestFeed.getPrimaryHex())) ? Color.WHITE : Color.BLACK);
                        } catch (Exception ex) {
                            Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + ex.toString());
                        }
                        // Same rule as the top line: the font must be non-null whenever an
                        // alignment is set. The base face is sans-serif-light, made bold only for
                        // "bold".
                        if (foobarObject.getBottomLineTextAlignment() != null) {
                            bottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), !foobarObject.getBottomLineFont().equals("bold") ? Typeface.NORMAL : Typeface.BOLD);
                            switch (foobarObject.getBottomLineTextAlignment()) {
                                case "center":
                                    bottomLine.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    bottomLine.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    bottomLine.setGravity(Gravity.RIGHT);
                            }
                        }

                        // left icon
                        ImageView leftIcon = foobar.findViewById(R.id.foobar_left_icon);
                        // A left-button key takes precedence over the weather widget and the
                        // model's left icon. An empty key hides the icon but keeps its space.
                        if (mainManifestFeed.getNavBarLeftButtonKey() != null) {
                            switch (mainManifestFeed.getNavBarLeftButtonKey()) {
                                case "": {
                                    foobar.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                                } break;

                                default: {
                                    // Any non-empty key must name an entry in the feed's features,
                                    // or get returns null and getImage throws. A feature with no
                                    // image leaves the icon as the layout drew it, with no click
                                    // action.
                                    if (!mAct.isNullOrEmpty(mainManifestFeed.getFeatures().get(mainManifestFeed.getNavBarLeftButtonKey()).getImage())) {
                                        FeatureObject associatedFeature = mainManifestFeed.getFeatures().get(mainManifestFeed.getNavBarLeftButtonKey());
                                        // The menu icon is looked up by the feature's image name
                                        // and tinted with the top-line color computed above.
                                        leftIcon.setImageDrawable(ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon((associatedFeature).getImage()));
                                        leftIcon.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                        leftIcon.setOnClickListener((v) -> {
                                            // OCVDialog.currentDialog is read when the click
                                            // happens, not when the listener is set.
                                            ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, associatedFeature, OCVDialog.currentDialog);
                                        });
                                    }
                                }
                            }
                        } else if(mainManifestFeed.getNavBarLeftWeatherWidget()){
                            // The weather widget sits at the start edge and is centered
                            // vertically. The helper hides the left ImageView, whose space stays
                            // reserved because INVISIBLE keeps layout space.
                            buildWeatherWidget(
                                    foobarObject.getBackgroundColor(),
                                    foobarObject.getTopLineTextColor(),
                                    foobar,
                                    leftIcon,
                                    RelativeLayout.ALIGN_PARENT_START,
                                    RelativeLayout.CENTER_VERTICAL
                            );

                        } else {
                            // With no left icon the view is made INVISIBLE rather than GONE, so it
                            // still takes up its space in the bar.
                            if (mAct.isNullOrEmpty(foobarObject.getLeftIcon())) {
                                foobar.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                            } else {
                                switch (foobarObject.getLeftIcon()) {
                                    case "settings":
                                        buildSettingsWidget(
                                                foobarObject.getBackgroundColor(),
                                                foobar,
                                                leftIcon,
                                                RelativeLayout.ALIGN_PARENT_START,
                                                RelativeLayout.CENTER_VERTICAL);
                                        break;
                                    default:
                                        // Any other value is passed to Glide as an image source.
                                        Glide.with(mAct)
                                                .load(foobarObject.getLeftIcon())
                                                .into(leftIcon);
                                }

                            }
                        }

                        // right icon
                        ImageView rightIcon = foobar.findViewById(R.id.foobar_right_icon);
                        // The right icon follows the same rules as the left: empty means invisible
                        // but space kept, "settings" means the settings widget at the end edge,
                        // and anything else is loaded by Glide.
                        if (mAct.isNullOrEmpty(foobarObject.getRightIcon())) {
                            foobar.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (foobarObject.getRightIcon()) {
                                case "settings":
                                    buildSettingsWidget(
                                            foobarObject.getBackgroundColor(),
                                            foobar,
                                            rightIcon,
                                            RelativeLayout.ALIGN_PARENT_END,
                                            RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct)
                                            .load(foobarObject.getRightIcon())
                                            .into(rightIcon);
                            }

                        }

                        // center icon
                        if (mAct.isNullOrEmpty(foobarObject.getCenterIcon())) {
                            // Unlike the side icons, an empty center icon is GONE and gives up its
                            // space.
                            foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                        } else {
                            foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                            ImageView centerIcon = foobar.findViewById(R.id.foobar_center_icon);
                            switch (foobarObject.getCenterIcon()) {
                                case "settings": {
                                    // The built-in settings drawable is tinted only when a
                                    // top-line color exists. A click runs the settings feature
                                    // captured before the loop.
                                    centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                    if (!mAct.isNullOrEmpty(foobarObject.getTopLineTextColor())) {
                                        centerIcon.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                    }
                                    FeatureObject associatedFeature2 = settings;
                                    centerIcon.setOnClickListener((v) -> {
                                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, associatedFeature2, OCVDialog.currentDialog);
                                    });

                                } break;
                                default:
                                    // A nav bar image URL set earlier ends up here and is loaded
                                    // into the center icon.
                                    Glide.with(mAct)
                                            .load(foobarObject.getCenterIcon())
                                            .into(centerIcon);
                            }
                        }

                        // The toolbar is recorded and placed in whichever container topLayout
                        // selects, which is top unless section1 came earlier in the list.
                        addView(key, foobar, topLayout);

                        //#endregion
                        break;
                    }

                    // One block per line key. Each case differs only in which LineObject getter it
                    // reads; "line" and "line1" through "line4" are separate manifest entries.
                    case "line1": {
                        //#region Line1

                        LineObject line = mainManifestFeed.getLine1();
                        View lineView = new View(root.getContext());

                        try {
                            // The height is a whole number of dp. Text that is not a valid integer
                            // is only logged, and the view is then added without explicit layout
                            // params.
                            lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));

                        }
                        catch(Exception e) {OCVLog.e("OCV - Layout Error", "Line height is not valid.");}

                        // Unlike the height, a hex Color.parseColor cannot read is not caught, and
                        // it ends the whole build. A null LineObject also throws here or in the
                        // height step.
                        lineView.setBackgroundColor(Color.parseColor(line.getHex()));

                        addView(key, lineView, topLayout);

                        //#endregion

                        break;
                    }

                    // Same steps as line1, reading the feed's getLine entry.
                    case "line": {
                        //#region Line

                        LineObject line = mainManifestFeed.getLine();
                        View lineView = new View(root.getContext());

                        try {
                            // Same dp height rule: a non-integer height is only logged.
                            lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));

                        }
                        catch(Exception e) {OCVLog.e("OCV - Layout Error", "Line height is not valid.");}

                        lineView.setBackgroundColor(Color.parseColor(line.getHex()));

                        addView(key, lineView, topLayout);

                        //#endregion

                        break;
                    }

                    // Same steps as line1, reading getLine2.
                    case "line2": {
                        //#region Line2

                        LineObject line = mainManifestFeed.getLine2();
                        View lineView = new View(root.getContext());

                        try {
                            // A non-integer height is logged and the view keeps default params.
                            lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));

                        }
                        catch(Exception e) {OCVLog.e("OCV - Layout Error", "Line height is not valid.");}

                        lineView.setBackgroundColor(Color.parseColor(line.getHex()));

                        addView(key, lineView, topLayout);

                        //#endregion

                        break;
                    }

                    // Same steps as line1, reading getLine3.
                    case "line3": {
                        //#region Line3

                        LineObject line = mainManifestFeed.getLine3();
                        View lineView = new View(root.getContext());

                        try {
                            // A non-integer height is logged and the view keeps default params.
                            lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));

                        }
                        catch(Exception e) {OCVLog.e("OCV - Layout Error", "Line height is not valid.");}

                        lineView.setBackgroundColor(Color.parseColor(line.getHex()));

                        addView(key, lineView, topLayout);

                        //#endregion

                        break;
                    }

                    // Same steps as line1, reading getLine4.
                    case "line4": {
                        //#region Line4

                        LineObject line = mainManifestFeed.getLine4();
                        View lineView = new View(root.getContext());

                        try {
                            // A non-integer height is logged and the view keeps default params.
                            lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(line.getHeight()))));

                        }
                        catch(Exception e) {OCVLog.e("OCV - Layout Error", "Line height is not valid.");}

                        lineView.setBackgroundColor(Color.parseColor(line.getHex()));

                        addView(key, lineView, topLayout);

                        //#endregion

                        break;
                    }

                    // Section1 is built by its own builder into manifest_fill and stored directly,
                    // without going through addView. For ["toolbar","section1","label"], the
                    // toolbar goes to top and the label to bottom.
                    case "section1": {
                        //#region Section1
                        SectionOneBuilder builder = new SectionOneBuilder();
                        View sectionOne = builder.build(mAct, (FrameLayout) root.findViewById(R.id.manifest_fill), mainManifestFeed);
                        layoutViews.put(key, sectionOne);
                        // Every block after section1 goes to the bottom container, whatever its
                        // key.
                        topLayout = false;
                        //#endregion

                        break;
                    }

                    case "label1":
                    case "label": {
                        //#region Label

                        LabelObject labelObject = key.equals("label1") ? mainManifestFeed.getLabel1() : mainManifestFeed.getLabel();

                        TextView label = new TextView(mAct);

                        // label1 uses the default uniform autosize range. label is limited to 6 to
                        // 16 sp in 2 sp steps, so sizes 6, 8, ... 16.
                        if (key.equals("label1")) {
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else {
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, 6, 16, 2, TypedValue.COMPLEX_UNIT_SP);
                        }

                        label.setText(labelObject.getText());

                        // The label height is a dp integer. Unlike the line blocks, a non-numeric
                        // height is not caught here and throws NumberFormatException.
                        label.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(labelObject.getHeight()))));

                        if (!mAct.isNullOrEmpty(labelObject.getTextHex())) {
                            label.setTextColor(Color.parseColor(labelObject.getTextHex()));
                        }


                        // The background is set only when a hex is given, so without one the label
                        // keeps whatever background a plain TextView has.
                        if (!mAct.isNullOrEmpty(labelObject.getBackgroundHex())) {
                            label.setBackgroundColor(Color.parseColor(labelObject.getBackgroundHex()));
                        }

                        if (key.equalsIgnoreCase("label1")) {
                            // equalsIgnoreCase also matches "LABEL1", but that spelling never
                            // reaches this case, since the switch compares keys exactly.
                            label.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                        } else {
                            label.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                        }

                        if (!mAct.isNullOrEmpty(labelObject.getAlpha())) {
                            // Alpha is a fraction from 0 to 1, scaled to 0-255 and truncated. For
                            // example "0.5" gives 127. It changes the background drawable, so it
                            // depends on a background being present.
                            label.getBackground().setAlpha((int) (Float.valueOf(labelObject.getAlpha()) * 255));
                        }

                        if (!mAct.isNullOrEmpty(labelObject.getNumLines())) {
                            // numLines must be an integer string, or parseInt throws.
                            label.setMaxLines(Integer.parseInt(labelObject.getNumLines()));
                        }

                        if (!mAct.isNullOrEmpty(labelObject.getAlignment())) {
                            // Alignments other than left, center or right leave the gravity
                            // unchanged.
                            switch (labelObject.getAlignment()) {
                                case "left":
                                    label.setGravity(Gravity.LEFT);
                                    break;
                                case "center":
                                    label.setGravity(Gravity.CENTER);
                                    break;
                                case "right":
                                    label.setGravity(Gravity.RIGHT);
                                    break;
                            }
                        }

                        addView(key, label, topLayout);
                        //#endregion

                        break;
                    }

                    case "image": {
                        //#region Image

                        ImageObject image = mainManifestFeed.getImage();

                        // The image block, its optional side buttons and its height come from
                        // buildImageObject.
                        RelativeLayout imageLayout = buildImageObject(image);

                        addView(key, imageLayout, topLayout);

                        //#endregion

                        break;
                    }
                    case "image1": {
                        //#region Image

                        ImageObject image1 = mainManifestFeed.getImage1();

                        // Same as "image" but reads the feed's image1 entry.
                        RelativeLayout imageLayout = buildImageObject(image1);

                        addView(key, imageLayout, topLayout);

                        //#endregion

                        break;
                    }
                    case "weather": {
                        //#region Weather

                        //Used to pull temperatures for the weather view.
                        try {
                            // Here, unlike at the start of the build, bad or missing coordinates
                            // are caught and logged, and the widget is still built.
                            mAct.apiCoordinator.setLat(Double.valueOf(mainManifestFeed.getDefaultLat()));
                            mAct.apiCoordinator.setLon(Double.valueOf(mainManifestFeed.getDefaultLong()));
                        }
                        catch (Exception ex) {
                            OCVLog.d("OCV - Type Mismatch", "Not a valid default lat/long");
                        }

                        //custom view responsible for the weather card.
                        WeatherWidget weatherWidget = new WeatherWidget(mAct, mainManifestFeed.getWeatherBGHex(), mainManifestFeed.getIOSShowNavBar());
                        //when clicked we will run the weather feature (type 9)
                        weatherWidget.setOnClickListener((v) -> {
                            FeatureObject weather = new FeatureObject();
                            weather.setTitle("Weather");
                            weather.setAnalyticsName("weather");
                            weather.setType("9");

                            ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, weather, OCVDialog.currentDialog);
                        });

                        addView(key, weatherWidget, topLayout);

                        //#endregion

                        break;
                    }

                    case "ticker": {
                        //#region Ticker

                        //load ticker

                        TickerTape tickerTape = new TickerTape(mAct, mainManifestFeed.getTickerDefaultText(), mainManifestFeed.getTickerActiveTextHex(), mainManifestFeed.getTickerActiveHex(), mainManifestFeed.getTickerDefaultTextHex(), mainManifestFeed.getTickerDefaultHex());
                        // The ticker takes the default text and the four color settings from the
                        // feed and is added like any other block.
                        addView(key, tickerTape, topLayout);

                        //#endregion
                        break;
                    }

                    case "slider": {
                        //#region Slider

                        SliderObject sliderObject = mainManifestFeed.getSlider();

                        // With no slider object nothing is added for this key, and layoutViews
                        // keeps its earlier entry, if any.
                        if(sliderObject != null) {

                            RelativeLayout layout = new RelativeLayout(mAct);

                            // The height is the display width in pixels times the slider ratio.
                            // For example 1080 × 0.5 = 540 px. A ratio Float.valueOf cannot read
                            // throws.
                            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()))));

                            // The whole slider area can be clicked. Without an as-button key a
                            // click does nothing.
                            layout.setOnClickListener((v) -> {
                                if (sliderObject.getAsButtonKey() != null) {
                                    ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, mainManifestFeed.getFeatures().get(sliderObject.getAsButtonKey()), OCVDialog.currentDialog);
                                }
                            });

                            // The slider gets the same computed height as its wrapper layout.
                            Slider slider = new Slider(mAct, sliderObject.getSliderLink(), sliderObject.getSliderDelay());
                            slider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()))));
                            // A generated id lets the separator, overlays and settings button
                            // align to the slider.
                            slider.setId(View.generateViewId());

                            if (sliderObject.getWithHeaderOrFooter() != null) {
                                // Only "yes" adds the separator. It is added after the slider, so
                                // it draws over the slider's top edge, with its height in dp and
                                // its own hex.
                                if ("yes".equals(sliderObject.getWithHeaderOrFooter().getUseSeparatorLine())) {
                                    layout.addView(slider);
                                    View seperatorView = new View(mAct);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(sliderObject.getWithHeaderOrFooter().getSeparatorLineiOSHeight())));
                                    params.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                    seperatorView.setBackgroundColor(Color.parseColor(sliderObject.getWithHeaderOrFooter().getSeparatorLineHex()));
                                    seperatorView.setLayoutParams(params);
                                    layout.addView(seperatorView);
                                } else {
                                    layout.addView(slider);
                                }
                            } else {
                                layout.addView(slider);
                            }


                            // When the slider has buttons, this branch alone runs, and the
                            // settings button, header and footer overlays in the else branch are
                            // skipped.
                            if (sliderObject.getWithButtons() != null) {

                                LinearLayout buttons = new LinearLayout(mAct);
                                buttons.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                // Without a background hex the button row is never filled or
                                // added, so the slider appears without buttons.
                                if (!mAct.isNullOrEmpty(sliderObject.getWithButtons().getBgHex())) {
                                    buttons.setBackgroundColor(getSliderBGColor(sliderObject));
                                    // The weight sum equals the button count and each circle has
                                    // weight 1, so four buttons each take a quarter of the width.
                                    buttons.setWeightSum(sliderObject.getWithButtons().getButtons().size());

                                    for (String buttonKey : sliderObject.getWithButtons().getButtons()) {

                                        // Each key must exist in the feed's features, or feature
                                        // is null and the next line throws.
                                        FeatureObject feature = mainManifestFeed.getFeatures().get(buttonKey);

                                        // An image URL takes precedence over a named menu icon.
                                        // Otherwise both branches build the same circle and run
                                        // the feature on click.
                                        if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                                            CircleView circle = new CircleView(mAct,
                                                    feature.getTitle(),
                                                    sliderObject.getWithButtons().getTextHex(),
                                                    sliderObject.getWithButtons().getTextHex(),
                                                    feature.getImageURL(),
                                                    () -> {
                                                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, feature, OCVDialog.currentDialog);
                                                    },
                                                    !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                            circle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                            buttons.addView(circle);

                                        } else {
                                            CircleView circle = new CircleView(mAct,
                                                    feature.getTitle(),
                                                    sliderObject.getWithButtons().getTextHex(),
                                                    sliderObject.getWithButtons().getTextHex(),
                                                    ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(feature.getImage()),
                                                    () -> {
                                                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, feature, OCVDialog.currentDialog);
                                                    },
                                                    !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                            circle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                            buttons.addView(circle);
                                        }
                                    }
                                    // Circle sizes depend on the slider's measured height, which
                                    // is known only after layout. The listener removes itself
                                    // first, so this resize runs once.
                                    buttons.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            buttons.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            for (int i = 0; i < buttons.getChildCount(); i++) {
                                                View view = buttons.getChildAt(i);
                                                if (view instanceof CircleView) {
                                                    //new size : the slider's height - 1.2x the height of the text - a constant spacing
                                                    ViewGroup.LayoutParams parms = view.findViewById(R.id.circle_constraint).getLayoutParams();
                                                    // Example: slider 540 px tall, text 50 px, density 2
                                                    // so getDP(20) is 40. Then im = 540 - 60 - 40 = 440,
                                                    // so each circle is 440 × 440 px.
                                                    int im = slider.getMeasuredHeight() - (int) (view.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2) - mAct.getDP(20);
                                                    // min with Integer.MAX_VALUE returns im unchanged,
                                                    // so a negative im stays negative.
                                                    parms.height = Math.min(im, Integer.MAX_VALUE);
                                                    parms.width = Math.min(im, Integer.MAX_VALUE);
                                                    view.findViewById(R.id.circle_constraint).setLayoutParams(parms);

                                                    // The inner padding is one twelfth of the size: 440
                                                    // / 12 = 36 px with integer division.
                                                    int padding = (im / 12);
                                                    View circle = view.findViewById(R.id.circle);
                                                    circle.setPadding(padding, padding, padding, padding);

                                                }
                                            }
                                        }
                                    });

                                    // Padding of 10 dp on each side keeps the circles off the
                                    // row's edges.
                                    buttons.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                                    layout.addView(buttons);
                                }

                            } else {
                                // The settings button, header overlay and footer overlay are
                                // checked independently, so a slider can show any combination of
                                // them.
                                if (sliderObject.getSliderShowsSettings()) {
                                    View settingsView;
                                    // Any position ending in "Left" uses the left-hand layout.
                                    // Every other value, null excepted, uses the right-hand one.
                                    if (sliderObject.getSliderShowsSettingsPosition().endsWith("Left")) {
                                        settingsView = inflater.inflate(R.layout.settings_left, null, false);
                                    } else {
                                        settingsView = inflater.inflate(R.layout.settings_right, null, false);
                                    }

                                    // The view is attached first, so the RelativeLayout params set
                                    // next belong to its slider parent.
                                    layout.addView(settingsView);

                                    settingsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) settingsView.getLayoutParams();

                                    // topLeft and topRight align to the slider's top. bottomRight
                                    // adds end alignment and falls through to the bottom rule. Any
                                    // other position adds no rule, which leaves the button at the
                                    // layout's top-left.
                                    switch (sliderObject.getSliderShowsSettingsPosition()) {
                                        case "topLeft": {
                                            param.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                        }
                                        break;
                                        case "topRight": {
                                            param.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                            param.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        }
                                        break;
                                        case "bottomRight": {
                                            param.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        }
                                        // falls through to also align to the bottom
                                        case "bottomLeft": {
                                            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        }
                                        break;
                                    }

                                    settingsView.setLayoutParams(param);

                                    TextView text = settingsView.findViewById(R.id.settings_text);
                                    MaterialIconView icon = settingsView.findViewById(R.id.settings_icon);

                                    // One hex colors the text and the icon. The circle behind them
                                    // turns black for a light hex and white for a dark one, so the
                                    // button stays visible.
                                    if (!mAct.isNullOrEmpty(sliderObject.getSliderShowsSettingsHex())) {
                                        text.setTextColor(Color.parseColor(sliderObject.getSliderShowsSettingsHex()));
                                        icon.setColor(Color.parseColor(sliderObject.getSliderShowsSettingsHex()));

                                        Drawable circle = settingsView.findViewById(R.id.settings_bg).getBackground();
                                        circle.setColorFilter(mAct.isLightColor(Color.parseColor(sliderObject.getSliderShowsSettingsHex())) ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                        settingsView.findViewById(R.id.settings_bg).setBackground(circle);
                                    }
                                    // Only the string "false" hides the text. Null or any other
                                    // value shows it.
                                    if ("false".equals(sliderObject.getSliderShowsSettingsTextAndIcon())) {
                                        text.setVisibility(View.GONE);
                                    } else {
                                        text.setVisibility(View.VISIBLE);
                                    }

                                    settingsView.setOnClickListener((v) -> {
                                        // The settings screen gets a new ArrayList copy of the
                                        // feed's languages.
                                        mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(new OCVArgs(new SerialPair("languages", new ArrayList<>(mainManifestFeed.getLanguages()))), mAct));
                                    });
                                }


                                // The header overlay adds a colored band above or below the
                                // slider. It makes the wrapper taller by the band's height instead
                                // of covering the slider.
                                if (sliderObject.getWithHeaderOrFooter() != null) {
                                    SliderOverlayHeaderFooterObject overlay = sliderObject.getWithHeaderOrFooter();

                                    RelativeLayout headerLayout = new RelativeLayout(mAct);
                                    headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    layout.addView(headerLayout);

                                    RelativeLayout left = new RelativeLayout(mAct);
                                    // Here the overlay percent is used as a fraction. With width
                                    // 1080, ratio 0.5 and percent 0.25, the band is 1080 × 0.5 ×
                                    // 0.25 = 135 px.
                                    left.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderOverlayPercentOfSlideriOS()))));

                                    // The wrapper grows to band plus slider: 135 + 540 = 675 px in
                                    // the example above.
                                    layout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderOverlayPercentOfSlideriOS())
                                                    + (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio())))));

                                    try {
                                        // The band color is the overlay hex with the overlay alpha
                                        // (0 to 1 scaled to 255). If either cannot be parsed, the
                                        // band has no background.
                                        left.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(overlay.getSliderOverlayBackgroundHex()), (int) (Float.valueOf(overlay.getSliderOverlayBackgroundAlpha()) * 255)));
                                    } catch (Exception ex) {
                                        // invalid colors are ignored
                                    }
                                    headerLayout.addView(left);

                                    ImageView leftIcon = new ImageView(mAct);
                                    ImageView rightIcon = new ImageView(mAct);

                                    ImageView centerIcon = new ImageView(mAct);
                                    // Icon heights treat their percent as whole percent (× 0.01),
                                    // unlike the band. For example 1080 × 0.5 × 40 × 0.01 = 216
                                    // px.
                                    centerIcon.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeCenterPercentOfSliderHeight()) * 0.01)));

                                    leftIcon.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01)));
                                    rightIcon.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01)));

                                    centerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    leftIcon.setScaleType(ImageView.ScaleType.FIT_START);
                                    rightIcon.setScaleType(ImageView.ScaleType.FIT_END);

                                    // The center image is loaded only from a URL. It has no
                                    // weather or settings choice.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderLargeCenterImageURL())) {
                                        Glide.with(mAct)
                                                .load(overlay.getSliderLargeCenterImageURL())
                                                .into(centerIcon);
                                    }

                                    if (!mAct.isNullOrEmpty(overlay.getSliderLargeLeftImageURL())) {

                                        // "weather" and "settings" build widgets inside the band
                                        // and hide leftIcon. Any other value is loaded into
                                        // leftIcon by Glide.
                                        switch (overlay.getSliderLargeLeftImageURL()) {
                                            case "weather":
                                                // The widget text color is fixed to white here
                                                // instead of coming from the overlay.
                                                buildWeatherWidget(
                                                        overlay.getSliderOverlayBackgroundHex(),
                                                        "#ffffff",
                                                        left,
                                                        leftIcon,
                                                        RelativeLayout.ALIGN_PARENT_LEFT,
                                                        RelativeLayout.CENTER_VERTICAL
                                                );
                                                break;
                                            case "settings":
                                                buildSettingsWidget(
                                                        overlay.getSliderOverlayBackgroundHex(),
                                                        left,
                                                        leftIcon,
                                                        RelativeLayout.ALIGN_PARENT_LEFT,
                                                        RelativeLayout.CENTER_VERTICAL);
                                                break;
                                            default:
                                                Glide.with(mAct)
                                                        .load(overlay.getSliderLargeLeftImageURL())
                                                        .into(leftIcon);
                                        }

                                    }
                                    if (!mAct.isNullOrEmpty(overlay.getSliderLargeRightImageURL())) {

                                        // The right image follows the same three choices as the
                                        // left, using the right edge.
                                        switch (overlay.getSliderLargeRightImageURL()) {
                                            case "weather":
                                                buildWeatherWidget(
                                                        overlay.getSliderOverlayBackgroundHex(),
                                                        "#ffffff",
                                                        left,
                                                        rightIcon,
                                                        RelativeLayout.ALIGN_PARENT_RIGHT,
                                                        RelativeLayout.CENTER_VERTICAL
                                                );
                                                break;
                                            case "settings":
                                                buildSettingsWidget(
                                                        overlay.getSliderOverlayBackgroundHex(),
                                                        left,
                                                        rightIcon,
                                                        RelativeLayout.ALIGN_PARENT_RIGHT,
                                                        RelativeLayout.CENTER_VERTICAL);
                                                break;
                                            default:
                                                Glide.with(mAct)
                                                        .load(overlay.getSliderLargeRightImageURL())
                                                        .into(rightIcon);
                                        }

                                    }

                                    // The icons are added after the band, so they draw on top of
                                    // it.
                                    headerLayout.addView(centerIcon);
                                    headerLayout.addView(leftIcon);
                                    headerLayout.addView(rightIcon);

                                    RelativeLayout.LayoutParams centerIcParam = (RelativeLayout.LayoutParams) centerIcon.getLayoutParams();
                                    centerIcParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
                                    leftParam.addRule(RelativeLayout.ALIGN_PARENT_START);

                                    RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
                                    rightParam.addRule(RelativeLayout.ALIGN_PARENT_END);

                                    RelativeLayout.LayoutParams topParam = (RelativeLayout.LayoutParams) left.getLayoutParams();

                                    // "bottom" pins the band and all three icons to the bottom of
                                    // the header layout. Any other position pins the slider to the
                                    // bottom instead, leaving the band above it.
                                    if (overlay.getSliderOverlayPosition().equals("bottom")) {
                                        centerIcParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        leftParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        topParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        rightParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    } else {
                                        RelativeLayout.LayoutParams sliderParam = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                                        sliderParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    }

                                    // The ids are assigned only after the rules above are set, and
                                    // no rule in this block refers to them.
                                    centerIcon.setId(View.generateViewId());
                                    leftIcon.setId(View.generateViewId());
                                    rightIcon.setId(View.generateViewId());


                                    RelativeLayout.LayoutParams titleOnLeft;
                                    RelativeLayout.LayoutParams subtitleOnLeft;

                                    //TITLE
                                    AppCompatTextView sliderOverlayTitle = new AppCompatTextView(mAct);

                                    // The title color and size are applied only when given. The
                                    // size is set in dip from a whole number.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleTextHex())) {
                                        sliderOverlayTitle.setTextColor(Color.parseColor(overlay.getSliderOverlayTitleTextHex()));
                                    }
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleFontSize())) {
                                        sliderOverlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(overlay.getSliderOverlayTitleFontSize()));
                                    }
                                    // A vertical container centered in the band stacks the title
                                    // over the subtitle.
                                    LinearLayout container = new LinearLayout(mAct);
                                    container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    container.setOrientation(LinearLayout.VERTICAL);
                                    container.setGravity(Gravity.CENTER_VERTICAL
                                    );
                                    left.addView(container);
                                    sliderOverlayTitle.setText(overlay.getSliderOverlayTitle());
                                    sliderOverlayTitle.setTypeface(Typeface.DEFAULT_BOLD);
                                    sliderOverlayTitle.setId(View.generateViewId());
                                    // The title is limited to one line, and autosize shrinks it to
                                    // fit.
                                    sliderOverlayTitle.setMaxLines(1);
                                    sliderOverlayTitle.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
                                    sliderOverlayTitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), 0);
                                    TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlayTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    // A given title font size replaces the default autosize from the
                                    // line above with a range from 12sp to it, in 1sp steps. The
                                    // font size must be an integer greater than 12, because the
                                    // autosize configuration rejects a maximum that is not above
                                    // the minimum. The same rule applies to the subtitle size.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleFontSize())) {
                                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlayTitle, 12, Integer.parseInt(overlay.getSliderOverlayTitleFontSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                    }

                                    // The subtitle starts with default uniform autosize. A given
                                    // size replaces it with a range of 12 sp up to that size.
                                    AppCompatTextView sliderOverlaySubtitle = new AppCompatTextView(mAct);
                                    TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlaySubtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlaySubtitleFontSize())) {
                                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlaySubtitle, 12, Integer.parseInt(overlay.getSliderOverlaySubtitleFontSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                    }
                                    sliderOverlaySubtitle.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
                                    sliderOverlaySubtitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlaySubtitleTextHex())) {
                                        sliderOverlaySubtitle.setTextColor(Color.parseColor(overlay.getSliderOverlaySubtitleTextHex()));
                                    }
                                    sliderOverlaySubtitle.setText(overlay.getSliderOverlaySubtitle());
                                    sliderOverlaySubtitle.setId(View.generateViewId());
                                    left.setId(View.generateViewId());

                                    // The left and right margins equal the left and right icon
                                    // heights, computed the same way as above. This keeps the text
                                    // clear of the icons, e.g. 216 px for a 40 percent icon.
                                    titleOnLeft = (RelativeLayout.LayoutParams) sliderOverlayTitle.getLayoutParams();
                                    titleOnLeft.setMargins(
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01), 0,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01), 0);

                                    subtitleOnLeft = (RelativeLayout.LayoutParams) sliderOverlaySubtitle.getLayoutParams();
                                    subtitleOnLeft.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01), 0,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01), 0);

                                    left.setId(View.generateViewId());

                                    // Only left, center and right are handled. Other values keep
                                    // the default gravity of both views.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTextAlignment())) {
                                        switch (overlay.getSliderOverlayTextAlignment()) {
                                            case "left": {
                                                sliderOverlayTitle.setGravity(Gravity.LEFT);
                                                sliderOverlaySubtitle.setGravity(Gravity.LEFT);
                                            }
                                            break;
                                            case "center": {
                                                sliderOverlayTitle.setGravity(Gravity.CENTER);
                                                sliderOverlaySubtitle.setGravity(Gravity.CENTER);
                                            }
                                            break;
                                            case "right": {
                                                sliderOverlayTitle.setGravity(Gravity.RIGHT);
                                                sliderOverlaySubtitle.setGravity(Gravity.RIGHT);
                                            }
                                        }
                                    }

                                    container.addView(sliderOverlayTitle);
                                    container.addView(sliderOverlaySubtitle);

                                }


                                // The footer overlay covers the top of the slider area with a band
                                // of its own. Its images are square, sized from the same percents
                                // as the header icons.
                                if (sliderObject.getOverlay() != null) {
                                    SliderOverlayHeaderFooterObject overlay = sliderObject.getOverlay();

                                    RelativeLayout bot = new RelativeLayout(mAct);
                                    bot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                    RelativeLayout.LayoutParams botParam = (RelativeLayout.LayoutParams) bot.getLayoutParams();
                                    // The footer's holder starts at the slider's top edge, so the
                                    // band and images overlay the slider itself.
                                    botParam.addRule(RelativeLayout.ALIGN_TOP, slider.getId());

                                    layout.addView(bot);

                                    RelativeLayout footer = new RelativeLayout(mAct);
                                    // The band height follows the header formula: width × ratio ×
                                    // overlay fraction. Unlike the header, its color and alpha are
                                    // not wrapped in a try, so bad values throw.
                                    footer.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderOverlayPercentOfSlideriOS()))));
                                    footer.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(overlay.getSliderOverlayBackgroundHex()), (int) (Float.valueOf(overlay.getSliderOverlayBackgroundAlpha()) * 255)));
                                    bot.addView(footer);

                                    // The left image box side is width × ratio × percent × 0.01,
                                    // e.g. 1080 × 0.5 × 30 × 0.01 = 162 px, giving a 162 × 162
                                    // box.
                                    int maxHeightLeft = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01);

                                    int maxHeightRight = (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01);

                                    ImageView footerImageLeft = new ImageView(mAct);
                                    ImageView footerImageRight = new ImageView(mAct);

                                    footerImageLeft.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(maxHeightLeft,
                                            maxHeightLeft));
                                    footerImageRight.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(maxHeightRight,
                                            maxHeightRight));

                                    footerImageLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    footerImageRight.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                    // Footer images are loaded only from URLs. There is no weather
                                    // or settings choice here.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderLargeLeftImageURL())) {
                                        Glide.with(mAct)
                                                .load(overlay.getSliderLargeLeftImageURL())
                                                .into(footerImageLeft);
                                    }
                                    if (!mAct.isNullOrEmpty(overlay.getSliderLargeRightImageURL())) {
                                        Glide.with(mAct)
                                                .load(overlay.getSliderLargeRightImageURL())
                                                .into(footerImageRight);
                                    }

                                    bot.addView(footerImageLeft);
                                    bot.addView(footerImageRight);

                                    RelativeLayout.LayoutParams footerImageRightParam = (RelativeLayout.LayoutParams) footerImageRight.getLayoutParams();
                                    footerImageRightParam.addRule(RelativeLayout.ALIGN_PARENT_END);

                                    // "bottom" moves the band and both images to the bottom of the
                                    // holder. The right image is already pinned to the end edge
                                    // either way.
                                    if (overlay.getSliderOverlayPosition().equals("bottom")) {
                                        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) footerImageLeft.getLayoutParams();
                                        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        RelativeLayout.LayoutParams lparam2 = (RelativeLayout.LayoutParams) footer.getLayoutParams();
                                        lparam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        footerImageRightParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                    }

                                    footerImageLeft.setId(View.generateViewId());
                                    footerImageRight.setId(View.generateViewId());

                                    //TITLE
                                    AppCompatTextView sliderOverlayTitle = new AppCompatTextView(mAct);

                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleTextHex())) {
                                        sliderOverlayTitle.setTextColor(Color.parseColor(overlay.getSliderOverlayTitleTextHex()));
                                    }
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleFontSize())) {
                                        // Same rule as the header title: the font size must be a
                                        // whole number, since Integer.valueOf throws otherwise.
                                        sliderOverlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(overlay.getSliderOverlayTitleFontSize()));
                                    }
                                    LinearLayout container = new LinearLayout(mAct);
                                    container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    container.setOrientation(LinearLayout.VERTICAL
                                    );
                                    container.setGravity(Gravity.CENTER_VERTICAL);
                                    footer.addView(container);
                                    sliderOverlayTitle.setText(overlay.getSliderOverlayTitle());
                                    sliderOverlayTitle.setTypeface(Typeface.DEFAULT_BOLD);
                                    sliderOverlayTitle.setId(View.generateViewId());
                                    sliderOverlayTitle.setMaxLines(1);
                                    sliderOverlayTitle.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
                                    sliderOverlayTitle.setTag("sliderOverlayTitle");
                                    // The title gets a 4 dp inset with a 2 dp bottom, so it sits
                                    // close to the subtitle below it.
                                    sliderOverlayTitle.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(2));
                                    TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlayTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    // The minimum here is 8sp, so given footer font sizes must be
                                    // integers greater than 8.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTitleFontSize())) {
                                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlayTitle, 8, Integer.parseInt(overlay.getSliderOverlayTitleFontSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                    }

                                    AppCompatTextView sliderOverlaySubtitle = new AppCompatTextView(mAct);
                                    TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlaySubtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlaySubtitleFontSize())) {
                                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlaySubtitle, 8, Integer.parseInt(overlay.getSliderOverlaySubtitleFontSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                    }
                                    sliderOverlaySubtitle.setPadding(mAct.getDP(4), mAct.getDP(2), mAct.getDP(4), mAct.getDP(2));
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlaySubtitleTextHex())) {
                                        sliderOverlaySubtitle.setTextColor(Color.parseColor(overlay.getSliderOverlaySubtitleTextHex()));
                                    } else {
                                        // With no subtitle color the title is stretched to full
                                        // height and centered, so it fills the band alone.
                                        sliderOverlayTitle.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) sliderOverlayTitle.getLayoutParams();
                                        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
                                        layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, footer.getId());
                                        layoutParam.addRule(RelativeLayout.ALIGN_TOP, footer.getId());
                                    }
                                    sliderOverlaySubtitle.setText(overlay.getSliderOverlaySubtitle());
                                    sliderOverlaySubtitle.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
                                    // This padding replaces the one set above, leaving a 6 dp
                                    // inset on the sides and bottom and none on top.
                                    sliderOverlaySubtitle.setPadding(mAct.getDP(6), 0, mAct.getDP(6), mAct.getDP(6));
                                    sliderOverlaySubtitle.setTag("sliderOverlaySubtitle");
                                    sliderOverlaySubtitle.setId(View.generateViewId());

                                    // Same margins as the header text: left and right equal the
                                    // left and right image sides.
                                    RelativeLayout.LayoutParams titleOnLeft = (RelativeLayout.LayoutParams) sliderOverlayTitle.getLayoutParams();
                                    titleOnLeft.setMargins(
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01), 0,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01), 0);

                                    RelativeLayout.LayoutParams subtitleOnLeft = (RelativeLayout.LayoutParams) sliderOverlaySubtitle.getLayoutParams();
                                    subtitleOnLeft.setMargins((int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                            Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeLeftPercentOfSliderHeight()) * 0.01), 0,
                                            (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() *
                                                    Float.valueOf(sliderObject.getSliderRatio()) * Float.valueOf(overlay.getSliderLargeRightPercentOfSliderHeight()) * 0.01), 0);

                                    footer.setId(View.generateViewId());
                                    // Unlike the header, left and right gravity also center
                                    // vertically.
                                    if (!mAct.isNullOrEmpty(overlay.getSliderOverlayTextAlignment())) {
                                        switch (overlay.getSliderOverlayTextAlignment()) {
                                            case "left": {
                                                sliderOverlayTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                                sliderOverlaySubtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            }
                                            break;
                                            case "center": {
                                                sliderOverlayTitle.setGravity(Gravity.CENTER);
                                                sliderOverlaySubtitle.setGravity(Gravity.CENTER);
                                            }
                                            break;
                                            case "right": {
                                                sliderOverlayTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                                sliderOverlaySubtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                            }
                                        }
                                    }

                                    container.addView(sliderOverlayTitle);
                                    container.addView(sliderOverlaySubtitle);
                                }


                            }

                            // The wrapper holding the slider and any buttons or overlays is added
                            // once, after all its children are in place.
                            addView(key, layout, topLayout);
                        }

                        //#endregion
                        break;
                    }

                    case "widget": {
                        //#region Widget

                        View widgetLayout = inflater.inflate(R.layout.widget_container_layout, root, true);

                        LinearLayout cardView = widgetLayout.findViewById(R.id.widget_card);
                        ViewGroup.LayoutParams params = cardView.getLayoutParams();
                        DisplayMetrics metrics = new DisplayMetrics();
                        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        if (mainManifestFeed.getWidget() != null) {
                            // The card height is the screen width in pixels times the widget
                            // ratio, e.g. 1080 × 0.6 = 648 px.
                            params.height = (int) (metrics.widthPixels * mainManifestFeed.getWidget().getRatio());
                        }
                        cardView.setLayoutParams(params);


                        vPager = new ViewPager2(mAct);
                        // The pager used from here on, and by the auto-slide runnable, is the one
                        // inside the inflated card.
                        vPager = cardView.findViewById(R.id.widget_container);
                        TabLayout tabLayout = cardView.findViewById(R.id.tab_layout);

                        if (mainManifestFeed.getWidget() != null) {
                            // The card background uses the feed's nav bar color, which must parse
                            // when a widget is present.
                            cardView.setBackgroundColor(Color.parseColor(mainManifestFeed.getNavBarColor()));
                            WidgetContainerAdapter adapter = new WidgetContainerAdapter(mAct, mainManifestFeed);
                            vPager.setAdapter(adapter);
                            // State saving is turned off, so the pager does not restore an old
                            // page or adapter state on recreation.
                            vPager.setSaveEnabled(false);
                            vPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
                            vPager.setPageTransformer(new DepthPageTransformer());
                            if (mainManifestFeed.getWidget().getShowIndicators()) {
                                // Indicators are tabs linked to the pager with no titles. Without
                                // indicators the tab row is hidden.
                                new TabLayoutMediator(tabLayout, vPager, (TabLayout.Tab tab, int position) -> {
                                    //No titles
                                }).attach();
                            } else {
                                tabLayout.setVisibility(View.GONE);
                            }
                            addView(key, cardView, topLayout);

                            // One view of type "youtube" is enough to turn off auto-sliding for
                            // the whole widget.
                            boolean youtube = false;
                            for (WidgetView view : mainManifestFeed.getWidget().getViews()) {
                                if (view.getType().equals("youtube")) {
                                    youtube = true;
                                    break;
                                }
                            }

                            // Auto-slide needs a delay that is non-null and not zero. A delay of
                            // 0.0 or a youtube view leaves paging to the user only.
                            if (mainManifestFeed.getWidget().getDelay() != null && !mainManifestFeed.getWidget().getDelay().equals(0.0) && !youtube) {
                                // The delay is in seconds and truncated to whole seconds: 5.0
                                // gives 5000 ms, 2.5 gives 2000 ms.
                                long ms = mainManifestFeed.getWidget().getDelay().longValue() * 1000L;
                                startAutoSlider(adapter.getItemCount(), ms, true);

                                vPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                        // Idle restarts the countdown, and dragging or settling
                                        // cancels it. So after a manual swipe, the next automatic
                                        // move waits a full delay.
                                        startAutoSlider(adapter.getItemCount(), ms, state == ViewPager2.SCROLL_STATE_IDLE);
                                        super.onPageScrollStateChanged(state);
                                    }
                                });
                            }
                        } else {
                            // The inflated widget layout stays attached to root, because addView
                            // is called only in the branch above.
                            Toast.makeText(mAct, "Widget not setup correctly", Toast.LENGTH_LONG).show();
                        }

                        //#endregion

                        break;
                    }

                    case "consolidatedSearch": {

                        Log.d("SEARCH", "BUILDING");

                        ViewGroup vg = (ViewGroup) LayoutInflater.from(mAct).inflate(R.layout.toolbar_v, null);
                        // The search bar's background is set to the app color before it is placed.
                        mAct.updateBGToAppColor(vg);

                        EditText et = vg.findViewById(R.id.foobar_search);

                        // The dropdown and its listeners are set up after the first layout, once
                        // the field is measured. The listener removes itself, so setup happens
                        // once.
                        et.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                et.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // The result list fills the width and wraps its height. It takes
                                // keyboard input only when needed and resizes for the soft
                                // keyboard.
                                final PopupWindow dropDown = new PopupWindow(LayoutInflater.from(mAct).inflate(R.layout.search_list, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                dropDown.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                                dropDown.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                                et.setOnFocusChangeListener((v, hasFocus) -> {
                                    // The dropdown opens on focus only when it is not already
                                    // showing. The cast requires the activity to be a
                                    // ManifestActivity.
                                    if (v == et && hasFocus && !dropDown.isShowing()) {
                                        vg.findViewById(R.id.foobar_cancel).setVisibility(View.VISIBLE);
                                        ((ManifestActivity) mAct).silenceBack = true;
                                        // On API 24 alone the popup is placed at window
                                        // coordinates: for a field top at 300 px, 100 px tall and
                                        // getDP(8) of 16, y is 416. Other versions anchor it below
                                        // the field.
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                                            int[] location = new int[2];
                                            et.getLocationInWindow(location);
                                            dropDown.showAtLocation(mAct.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, mAct.getDP(8) + location[1] + et.getHeight());
                                        } else {
                                            dropDown.showAsDropDown(et, 0, mAct.getDP(8), Gravity.END);
                                        }
                                        Log.d("DROP DOWN", "ACTIVATED");

                                    }
                                });
                                // Cancel hides the keyboard, drops focus, hides itself, clears
                                // silenceBack and closes the dropdown. Choosing a result triggers
                                // the same steps.
                                vg.findViewById(R.id.foobar_cancel).setOnClickListener(v -> {
                                    mAct.hideKeyboard();
                                    et.clearFocus();
                                    v.setVisibility(View.GONE);
                                    ((ManifestActivity) mAct).silenceBack = false;
                                    dropDown.dismiss();
                                });

                                RecyclerView rv = dropDown.getContentView().findViewById(R.id.search_list);
                                rv.setLayoutManager(new LinearLayoutManager(mAct));

                                // Clearing the text fires the text watcher, which refilters and
                                // hides the clear button.
                                vg.findViewById(R.id.clear).setOnClickListener(v -> et.setText(""));
                                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);

                                        // Any vertical scroll of the results hides the keyboard.
                                        if (dy != 0) {
                                            mAct.hideKeyboard();
                                        }
                                    }
                                });

                                // The adapter and the parser callback share this vector, and
                                // results are appended to it when the download finishes.
                                Vector<OCVItem> items = new Vector<>();

                                BaseAdapter adapter = new BaseAdapter<SearchViewHolder, OCVItem>(mAct, rv, items, R.layout.search_item) {
                                    @Override
                                    protected SearchViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                                        return new SearchViewHolder(getView(parent));
                                    }

                                    @Override
                                    public void onBind(final SearchViewHolder holder, final OCVItem item, int position) {
                                        // Titles are shown in upper case using English rules.
                                        holder.title.setText(item.getTitle().toUpperCase(Locale.ENGLISH));

                                        // The list icon shows only for items with a non-empty
                                        // title.
                                        if (!item.getTitle().isEmpty()) {
                                            holder.iv.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.iv.setVisibility(View.GONE);
                                        }

                                        // Cancel runs first, so the dropdown and keyboard close
                                        // before the item's page opens with its title and item as
                                        // arguments.
                                        holder.itemView.setOnClickListener((v2) -> {
                                            vg.findViewById(R.id.foobar_cancel).callOnClick();

                                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                                            new SerialPair("title", item.getTitle()),
                                                            new SerialPair("item", item)),
                                                    mAct));
                                        });
                                    }

                                    @Override
                                    protected boolean inFilter(OCVItem item, String text) {
                                        // Matching ignores case and checks title or description.
                                        // For example "park" matches a description "Parking
                                        // permits".
                                        boolean titleContains = item.getTitle().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH));
                                        boolean descriptionContains = item.getDescription().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH));
                                        return titleContains || descriptionContains;
                                    }
                                };

                                RelativeLayout loadingLayout = dropDown.getContentView().findViewById(R.id.search_downloading);
                                TextView progress = loadingLayout.findViewById(R.id.search_progress);
                                ProgressBar mpbSearch = loadingLayout.findViewById(R.id.pb_search);

                                et.addTextChangedListener(new QuickTextWatcher() {
                                    @Override
                                    public void onTextUpdated(String s) {
                                        // Every text change refilters and shows the clear button
                                        // only while there is text.
                                        adapter.filter(s);
                                        vg.findViewById(R.id.clear).setVisibility(mAct.isNullOrEmpty(s) ? View.GONE : View.VISIBLE);
                                    }
                                });

                                // The download address includes the app id from the API
                                // coordinator.
                                String url = "https://cdn.launchpad.example/apps/" + mAct.apiCoordinator.getAppID() + "/public/consolidated_download.json";
                                ConsolidatedParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                                    @Override
                                    public void receive(Vector<OCVItem> value) {
                                        // The loading view hides on any result. Non-empty results
                                        // are sorted by title and appended to the shared items.
                                        loadingLayout.setVisibility(View.GONE);
                                        if (value.size() > 0) {
                                            value.sort((ocvItem, ocvItem2) -> ocvItem.getTitle().compareTo(ocvItem2.getTitle()));
                                            items.addAll(value);
                                        }
                                    }

                                    @Override
                                    public void error(String error) {

                                    }
                                }, url, new ValueDelegate<Float>() {
                                    @Override
                                    public void execute(Float value) {
                                        // Progress arrives as a fraction and is applied on the UI
                                        // thread: 0.42 shows 42 on the bar and "42%" in the text.
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mpbSearch.setProgress((int) (value * 100));
                                                OCVLog.d("OCV - Information",(int)(value*100) + "% downloaded");
                                                progress.setText("Downloading Search Data \n" + (int)(value*100)+"%");
                                            }
                                        });
                                    }

                                    @Override
                                    public void execute() {

                                    }
                                });
                            }
                        });

                        addView(key, vg, topLayout);

                        //#endregion

                        break;
                    }

                    // Unlike "toolbar", this bar's settings come from the feed's own FoobarObject,
                    // and its background uses its own color and alpha, e.g. alpha "0.9" gives 229.
                    case "foobar": {
                        //#region Foobar
                        RelativeLayout foobar = (RelativeLayout) inflater.inflate(R.layout.foobar, null, false);

                        FoobarObject foobarObject = mainManifestFeed.getFoobar();
                        foobar.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(foobarObject.getBackgroundColor()), (int) (Float.valueOf(foobarObject.getAlpha()) * 255)));

                        TextView topLine = foobar.findViewById(R.id.foobar_title);
                        TextView bottomLine = foobar.findViewById(R.id.foobar_subtitle);

                        //fixes foobar spacing when there is no subtitle (bottom) line of text.
                        switch (foobarObject.getNumLines()) {
                            case "zero":
                            case "0": {
                                foobar.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                                topLine.setVisibility(View.GONE);
                            }
                            case "one":
                            case "1": {
                                bottomLine.setVisibility(View.GONE);
                                topLine.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(topLine, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                            }
                            break;
                        }

                        topLine.setText(foobarObject.getTopLineText());
                        try {
                            topLine.setTextColor(Color.parseColor(foobarObject.getTopLineTextColor()));
                        } catch (Exception ex) {
                            // invalid colors are ignored
                        }
                        if (foobarObject.getTopLineTextAlignment() != null) {
                            // As in the toolbar, font and gravity apply only with an alignment
                            // set, and then the font must not be null.
                            topLine.setTypeface(null, !foobarObject.getTopLineFont().equals("bold") ? Typeface.NORMAL : Typeface.BOLD);
                            switch (foobarObject.getTopLineTextAlignment()) {
                                case "center":
                                    topLine.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    topLine.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    topLine.setGravity(Gravity.RIGHT);
                            }
                        }
                        bottomLine.setText(foobarObject.getBottomLineText());
                        try {
                            // The subtitle uses the model's own color. A value that cannot be
                            // parsed keeps the layout color.
                            bottomLine.setTextColor(Color.parseColor(foobarObject.getBottomLineTextColor()));
                        } catch (Exception ex) {
                            // invalid colors are ignored
                        }
                        if (foobarObject.getBottomLineTextAlignment() != null) {
                            bottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), !foobarObject.getBottomLineFont().equals("bold") ? Typeface.NORMAL : Typeface.BOLD);
                            switch (foobarObject.getBottomLineTextAlignment()) {
                                case "center":
                                    bottomLine.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    bottomLine.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    bottomLine.setGravity(Gravity.RIGHT);
                            }
                        }

                        // left icon
                        ImageView leftIcon = foobar.findViewById(R.id.foobar_left_icon);
                        // The left icon can also be "weather" here. It builds the weather widget
                        // at the start edge, tinted with the top-line color.
                        if (mAct.isNullOrEmpty(foobarObject.getLeftIcon())) {
                            foobar.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (foobarObject.getLeftIcon()) {
                                case "weather": {
                                    buildWeatherWidget(
                                            foobarObject.getBackgroundColor(),
                                            foobarObject.getTopLineTextColor(),
                                            foobar,
                                            leftIcon,
                                            RelativeLayout.ALIGN_PARENT_START,
                                            RelativeLayout.CENTER_VERTICAL
                                    );
                                    break;
                                }case "settings":
                                    buildSettingsWidget(
                                            foobarObject.getBackgroundColor(),
                                            foobar,
                                            leftIcon,
                                            RelativeLayout.ALIGN_PARENT_START,
                                            RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct)
                                            .load(foobarObject.getLeftIcon())
                                            .into(leftIcon);
                            }

                        }

                        // right icon
                        ImageView rightIcon = foobar.findViewById(R.id.foobar_right_icon);
                        // Right-side choices mirror the left ones, using the right edge.
                        if (mAct.isNullOrEmpty(foobarObject.getRightIcon())) {
                            foobar.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                        } else {
                            switch (foobarObject.getRightIcon()) {
                                case "weather":{
                                    buildWeatherWidget(
                                            foobarObject.getBackgroundColor(),
                                            foobarObject.getTopLineTextColor(),
                                            foobar,
                                            rightIcon,
                                            RelativeLayout.ALIGN_PARENT_RIGHT,
                                            RelativeLayout.CENTER_VERTICAL
                                    );
                                } break;
                                case "settings":
                                    buildSettingsWidget(
                                            foobarObject.getBackgroundColor(),
                                            foobar,
                                            rightIcon,
                                            RelativeLayout.ALIGN_PARENT_RIGHT,
                                            RelativeLayout.CENTER_VERTICAL);
                                    break;
                                default:
                                    Glide.with(mAct)
                                            .load(foobarObject.getRightIcon())
                                            .into(rightIcon);
                            }

                        }

                        // center icon
                        if (mAct.isNullOrEmpty(foobarObject.getCenterIcon())) {
                            // An empty center icon is GONE. "settings" shows the built-in settings
                            // icon tinted with the top-line color, which must parse, and opens
                            // settings on click.
                            foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                        } else {
                            foobar.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                            ImageView centerIcon = foobar.findViewById(R.id.foobar_center_icon);
                            switch (foobarObject.getCenterIcon()) {
                                case "settings": {
                                    centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                    centerIcon.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                    FeatureObject associatedFeature2 = settings;
                                    centerIcon.setOnClickListener((v) -> {
                                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifestFeed, associatedFeature2, OCVDialog.currentDialog);
                                    });

                                } break;
                                default:
                                    Glide.with(mAct)
                                            .load(foobarObject.getCenterIcon())
                                            .into(centerIcon);
                            }
                        }

                        addView(key, foobar, topLayout);

                        //#endregion
                        break;
                    }

                    case "section0": {
                        //#region Section0
                        LinearLayout section0Root = buildSection0Root(mainManifestFeed.getBuild().getZero(), inflater);

                        addView(key, section0Root, topLayout);
                        //#endregion
                        break;
                    }
                }

                // Logs how long this key took.
                OCVLog.d("OCV - Information", key + " took " + (System.currentTimeMillis() - builderTime) + "ms to parseFeed");
            }
        }

        // Called on the thread running this build, after every key has been handled.
        onFinish.execute();
    }

    private void startAutoSlider(final int count, long delay, boolean start) {
        // Any pending task is removed first, so calling this again never leaves two runnables
        // advancing the pager.
        handler.removeCallbacks(runnable);
        if (start) {
            runnable = () -> {
                if (willRun) {
                    // The page wraps to zero after the last one: with 3 pages, from page 2 it goes
                    // to 3, which is not below 3, so it goes back to 0.
                    int page = vPager.getCurrentItem() + 1;
                    if (page >= count)
                        page = 0;
                    vPager.setCurrentItem(page);
                    // The runnable reposts itself after each move, so paging continues until
                    // willRun is cleared or the task is removed.
                    handler.postDelayed(runnable, delay);
                }
            };
            handler.postDelayed(runnable, delay);
            // The flag is set after posting, which is before the first run, since the post is
            // delayed.
            willRun = true;
        } else {
            handler.removeCallbacks(runnable);
            willRun = false;
        }

    }

    /**
     * Fetches the manifest for a key and replaces only currentManifest. No colors or cache are
     * applied, and onFinish runs when a response arrives. Parse errors are not caught here.
     */
    public void setManifestByKey(String manifestKey, Delegate onFinish) {

        ArrayList<Pair<String, String>> body = new ArrayList<>();
        body.add(new Pair<>("appID", mAct.getResources().getString(R.string.app_id)));
        body.add(new Pair<>("manifestKey", manifestKey));
        mAct.apiCoordinator.POST(
                "https://api.launchpad.example/dev/manifest",
                new ReturnDelegate<Pair<StatusLine, String>>() {
                    @Override
                    public void receive(Pair<StatusLine, String> value) {
                        // A null response goes to the error path, which only shows a connection
                        // toast and logs. onFinish is not called.
                        if (value == null) {
                            error("No Response");
                            return;
                        }
                        ManifestAPIResponse response = MainManifestFeedKt.getManifestFeed(value.second);
                        currentManifest = response.getResults().getManifest();
                        onFinish.execute();
                    }

                    @Override
                    public void error(String error) {
                        mAct.displayToast("You are not connected to the internet. Please check your connection and try again.");
                        OCVLog.e("OCV - Caching Error", "No cached manifest");
                    }
                },
                new Pair<>("x-api-key", mAct.getResources().getString(R.string.aws_api_key)),
                body
        );

    }

    /**
     * Fetches a manifest by key and makes it the active app manifest without caching it. onFinish
     * then receives "Success", or an error of "No Manifest".
     */
    public void setNewManifest(String manifestKey, ReturnDelegate<String> onFinish) {

        ArrayList<Pair<String, String>> body = new ArrayList<>();
        body.add(new Pair<>("appID", mAct.getResources().getString(R.string.app_id)));
        body.add(new Pair<>("manifestKey", manifestKey));
        mAct.apiCoordinator.POST(
                "https://api.launchpad.example/dev/manifest",
                new ReturnDelegate<Pair<StatusLine, String>>() {
                    @Override
                    public void receive(Pair<StatusLine, String> value) {
                        if (value == null) {
                            error("No Response");
                            return;
                        }
                        // Any exception while parsing or applying the response, including an
                        // unparsable primary color, is reported as "No Manifest".
                        try {
                            ManifestAPIResponse response = MainManifestFeedKt.getManifestFeed(value.second);
                            MainManifestFeed feedFromAWS = response.getResults().getManifest();

                            ManifestBuilder.this.setAppManifestNoCache(feedFromAWS);
                            onFinish.receive("Success");
                        } catch (Exception ex) {
                            error("No Manifest");
                        }
                    }

                    @Override
                    public void error(String error) {
                        OCVLog.e("OCV - Caching Error", "No cached manifest");
                        onFinish.error("No Manifest");
                    }
                },
                new Pair<>("x-api-key", mAct.getResources().getString(R.string.aws_api_key)),
                body
        );

    }

    /**
     * Builds without preview, so the building flag is set when the layout is built.
     */
    public void build(final CoordinatorActivity mAct, final ConstraintLayout root, Delegate onFinish) {
        build(mAct, root, onFinish, false);
    }

    //once the API call comes back is when the layout gets built.
    public void build(final CoordinatorActivity mAct, final ConstraintLayout root, final Delegate onFinish, final boolean preview) {

        // Stored for the private build, which reads it to decide whether to set building.
        this.preview = preview;
        //the "manifest_top" & "manifest_bottom" containers, cleared before building.
        top = root.findViewById(R.id.manifest_top);
        // Both containers are cleared now, before the network call, so the old layout disappears
        // while the new one loads.
        top.removeAllViews();
        bot = root.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();

        this.root = root;
        this.mAct = mAct;
        // Activity, root and callback are stored here, because the private build reads them from
        // fields when the response arrives.
        this.onFinish = onFinish;

        //request parameters for the manifest call.
        ArrayList<Pair<String, String>> call_params = new ArrayList<>();
        // The request names the app id and the android platform, plus the installed version name
        // and code when the package can be read.
        call_params.add(new Pair<>("appID", mAct.getResources().getString(R.string.app_id)));
        call_params.add(new Pair<>("platform", "android"));

        try {
            PackageInfo pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
            // Dots in the version name become underscores, e.g. "1.2.3" gives "1_2_3".
            call_params.add(new Pair<>("version", String.valueOf(pInfo.versionName).replace(".", "_")));
            call_params.add(new Pair<>("build", String.valueOf(pInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the call is still made, without version and build.
            e.printStackTrace();
        }

        //Used for API Call.
        mAct.apiCoordinator.POST(
                "https://api.launchpad.example/dev/manifest",
                new ReturnDelegate<Pair<StatusLine, String>>() {
                    @Override
                    public void receive(Pair<StatusLine, String> value) {
                        if (value == null) {
                            error("No Response");
                            return;
                        }

                        // Only a JsonDataException is caught. It leaves response null and sends
                        // the flow to the error path.
                        ManifestAPIResponse response = null;
                        try {
                            response = MainManifestFeedKt.getManifestFeed(value.second);
                        } catch (JsonDataException e) {
                            OCVLog.e("Moshi Parsing Exception", e.getMessage());
                        }

                        if (response == null) {
                            error("No Manifest");
                            return;
                        }

                        MainManifestFeed feedFromAWS = response.getResults().getManifest();


                        //stops from building the manifest layout if another one is being built or if the fetched feed and
                        // appManifest are the same.
                        if (!building && (appManifest == null || !appManifest.equals(feedFromAWS))) {
                            // Reached only when no build has set the flag and the fetched feed
                            // differs from appManifest.
                            long current = System.currentTimeMillis();
                            // setAppManifest caches the feed. It is cached again below after being
                            // marked main, so the stored copy carries the flag.
                            setAppManifest(feedFromAWS);

                            if (appManifest != null) {
                                appManifest.isMainManifest = true;
                            }

                            mAct.transactionCoordinator.cache("manifest", "main", feedFromAWS);

                            // The layout is built on the UI thread from the new appManifest.
                            mAct.runOnUiThread(() -> build(appManifest));
                            OCVLog.d("OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - current) + "ms.");
                        } else {
                            // A feed skipped here, because a build already ran or it matches
                            // appManifest, goes to the cache path. That path resets building and
                            // rebuilds from the cached manifest.
                            error("Default error");
                        }
                    }

                    //Falls back to the cached manifest when the call fails.
                    @Override
                    public void error(String error) {
                        try {
                            // The flag is cleared before the fallback build, so the next fetched
                            // manifest can be applied.
                            building = false;
                            // An empty cache leaves the previous appManifest in place, so a
                            // builder that already had a manifest rebuilds that one.
                            loadManifestFromCache();
                            if (appManifest == null) {
                                throw new IllegalStateException("No cached manifest");
                            }
                            // Builds directly on the thread that delivered the error.
                            build(appManifest);
                        } catch (Exception e) {
                            // Any failure here, including an empty cache on first launch, shows a
                            // connection toast and builds nothing, so onFinish is not called.
                            mAct.displayToast("You are not connected to the internet. Please check your connection and try again.");
                            OCVLog.e("OCV - Caching Error", "No cached manifest");
                        }
                    }
                },
                new Pair<>("x-api-key", mAct.getResources().getString(R.string.aws_api_key)),
                call_params
        );
    }

    /**
     * The widget is 40 dp tall with 6 dp side margins, and the two rule arguments place it in the
     * parent. The icon it replaces is made INVISIBLE, so its space stays reserved.
     */
    private WeatherWidget buildWeatherWidget(String bgColor, String foobarObject, RelativeLayout foobar, ImageView icon, int left, int center) {
        // The nav bar flag comes from appManifest, which must be set before any widget is built.
        WeatherWidget weatherWidget = new WeatherWidget(mAct, bgColor, appManifest.getIOSShowNavBar());
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
        weatherParams.setMargins(mAct.getDP(6),0,mAct.getDP(6),0);
        weatherParams.addRule(left);
        weatherParams.addRule(center);
        weatherWidget.setLayoutParams(weatherParams);
        //when clicked we will run the weather feature (type 9)
        weatherWidget.setOnClickListener((v) -> {
            FeatureObject weather = new FeatureObject();
            weather.setTitle("Weather");
            weather.setAnalyticsName("weather");
            weather.setType("9");

            // A click runs a new weather feature, type "9", against appManifest, not against the
            // feed that built the widget.
            ManifestActionRunner.Companion.getInstance(mAct).runFeature(appManifest, weather, OCVDialog.currentDialog);
        });
        // The tag lets the widget be found by findViewWithTag in its parent.
        weatherWidget.setTag("microweather");
        foobar.addView(weatherWidget);
        icon.setVisibility(View.INVISIBLE);
        return weatherWidget;
    }

    /**
     * Builds a tinted settings icon over a translucent circle, places it with the two given rules,
     * and hides the icon it replaces. A click opens a new settings feature.
     */
    public View buildSettingsWidget(String bgColor, RelativeLayout foobar, ImageView icon, int left, int center){
        LinearLayout settingsWrapper = new LinearLayout(mAct);
        RelativeLayout settingsCircleWrapper = new RelativeLayout(mAct);
        settingsCircleWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView settingsImage = new ImageView(mAct);
        ImageView settingsCircle = new ImageView(mAct);
        settingsImage.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
        settingsCircle.setImageDrawable(mAct.getResources().getDrawable(R.drawable.circle_dark_bg));
        // A dark background always gets a white icon. A light background gets a near-black icon
        // unless the nav bar is shown and the activity's nav bar color is dark, which gives a
        // white icon again.
        if (mAct.isLightColor(Color.parseColor(bgColor))) {
            if(!appManifest.getIOSShowNavBar() || mAct.isLightColor(mAct.getNavBarColor())){//check if its a light color here too
                settingsImage.setColorFilter(Color.parseColor("#121212"));
                // Both circle tints are semi-transparent versions of black or white.
                settingsCircle.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26000000")));
            }else{
                settingsImage.setColorFilter(Color.parseColor("#FFFFFF"));
                settingsCircle.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
            }
        } else {
            settingsImage.setColorFilter(Color.parseColor("#FFFFFF"));
            settingsCircle.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
        }
        // The icon and the circle share one 35 dp square params object, centered with 3 dp
        // margins, so they overlap exactly.
        RelativeLayout.LayoutParams settingsImageParam = new RelativeLayout.LayoutParams(mAct.getDP(35), mAct.getDP(35));
        settingsImageParam.setMargins(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
        settingsImageParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        settingsImage.setLayoutParams(settingsImageParam);
        settingsCircle.setLayoutParams(settingsImageParam);

        // The wrapper is 40 dp tall with 6 dp side margins, the same size as the weather widget.
        RelativeLayout.LayoutParams settingsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(40));

        settingsParam.setMargins(mAct.getDP(6),0,mAct.getDP(6),0);

        settingsParam.addRule(center);
        settingsParam.addRule(left);

        settingsWrapper.setLayoutParams(settingsParam);

        //Click listener for how the settings action runs
        settingsWrapper.setOnClickListener((v) -> {
            // A new settings feature is made on every click and run against appManifest.
            FeatureObject settings = getSettingsFeature();

            ManifestActionRunner.Companion.getInstance(mAct).runFeature(appManifest, settings, OCVDialog.currentDialog);
        });

        // The circle is added first, so the icon draws on top of it.
        settingsCircleWrapper.addView(settingsCircle);
        settingsCircleWrapper.addView(settingsImage);
        settingsWrapper.addView(settingsCircleWrapper);

        icon.setVisibility(View.INVISIBLE);
        foobar.addView(settingsWrapper);
        return settingsWrapper;
    }

    /**
     * Feature type "16" is the settings action, as used by the click listeners above.
     */
    private FeatureObject getSettingsFeature() {
        FeatureObject settings = new FeatureObject();
        settings.setTitle("Settings");
        settings.setType("16");
        return settings;
    }

    /**
     * Same fetch as the public build, but it only stores the manifest and calls onParse on the UI
     * thread, so buildAfterParse can lay it out later. It falls back to the cache on errors.
     */
    public void parse(final CoordinatorActivity mAct, final Delegate onParse) {
        //request parameters for the manifest call.
        ArrayList<Pair<String, String>> call_params = new ArrayList<>();
        call_params.add(new Pair<>("appID", mAct.getResources().getString(R.string.app_id)));
        call_params.add(new Pair<>("platform", "android"));

        try {
            PackageInfo pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
            call_params.add(new Pair<>("version", String.valueOf(pInfo.versionName).replace(".", "_")));
            call_params.add(new Pair<>("build", String.valueOf(pInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Used for API Call.
        mAct.apiCoordinator.POST(
                "https://api.launchpad.example/dev/manifest",
                new ReturnDelegate<Pair<StatusLine, String>>() {
                    @Override
                    public void receive(Pair<StatusLine, String> value) {
                        if (value == null) {
                            error("No Response");
                            return;
                        }

                        ManifestAPIResponse response = null;
                        try {
                            response = MainManifestFeedKt.getManifestFeed(value.second);
                        } catch (JsonDataException e) {
                            OCVLog.e("Moshi Parsing Exception", e.getMessage());
                        }

                        if (response == null) {
                            error("No Manifest");
                            return;
                        }

                        // The same skip rule as the public build applies: while building is true,
                        // or if the feed is unchanged, the cache path runs instead.
                        MainManifestFeed feedFromAWS = response.getResults().getManifest();


                        //stops from parsing the manifest if another one is being built or if the fetched feed and
                        // appManifest are the same.
                        if (!building && (appManifest == null || !appManifest.equals(feedFromAWS))) {
                            long current = System.currentTimeMillis();
                            setAppManifest(feedFromAWS);

                            if (appManifest != null) {
                                appManifest.isMainManifest = true;
                            }

                            // appManifest can be null here only when the fetched feed was null and
                            // no earlier manifest existed.
                            if(appManifest == null) {
                                mAct.displayToast("Error loading the app. Please try again later. Error Code: Lookup");
                                return;
                            }

                            mAct.runOnUiThread( () -> onParse.execute());
                            // The logged time covers only parsing and posting onParse.
                            OCVLog.d("OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - current) + "ms.");
                        } else {
                            error("Default error");
                        }
                    }

                    //Falls back to the cached manifest when the call fails.
                    @Override
                    public void error(String error) {
                        try {
                            building = false;
                            loadManifestFromCache();
                            if (appManifest == null) {
                                throw new IllegalStateException("No cached manifest");
                            }
                            // When cached content is used without a connection, an alert says so
                            // before onParse runs.
                            if(!mAct.networkCoordinator.checkInternet()) {
                                OCVDialog.createAlertDialog(mAct, "You are viewing cached content. Check your internet connection.");
                            }
                            // onParse runs on the thread that delivered the error, not through
                            // runOnUiThread as in the success path.
                            onParse.execute();
                        } catch (Exception e) {
                            mAct.displayToast("You are not connected to the internet. Please check your connection and try again.");
                            OCVLog.e("OCV - Caching Error", "No cached manifest");
                        }
                    }
                },
                new Pair<>("x-api-key", mAct.getResources().getString(R.string.aws_api_key)),
                call_params
        );
    }

    /**
     * Lays out the manifest that parse or setManifestByKey left in currentManifest. The containers
     * and fields are set first, because the private build reads them.
     */
    public void buildAfterParse(final CoordinatorActivity mAct, final ConstraintLayout root, Delegate onFinish, Boolean hasToolbar) {

        //the "manifest_top" & "manifest_bottom" containers, cleared before building.
        top = root.findViewById(R.id.manifest_top);
        top.removeAllViews();
        bot = root.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();

        this.root = root;
        this.mAct = mAct;
        this.onFinish = onFinish;

        // loadManifestFromCache goes through setAppManifest, so a cached feed also sets
        // currentManifest. An empty cache leaves it null, and the build then returns without
        // calling onFinish.
        if(this.currentManifest == null){
            loadManifestFromCache();
        }
        // hasToolbar controls whether the "toolbar" block is hidden.
        build(currentManifest, hasToolbar);
    }

    /**
     * The cached feed goes through setAppManifest, so an empty cache leaves the previous manifest
     * in place. cached is then marked on appManifest, if there is one.
     */
    private void loadManifestFromCache() {
        if (mAct != null) {
            setAppManifest((MainManifestFeed) mAct.transactionCoordinator.load("manifest", "main"));
            if (appManifest != null) {
                appManifest.cached = true;
            }
        } else {
            // Without an activity there is no coordinator to read from, so nothing changes.
            Log.e("ManifestBuilder", "Coordinator activity is null & can't load from cache.");
        }
    }

    private void addView(String key, View view, boolean addToTop) {
        // The view is recorded by key first, replacing any earlier view for that key.
        layoutViews.put(key, view);

        if (addToTop) {
            // A view that already has a parent, such as the widget card inside root or a reused
            // view, is detached first. addView would otherwise throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            top.addView(view);
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bot.addView(view);
        }
    }

    // zero section builder functions:
    // build the layout for each style and relay listeners needed to deal with backgrounds and resizing
    private LinearLayout buildSection0Root(List<String> fabFeatureKeys, LayoutInflater inflater) {

        // Collects each button container, so resizeSection0Buttons can set them all to the row
        // height.
        Vector<View> hotButtons = new Vector<>();
        LinearLayout box = new LinearLayout(mAct);
        box.setBackgroundColor(Color.parseColor(currentManifest.getSection0BGHex()));
        box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each button has weight 1 and the sum is the key count, so buttons share the width
        // equally. Dividers are extra children with a fixed 1 dp width.
        box.setWeightSum(fabFeatureKeys.size());
        box.setOrientation(LinearLayout.HORIZONTAL);
        for (String key : fabFeatureKeys) {
            // Each key must exist in currentManifest's features, or the helpers below throw on the
            // null feature.
            FeatureObject fABFeature = currentManifest.getFeatures().get(key);

            ConstraintLayout container = new ConstraintLayout(mAct);
            // Zero width with weight 1 lets the weight alone set each button's width.
            container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            hotButtons.add(container);
            // Types without a case, including "underlined", use the default normal layout. The
            // underline itself is applied in setSection0ButtonTextAndImage.
            switch (currentManifest.getSection0Type()) {

                case "shadow": {
                    View section0root = null;
                    // One key uses the single shadow layout, the first of several uses the left
                    // layout, and all others use the right layout. indexOf finds the first match,
                    // so a key listed twice gets the first position both times.
                    if (fabFeatureKeys.size() == 1) {
                        section0root = inflater.inflate(R.layout.section0_shadow, container, true).findViewById(R.id.section0_root);
                    } else if (fabFeatureKeys.indexOf(key) == 0) {
                        section0root = inflater.inflate(R.layout.section0_shadow_left, container, true).findViewById(R.id.section0_root);
                    } else {
                        section0root = inflater.inflate(R.layout.section0_shadow_right, container, true).findViewById(R.id.section0_root);
                    }
                    // The background is then tinted with the feature's own background hex, or with
                    // the section fill hex when the feature has none.
                    setSection0ButtonTextAndImage(section0root, fABFeature);
                    // set the color of the button
                    updateButtonColor((ImageView) section0root.findViewById(R.id.section0_background), mAct.isNullOrEmpty(fABFeature.getBackgroundHex()) ? currentManifest.getSection0FillHex() : fABFeature.getBackgroundHex());
                    box.addView(container);
                }
                break;


                case "ghost": {
                    // Ghost buttons tint their root with the text color instead of the fill color.
                    View section0root = inflater.inflate(R.layout.section0ghost, container, true).findViewById(R.id.section0_root);
                    setSection0ButtonTextAndImage(section0root, fABFeature);
                    updateButtonColor(section0root, currentManifest.getSection0TextHex());
                    box.addView(container);
                }
                break;

                case "rounded": {
                    // Rounded buttons pass the whole container as the root, and only the
                    // background view is tinted with the fill color.
                    View section0root = inflater.inflate(R.layout.section0rounded, container, true);
                    setSection0ButtonTextAndImage(section0root, fABFeature);
                    updateButtonColor((ImageView) section0root.findViewById(R.id.section0_background), currentManifest.getSection0FillHex());
                    box.addView(container);
                }
                break;

                case "pill": {
                    View section0root;
                    // The first key gets the left edge, the last gets the right edge, and the rest
                    // get center pieces. A single key counts as first and takes the left edge.
                    if (fabFeatureKeys.indexOf(key) == 0) {
                        section0root = inflater.inflate(R.layout.section0edge_left, container, true).findViewById(R.id.section0_root);
                    } else if (fabFeatureKeys.indexOf(key) == fabFeatureKeys.size() - 1) {
                        section0root = inflater.inflate(R.layout.section0edge_right, container, true).findViewById(R.id.section0_root);
                    } else {
                        section0root = inflater.inflate(R.layout.section0center, container, true).findViewById(R.id.section0_root);
                    }
                    setSection0ButtonTextAndImage(section0root, fABFeature);
                    updateButtonColor(section0root, currentManifest.getSection0FillHex());
                    box.addView(container);
                    // A divider follows every pill except the last. For three keys there are two
                    // dividers, after the first and second.
                    View divider = buildDividerView(true);
                    if (!(fabFeatureKeys.indexOf(key) == fabFeatureKeys.size() -1)) {
                        box.addView(divider);
                    }
                }
                break;

                case "transparent": {
                    // Transparent buttons get text and icon only, with no tint.
                    View section0root = inflater.inflate(R.layout.section0_trans, container, true);
                    setSection0ButtonTextAndImage(section0root, fABFeature);
                    box.addView(container);
                }
                break;
                default: {
                    setSection0ButtonTextAndImage(inflater.inflate(R.layout.section0normal, container, true), fABFeature);
                    box.addView(container);
                    // Normal buttons also get dividers between them, but without the pill's
                    // vertical inset.
                    View divider = buildDividerView(false);
                    if (!(fabFeatureKeys.indexOf(key) == fabFeatureKeys.size() -1)) {
                        box.addView(divider);
                    }
                }
            }
        }
        // Registered after all buttons are added, so the row's measured height includes every
        // button.
        resizeSection0Buttons(box, hotButtons);
        return box;
    }

    // set all text and icons, if needed
    private void setSection0ButtonTextAndImage(View section0Root, final FeatureObject fABFeature) {
        // The click goes on the background view when the layout has one, otherwise on the root.
        View buttonContainer = section0Root.findViewById(R.id.section0_background);
        if (buttonContainer == null) {
            // layouts without a background view take the click on the root
            buttonContainer = section0Root;
        }
        buttonContainer.setOnClickListener((v) -> {
            // currentManifest is read at click time, so a later manifest change affects which
            // manifest the feature runs against.
            ManifestActionRunner.Companion.getInstance(mAct).runFeature(currentManifest, fABFeature, OCVDialog.currentDialog);
        });
        TextView textView = section0Root.findViewById(R.id.section0_text);
        // For "underlined" the span covers the whole title. Every other type sets plain text.
        if (currentManifest.getSection0Type().equals("underlined")) {
            SpannableString text = new SpannableString(fABFeature.getTitle());
            text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            ((TextView) section0Root.findViewById(R.id.section0_text)).setText(text);
        } else {
            ((TextView) section0Root.findViewById(R.id.section0_text)).setText(fABFeature.getTitle());
        }
        // The size is fixed at 14 sp whatever the layout sets, and the color is the section text
        // hex.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ((TextView) section0Root.findViewById(R.id.section0_text)).setTextColor(Color.parseColor(currentManifest.getSection0TextHex()));

        ImageView iconView = (ImageView) section0Root.findViewById(R.id.section0_icon);
        // A named menu icon takes precedence and is tinted when an icon hex exists. Next comes an
        // image URL loaded by Glide, and with neither the icon is GONE.
        if (!mAct.isNullOrEmpty(fABFeature.getImage())) {
            iconView.setImageDrawable(ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fABFeature.getImage()));
            if (!mAct.isNullOrEmpty(currentManifest.getSection0IconHex())) {
                iconView.setColorFilter(Color.parseColor(currentManifest.getSection0IconHex()));
            }
        } else if (!mAct.isNullOrEmpty(fABFeature.getImageURL())) {
            Glide.with(mAct)
                    .load(fABFeature.getImageURL())
                    .into(iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    private void resizeSection0Buttons(final View rootView, final Vector<View> buttons) {
        // This listener is never removed. On every layout pass, each button is set to the row's
        // measured height, so all buttons match the tallest one. Only a changed height is set,
        // since setting it requests another layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            for (View button : buttons) {
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                if (layoutParams.height != rootView.getMeasuredHeight()) {
                    layoutParams.height = rootView.getMeasuredHeight();
                    button.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * A 1 dp wide, full-height line in the section text color. Pill dividers are inset 4 dp top
     * and bottom so they stay inside the rounded pill.
     */
    private View buildDividerView(boolean pill) {
        View divider = new View(mAct);
        LinearLayout.MarginLayoutParams params = new LinearLayout.MarginLayoutParams(mAct.getDP(1), LinearLayout.LayoutParams.MATCH_PARENT);
        if (pill) {
            params.setMargins(0, mAct.getDP(4),0 , mAct.getDP(4));
        }
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor(currentManifest.getSection0TextHex()));
        return divider;
    }
    private void updateButtonColor(View section0Root, String hexToUse) {
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that use the same background resource.
        Drawable wrappedBorder = section0Root.getBackground().mutate();
        wrappedBorder.setColorFilter(Color.parseColor(hexToUse), PorterDuff.Mode.SRC_ATOP);
        section0Root.setBackground(wrappedBorder);
    }

    /**
     * Builds the side buttons first, then places the image between them, sizes it to a fixed or
     * fitted height, and loads it with Glide.
     */
    private RelativeLayout buildImageObject(ImageObject image) {
        RelativeLayout imgContainer = new RelativeLayout(mAct);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgContainer.setLayoutParams(containerParams);

        int leftButtonCenter = -1;
        int rightButtonCenter = -1;

        // Each call returns the generated id of its button, or -1 when that side has no key.
        leftButtonCenter = buildImageButton(image, imgContainer, true);
        rightButtonCenter = buildImageButton(image, imgContainer, false);

        // Spacer views are hidden only when neither side has a real button. Example: left "empty"
        // and right null hides the left spacer. Left "empty" and right "weather" keeps the spacer,
        // so the image stays balanced.
        if ((image.getLeftButton() == null || image.getLeftButton().equals("empty")) && (image.getRightButton() == null || image.getRightButton().equals("empty"))) {
            if (image.getLeftButton() != null) {
                imgContainer.findViewById(leftButtonCenter).setVisibility(View.GONE);
            }
            if (image.getRightButton() != null) {
                imgContainer.findViewById(rightButtonCenter).setVisibility(View.GONE);
            }
        }

        //BUILD IMAGE
        ImageView img = new ImageView(mAct);
        // Only "fill" crops to fill the space. Any other or missing value fits the whole image and
        // gets vertical padding.
        boolean isFillMode = (!mAct.isNullOrEmpty(image.getDisplayType()) && image.getDisplayType().equals("fill"));

        img.setScaleType(isFillMode ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image sits after the left button and before the right one, so it never overlaps
        // them.
        if (leftButtonCenter != -1) {
            imgParam.addRule(RelativeLayout.END_OF, leftButtonCenter);
        }
        if (rightButtonCenter != -1) {
            imgParam.addRule(RelativeLayout.START_OF, rightButtonCenter);
        }

        // set the image background to be the image BG hex as well... in case the image url won't load
        if (!mAct.isNullOrEmpty(image.getBgColorHex())) {
            // The background color stays visible behind the image, and in its place if the image
            // does not load.
            imgContainer.setBackgroundColor(getImageBGColor(image));
        }

        // do different things for a fixed height vs fit
        int height;
        // A fixed height is dp scaled by 0.7: "100" gives getDP(70). It must be an integer string,
        // or parseInt throws.
        if (!mAct.isNullOrEmpty(image.getDisplayHeight()) && !image.getDisplayHeight().equals("fit")) {
            // set the height
            height = mAct.getDP((int) (Integer.parseInt(image.getDisplayHeight()) * .7));
            // The fixed height replaces the WRAP_CONTENT set above.
            imgParam.height = height;
        } else {
            // fit to the screen width using the image's aspect ratio
            imgParam.height = calculateImageFitHeight(image);
        }

        if (!isFillMode) {
            //FIT MODE
            img.setPadding(0, mAct.getDP(12), 0, mAct.getDP(12));
        }

        // The image source comes from the image URL, and any load failure leaves the background
        // showing.
        Glide.with(mAct).load(image.getUrl())
                .into(img);

        img.setLayoutParams(imgParam);
        imgContainer.addView(img);

        return imgContainer;
    }

    /**
     * Returns -1 when this side has no key. Otherwise it returns a new id given to the spacer or
     * widget it adds. A side with a key must also have a location, because a switch on a null
     * string throws.
     */
    private int buildImageButton(ImageObject image, RelativeLayout container, boolean left) {
        int centerButton = -1;

        String functionKey = left ? image.getLeftButton() : image.getRightButton();
        String buttonYAlign = left ? image.getLeftButtonLocation() : image.getRightButtonLocation();
        int centerAlignParam = left ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END;
        int topAlignParam = RelativeLayout.CENTER_VERTICAL;

        if (!mAct.isNullOrEmpty(functionKey)) {
            // Locations other than bottom, center or top keep the vertical centering set above.
            switch (buttonYAlign) {
                case "bottom": {
                    topAlignParam = RelativeLayout.ALIGN_PARENT_BOTTOM;
                }
                break;
                case "center": {
                    topAlignParam = RelativeLayout.CENTER_VERTICAL;
                }
                break;

                case "top": {
                    topAlignParam = RelativeLayout.ALIGN_PARENT_TOP;
                }
                break;
            }
            centerButton = View.generateViewId();
            // The 60 × 40 dp params are used only by the "empty" spacer. The widgets size
            // themselves to 40 dp high.
            RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));

            ImageView buttonAsset = new ImageView(mAct);
            switch (functionKey) {
                // An "empty" spacer is an ImageView with no image that keeps 60 dp of space on its
                // side. It is always vertically centered, whatever location is given.
                case "empty": {
                    buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    buttonParam.addRule(centerAlignParam);

                    buttonAsset.setLayoutParams(buttonParam);
                    container.addView(buttonAsset);

                    buttonAsset.setId(centerButton);

                }
                break;
                case "weather":
                    String colorHex;
                    // The widget text color contrasts with the image background: white on dark,
                    // black on light. The background hex must parse.
                    if (!mAct.isLightColor(Color.parseColor(image.getBgColorHex())))
                        colorHex = "#FFFFFF";
                    else
                        colorHex = "#000000";
                    WeatherWidget weatherWidget = buildWeatherWidget(
                            image.getBgColorHex(),
                            colorHex,
                            container,
                            buttonAsset,
                            centerAlignParam,
                            topAlignParam
                    );
                    weatherWidget.setId(centerButton);
                    break;
                case "settings":
                    View settings = buildSettingsWidget(
                            image.getBgColorHex(),
                            container,
                            buttonAsset,
                            centerAlignParam,
                            topAlignParam
                    );
                    settings.setId(centerButton);
                    break;
            }
        }
        return centerButton;
    }

    /**
     * The alpha is a fraction from 0 to 1, e.g. "0.8" gives 204. With no alpha the color is fully
     * opaque.
     */
    private int getImageBGColor(ImageObject image) {
        if (!mAct.isNullOrEmpty(image.getBackgroundAlpha())) {
            return ColorUtils.setAlphaComponent(Color.parseColor(image.getBgColorHex()), (int) (Float.valueOf(image.getBackgroundAlpha()) * 255));
        }
        return ColorUtils.setAlphaComponent(Color.parseColor(image.getBgColorHex()), 255);
    }

    private int calculateImageFitHeight(ImageObject image) {
        // The ratio is actual height over actual width. For a 600 × 1200 image on a 1080 px
        // display the height is 540 px. A width of "0" makes the ratio Infinity, and the cast
        // gives Integer.MAX_VALUE.
        double ratio = (Double.parseDouble(image.getActualImageHeight()) / (double) Integer.parseInt(image.getActualImageWidth()));
        return (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * ratio);
    }

    private int getSliderBGColor(SliderObject sliderObject) {
        // The row color is the button background hex with the button alpha from 0 to 1, e.g. "0.5"
        // gives 127. Both must parse.
        return ColorUtils.setAlphaComponent(Color.parseColor(sliderObject.getWithButtons().getBgHex()), (int) (Float.valueOf(sliderObject.getWithButtons().getBgAlpha()) * 255));
    }

    /**
     * Holds the title and icon views of one search result row.
     */
    class SearchViewHolder extends BaseViewHolder {

        TextView title;
        ImageView iv;

        public SearchViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.search_result_title);
            iv = view.findViewById(R.id.onc_vid_list_icon);
        }

        @Override
        public void bindViews() {
            // Looks up only the title again. The icon stays as found in the constructor.
            title = itemView.findViewById(R.id.search_result_title);
        }
    }

    public boolean isLaunchPopupShown() {
        return launchPopupShown;
    }

    public void setLaunchPopupShown(boolean launchPopupShown) {
        this.launchPopupShown = launchPopupShown;
    }

    public boolean isLaunchPopupCurrent() {
        return launchPopupCurrent;
    }

    public void setLaunchPopupCurrent(boolean launchPopupCurrent) {
        this.launchPopupCurrent = launchPopupCurrent;
    }

    /**
     * A widget page transformer. Pages coming in from the left slide normally, while the page on
     * the right fades, shrinks and stays in place behind it.
     */
    public class DepthPageTransformer implements ViewPager2.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            // The width is used to cancel the pager's own horizontal shift for right-hand pages.
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setTranslationZ(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                // Move it behind the left page
                view.setTranslationZ(-1f);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For position 0.5: alpha is 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875, and the page
                // is moved left by half its width, so it stays in place.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Clearing the flag lets the next fetched manifest be applied and built instead of being sent
     * to the cache fallback.
     */
    public void setBuilding(Boolean build) {
        this.building = build;
    }
}
