/*
 * Builds the view tree for the first home-screen section from a manifest feed. build() paints the
 * container's background colour and optional image, asks getMenu for the view of the manifest's
 * menu type, and lays a white ProgressBar over everything that fades after two seconds. getMenu
 * switches on a menu-type string to produce a list, a card list, a tile grid, a rounded-button
 * list, a paged grid, a digest, a contact search list or a tabbed multi menu. Multi-menu pages
 * call back into getMenu with their own MenuObject. Grid rows get their height later, from
 * one-shot layout listeners that call buildRow, which caches section1's measured size in fields
 * shared by every menu this instance builds. columns, items and the cached sizes are instance
 * state rewritten by each getMenu call, and section1 must be set before any row is laid out.
 */
package com.norvario.core.manifest.builders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.components.CircleView;
import com.norvario.core.components.DigestView;
import com.norvario.core.components.ListBar;
import com.norvario.core.components.RoundedView;
import com.norvario.core.components.Slider;
import com.norvario.core.components.WormDotsIndicator;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsViewHolder;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.DigestObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MenuObject;
import com.norvario.core.models.MultiMenuObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SubmenuObject;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * One instance keeps mutable layout state across calls: column count, current item list, cached
 * measurements and the multi-menu flag. A getMenu call can change what later calls and
 * still-pending row listeners read.
 */
public class SectionOneBuilder {

    /**
     * Item count above which calculateRowHeight divides the available height by 3.25 instead of 3.
     * A menu with ten or more items therefore gets rows slightly shorter than a third of the
     * section.
     */
    static final int MAX_ITEMS = 9;
    /**
     * Rows per page in the paged grids, where a page holds columns * rows items. It is also the
     * divisor in calculateRowHeight's minimum-height check.
     */
    final int rows = 3;
    /**
     * Column count used for row weight sums and row breaks. Each getMenu call resets it from the
     * manifest, and menu objects or the forced submenu value of 3 can override it, so it holds
     * whatever the most recent call chose.
     */
    int columns = 3;
    /**
     * Cached width of section1, filled by the first buildRow call; 0 means not measured yet.
     */
    int measuredWidth = 0;
    /**
     * Cached usable height of section1, stored by the first buildRow call and then reused for
     * every later row and menu built by this instance. 0 means not measured yet.
     */
    int measuredHeight = 0;
    /**
     * Running total of milliseconds spent inside buildRow, written to the log after every row.
     */
    long totalTime = 0;
    /**
     * Feature keys for the current menu. build() loads the manifest's section-one list, and the
     * grid and paged cases overwrite it with a menu object's list, so later calls that pass a null
     * menu object read the replaced list.
     */
    List<String> items;
    /**
     * Container whose measured size drives row heights. buildRow dereferences it, so build() or
     * setSection1 must have set it before the first row is laid out.
     */
    FrameLayout section1;
    /**
     * Set when a top-level type "4" menu builds the tabbed multi menu. buildRow then subtracts the
     * tab bar height from the section height.
     */
    boolean hasMultiMenu = false;
    /**
     * Tab bar height in pixels, set to 40dp at the start of build(). It is used both as the
     * TabLayout height and as the amount buildRow subtracts, so it stays 0 if build() was never
     * called.
     */
    int multiMenuHeight = 0;

    /**
     * No setup happens here; build() fills in the measurement-related fields.
     */
    public SectionOneBuilder() {

    }

    /**
     * Adds children to section1 in z-order: background image first, then the menu, then the
     * progress overlay. Later FrameLayout children draw on top, so the menu covers the image and
     * the white overlay covers both until it fades. The menu view is returned, not the container.
     */
    public View build(CoordinatorActivity mAct, FrameLayout section1, MainManifestFeed mainManifest) {

        // Computed before getMenu because a top-level type "4" menu sizes its tab bar from this
        // value, and buildRow later subtracts it from the section height.
        multiMenuHeight = mAct.getDP(40);

        String menuType = mainManifest.getMenuType();
        this.section1 = section1;
        // Stored before getMenu runs, because every case that gets a null menu object builds from
        // this list.
        items = mainManifest.getBuild().getOne();

        // Only null or empty is screened out; Color.parseColor throws IllegalArgumentException on
        // any other malformed hex string.
        if (!mAct.isNullOrEmpty(mainManifest.getBackgroundHex())) {
            section1.setBackgroundColor(Color.parseColor(mainManifest.getBackgroundHex()));
        }

        // The image view is added before the menu, so it sits behind it. It fills the whole
        // section.
        if (!mAct.isNullOrEmpty(mainManifest.getBackgroundImageLink())) {
            ImageView imageView = new ImageView(mAct);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            section1.addView(imageView);
            // SIZE_ORIGINAL makes Glide decode the image at its source resolution instead of
            // downsampling it to the view's size.
            Glide.with(mAct).load(mainManifest.getBackgroundImageLink()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView);
            // The alpha string is parsed with Float.valueOf, so "0.5" draws the image at half
            // opacity and a non-numeric value throws NumberFormatException.
            if (!mAct.isNullOrEmpty(mainManifest.getBackgroundImageAlpha())) {
                imageView.setAlpha(Float.valueOf(mainManifest.getBackgroundImageAlpha()));
            }
            // The scale type is matched case-insensitively, so "Center_Crop" works. Any unlisted
            // value leaves the ImageView's own default scale type, and an absent value sets
            // FIT_CENTER explicitly.
            if (!mAct.isNullOrEmpty(mainManifest.getAndroidBGScaleType())) {
                switch (mainManifest.getAndroidBGScaleType().toLowerCase(Locale.ENGLISH)) {
                    case "fit_xy":
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "fit_center":
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "center_crop":
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        // The cast picks the MenuObject overload; a bare null literal would be ambiguous between
        // the MenuObject and SubmenuObject versions of getMenu.
        View menu = getMenu(mAct, mainManifest, menuType, (MenuObject) null);
        section1.addView(menu);

        // The overlay fills the section with a white background, and 100dp of padding on every
        // side shrinks the spinner toward the centre.
        ProgressBar progressBar = new ProgressBar(mAct);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setPadding(mAct.getDP(100), mAct.getDP(100), mAct.getDP(100), mAct.getDP(100));

        progressBar.setBackgroundColor(Color.WHITE);

        // A Handler built with no arguments binds to the calling thread's Looper, so build() has
        // to run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // After 2000 ms the overlay animates to alpha 0. It is never removed from section1; only
        // its transparency changes.
        handler.postDelayed(() -> progressBar.animate().alpha(0).start(), 2000);

        // Added last, so it draws above the menu.
        section1.addView(progressBar);

        return menu;
    }

    /**
     * Reads the column count, then switches on menuType. List, card, grid and rounded cases fill a
     * ScrollView and break to the shared return at the end. Digest, paged, contact and multi-menu
     * cases return their own view directly. An unknown type returns null. Grid cases also
     * overwrite the items field and register row listeners that call buildRow after layout.
     */
    public View getMenu(CoordinatorActivity mAct, final MainManifestFeed mainManifest, String menuType, MenuObject menuObject) {
        // Integer.parseInt throws NumberFormatException on a non-numeric manifest value, so "3" is
        // required rather than "three".
        columns = Integer.parseInt(mainManifest.getMenuColumnAmount());
        // A menu object's own column count replaces the manifest's: manifest "3" with a menu of
        // "4" gives 4 columns.
        if (menuObject != null) columns = Integer.parseInt(menuObject.getColumns());
        LayoutInflater inflater;
        ScrollView menuScrollContainer;

        // String switch: matching is exact and case-sensitive, so "ShadowList" falls through to
        // the default and returns null.
        switch (menuType) {
            // Type "0" builds a vertical list of ListBar rows inside a ScrollView.
            case "0":
                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParams);

                LinearLayout menuLinearLabelContainer = new LinearLayout(mAct);
                menuLinearLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                menuLinearLabelContainer.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(menuLinearLabelContainer);
                // Scrollbars are kept visible with no fade, so the list shows it can scroll.
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                // A menu object supplies its own item keys; otherwise the builder's items field is
                // used.
                List<String> newItems = menuObject != null ? menuObject.getItems() : items;
                for (String item : newItems) {
                    // Each key must exist in the features map, because this case reads fo with no
                    // null check, unlike the card and rounded-button lists.
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    // Chooses the row style in order: a remote image URL first, then a bundled
                    // icon name, then text only.
                    if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                        // Inside a menu object, the feature's text hex wins over the menu's text
                        // hex, and that one value is passed for both colour arguments. At top
                        // level, the manifest's button text hex and button hex are used. The click
                        // lambda reads OCVDialog.currentDialog at click time, not at build time.
                        ListBar lb = new ListBar(mAct, fo.getTitle(), fo.getImageURL(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                mainManifest.getListMenuShowIndicator());
                        menuLinearLabelContainer.addView(lb);
                    } else if (!mAct.isNullOrEmpty(fo.getImage())) {
                        // Same colours and action as the URL row, but the icon is a drawable
                        // resolved from the feature's image name through ManifestResourceRunner.
                        ListBar lb = new ListBar(mAct, fo.getTitle(),
                                ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage()),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                mainManifest.getListMenuShowIndicator());
                        menuLinearLabelContainer.addView(lb);

                    } else {
                        // Rows with no image are either a header (type "60") or a plain ListBar.
                        // In both cases a separator view follows: 5dp tall under a header, 2dp
                        // under a plain row.
                        View second_View = new View(mAct);
                        ViewGroup.LayoutParams lp2;

                        if (fo.getType().equals("60")) {
                            TextView textView = new TextView(mAct);
                            // The two leading newlines add vertical space above the header text,
                            // and the two spaces indent it.
                            textView.setText("\n\n  " + fo.getTitle());
                            textView.setTextSize(20);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            menuLinearLabelContainer.addView(textView);
                            lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(5));
                        } else {
                            ListBar thisLB = new ListBar(mAct, fo.getTitle(),
                                    menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                    menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                    mainManifest.getListMenuShowIndicator());
                            menuLinearLabelContainer.addView(thisLB);
                            lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2));
                        }
                        second_View.setLayoutParams(lp2);
                        // The separator uses the manifest's type-0 separator hex when set,
                        // otherwise its primary hex.
                        if (!mAct.isNullOrEmpty(mainManifest.getType0SeparatorHex())) {
                            second_View.setBackgroundColor(Color.parseColor(mainManifest.getType0SeparatorHex()));
                        } else {
                            second_View.setBackgroundColor(Color.parseColor(mainManifest.getPrimaryHex()));
                        }

                        menuLinearLabelContainer.addView(second_View);
                    }
                }
                break;
            // The four labels share one card-list layout. "14" and "shadowList" add elevation and,
            // inside a menu object, the menu's button colour; "15" and "transparentList" stay
            // flat.
            case "15":
            case "transparentList":
            case "14":
            case "shadowList":

                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParams2);

                LinearLayout menuLinearContainer = new LinearLayout(mAct);
                menuLinearContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                menuLinearContainer.setOrientation(LinearLayout.VERTICAL);
                // 20dp of bottom padding with clipToPadding off lets the last card scroll fully
                // into view and draw its shadow into the padding.
                menuLinearContainer.setPadding(0, 0, 0, mAct.getDP(20));
                menuLinearContainer.setClipToPadding(false);
                menuScrollContainer.addView(menuLinearContainer);

                List<String> newItems2 = menuObject != null ? menuObject.getItems() : items;
                for (String item : newItems2) {
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    // A feature of type "60" becomes a centred header; every other key, including
                    // one missing from the features map, goes to the card branch.
                    if (fo != null && fo.getType().equals("60")) {
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // These margins are raw pixels, not dp, so their visual size depends on
                        // screen density.
                        params.setMargins(25, 60, 0, 15);
                        textView.setLayoutParams(params);

                        textView.setText(fo.getTitle());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(20);

                        menuLinearContainer.addView(textView);
                    } else {
                        CardView card = new CardView(mAct);
                        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        card.setRadius(mAct.getDP(14));
                        // Elevation is 3dp for the shadow variants and 0 for the transparent
                        // variants.
                        card.setCardElevation(mAct.getDP((menuType.equals("14") || menuType.equals("shadowList")) ? 3 : 0));
                        // Shadow variants inside a menu object use the menu's button hex. Every
                        // other case uses the ARGB literal "#22ffffff", which is white at
                        // 0x22/0xFF, about 13% opacity.
                        card.setCardBackgroundColor(Color.parseColor(((menuType.equals("14") || menuType.equals("shadowList")) && menuObject != null) ? menuObject.getButtonHex() : "#22ffffff"));
                        // The ripple drawable is set as the foreground, so the touch feedback
                        // draws over the card's content.
                        card.setForeground(mAct.getDrawable(R.drawable.ripple_bg));
                        // Card clicks pass null for the dialog argument, while list and grid rows
                        // pass OCVDialog.currentDialog.
                        card.setOnClickListener(v -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, null));

                        ConstraintLayout cardLayout = new ConstraintLayout(mAct);
                        cardLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        TextView itemText = new TextView(mAct);
                        // Generated ids are required because the ConstraintSet below connects
                        // views by id. A view without an id cannot be constrained.
                        itemText.setId(View.generateViewId());
                        int paddingDp = mAct.getDP(14);
                        itemText.setTypeface(Typeface.DEFAULT_BOLD);
                        itemText.setGravity(Gravity.CENTER);
                        itemText.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                        itemText.setText(fo.getTitle());
                        itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Card text uses the menu's text hex when a menu object has one, otherwise
                        // the manifest's button text hex.
                        itemText.setTextColor(Color.parseColor((menuObject != null && !mAct.isNullOrEmpty(menuObject.getTextHex())) ? menuObject.getTextHex() : mainManifest.getButtonTextHex()));
                        // Compat padding reserves room inside the card for its shadow and corners
                        // on every API level, so the 3dp elevation is not clipped.
                        card.setUseCompatPadding(true);

                        ImageView icon = new ImageView(mAct);
                        icon.setId(View.generateViewId());

                        int dimenW = mAct.getDP(40);
                        int dimenH = mAct.getDP(40);
                        icon.setLayoutParams(new ConstraintLayout.LayoutParams(dimenW, dimenH));
                        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // This is the same params object set just above, so changing leftMargin on
                        // it applies the 5dp start gap without another setLayoutParams call.
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
                        params.leftMargin = mAct.getDP(5);

                        // A remote icon URL wins. A bundled icon is tinted, and a feature with
                        // neither leaves the 40dp icon slot empty.
                        if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                            Glide.with(mAct).load(fo.getImageURL()).into(icon);
                        } else if (!mAct.isNullOrEmpty(fo.getImage())) {
                            Drawable imageDrawable = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                            icon.setImageDrawable(imageDrawable);
                            // SRC_ATOP keeps the icon's alpha shape and paints it with the chosen
                            // colour: the feature's text hex inside a menu object, falling back to
                            // the menu's; at top level, the manifest button hex.
                            icon.setColorFilter(Color.parseColor((menuObject != null) ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }

                        card.addView(cardLayout);
                        cardLayout.addView(itemText);
                        cardLayout.addView(icon);

                        // The set is cloned after both children are attached, so it starts from
                        // their current params. In ConstraintSet, 6, 3 and 4 are START, TOP and
                        // BOTTOM. The icon is pinned to the parent's start and centred vertically,
                        // while the full-width text keeps its centred gravity.
                        ConstraintSet set = new ConstraintSet();
                        set.clone(cardLayout);
                        set.connect(icon.getId(), 6, ConstraintSet.PARENT_ID, 6);
                        set.connect(icon.getId(), 3, ConstraintSet.PARENT_ID, 3);
                        set.connect(icon.getId(), 4, ConstraintSet.PARENT_ID, 4);
                        set.applyTo(cardLayout);

                        menuLinearContainer.addView(card);
                    }
                }
                break;
            // Type "3" returns a DigestView directly, without a ScrollView wrapper. The top-level
            // and menu-object variants differ in separator colour, secondary id and form settings.
            case "3":
                DigestObject digest = mainManifest.getDigest();
                if (menuObject == null) {
                    String cellFormatting = digest.getDigestCellType();
                    String secondaryEID = mainManifest.getSecondaryEID();

                    DigestView newView;
                    newView = new DigestView(mAct, "expanded", cellFormatting, "#FFFFFF", "1.0", "#000000", "#000000", "", secondaryEID);

                    // The tag is "digest" followed by the secondary id, or just "digest" when the
                    // id is null. An id of "42" gives "digest42".
                    newView.setTag("digest" + ((mainManifest.getSecondaryEID() != null) ? mainManifest.getSecondaryEID() : ""));
                    return newView;
                } else {
                    String cellFormatting = digest.getDigestCellType();
                    String separatorHex = menuObject.getSeparatorHex();
                    String secondaryEID = menuObject.getDigestSecondaryEID();

                    DigestView newView = new DigestView(mAct, "expanded", cellFormatting, "#FFFFFF", "1.0", "#000000", separatorHex, "", secondaryEID);

                    // Only the menu-object variant receives form ids and the search flag. Search
                    // turns on only when getShowSearch() is exactly "yes".
                    newView.setFormDetailID(menuObject.getFormDetailID());
                    newView.setFormAnalyticsID(menuObject.getFormAnalyticsID());
                    newView.setFormAutofillFieldID(menuObject.getFormAutofillFieldID());
                    newView.setSearchEnabled(menuObject.getShowSearch().equals("yes"));
                    newView.setTag("digest" + ((menuObject.getDigestSecondaryEID() != null) ? menuObject.getDigestSecondaryEID() : ""));
                    return newView;
                }
            // Tile grid: items are laid out in horizontal rows of `columns` equally weighted
            // CircleView tiles. Each row gets its height later from buildRow. Types "5", "16" and
            // "17" add their own backgrounds and spacing.
            case "1":
            case "9":
            case "5":
            case "8":
            case "16":
            case "17":
            case "2":

                // This replaces the shared items field, not a local copy, so later calls with a
                // null menu object build from this menu's list.
                if (menuObject != null) items = menuObject.getItems();

                try {
                    // Type "5" reads the column count again from the menu object. A null menu
                    // object or a non-numeric value raises an exception, which is caught and
                    // logged, and columns keeps the value set at the top of the method.
                    if (menuType.equals("5")) columns = Integer.parseInt(menuObject.getColumns());
                } catch (Exception e) {
                    OCVLog.d("OCV - Error", "Tile # of columns is not a valid number");
                }

                menuScrollContainer = new ScrollView(mAct);
                LinearLayout MenuMain = new LinearLayout(mAct);
                MenuMain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                MenuMain.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(MenuMain);
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                LinearLayout currentRow = new LinearLayout(mAct);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentRow.setGravity(Gravity.CENTER);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);

                // The row is copied into a final local so the anonymous listener can capture it.
                // The listener removes itself on its first callback, so buildRow runs once per
                // row, after the section has been measured.
                final LinearLayout finalCurrentRow = currentRow;
                currentRow.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                buildRow(finalCurrentRow, mAct, mainManifest, menuObject);
                            }
                        });
                // Setting weightSum to columns makes each weight-1 tile take exactly 1/columns of
                // the width, even in a short last row. With 3 columns and 2 tiles, each tile gets
                // a third and CENTER gravity centres the pair.
                currentRow.setWeightSum(columns);

                // index counts tiles in the current row, starting from 1 after the increment. row
                // (0-based) and column (1-based) feed the checkerboard parity for type "5".
                int index = 0;
                int row = 0;
                int column = 0;

                for (String item : items) {

                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    index++;

                    // A tile that would overflow the row closes it and starts a new one. With 3
                    // columns and five items a to e: a, b and c fill row 0; d pushes index to 4,
                    // which commits row 0 and restarts at index 1 in row 1; e takes index 2. The
                    // loop never adds the final row, so it is added after the loop.
                    if (index > columns) {
                        MenuMain.addView(currentRow);
                        currentRow = new LinearLayout(mAct);
                        currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(columns);
                        currentRow.setGravity(Gravity.CENTER);

                        final LinearLayout finalCurrentRow1 = currentRow;
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        finalCurrentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        buildRow(finalCurrentRow1, mAct, mainManifest, menuObject);
                                    }
                                });

                        index = 1;
                        row++;
                        column = 0;
                    }
                    if (index <= columns) {
                        column++;
                        // Colour resolution: the text comes from the menu or the manifest. The
                        // icon fill is the feature's icon hex, else the menu's or manifest's
                        // button hex. The cell fill is the menu's fill hex only when inside a menu
                        // with no feature background; otherwise it is the feature's background,
                        // which may be empty.
                        String text = (menuObject != null) ? (menuObject.getTextHex()) : (mainManifest.getButtonTextHex());
                        String iconFill = mAct.isNullOrEmpty(fo.getIconHex()) ? ((menuObject != null) ? (menuObject.getButtonHex()) : (mainManifest.getButtonHex())) : fo.getIconHex();
                        String fillCell = (menuObject != null && mAct.isNullOrEmpty(fo.getBackgroundHex())) ? (menuObject.getFillHex()) : (fo.getBackgroundHex());

                        CircleView tiled_button;

                        // A remote image URL wins over the bundled icon. The two boolean arguments
                        // are true for types "1" or "9", and for "9" alone.
                        if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                            tiled_button = new CircleView(mAct,
                                    fo.getTitle(),
                                    iconFill,
                                    mAct.isNullOrEmpty(fo.getTextHex()) ? text : fo.getTextHex(),
                                    fo.getImageURL(),
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog), menuType.equals("1") || menuType.equals("9"),
                                    menuType.equals("9"),
                                    fillCell);
                        } else {
                            Drawable img = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                            tiled_button = new CircleView(mAct,
                                    fo.getTitle(),
                                    iconFill,
                                    mAct.isNullOrEmpty(fo.getTextHex()) ? text : fo.getTextHex(),
                                    img,
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog), menuType.equals("1") || menuType.equals("9"),
                                    menuType.equals("9"),
                                    fillCell);
                        }

                        // Type "5" colours cells from the menu object. An even/odd pair is used
                        // when both are set. Otherwise the single cell hex is used, and when
                        // checkerboarding is "true" its alpha byte is replaced: #FF336699 becomes
                        // 0x59336699 (about 35% opacity) for even cells and 0xDA336699 (about 85%)
                        // for odd cells.
                        if (menuType.equals("5")) {
                            int cellEven;
                            int cellOdd;
                            if (!mAct.isNullOrEmpty(menuObject.getCellEvenHex()) && !mAct.isNullOrEmpty(menuObject.getCellOddHex())) {
                                cellEven = Color.parseColor(menuObject.getCellEvenHex());
                                cellOdd = Color.parseColor(menuObject.getCellOddHex());
                            } else {
                                cellEven = Color.parseColor(menuObject.getCellHex());
                                cellOdd = Color.parseColor(menuObject.getCellHex());
                                if (menuObject.getShouldCheckerboard().equals("true")) {
                                    cellEven &= 0xFFFFFF;
                                    cellEven |= 0x59000000;
                                    cellOdd &= 0xFFFFFF;
                                    cellOdd |= 0xDA000000;
                                }
                            }

                            // cellOdd goes where row and column parity match. Because row is
                            // 0-based and column 1-based, row 0 reads even, odd, even… and row 1
                            // reads odd, even, odd…, giving a checkerboard.
                            if ((((row % 2) == 0) && ((column % 2) == 0)) || (((row % 2) != 0) && ((column % 2) != 0))) {
                                tiled_button.setBackgroundColor(cellOdd);
                            } else {
                                tiled_button.setBackgroundColor(cellEven);
                            }
                            // A full-image tile loads the feature URL at original size into the
                            // CircleView's circle_background image and hides the foreground, so
                            // the picture fills the cell.
                            if (fo.getFullImage().equals("yes")) {
                                Glide.with(mAct).load(fo.getImageURL()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into((ImageView) tiled_button.findViewById(R.id.circle_background));
                                tiled_button.hideForeground();
                            }
                        }
                        if (menuType.equals("17") || menuType.equals("16")) {
                            // mutate() gives this tile its own drawable state, so the tint and
                            // alpha set below do not spread to other users of rounded_white.
                            Drawable background = mAct.getResources().getDrawable(R.drawable.rounded_white).mutate();
                            if (menuType.equals("16")) {
                                // Type "16" tints the background with the feature's background
                                // hex, or white when it is null. Its alpha is the button alpha
                                // times 255, so "0.5" gives 127. Type "17" uses a fixed alpha of
                                // 38, about 15% opacity.
                                background.setTint(Color.parseColor(fo.getBackgroundHex() == null ? "#FFFFFF" : fo.getBackgroundHex()));
                                background.setAlpha((int) (Float.valueOf(fo.getButtonAlpha() == null ? "1" : fo.getButtonAlpha()) * 255.f));
                            } else {
                                background.setAlpha(38);
                            }
                            tiled_button.setBackground(background);
                        }

                        // Zero width with weight 1 splits the row evenly under the weightSum set
                        // on the row.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                        tiled_button.setLayoutParams(params);
                        // Gaps apply to types "16" and "17" always, and to type "5" only when the
                        // menu's tileGap is "yes". The first tile gets 8dp on the left and the
                        // tile at index 3 gets 8dp on the right; other sides are 4dp, with 2dp
                        // above and 4dp below. With 4 columns, the fourth tile gets 4dp on the
                        // right.
                        if (((menuType.equals("5") || menuType.equals("16") || menuType.equals("17")) && ((menuObject != null && menuObject.getTileGap().equals("yes")) || menuType.equals("16") || menuType.equals("17")))) {
                            params.setMargins(mAct.getDP(index == 1 ? 8 : 4), mAct.getDP(2), mAct.getDP(index == 3 ? 8 : 4), mAct.getDP(4));
                        }
                        currentRow.addView(tiled_button);
                    }
                }

                // The last row is committed here. With an empty item list, this still adds one
                // empty row.
                MenuMain.addView(currentRow);
                break;
            case "4":
                // Only a top-level type "4" builds the tabbed multi menu, and it flags
                // hasMultiMenu so buildRow subtracts the tab bar height.
                if (menuObject == null) {
                    MultiMenuObject multiMenuObject = mainManifest.getMultiMenu();
                    hasMultiMenu = true;
                    return buildMultiMenu(mAct, multiMenuObject, mainManifest);
                }
                // A "4" menu inside a multi menu is shown as the rounded-button list
            case "6":
            case "13":
                // Rounded-button list: type "60" features become bold headers, and every other
                // feature becomes a RoundedView made by buildRoundedView.
                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParamsR = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParamsR);
                inflater = LayoutInflater.from(mAct);

                LinearLayout menuLinearContainerR = new LinearLayout(mAct);
                menuLinearContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                menuLinearContainerR.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(menuLinearContainerR);
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                List<String> newItemsR = menuObject != null ? menuObject.getItems() : items;
                for (String item : newItemsR) {
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    if (fo != null && fo.getType().equals("60")) {
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        params.setMargins(25, 60, 0, 15);
                        textView.setLayoutParams(params);

                        textView.setText(fo.getTitle());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(18);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);

                        menuLinearContainerR.addView(textView);
                    } else {
                        // An empty menu button hex falls back to the manifest's button hex, as
                        // does the absence of a menu object.
                        String buttonColor = (menuObject != null && !menuObject.getButtonHex().equals(""))
                                ? menuObject.getButtonHex()
                                : mainManifest.getButtonHex();

                        // Text colour is the menu's text hex or the manifest's button text hex;
                        // buildRoundedView lets a feature's own text hex override it.
                        RoundedView rView = buildRoundedView(mAct, fo, mainManifest, menuType,
                                (menuObject != null) ? menuObject.getTextHex() : mainManifest.getButtonTextHex(), buttonColor);


                        rView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        menuLinearContainerR.addView(rView);
                    }
                }
                break;
            case "7":
            case "18":
            case "10":
                // Paged grid: items are cut into pages of columns * rows tiles. Each page is a
                // vertical LinearLayout of rows, and a dot indicator sits under the pager.
                ViewPager viewPager = new ViewPager(mAct);
                viewPager.setLayoutParams(new ViewPager.LayoutParams());
                final ArrayList<LinearLayout> layouts = new ArrayList<>();
                // With a menu object, the items field is replaced by the menu object's list before
                // paging, as in the submenu variant.
                if (menuObject != null) items = menuObject.getItems();
                // The loop has no increment clause; i advances by the size of the page just built,
                // at the end of the body.
                for (int i = 0; i < items.size(); ) {
                    LinearLayout MenuMain7 = new LinearLayout(mAct);
                    MenuMain7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    MenuMain7.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout currentRow7 = new LinearLayout(mAct);
                    currentRow7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    currentRow7.setGravity(Gravity.CENTER);
                    currentRow7.setOrientation(LinearLayout.HORIZONTAL);
                    final LinearLayout finalCurrentRow7 = currentRow7;
                    currentRow7.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    finalCurrentRow7.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    buildRow(finalCurrentRow7, mAct, mainManifest, menuObject);
                                }
                            });
                    // Each page starts with a fresh first row, and index is reset so the row break
                    // below counts from that page's first tile.
                    currentRow7.setWeightSum(columns);

                    index = 0;

                    // j runs from i up to i + min(page size, remaining items). With 3 columns, 3
                    // rows and 20 items, the pages take 9, 9 and 2 items, starting at i = 0, 9 and
                    // 18.
                    for (int j = i; j < Math.min(columns * rows, items.size() - i) + i; j++) {
                        String item = items.get(j);
                        FeatureObject fo = mainManifest.getFeatures().get(item);
                        index++;

                        if (index > columns) {
                            MenuMain7.addView(currentRow7);
                            currentRow7 = new LinearLayout(mAct);

                            currentRow7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            currentRow7.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow7.setWeightSum(columns);
                            currentRow7.setGravity(Gravity.CENTER);

                            final LinearLayout finalCurrentRow71 = currentRow7;
                            currentRow7.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {

                                        @Override
                                        public void onGlobalLayout() {
                                            finalCurrentRow71.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            buildRow(finalCurrentRow71, mAct, mainManifest, menuObject);
                                        }
                                    });
                            index = 1;
                        }
                        if (index <= columns) {
                            CircleView tiled_button;

                            // The check here is on the bundled image: with no bundled image name
                            // the tile uses the URL, otherwise the bundled icon. Colours come from
                            // the manifest and the feature only, not from a menu object.
                            if (mAct.isNullOrEmpty(fo.getImage())) {
                                tiled_button = new CircleView(mAct,
                                        fo.getTitle(),
                                        mainManifest.getButtonHex(),
                                        mAct.isNullOrEmpty(fo.getTextHex()) ? mainManifest.getButtonTextHex() : fo.getTextHex(),
                                        fo.getImageURL(),
                                        () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                        menuType.equals("7"),
                                        menuType.equals("18"),
                                        fo.getBackgroundHex());
                            } else {
                                Drawable img = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                                tiled_button = new CircleView(mAct,
                                        fo.getTitle(),
                                        mainManifest.getButtonHex(),
                                        mAct.isNullOrEmpty(fo.getTextHex()) ? mainManifest.getButtonTextHex() : fo.getTextHex(),
                                        img,
                                        () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                        menuType.equals("7"),
                                        menuType.equals("18"),
                                        fo.getBackgroundHex());
                            }

                            // Same equal-weight sizing as the grid; no per-type backgrounds or
                            // margins are applied on pages.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                            tiled_button.setLayoutParams(params);
                            currentRow7.addView(tiled_button);
                        }
                    }
                    // Advances past the page just built; the same min() expression keeps a short
                    // last page within the list's bounds.
                    i += Math.min(columns * rows, items.size() - i);

                    MenuMain7.addView(currentRow7);

                    layouts.add(MenuMain7);
                }

                // Pages are built ahead of time and kept in `layouts`. instantiateItem attaches
                // the stored page and destroyItem detaches it, so a page that returns reuses the
                // same view instead of being rebuilt.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return layouts.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup collection, int position) {
                        LinearLayout layout = layouts.get(position);
                        collection.addView(layout);
                        return layout;
                    }

                    @Override
                    public void destroyItem(ViewGroup collection, int position, Object view) {
                        collection.removeView((View) view);
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        // The key returned by instantiateItem is the page view itself, so identity
                        // comparison is enough.
                        return arg0 == arg1;
                    }
                });

                // A RelativeLayout stacks the dot indicator over the pager, aligned to the bottom
                // centre with 20px of bottom padding and dots coloured with the manifest button
                // hex.
                RelativeLayout layoutContainer = new RelativeLayout(mAct);
                layoutContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutContainer.addView(viewPager);

                WormDotsIndicator dotsIndicator = new WormDotsIndicator(mAct);
                dotsIndicator.setPointsColor(Color.parseColor(mainManifest.getButtonHex()));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                dotsIndicator.setPadding(0, 0, 0, 20);
                dotsIndicator.setLayoutParams(params);
                // The indicator is bound only after the adapter is set, so it can read the page
                // count.
                dotsIndicator.setViewPager(viewPager);

                layoutContainer.addView(dotsIndicator);
                return layoutContainer;
            // Type "12" builds a contact list: a hidden search bar over a pull-to-refresh
            // RecyclerView. The list is filled from the menu object's feed by ContactParser, so
            // this case requires a non-null menu object.
            case "12":
                LinearLayout searchBase = new LinearLayout(mAct);
                searchBase.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                searchBase.setOrientation(LinearLayout.VERTICAL);
                inflater = LayoutInflater.from(mAct);
                // With attachToRoot true, inflate returns the root, so searchView is searchBase
                // and the lookups below search the inflated search layout inside it.
                View searchView = inflater.inflate(R.layout.search, searchBase, true);
                searchView.findViewById(R.id.searchBar).setBackgroundColor(mAct.getNavBarColor());
                // The bar is coloured with the nav-bar colour and then hidden. Its EditText is
                // still looked up and wired to the filter below.
                searchView.findViewById(R.id.searchBar).setVisibility(View.GONE);

                EditText searchText = searchView.findViewById(R.id.search);

                final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(mAct);
                refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                searchBase.addView(refreshLayout);

                final RecyclerView newContactsView = new RecyclerView(mAct);
                newContactsView.setVerticalFadingEdgeEnabled(true);
                newContactsView.setVerticalScrollBarEnabled(true);
                newContactsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                refreshLayout.addView(newContactsView);
                newContactsView.setLayoutManager(new LinearLayoutManager(mAct));

                // The adapter starts with an empty Vector; setItems fills it when a parse
                // completes.
                final BaseAdapter<ContactsViewHolder, OCVItem> newBaseAdapter = new BaseAdapter<ContactsViewHolder, OCVItem>(mAct, newContactsView, new Vector<>(), R.layout.contacts_item) {
                    @Override
                    protected boolean inFilter(OCVItem ocvItem, String query) {
                        // The query arrives already lowercased by the text watcher. An item
                        // matches when any of these nine fields, lowercased, contains it.
                        return ocvItem.getTitle().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getJobTitle().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getDescription().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getAddress().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getEmail().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getPhone().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getSecondaryPhone().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getFaxNumber().toLowerCase(Locale.ENGLISH).contains(query) ||
                                ocvItem.getUrl().toLowerCase(Locale.ENGLISH).contains(query);
                    }

                    @Override
                    protected ContactsViewHolder instantiateViewHolder(ViewGroup viewGroup, int viewType) {
                        // 0 is a contact row, 1 is a section header
                        switch (viewType) {
                            case 0:
                                return new ContactsViewHolder(inflate(R.layout.contacts_item, viewGroup), viewType);
                            case 1:
                                return new ContactsViewHolder(inflate(R.layout.contacts_header, viewGroup), viewType);
                        }
                        return null;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // items here is the adapter's own OCVItem list inherited from BaseAdapter,
                        // not the builder's String list. The contact type chooses the row (0) or
                        // header (1) layout.
                        return items.get(position).getContactType();
                    }

                    @Override
                    public void onBind(final ContactsViewHolder holder, final OCVItem item, int position) {
                        if (getItemViewType(position) == 1) {
                            // Header rows get the app's background colour applied to their
                            // contacts_header view.
                            mAct.updateBGToAppColor(holder.itemView.findViewById(R.id.contacts_header));
                        }
                        boolean hasAddress = false;
                        boolean hasEmail = false;
                        boolean hasPhone = false;
                        boolean hasWebsite = false;

                        holder.getTitle().setText(item.getTitle());

                        try {
                            // numChildren starts at 2 for the Add and Share entries added below,
                            // plus one for each of address, email, phone and website. It only sets
                            // the initial list capacity: address plus phone gives 4. The optional
                            // Text entry simply grows the list.
                            int numChildren = 2;

                            if (!mAct.isNullOrEmpty(item.getJobTitle())) {
                                holder.getJobTitle().setText(item.getJobTitle());
                                holder.getJobTitle().setVisibility(View.VISIBLE);
                            } else {
                                holder.getJobTitle().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getDescription())) {
                                holder.getDescription().setText(item.getDescription());
                                holder.getDescription().setVisibility(View.VISIBLE);
                            } else {
                                holder.getDescription().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getAddress())) {
                                holder.getAddress().setText(item.getAddress());
                                holder.getAddress().setVisibility(View.VISIBLE);
                                hasAddress = true;
                                numChildren++;
                            } else {
                                holder.getAddress().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getEmail())) {
                                holder.getEmail().setText(item.getEmail());
                                holder.getEmail().setVisibility(View.VISIBLE);
                                hasEmail = true;
                                numChildren++;
                            } else {
                                holder.getEmail().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getPhone())) {
                                holder.getPhone().setText(item.getPhone());
                                holder.getPhone().setVisibility(View.VISIBLE);
                                hasPhone = true;
                                numChildren++;
                            } else {
                                holder.getPhone().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getFaxNumber())) {
                                // The fax number is displayed with a "Fax: " prefix but adds no
                                // dialog action.
                                String fax = "Fax: " + item.getFaxNumber();
                                holder.getFax().setText(fax);
                                holder.getFax().setVisibility(View.VISIBLE);
                            } else {
                                holder.getFax().setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getUrl())) {
                                // The resource flag chooses between the literal label "Website"
                                // and the raw URL as the displayed text.
                                holder.getWebsite().setText(mAct.getResources().getBoolean(R.bool.obfuscateContactWebsiteName) ? "Website" : item.getUrl());
                                holder.getWebsite().setVisibility(View.VISIBLE);
                                hasWebsite = true;
                                numChildren++;
                            } else {
                                holder.getWebsite().setVisibility(View.GONE);
                            }

                            // Only the first image URL is shown. Tapping it opens an image dialog,
                            // and the circle_contact_bg view is shown or hidden to match.
                            if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                                Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.getImage());
                                holder.getImage().setOnClickListener(v -> OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0)));
                                holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.VISIBLE);
                            } else {
                                holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
                            }

                            // The action dialog is built when any of address, email, phone,
                            // secondary phone or URL is present. A secondary phone alone enables
                            // the dialog but adds no action of its own, leaving only Add and
                            // Share.
                            if (!mAct.isNullOrEmpty(item.getAddress()) || !mAct.isNullOrEmpty(item.getEmail()) ||
                                    !mAct.isNullOrEmpty(item.getPhone()) || !mAct.isNullOrEmpty(item.getSecondaryPhone())
                                    || !mAct.isNullOrEmpty(item.getUrl())) {
                                ArrayList<DialogItem> itemsList = new ArrayList<>(numChildren);

                                if (hasAddress) {
                                    itemsList.add(new DialogItem("Get Directions",
                                            () -> mAct.transactionCoordinator.getDirections(item.getAddress()),
                                            MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS).setColor(Color.BLACK).build()));
                                }
                                if (hasEmail) {
                                    itemsList.add(new DialogItem("Email", () -> mAct.transactionCoordinator.email(item.getEmail()), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.EMAIL).setColor(Color.BLACK).build()));
                                }

                                if (hasPhone) {
                                    itemsList.add(new DialogItem("Call", () -> mAct.transactionCoordinator.call(item.getPhone()), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC).setColor(Color.BLACK).build()));
                                    if (mAct.getResources().getBoolean(R.bool.forceContactTextOption)) {
                                        // The Text entry appears only when the
                                        // forceContactTextOption resource is true. It sends an
                                        // empty message body to a one-element recipient list
                                        // holding the primary phone.
                                        itemsList.add(new DialogItem("Text", () -> mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Arrays.asList(item.getPhone()))), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.MESSAGE).setColor(Color.BLACK).build()));

                                    }
                                }

                                if (hasWebsite) {
                                    itemsList.add(new DialogItem("Visit Website", () -> mAct.transactionCoordinator.openLink(item.getUrl()), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.WEB).setColor(Color.BLACK).build()));
                                }

                                itemsList.add(new DialogItem("Add Contact", () -> mAct.transactionCoordinator.addContact(item), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE).setColor(Color.BLACK).build()));
                                itemsList.add(new DialogItem("Share Contact", () -> mAct.transactionCoordinator.shareContact(item), MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT).setColor(Color.BLACK).build()));

                                // The whole row opens a dialog titled with the contact's title and
                                // listing the actions gathered above.
                                holder.itemView.setOnClickListener((v) -> OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title", item.getTitle())), itemsList.toArray(new DialogItem[0])));
                            }
                        } catch (Exception e) {
                            OCVLog.d("OCV - Generic Bind Error", "Error binding data");
                        }
                    }
                };

                searchText.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        // The text is lowercased to match the lowercased fields inFilter compares
                        // it against.
                        newBaseAdapter.filter(text.toLowerCase(Locale.ENGLISH));
                    }
                });

                // Pull-to-refresh parses the feed again. Both callbacks stop the spinner, and a
                // failure also shows a short toast, leaving the current items in place.
                refreshLayout.setOnRefreshListener(() -> ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> ocvItems) {
                        newBaseAdapter.setItems(ocvItems);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void error(String e) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(mAct, "Unable to load contacts", Toast.LENGTH_SHORT).show();
                    }
                }, menuObject.getFeed()));

                // The spinner is turned on before the first load starts, and the delegate turns it
                // off on success or error.
                refreshLayout.setRefreshing(true);
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> ocvItems) {
                        newBaseAdapter.setItems(ocvItems);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void error(String e) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(mAct, "Unable to load contacts", Toast.LENGTH_SHORT).show();
                    }
                }, menuObject.getFeed());

                return searchBase;
            default:
                return null;
        }
        // List, card, grid and rounded cases break out of the switch to reach this line and return
        // their ScrollView.
        return menuScrollContainer;
    }

    /**
     * SubmenuObject variant of getMenu. It builds the same layouts for the list, card, grid,
     * rounded and paged types, with these differences: the submenu never overrides columns; grids
     * force 3 columns; type "5" uses a fixed flat colour; tile-gap margins are never applied.
     * Types "3", "4" and "12" are not handled and return null. Row listeners here call the
     * SubmenuObject overloads of buildRow.
     */
    public View getMenu(CoordinatorActivity mAct, final MainManifestFeed mainManifest, String menuType, SubmenuObject menuObject) {
        // Only the manifest's column amount is read here; a submenu cannot supply its own.
        columns = Integer.parseInt(mainManifest.getMenuColumnAmount());

        LayoutInflater inflater;
        ScrollView menuScrollContainer;

        switch (menuType) {
            case "0":
                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParams);

                LinearLayout menuLinearLabelContainer = new LinearLayout(mAct);
                menuLinearLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                menuLinearLabelContainer.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(menuLinearLabelContainer);
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                List<String> newitems = menuObject != null ? menuObject.getItems() : items;
                for (String item : newitems) {
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    // As in the MenuObject list: the URL first, then a bundled icon, then text
                    // only, with the feature's text hex overriding the submenu's inside a submenu.
                    if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                        ListBar lb = new ListBar(mAct, fo.getTitle(), fo.getImageURL(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                mainManifest.getListMenuShowIndicator());
                        menuLinearLabelContainer.addView(lb);
                    } else if (!mAct.isNullOrEmpty(fo.getImage())) {
                        ListBar lb = new ListBar(mAct, fo.getTitle(),
                                ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage()),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                mainManifest.getListMenuShowIndicator());
                        menuLinearLabelContainer.addView(lb);

                    } else {
                        // A type "60" header gets a 5dp separator and a plain row gets a 2dp one,
                        // both coloured with the type-0 separator hex or else the primary hex.
                        View second_View = new View(mAct);
                        ViewGroup.LayoutParams lp2;

                        if (fo.getType().equals("60")) {
                            TextView textView = new TextView(mAct);
                            textView.setText("\n\n  " + fo.getTitle());
                            textView.setTextSize(20);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            menuLinearLabelContainer.addView(textView);
                            lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(5));
                        } else {
                            ListBar thisLB = new ListBar(mAct, fo.getTitle(),
                                    menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonTextHex(),
                                    menuObject != null ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex(),
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                    mainManifest.getListMenuShowIndicator());
                            menuLinearLabelContainer.addView(thisLB);
                            lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2));
                        }
                        second_View.setLayoutParams(lp2);
                        if (!mAct.isNullOrEmpty(mainManifest.getType0SeparatorHex())) {
                            second_View.setBackgroundColor(Color.parseColor(mainManifest.getType0SeparatorHex()));
                        } else {
                            second_View.setBackgroundColor(Color.parseColor(mainManifest.getPrimaryHex()));
                        }

                        menuLinearLabelContainer.addView(second_View);
                    }
                }
                break;
            case "15":
            case "transparentList":
            case "14":
            case "shadowList":

                // Card list identical in structure to the MenuObject version; the shadow variants
                // use the submenu's button hex as the card colour.
                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParams2);

                LinearLayout menuLinearContainer = new LinearLayout(mAct);
                menuLinearContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                menuLinearContainer.setOrientation(LinearLayout.VERTICAL);
                menuLinearContainer.setPadding(0, 0, 0, mAct.getDP(20));
                menuLinearContainer.setClipToPadding(false);
                menuScrollContainer.addView(menuLinearContainer);

                List<String> newitems2 = menuObject != null ? menuObject.getItems() : items;
                for (String item : newitems2) {
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    if (fo != null && fo.getType().equals("60")) {
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        params.setMargins(25, 60, 0, 15);
                        textView.setLayoutParams(params);

                        textView.setText(fo.getTitle());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(20);

                        menuLinearContainer.addView(textView);
                    } else {
                        CardView card = new CardView(mAct);
                        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        card.setRadius(mAct.getDP(14));
                        // Elevation is 3dp for "14" and "shadowList" and 0 for the transparent
                        // variants.
                        card.setCardElevation(mAct.getDP((menuType.equals("14") || menuType.equals("shadowList")) ? 3 : 0));
                        card.setCardBackgroundColor(Color.parseColor(((menuType.equals("14") || menuType.equals("shadowList")) && menuObject != null) ? menuObject.getButtonHex() : "#22ffffff"));
                        card.setForeground(mAct.getDrawable(R.drawable.ripple_bg));
                        card.setOnClickListener(v -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, null));

                        ConstraintLayout cardLayout = new ConstraintLayout(mAct);
                        cardLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        TextView itemText = new TextView(mAct);
                        itemText.setId(View.generateViewId());
                        int paddingDp = mAct.getDP(14);
                        itemText.setTypeface(Typeface.DEFAULT_BOLD);
                        itemText.setGravity(Gravity.CENTER);
                        itemText.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                        itemText.setText(fo.getTitle());
                        itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        itemText.setTextColor(Color.parseColor((menuObject != null && !mAct.isNullOrEmpty(menuObject.getTextHex())) ? menuObject.getTextHex() : mainManifest.getButtonTextHex()));
                        card.setUseCompatPadding(true);

                        ImageView icon = new ImageView(mAct);
                        icon.setId(View.generateViewId());

                        int dimenW = mAct.getDP(40);
                        int dimenH = mAct.getDP(40);
                        icon.setLayoutParams(new ConstraintLayout.LayoutParams(dimenW, dimenH));
                        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
                        params.leftMargin = mAct.getDP(5);

                        if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                            Glide.with(mAct).load(fo.getImageURL()).into(icon);
                        } else if (!mAct.isNullOrEmpty(fo.getImage())) {
                            Drawable imageDrawable = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                            icon.setImageDrawable(imageDrawable);
                            icon.setColorFilter(Color.parseColor((menuObject != null) ? (!mAct.isNullOrEmpty(fo.getTextHex()) ? fo.getTextHex() : menuObject.getTextHex()) : mainManifest.getButtonHex()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }

                        card.addView(cardLayout);
                        cardLayout.addView(itemText);
                        cardLayout.addView(icon);

                        ConstraintSet set = new ConstraintSet();
                        set.clone(cardLayout);
                        // ConstraintSet sides 6, 3 and 4 are START, TOP and BOTTOM: the icon is
                        // pinned to the start edge and centred vertically.
                        set.connect(icon.getId(), 6, ConstraintSet.PARENT_ID, 6);
                        set.connect(icon.getId(), 3, ConstraintSet.PARENT_ID, 3);
                        set.connect(icon.getId(), 4, ConstraintSet.PARENT_ID, 4);
                        set.applyTo(cardLayout);

                        menuLinearContainer.addView(card);
                    }
                }
                break;
            case "1":
            case "9":
            case "5":
            case "8":
            case "16":
            case "17":
            case "2":
                // The shared items field is replaced here too, so later top-level calls read this
                // submenu's list.
                if (menuObject != null) items = menuObject.getItems();
                // Submenu grids use 3 columns whatever the manifest says, overriding the value
                // read at the top of the method.
                columns = 3;

                menuScrollContainer = new ScrollView(mAct);
                LinearLayout MenuMain = new LinearLayout(mAct);
                MenuMain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                MenuMain.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(MenuMain);
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                LinearLayout currentRow = new LinearLayout(mAct);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentRow.setGravity(Gravity.CENTER);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);

                // A one-shot listener per row, as in the MenuObject grid; buildRow receives the
                // submenu, so calculateRowHeight reads its row height and item count.
                final LinearLayout finalCurrentRow = currentRow;
                currentRow.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                buildRow(finalCurrentRow, mAct, mainManifest, menuObject);
                            }
                        });
                currentRow.setWeightSum(columns);

                int index = 0;
                int row = 0;
                int column = 0;

                for (String item : items) {

                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    index++;

                    // Row break at 3 tiles: the fourth item commits the row and starts a new one
                    // at index 1.
                    if (index > columns) {
                        MenuMain.addView(currentRow);
                        currentRow = new LinearLayout(mAct);
                        currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(columns);
                        currentRow.setGravity(Gravity.CENTER);

                        final LinearLayout finalCurrentRow1 = currentRow;
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        finalCurrentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        buildRow(finalCurrentRow1, mAct, mainManifest, menuObject);
                                    }
                                });

                        index = 1;
                        row++;
                        column = 0;
                    }
                    if (index <= columns) {
                        column++;
                        // Colour resolution matches the MenuObject grid, using the submenu's text,
                        // button and fill hex values.
                        String text = (menuObject != null) ? (menuObject.getTextHex()) : (mainManifest.getButtonTextHex());
                        String iconFill = mAct.isNullOrEmpty(fo.getIconHex()) ? ((menuObject != null) ? (menuObject.getButtonHex()) : (mainManifest.getButtonHex())) : fo.getIconHex();
                        String fillCell = (menuObject != null && mAct.isNullOrEmpty(fo.getBackgroundHex())) ? (menuObject.getFillHex()) : (fo.getBackgroundHex());

                        CircleView tiled_button;
                        if (!mAct.isNullOrEmpty(fo.getImageURL())) {
                            tiled_button = new CircleView(mAct,
                                    fo.getTitle(),
                                    iconFill,
                                    mAct.isNullOrEmpty(fo.getTextHex()) ? text : fo.getTextHex(),
                                    fo.getImageURL(),
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog), menuType.equals("1") || menuType.equals("9"),
                                    menuType.equals("9"),
                                    fillCell);
                        } else {
                            Drawable img = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                            tiled_button = new CircleView(mAct,
                                    fo.getTitle(),
                                    iconFill,
                                    mAct.isNullOrEmpty(fo.getTextHex()) ? text : fo.getTextHex(),
                                    img,
                                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog), menuType.equals("1") || menuType.equals("9"),
                                    menuType.equals("9"),
                                    fillCell);
                        }

                        if (menuType.equals("5")) {
                            // Both parity colours are the same light grey, so the parity test
                            // below picks the same colour for every tile.
                            int cellEven = Color.parseColor("#eeeeee");
                            int cellOdd = Color.parseColor("#eeeeee");

                            if ((((row % 2) == 0) && ((column % 2) == 0)) || (((row % 2) != 0) && ((column % 2) != 0))) {
                                tiled_button.setBackgroundColor(cellOdd);
                            } else {
                                tiled_button.setBackgroundColor(cellEven);
                            }
                            // A full-image tile loads the feature URL into circle_background at
                            // original size and hides the foreground.
                            if (fo.getFullImage().equals("yes")) {
                                Glide.with(mAct).load(fo.getImageURL()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into((ImageView) tiled_button.findViewById(R.id.circle_background));
                                tiled_button.hideForeground();
                            }
                        }
                        if (menuType.equals("17") || menuType.equals("16")) {
                            Drawable background = mAct.getResources().getDrawable(R.drawable.rounded_white).mutate();
                            if (menuType.equals("16")) {
                                // Type "16" tints with the feature background hex (white when
                                // null) and uses the button alpha times 255; type "17" uses a
                                // fixed alpha of 38.
                                background.setTint(Color.parseColor(fo.getBackgroundHex() == null ? "#FFFFFF" : fo.getBackgroundHex()));
                                background.setAlpha((int) (Float.valueOf(fo.getButtonAlpha() == null ? "1" : fo.getButtonAlpha()) * 255.f));
                            } else {
                                background.setAlpha(38);
                            }
                            tiled_button.setBackground(background);
                        }

                        // Equal weight per tile; this variant adds no gap margins for any type.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                        tiled_button.setLayoutParams(params);
                        currentRow.addView(tiled_button);
                    }
                }

                // Commits the last row, which exists even when the list is empty.
                MenuMain.addView(currentRow);
                break;
            case "6":
            case "13":
                menuScrollContainer = new ScrollView(mAct);
                ViewGroup.LayoutParams newParamsR = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                menuScrollContainer.setLayoutParams(newParamsR);
                inflater = LayoutInflater.from(mAct);

                LinearLayout menuLinearContainerR = new LinearLayout(mAct);
                menuLinearContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                menuLinearContainerR.setOrientation(LinearLayout.VERTICAL);
                menuScrollContainer.addView(menuLinearContainerR);
                menuScrollContainer.setScrollbarFadingEnabled(false);
                menuScrollContainer.setScrollBarFadeDuration(0);

                List<String> newitemsR = menuObject != null ? menuObject.getItems() : items;
                for (String item : newitemsR) {
                    FeatureObject fo = mainManifest.getFeatures().get(item);
                    if (fo != null && fo.getType().equals("60")) {
                        TextView textView = new TextView(mAct);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        params.setMargins(25, 60, 0, 15);
                        textView.setLayoutParams(params);

                        textView.setText(fo.getTitle());
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(18);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);

                        menuLinearContainerR.addView(textView);
                    } else {
                        // An empty submenu button hex, or no submenu at all, falls back to the
                        // manifest's button hex.
                        String buttonColor = (menuObject != null && !menuObject.getButtonHex().equals(""))
                                ? menuObject.getButtonHex()
                                : mainManifest.getButtonHex();

                        RoundedView rv = buildRoundedView(mAct, fo, mainManifest, menuType,
                                (menuObject != null) ? menuObject.getTextHex() : mainManifest.getButtonTextHex(), buttonColor);

                        rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        menuLinearContainerR.addView(rv);
                    }
                }
                break;
            case "7":
            case "18":
            case "10":
                ViewPager viewPager = new ViewPager(mAct);
                viewPager.setLayoutParams(new ViewPager.LayoutParams());
                final ArrayList<LinearLayout> layouts = new ArrayList<>();
                // The paged case also replaces the shared items field when a submenu is given.
                if (menuObject != null) items = menuObject.getItems();
                for (int i = 0; i < items.size(); ) {
                    LinearLayout MenuMain7 = new LinearLayout(mAct);
                    MenuMain7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    MenuMain7.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout currentRow7 = new LinearLayout(mAct);
                    currentRow7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    currentRow7.setGravity(Gravity.CENTER);
                    currentRow7.setOrientation(LinearLayout.HORIZONTAL);
                    final LinearLayout finalCurrentRow7 = currentRow7;
                    currentRow7.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    finalCurrentRow7.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    buildRow(finalCurrentRow7, mAct, mainManifest, menuObject);
                                }
                            });
                    currentRow7.setWeightSum(columns);

                    index = 0;

                    // The page size uses the columns value read from the manifest, because this
                    // case does not force 3 as the grid does. With 4 columns and 3 rows, pages
                    // hold 12 items.
                    for (int j = i; j < Math.min(columns * rows, items.size() - i) + i; j++) {
                        String item = items.get(j);
                        FeatureObject fo = mainManifest.getFeatures().get(item);
                        index++;

                        if (index > columns) {
                            MenuMain7.addView(currentRow7);
                            currentRow7 = new LinearLayout(mAct);
                            currentRow7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            currentRow7.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow7.setWeightSum(columns);
                            currentRow7.setGravity(Gravity.CENTER);
                            final LinearLayout finalCurrentRow72 = currentRow7;
                            currentRow7.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            finalCurrentRow72.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            buildRow(finalCurrentRow72, mAct, mainManifest, menuObject);
                                        }
                                    });

                            index = 1;
                        }
                        if (index <= columns) {
                            CircleView tiled_button;
                            // A missing bundled image name selects the URL tile; colours come from
                            // the manifest and the feature.
                            if (mAct.isNullOrEmpty(fo.getImage())) {
                                tiled_button = new CircleView(mAct,
                                        fo.getTitle(),
                                        mainManifest.getButtonHex(),
                                        mAct.isNullOrEmpty(fo.getTextHex()) ? mainManifest.getButtonTextHex() : fo.getTextHex(),
                                        fo.getImageURL(),
                                        () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                        menuType.equals("7"),
                                        menuType.equals("18"),
                                        fo.getBackgroundHex());
                            } else {
                                Drawable img = ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage());
                                tiled_button = new CircleView(mAct,
                                        fo.getTitle(),
                                        mainManifest.getButtonHex(),
                                        mAct.isNullOrEmpty(fo.getTextHex()) ? mainManifest.getButtonTextHex() : fo.getTextHex(),
                                        img,
                                        () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog),
                                        menuType.equals("7"),
                                        menuType.equals("18"),
                                        fo.getBackgroundHex());
                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                            tiled_button.setLayoutParams(params);
                            currentRow7.addView(tiled_button);
                        }
                    }
                    // Advances i by the page just built, ending the loop once every item has been
                    // placed.
                    i += Math.min(columns * rows, items.size() - i);

                    MenuMain7.addView(currentRow7);

                    layouts.add(MenuMain7);
                }

                // Prebuilt pages are attached and detached by the adapter and reused, not rebuilt.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return layouts.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup collection, int position) {
                        LinearLayout layout = layouts.get(position);
                        collection.addView(layout);
                        return layout;
                    }

                    @Override
                    public void destroyItem(ViewGroup collection, int position, Object view) {
                        collection.removeView((View) view);
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        return arg0 == arg1;
                    }
                });

                RelativeLayout layoutContainer = new RelativeLayout(mAct);
                layoutContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutContainer.addView(viewPager);

                // Dots are coloured with the manifest button hex and pinned to the bottom centre
                // of the container.
                WormDotsIndicator dotsIndicator = new WormDotsIndicator(mAct);
                dotsIndicator.setPointsColor(Color.parseColor(mainManifest.getButtonHex()));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                dotsIndicator.setPadding(0, 0, 0, 20);
                dotsIndicator.setLayoutParams(params);
                dotsIndicator.setViewPager(viewPager);

                layoutContainer.addView(dotsIndicator);

                return layoutContainer;
            default:
                return null;
        }
        return menuScrollContainer;
    }

    /**
     * Replaces the container that buildRow measures. It has to happen before any row listener
     * fires if build() was not used, because buildRow reads section1 directly.
     */
    public void setSection1(FrameLayout section1) {
        this.section1 = section1;
    }

    /**
     * True only for a non-null menu whose row height is neither null nor "fit" and parses to a
     * positive integer: "100" gives true, "fit" and "0" give false. Any other non-numeric text,
     * such as "auto", makes parseInt throw.
     */
    private boolean hasRowHeight(MenuObject menuObject) {
        return menuObject != null && menuObject.getRowHeight() != null && !menuObject.getRowHeight().equals("fit") && Integer.parseInt(menuObject.getRowHeight()) > 0;
    }

    private boolean hasRowHeight(SubmenuObject menuObject) {
        return menuObject != null && menuObject.getRowHeight() != null && !menuObject.getRowHeight().equals("fit") && Integer.parseInt(menuObject.getRowHeight()) > 0;
    }

    /**
     * Runs once per row from its layout listener. It works out the usable section height, minus
     * the tab bar when a multi menu is present. Only the first call stores the height and width in
     * the fields, so later rows reuse the first measurement. The row's height is then set through
     * its LinearLayout params, and the cumulative timing is logged.
     */
    private void buildRow(final LinearLayout finalCurrentRow, CoordinatorActivity mAct, MainManifestFeed mainManifest, MenuObject menuObject) {
        long startTime = System.currentTimeMillis();
        // Example: a 1200px section with a 40dp tab bar at density 2 gives 1200 - 80 = 1120px.
        int measuredHeight = hasMultiMenu ? section1.getMeasuredHeight() - multiMenuHeight : section1.getMeasuredHeight();
        if (this.measuredHeight == 0) this.measuredHeight = measuredHeight;
        if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();
        // The cast holds because every grid row was created with LinearLayout.LayoutParams.
        // Calling setLayoutParams again requests a new layout pass with the new height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalCurrentRow.getLayoutParams();
        params.height = calculateRowHeight(mAct, mainManifest, menuObject);
        finalCurrentRow.setLayoutParams(params);
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        totalTime += elapsedTime;
        OCVLog.d("OCV - Information", String.valueOf(totalTime));
    }

    /**
     * SubmenuObject counterpart of buildRow: it measures and caches the same way and asks the
     * SubmenuObject overload of calculateRowHeight for the height.
     */
    private void buildRow(final LinearLayout finalCurrentRow, CoordinatorActivity mAct, MainManifestFeed mainManifest, SubmenuObject menuObject) {
        long startTime = System.currentTimeMillis();
        int measuredHeight = hasMultiMenu ? section1.getMeasuredHeight() - multiMenuHeight : section1.getMeasuredHeight();
        if (this.measuredHeight == 0) this.measuredHeight = measuredHeight;
        if (measuredWidth == 0) measuredWidth = section1.getMeasuredWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalCurrentRow.getLayoutParams();
        params.height = calculateRowHeight(mAct, mainManifest, menuObject);
        finalCurrentRow.setLayoutParams(params);
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        totalTime += elapsedTime;
        OCVLog.d("OCV - Information", String.valueOf(totalTime));
    }

    /**
     * Picks a row height in pixels in one of three ways. If the manifest sets a rows-to-show
     * count, the cached height is divided by it. Otherwise, if a third of the height is at least
     * 90dp, the height is divided by 3, or by 3.25 when there are more than nine items. Otherwise
     * the height is divided by 2.25 or 1.25, with a floor of 90dp. A positive explicit row height
     * overrides the first two ways, but not the small-screen way.
     */
    private int calculateRowHeight(CoordinatorActivity mAct, MainManifestFeed mainManifest, MenuObject menuObject) {
        List<String> i = menuObject != null ? menuObject.getItems() : mainManifest.getBuild().getOne();
        // The count comes from the menu's item list, or from the manifest's section-one list at
        // top level.
        boolean exceedsItems = i.size() > MAX_ITEMS;
        int rowMin = mAct.getDP(90);

        if (mainManifest.getNumberRowsToShow() != null && !mainManifest.getNumberRowsToShow().equals("")) {
            // Example: a height of 1000px with "2.5" rows to show gives 400px. "0" divides by 0.0,
            // and the cast turns the resulting Infinity into Integer.MAX_VALUE; a non-numeric
            // value throws NumberFormatException.
            int val = (int) (measuredHeight / Double.parseDouble(mainManifest.getNumberRowsToShow()));
            // An explicit row height is taken as dp with 50 added: "100" becomes getDP(150).
            return hasRowHeight(menuObject) ? mAct.getDP(Integer.parseInt(menuObject.getRowHeight()) + 50) : val;
        } else {
            // measuredHeight / rows is integer division. At density 2, rowMin is 180px, so a
            // height of 540px or more takes this branch.
            if ((measuredHeight / rows) >= rowMin) {
                // Example: a height of 1300px gives 433px for nine or fewer items and 400px for
                // ten or more.
                int val = exceedsItems ? (int) (measuredHeight / 3.25) : (measuredHeight / 3);
                return hasRowHeight(menuObject) ? mAct.getDP(Integer.parseInt(menuObject.getRowHeight()) + 50) : val;
            } else {
                // Example at density 2 (rowMin 180px): 480px gives 480/2.25 = 213px. 300px gives
                // 133px, which is not over 180, so 300/1.25 = 240px is used. 200px gives 160px,
                // which is then raised to the 180px floor.
                double val = ((measuredHeight / 2.25) > rowMin) ? (measuredHeight / 2.25) : (measuredHeight / 1.25);
                return val > rowMin ? (int) val : rowMin;
            }
        }

    }

    /**
     * SubmenuObject counterpart of calculateRowHeight with the same three modes, reading the
     * submenu's item list and row height.
     */
    private int calculateRowHeight(CoordinatorActivity mAct, MainManifestFeed mainManifest, SubmenuObject menuObject) {
        List<String> i = menuObject != null ? menuObject.getItems() : mainManifest.getBuild().getOne();
        boolean exceedsItems = i.size() > MAX_ITEMS;
        int rowMin = mAct.getDP(90);

        if (mainManifest.getNumberRowsToShow() != null && !mainManifest.getNumberRowsToShow().equals("")) {
            // The row count is parsed as a double, so fractional values such as "3.5" leave part
            // of a row visible.
            int val = (int) (measuredHeight / Double.parseDouble(mainManifest.getNumberRowsToShow()));
            return hasRowHeight(menuObject) ? mAct.getDP(Integer.parseInt(menuObject.getRowHeight()) + 50) : val;
        } else {
            if ((measuredHeight / rows) >= rowMin) {
                int val = exceedsItems ? (int) (measuredHeight / 3.25) : (measuredHeight / 3);
                return hasRowHeight(menuObject) ? mAct.getDP(Integer.parseInt(menuObject.getRowHeight()) + 50) : val;
            } else {
                // On short sections, rows fill a large share of the height, but never less than
                // 90dp.
                double val = ((measuredHeight / 2.25) > rowMin) ? (measuredHeight / 2.25) : (measuredHeight / 1.25);
                return val > rowMin ? (int) val : rowMin;
            }
        }
    }

    /**
     * Builds a vertical layout with a TabLayout of height multiMenuHeight above a ViewPager. Each
     * page is built lazily by buildMenuForPosition, which calls getMenu again, so every page
     * shares this builder's columns, items and cached measurements.
     */
    private View buildMultiMenu(final CoordinatorActivity mAct, final MultiMenuObject object, final MainManifestFeed mainManifest) {

        LinearLayout multiMenuView = new LinearLayout(mAct);
        multiMenuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        multiMenuView.setOrientation(LinearLayout.VERTICAL);
        ViewPager menuPager = new ViewPager(mAct);

        // Inflated with a null root, so the layout params from the XML root are dropped and
        // replaced on the next line.
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(mAct).inflate(R.layout.tab_layout, null, false);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, multiMenuHeight));

        multiMenuView.addView(tabLayout);
        multiMenuView.addView(menuPager);

        // With a null object, the tab bar and pager are returned empty and unstyled.
        if (object != null) {
            // setTabTextColors takes the normal colour first and the selected colour second; the
            // selector hex also colours the indicator line.
            tabLayout.setTabTextColors(Color.parseColor(object.getControllerTextHex()), Color.parseColor(object.getControllerSelectorHex()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(object.getControllerSelectorHex()));
            tabLayout.setBackground(new ColorDrawable(Color.parseColor(object.getControllerBackgroundHex())));

            // More than four menus switch the tabs to scrollable; four or fewer keep the mode set
            // in the inflated layout.
            if (object.getMenus().size() > 4) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            menuPager.setTag("multiMenu");
            menuPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return object.getMenus().size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A page is built only when the pager first asks for it. Each page is a
                    // FrameLayout holding its background layers and the menu from getMenu.
                    FrameLayout menuView = buildMenuForPosition(mAct, object, mainManifest, position);
                    container.addView(menuView);
                    return menuView;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Tab labels come from each menu's title through setupWithViewPager below.
                    return object.getMenus().get(position).getTitle();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }
            });

            // Keeping size - 1 pages offscreen holds every page alive once built: 5 menus give a
            // limit of 4. With one menu the value is 0, which ViewPager raises to its minimum of
            // 1.
            menuPager.setOffscreenPageLimit(object.getMenus().size() - 1);
            // Called after the adapter is set, so tabs are created from its count and page titles.
            tabLayout.setupWithViewPager(menuPager);
        }

        return multiMenuView;
    }

    /**
     * Layers a page in z-order: the menu's background colour, its background image, an optional
     * slider, then the menu view from getMenu. Later children draw on top.
     */
    private FrameLayout buildMenuForPosition(CoordinatorActivity mAct, MultiMenuObject object, final MainManifestFeed mainManifest, int position) {
        FrameLayout menuView = new FrameLayout(mAct);
        ImageView background = new ImageView(mAct);

        // A null or malformed background hex throws inside parseColor; the exception is swallowed
        // and the page keeps no background colour.
        try {
            menuView.setBackgroundColor(Color.parseColor(object.getMenus().get(position).getBackgroundHex()));
        } catch (Exception ignored) {
        }

        Glide.with(mAct).load(object.getMenus().get(position).getBackgroundImageLink()).into(background);
        // The scale type comes from the manifest-wide setting, not from the individual menu;
        // unlisted values leave the default and an absent value sets FIT_CENTER.
        if (!mAct.isNullOrEmpty(mainManifest.getAndroidBGScaleType())) {
            switch (mainManifest.getAndroidBGScaleType().toLowerCase(Locale.ENGLISH)) {
                case "fit_xy":
                    background.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case "fit_center":
                    background.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "center_crop":
                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
        } else {
            background.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        try {
            // A missing or non-numeric alpha is swallowed, leaving the image fully opaque.
            background.setAlpha(Float.valueOf(object.getMenus().get(position).getBackgroundImageAlpha()));
        } catch (Exception ignored) {
        }

        menuView.addView(background);

        // The slider is added only when the menu has a slider with a non-empty image list.
        if (object.getMenus().get(position).getBackgroundSlider() != null && object.getMenus().get(position).getBackgroundSlider().getImages() != null && object.getMenus().get(position).getBackgroundSlider().getImages().size() > 0) {
            // The delay is given in seconds and multiplied to milliseconds: "4" becomes 4000. This
            // parse and the alpha parse below are not wrapped, so non-numeric values throw.
            Slider slider = new Slider(mAct, new ArrayList<>(object.getMenus().get(position).getBackgroundSlider().getImages()), ImageView.ScaleType.FIT_CENTER, Integer.parseInt(object.getMenus().get(position).getBackgroundSlider().getDelay()) * 1000);
            slider.setAlpha(Float.parseFloat(object.getMenus().get(position).getBackgroundSlider().getAlpha()));
            menuView.addView(slider);
        }

        // getMenu is called with the menu's own type and the menu object, so that menu's items,
        // columns and colours override the manifest values.
        menuView.addView(getMenu(mAct, mainManifest, object.getMenus().get(position).getType(), object.getMenus().get(position)));
        return menuView;
    }

    /**
     * Builds one rounded button. A bundled image name selects the drawable icon, otherwise the URL
     * is passed. The feature's text hex overrides the given text colour, and clicks run the
     * feature with the dialog that is current at click time.
     */
    private RoundedView buildRoundedView(final CoordinatorActivity mAct, final FeatureObject fo, final MainManifestFeed mainManifest,
                                         String menuType, String textHex, String buttonHex) {

        RoundedView rv;
        if (mAct.isNullOrEmpty(fo.getImage())) {
            rv = new RoundedView(mAct, fo.getTitle(), buttonHex,
                    mAct.isNullOrEmpty(fo.getTextHex()) ? textHex : fo.getTextHex(),
                    menuType,
                    fo.getImageURL(),
                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog));
        } else {
            rv = new RoundedView(mAct, fo.getTitle(), buttonHex,
                    mAct.isNullOrEmpty(fo.getTextHex()) ? textHex : fo.getTextHex(),
                    menuType,
                    ManifestResourceRunner.Companion.getInstance(mAct).getMenuIcon(fo.getImage()),
                    () -> ManifestActionRunner.Companion.getInstance(mAct).runFeature(mainManifest, fo, OCVDialog.currentDialog));
        }

        return rv;
    }

}
