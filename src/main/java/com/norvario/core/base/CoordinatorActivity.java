/*
 * Hosts the app's single screen layout and gives its parts a shared set of helpers. onCreate
 * builds the coordinators, sets up the toolbar, and then passes each later lifecycle callback to
 * two delegate lists: main delegates get create, start, resume, pause, stop and destroy, while
 * extra delegates get activity results, new intents and permission results. Other methods draw on
 * the same views: toolbar text and colors, a loading overlay that can be locked, the cached-data
 * banner and the status bar. appColor and navBarColor are static, so every instance shares them.
 * Feature objects build up in one shared vector that one-shot listeners wait on.
 */
package com.norvario.core.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.AnimationCoordinator;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.LocationCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.components.CarouselView;
import com.norvario.core.components.LoadingView;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVUtilityActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class CoordinatorActivity extends OCVUtilityActivity implements Thread.UncaughtExceptionHandler {

    // -54 marks a color that has not been set yet
    public static int appColor = -54;
    /**
     * Request code that onActivityResult matches to ask for location again.
     */
    public static final int RESOLUTION_REQUEST = 10001;
    public static int LOCATION_REQUEST = 10000;
    public APICoordinator apiCoordinator;
    public NetworkCoordinator networkCoordinator;
    public FragmentCoordinator fragmentCoordinator;
    public AnimationCoordinator animationCoordinator;
    public LocationCoordinator locationCoordinator;
    public TransactionCoordinator transactionCoordinator;
    public PermissionCoordinator permissionCoordinator;
    public CoordinatorLayout root;
    protected Toolbar toolbar;

    public List<String> languages = new ArrayList<>();

    //Activity lifecycle delegates
    protected Vector<MainLifecycleDelegate> mainLifecycleDelegates;
    protected Vector<ExtraLifecycleDelegate> extraLifecycleDelegates;

    private LoadingView loadingView;
    static boolean opened = false;
    private boolean wizardShowing = false;
    private static final boolean themeSet = false;
    private static int navBarColor = -54;
    /**
     * -1 as an ARGB int is opaque white. It is the text and back-icon color until
     * setNavBarTextColor changes it.
     */
    private int navBarTextColor = -1;
    /**
     * Only grows, through addFeatures. Listeners always get this same vector, not a copy of the
     * new items.
     */
    public final Vector<FeatureObject> features = new Vector<>();

    /**
     * Listeners wait here until the next addFeatures call, which runs them and then empties the
     * list.
     */
    private final Vector<ValueDelegate<Vector<FeatureObject>>> featureListeners = new Vector<>();
    protected String subheader;
    protected String header;
    protected Drawable icon;
    /**
     * While true, startLoading and stopLoading return without touching the overlay.
     */
    private boolean blockLoading;

    /**
     * Uses the given vector itself, so later changes the caller makes to it also change which
     * delegates get callbacks.
     */
    public void setMainLifecycleDelegates(Vector<MainLifecycleDelegate> mainLifecycleDelegates) {
        this.mainLifecycleDelegates = mainLifecycleDelegates;
    }

    /**
     * The bundle is emptied after the superclass has written to it. The only entries left are the
     * BaseFragment instances on the coordinator's stack, each stored under its hash as key.
     * Fragments of other types are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
        for (Fragment frag : fragmentCoordinator.getFragStack()) {
            if (frag instanceof BaseFragment) {
                fragmentCoordinator.getManager().putFragment(outState, ((BaseFragment) frag).hash, frag);
            }
        }
    }

    /**
     * Sets the delegates that receive onCreate, onStart, onResume, onPause, onStop and onDestroy.
     *
     * @param mainLifecycleDelegates the lifecycle delegates
     */
    public void setMainLifecycleDelegates(MainLifecycleDelegate... mainLifecycleDelegates) {
        // Called with no arguments it makes an empty vector, which is how the null checks in
        // addMainLifecycleDelegate and onCreate set up the list.
        this.mainLifecycleDelegates = new Vector<>(Arrays.asList(mainLifecycleDelegates));
    }

    public void setExtraLifecycleDelegates(Vector<ExtraLifecycleDelegate> extraLifecycleDelegates) {
        this.extraLifecycleDelegates = extraLifecycleDelegates;
    }

    /**
     * Sets the delegates that receive onActivityResult, onNewIntent and onRequestPermissionsResult.
     *
     * @param extraLifecycleDelegates the lifecycle delegates
     */
    public void setExtraLifecycleDelegates(ExtraLifecycleDelegate... extraLifecycleDelegates) {
        this.extraLifecycleDelegates = new Vector<>(Arrays.asList(extraLifecycleDelegates));
    }

    /**
     * Adds a delegate that receives the main lifecycle calls of this activity.
     *
     * @param controller Those are logical classes, designed to work independently from whatever activity is being used,
     *                   just calling the semantic methods based on the activity state.
     * @return Whether or not the controller was actually added as a delegate for this activity
     */
    public boolean addMainLifecycleDelegate(MainLifecycleDelegate controller) {
        // The empty varargs call creates the list on first use, so a delegate can be added before
        // onCreate runs.
        if (mainLifecycleDelegates == null) {
            setMainLifecycleDelegates();
        }

        // A delegate already in the list (by equals) is not added twice and the result is false.
        // Otherwise Vector.add always returns true.
        return !mainLifecycleDelegates.contains(controller) ? mainLifecycleDelegates.add(controller) : false;
    }

    public boolean addExtraLifecycleDelegate(ExtraLifecycleDelegate controller) {
        if (extraLifecycleDelegates == null) {
            setExtraLifecycleDelegates();
        }

        // Same duplicate rule as for main delegates: false when the controller is already present.
        return !extraLifecycleDelegates.contains(controller) ? extraLifecycleDelegates.add(controller) : false;
    }

    /**
     * Sets the toolbar title
     *
     * @param text    the title
     * @param subText the subtitle
     * @param icon    the toolbar icon
     */
    public void setToolbar(final String text, String subText, final Drawable icon) {
        setToolbar(text, subText, icon, true);
    }

    public void setToolbar(final String text, final Drawable icon) {
        setToolbar(text, icon, true);
    }

    /**
     * The height becomes screen width in pixels times ratio, cut down to an int. A 1080 px wide
     * screen with ratio 0.5 gives 540. The existing LayoutParams object is changed in place.
     */
    public void setCarouselRatio(CarouselView carousel, final Double ratio) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = carousel.getLayoutParams();
        layoutParams.height = (int) (displayMetrics.widthPixels * ratio);
    }

    /**
     * Sets the color of the nav bar
     */
    public void setNavBarColor(String navbarText) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a bad
        // value stops the method before any field changes. The toolbar must exist, so this needs
        // onCreate to have run.
        int color = Color.parseColor(navbarText);
        navBarColor = color;
        toolbar.setBackgroundColor(Color.parseColor(navbarText));
    }

    public int getNavBarColor() {
        return navBarColor;
    }

    /**
     * Sets the text color of the nav bar
     */
    public void setNavBarTextColor(String navbarText) {
        // Only stored. The toolbar shows the new text color the next time a setToolbar overload
        // runs.
        int color = Color.parseColor(navbarText);
        navBarTextColor = color;
    }


    public int getNavBarTextColor() {
        return navBarTextColor;
    }

    /**
     * Gets black or white, whichever contrasts the appColor
     */
    public String getContrastColorHex() {
        // Reads appColor as it is, so while the unset marker is still there the result depends on
        // that marker value.
        if (isLightColor(appColor)) {
            return "#000000";
        } else {
            return "#ffffff";
        }
    }

    /**
     * The three-argument overload runs first and hides the subtitle. This method then shows it
     * again only when subText has text.
     */
    public void setToolbar(final String text, String subText, final Drawable icon, boolean leftAlign) {
        setToolbar(text, icon, leftAlign);
        // The right-hand icon is taken out of the layout for good, so later calls find nothing and
        // skip this step.
        View ib_options = toolbar.findViewById(R.id.foobar_right_icon);
        if (ib_options != null) {
            RelativeLayout ra = toolbar.findViewById(R.id.toolbar_relative);
            ra.removeView(ib_options);
        }

        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        if (!isNullOrEmpty(subText)) {
            toolbarSubtitle.setVisibility(View.VISIBLE);
            toolbarSubtitle.setText(subText);
            toolbarSubtitle.setGravity(leftAlign ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            toolbarSubtitle.setTextColor(navBarTextColor);
        }

        // Searched from the activity, not the toolbar, and made visible on every call whether a
        // subtitle was given or not.
        View v = findViewById(R.id.toolbar_right);
        v.setVisibility(View.VISIBLE);
    }

    public void setToolbar(final String text, final Drawable icon, boolean leftAlign) {
        // When text is empty the title that was there before stays, but it is still recolored only
        // when new text is given.
        if (!isNullOrEmpty(text)) {
            TextView tv = toolbar.findViewById(R.id.toolbar_title);
            tv.setText(text);
            tv.setTextAlignment(leftAlign ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
            tv.setGravity(leftAlign ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            tv.setTextColor(navBarTextColor);
        }
        MaterialIconView backIcon = toolbar.findViewById(R.id.toolbar_back);
        backIcon.setColor(navBarTextColor);
        TextView toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        // Every call hides the subtitle, so a title-only update also clears any subtitle that was
        // shown before.
        toolbarSubtitle.setVisibility(View.GONE);
        // A null icon leaves the old image and its visibility alone. When an icon is given, the
        // showIconInToolbar boolean resource decides whether it is shown.
        if (icon != null) {
            ImageView iv = toolbar.findViewById(R.id.toolbar_icon);
            iv.setImageDrawable(icon);
            if (!getResources().getBoolean(R.bool.showIconInToolbar))
                iv.setVisibility(View.GONE);
            else
                iv.setVisibility(View.VISIBLE);
        }
    }

    public void hideCacheMessage() {
        findViewById(R.id.cache_message).setVisibility(View.GONE);
        findViewById(R.id.cache_shadow).setVisibility(View.GONE);
    }

    public void showCacheMessage() {
        findViewById(R.id.cache_message).setVisibility(View.VISIBLE);
        findViewById(R.id.cache_shadow).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below. hideCacheMessage also
        // needs its views, which is why it runs right after.
        setContentView(R.layout.activity_host_layout);
        hideCacheMessage();
        root = findViewById(R.id.coordinator_layout);
        loadingView = findViewById(R.id.loading_view);
        // Each coordinator gets this activity. apiCoordinator must exist before initAPI reads the
        // credentials from string resources.
        fragmentCoordinator = new FragmentCoordinator(this);
        networkCoordinator = new NetworkCoordinator(this);
        animationCoordinator = new AnimationCoordinator(this);
        apiCoordinator = new APICoordinator(this);
        permissionCoordinator = new PermissionCoordinator(this);
        locationCoordinator = new LocationCoordinator(this);
        transactionCoordinator = new TransactionCoordinator(this);
        apiCoordinator.initAPI(getString(R.string.app_id),
                getString(R.string.app_secret),
                getString(R.string.aws_id));

        findViewById(R.id.toolbar_back).setOnClickListener((v) -> {
            hideKeyboard();
            onBackPressed();
        });
        // The toolbar field is set here, so every setToolbar, setNavBarColor and setAppColor call
        // needs onCreate to have run first.
        toolbar = findViewById(R.id.toolbar);
        setToolbar(getResources().getString(R.string.app_name), getResources().getDrawable(R.drawable.androidicon));
        setSupportActionBar(toolbar);

        // Lists set by a subclass before this point are kept, and the built-in coordinators are
        // added after them. These adds do not check for duplicates.
        if (mainLifecycleDelegates == null) setMainLifecycleDelegates();
        if (extraLifecycleDelegates == null) setExtraLifecycleDelegates();
        mainLifecycleDelegates.add(locationCoordinator);
        extraLifecycleDelegates.add(transactionCoordinator);
        extraLifecycleDelegates.add(permissionCoordinator);
        networkCoordinator.checkInternet();
        // Delegates get onCreate last, once all coordinators, the toolbar and the action bar are
        // ready.
        for (MainLifecycleDelegate controller : mainLifecycleDelegates) {
            controller.onCreate(savedInstanceState);
        }
    }

    public boolean useDarkTheme() {
        // With appColor still at its marker, the app color resource decides instead.
        int color = (appColor != -54) ? appColor : getResources().getColor(R.color.appcolor);
        // A light color returns true, and setTheme then picks the LightBG style.
        return android.R.color.transparent == color || isLightColor(color);
    }

    public boolean isLightColor(int color) {
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        // Perceived brightness is sqrt(0.241·r² + 0.691·g² + 0.068·b²), cut down to an int. White
        // gives 255 and counts as light. Pure yellow (255,255,0) gives about 246 and is light.
        // Pure blue (0,0,255) gives about 66 and is dark. Gray 200 sits exactly on the threshold
        // and counts as light.
        int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                * rgb[1] * .691 + rgb[2] * rgb[2] * .068);
        return brightness >= 200;
    }

    /**
     * A theme only affects views inflated after it is set, so this belongs before setContentView
     * in onCreate.
     */
    public void setTheme() {
        if (useDarkTheme()) {
            setTheme(R.style.OCVMain_LightBG);
        } else {
            setTheme(R.style.OCVMain);
        }
    }

    public void ocvSetup(boolean pushConfigRegister) {

        // The "recreated" flag chooses between the two paths. Push verification runs only while
        // the flag is false, and the else branch drops the static dialog reference without showing
        // anything.
        if (!getPreferences().getBoolean("recreated", false)) {
            Push3Handler.verifyUserPush(this, "", false, pushConfigRegister);
            OCVLog.i("OCV - Push", "Verifying...");
            getPreferences().edit().putBoolean("recreated", false).apply();
        } else {
            OCVLog.e("OCV - Push", "Showing Alert Dialog");
            Push3Handler.alertDialog = null;
        }
    }


    public void hideKeyboard() {
        try {
            // getCurrentFocus is null when no view has focus. The exception that follows is caught
            // and logged, and no error reaches the caller.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.d("D/OCV - hideKeyboard()", e.getMessage());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The internet check runs again on each start and resume, before delegates are told.
        networkCoordinator.checkInternet();
        for (MainLifecycleDelegate controller : mainLifecycleDelegates) {
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkCoordinator.checkInternet();
        for (MainLifecycleDelegate controller : mainLifecycleDelegates) {
            controller.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delegates hear about destroy after the superclass has already handled it.
        for (int i = 0; i < mainLifecycleDelegates.size(); i++) {
            mainLifecycleDelegates.get(i).onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (MainLifecycleDelegate controller : mainLifecycleDelegates) {
            controller.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for the resolution request starts the location request again. The result is
        // still passed on to every extra delegate below.
        if (requestCode == RESOLUTION_REQUEST) {
            locationCoordinator.askForLocation();
        }
        for (int i = 0; i < extraLifecycleDelegates.size(); i++) {
            extraLifecycleDelegates.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (MainLifecycleDelegate controller : mainLifecycleDelegates) {
            controller.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back navigation is left entirely to the fragment coordinator's
        // stack.
        fragmentCoordinator.popBackStack();
    }

    /**
     * Body is empty. It does nothing unless a subclass overrides it.
     */
    public void onLayoutCompleted() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first, so getIntent already returns it while delegates handle
        // it.
        setIntent(intent);
        for (ExtraLifecycleDelegate controller : extraLifecycleDelegates) {
            controller.onNewIntent(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ExtraLifecycleDelegate e: extraLifecycleDelegates) {
            e.onPermissions(requestCode, permissions, grantResults);
        }
    }


    public void startLoading() {
        //Loading changes can be blocked with blockLoadingChanges()
        if (blockLoading) return;
        // Acts only when the overlay is GONE. Making it clickable lets it take taps instead of the
        // views under it. An INVISIBLE overlay is left as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setClickable(true);
        }
    }

    public void stopLoading() {
        if (blockLoading) return;
        // Acts only when the overlay is VISIBLE, so calling it twice, or calling it without a
        // start, does nothing.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.setClickable(false);
            loadingView.inflateOther();
        }
    }

    /**
     * Removes the view from both lists. Removing something that was never added has no effect.
     */
    public void removeDelegate(BaseView baseView) {
        mainLifecycleDelegates.remove(baseView);
        extraLifecycleDelegates.remove(baseView);
    }

    public void removeDelegate(ExtraLifecycleDelegate extraLifecycleDelegate) {
        extraLifecycleDelegates.remove(extraLifecycleDelegate);
    }

    public void removeDelegate(MainLifecycleDelegate mainLifecycleDelegate) {
        mainLifecycleDelegates.remove(mainLifecycleDelegate);
    }

    /**
     * Checks whether this activity currently has loading for the user or not
     *
     * @return true if loading is taking place
     */
    public boolean isLoading() {
        // Counts only VISIBLE as loading, so a missing or INVISIBLE overlay reports false.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public int getStatusBarColor() {
        return getWindow().getStatusBarColor();
    }

    /**
     * Change the status bar color
     *
     * @param statusBarColor desired status bar color
     */
    public void setStatusBarColor(int statusBarColor) {

        Window window = getWindow();
        // Window.setStatusBarColor exists only on Lollipop and later, so older devices keep their
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // Make it dark text on the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLightColor(statusBarColor)) {
            // setSystemUiVisibility replaces the whole flag set, so any other system UI flags on
            // the decor view are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * Change the app color
     *
     * @param newColor desired appColor
     */
    public void setAppColor(int newColor) {
        // Both fields are static, so the new color applies to other instances too. Only this
        // toolbar is repainted right away.
        appColor = newColor;
        navBarColor = newColor;
        toolbar.setBackgroundColor(newColor);
    }

    public int getAppColor() {
        return appColor;
    }

    /**
     * Sets the wizard showing boolean
     */
    public void setWizardShowing(boolean showing) {
        // Only stored. Nothing in this class reads it besides isWizardShowing.
        wizardShowing = showing;
    }

    /**
     * Gets whether or not the wizard is showing
     */
    public boolean isWizardShowing() {
        return wizardShowing;
    }

    /**
     * Displays the push registration dialog
     */
    public void displayWizard() {
        // A new Registration is built on each call, so calling this twice makes two dialogs.
        Registration r = new Registration(this);
        r.initDialog();
    }

    /**
     * Hides alert dialog
     */
    public void hideAlertDialog() {
        // hide keeps the dialog object alive, and the static reference stays set.
        if (Push3Handler.alertDialog != null) {
            Push3Handler.alertDialog.hide();
        }
    }

    /**
     * Strips HTML tags from a mixed string of possible HTML, keeping line breaks
     *
     * @param html text with possible HTML to check
     * @return the text without HTML tags
     */
    public String escapeHtml(String html) {
        if (html == null) {
            return html;
        }
        // Pretty-printing is off so the html() output keeps the source spacing.
        Document document = Jsoup.parse(html);
        document.outputSettings(new Document.OutputSettings().prettyPrint(false));//makes html() preserve linebreaks and spacing
        // Each br element gets the two-character text backslash-n, which survives as plain text.
        // The next line turns it into a real newline, and clean then removes every tag. For
        // example "a<br>b" becomes "a", a newline, then "b". A literal backslash-n already in the
        // input becomes a newline too.
        document.select("br").append("\\n");
        String s = document.html().replaceAll("\\\\n", "\n");
        String filtered = Jsoup.clean(s, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
        // Only &nbsp; is removed; other entities that clean() writes out stay encoded.
        return filtered.replaceAll("&nbsp;","");
    }

    public void addFeatures(final Vector<FeatureObject> featureObjects) {
        // Listeners get the whole vector and the list is then cleared, so each listener runs at
        // most once per addFeatures call.
        features.addAll(featureObjects);
        for (ValueDelegate<Vector<FeatureObject>> value : featureListeners) {
            value.execute(features);
        }
        featureListeners.clear();
    }

    public void addFeatureListener(final ValueDelegate<Vector<FeatureObject>> value) {
        // When features are already there the listener runs at once and is still queued, so the
        // next addFeatures call runs it again.
        if (features.size() > 0) {
            value.execute(features);
        }
        featureListeners.add(value);
    }

    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the toolbar, so the title does not shift when it
        // is hidden.
        findViewById(R.id.toolbar_back).setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
    }

    public void blockLoadingChanges() {
        // Stays in force until unblockLoadingChanges. The overlay keeps whatever state it had when
        // this was called.
        blockLoading = true;
    }

    public void unblockLoadingChanges() {
        blockLoading = false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable error) {

    }
}
