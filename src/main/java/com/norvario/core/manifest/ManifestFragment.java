/*
 * Shows the main menu built from an app manifest, with all manifest state shared through the
 * ManifestBuilder singleton. onCreateView inflates the layout once, wrapping it in an ad root when
 * an "adFeed" argument is present. onResume either fetches a keyed manifest first or goes straight
 * to continueBuild. continueBuild rebuilds the menu when needed, handles a one-shot weather
 * redirect and then offers the launch popup. build passes afterBuild to the builder as its
 * completion callback, which clears the activity's loading state, and flags such as
 * "Login"/"ForceLoadManifest" and "manifest"/"launchPopupShown" live in the activity's
 * transactionCoordinator cache.
 */
package com.norvario.core.manifest;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.LaunchPopupObject;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

public class ManifestFragment extends OCVFragment {
    /**
     * One builder instance is shared by every fragment, so its built flag, current manifest and
     * popup flags are seen across all menu screens.
     */
    protected final ManifestBuilder builder = ManifestBuilder.getInstance();
    /**
     * Guards setManifestByKey so the keyed manifest is requested only on the first resume of this
     * instance, even though onResume runs on every return to the screen.
     */
    private boolean menuLoaded = false;

    public ManifestFragment() {
        // Kept false here; onCreateView, build and continueBuild read it to decide whether to set
        // the toolbar and whether to rebuild on every resume.
        usesToolbar = false;
    }

    @Override @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        validate();
        mAct.permissionCoordinator.requestPermissions(60);
        mAct.permissionCoordinator.requestPermission(59);
        if(usesToolbar) mAct.setToolbar(header, subheader, null);
        // Hands this fragment's child manager to the coordinator so fragments it opens are placed
        // inside this screen.
        mAct.fragmentCoordinator.setChildFragmentManager(getChildFragmentManager());

        try {
            // The view is inflated only on first creation; later calls return the same cached view
            // without running onViewInflated again.
            if (view == null) {
                if (arguments.get("adFeed") != null) {
                    view = inflater.inflate(R.layout.ad_root, null);
                    // Obtains the action runner for this activity before setupAds runs; the
                    // returned instance is not kept.
                    ManifestActionRunner.Companion.getInstance(mAct);
                    setupAds();
                    ((FrameLayout) findViewById(R.id.frag_container)).addView(inflater.inflate(layoutID, null));
                } else view = inflater.inflate(layoutID, null);
                // Stored before onViewInflated so subclasses can read the saved state during
                // setup.
                this.savedInstanceState = savedInstanceState;
                onViewInflated();
                OCVLog.i("OCV - Information", "[" + getClass().getSimpleName() + " opened]");
            }
        } catch (Exception e) {
            Log.e("OCV - Critical Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // On any failure a blank View is returned in place of the layout, so the fragment
            // still supplies a non-null view.
            view = new View(mAct);
        }
        return view;
    }

    @Override
    public void onViewInflated() {}

    @Override
    public void setLayoutID() {
        layoutID = R.layout.main_menu;
    }

    @Override
    public void onClick(View view) {

    }

    public void build() {
        // The force flag is cleared before building, so a forced rebuild happens once and later
        // resumes fall back to the usual conditions.
        mAct.transactionCoordinator.cache("Login", "ForceLoadManifest", false);

        // Without a "feed" argument and with an already parsed app manifest, the menu is built
        // from that manifest; otherwise the builder builds afresh, told whether a "preview"
        // argument is present.
        if(arguments.get("feed") == null && builder.appManifest != null)
            builder.buildAfterParse(mAct, findViewById(R.id.manifest_root), this::afterBuild, usesToolbar);
        else builder.build(mAct, findViewById(R.id.manifest_root), this::afterBuild, arguments.get("preview") != null);

        // Set as soon as the build call returns, not from the callback, so continueBuild skips
        // rebuilding on the next resume.
        builder.currentManifest.built = true;
    }

    public void afterBuild() {
        mAct.onLayoutCompleted();
        // Unblocking comes before stopLoading because ManifestTabFragment blocks loading changes;
        // the embedded home menu's callback lifts that block here.
        mAct.unblockLoadingChanges();
        mAct.stopLoading();
    }

    @Override
    public void onResume() {
        Log.d("OCV - Information", getClass().getSimpleName() + "onResume");
        if(arguments.get("manifestKey") != null) {
            if (!menuLoaded) {
                menuLoaded = true;
                // The manifest is fetched asynchronously, and the callback moves to the UI thread
                // before touching the toolbar and views.
                builder.setManifestByKey((String) arguments.get("manifestKey"), () -> mAct.runOnUiThread(() -> {
                    if(usesToolbar) mAct.setToolbar(builder.currentManifest.getTitle(), subheader, null);
                    continueBuild();
                    super.onResume();
                }));
            }
        } else continueBuild();
        super.onResume();
    }

    private void continueBuild() {
        // True only when a value is cached and it is true; the null check keeps the Boolean cast
        // from unboxing null.
        boolean forceRebuild = mAct.transactionCoordinator.load("Login", "ForceLoadManifest") != null && (boolean) mAct.transactionCoordinator.load("Login", "ForceLoadManifest");

        // Example: usesToolbar false, built already true and no force flag leaves the existing
        // menu untouched.
        if (usesToolbar || !builder.currentManifest.built || forceRebuild) build();
        if(mAct.transactionCoordinator.load("Weather", "InitialRedirect") != null && (boolean) mAct.transactionCoordinator.load("Weather", "InitialRedirect")) {
            // The flag is cleared before the weather screen is posted, so the redirect fires only
            // once. Coordinates and city are null when no app manifest is parsed.
            mAct.transactionCoordinator.cache("Weather", "InitialRedirect", false);
            mAct.runOnUiThread(() -> {
                BaseFragment fragment = WeatherFragment.newInstance(new OCVArgs(
                        new SerialPair("title", "Weather"),
                        new SerialPair("lat", builder.appManifest != null ? builder.appManifest.getDefaultLat() : null),
                        new SerialPair("lon", builder.appManifest != null ? builder.appManifest.getDefaultLong() : null),
                        new SerialPair("city", builder.appManifest != null ? builder.appManifest.getDefaultCity() : null)),
                        mAct);
                mAct.fragmentCoordinator.newFragment(fragment);
            });
        }
        launchPopup();
    }

    @Override
    public void onStop() {
        // Switches the builder back from any keyed manifest to the app manifest when the screen
        // stops.
        builder.currentManifest = builder.appManifest;
        super.onStop();
    }

    public void launchPopup() {
        // Seeding false keeps the later cast of this cached value from unboxing null.
        if(mAct.transactionCoordinator.load("manifest", "launchPopupShown") == null) mAct.transactionCoordinator.cache("manifest", "launchPopupShown", false);
        // Show-once popups are tracked in the transaction cache, others in the builder
        if(builder.appManifest != null && builder.appManifest.getLaunchPopup() != null && !builder.isLaunchPopupCurrent() && ((!builder.appManifest.getLaunchPopup().getShowOnce() && !builder.isLaunchPopupShown()) || (builder.appManifest.getLaunchPopup().getShowOnce() && !(boolean)mAct.transactionCoordinator.load("manifest", "launchPopupShown")))) {
            LaunchPopupObject obj = builder.appManifest.getLaunchPopup();
            // Marked before the dialog is built so another resume cannot stack a second copy;
            // every dismissal path below clears it again.
            builder.setLaunchPopupCurrent(true);
            final Dialog dialog = new Dialog(mAct);
            View container = LayoutInflater.from(mAct).inflate(R.layout.dialog_launch, null,false);
            dialog.setContentView(container);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The title is only made visible when non-empty; otherwise it keeps the layout's
            // default visibility.
            if(obj.getTitle() != null && !obj.getTitle().equals("")) {
                TextView title = dialog.findViewById(R.id.launch_popup_title);
                title.setText(obj.getTitle());
                title.setVisibility(View.VISIBLE);
            }

            TextView description = dialog.findViewById(R.id.launch_popup_description);
            if(obj.getDescription() != null && !obj.getDescription().equals("")) description.setText(obj.getDescription());
            else description.setVisibility(View.GONE);



            TextView accept = dialog.findViewById(R.id.launch_popup_accept);
            if(obj.getAcceptText() != null && !obj.getAcceptText().equals("")) accept.setText(obj.getAcceptText());
            else accept.setVisibility(View.GONE);

            // Divider between the description and the first action; each button below adds its own
            // divider after it.
            View dividerTop = new View(mAct);
            dividerTop.setBackgroundColor(Color.GRAY);
            dividerTop.setLayoutParams(new LinearLayout.LayoutParams(-1, mAct.getDP(1)));
            LinearLayout actionContainer = dialog.findViewById(R.id.launch_popup_container);
            actionContainer.addView(dividerTop);

            // Fixed room for 20 action buttons, filled from index 0 in the order the actions are
            // listed.
            DialogItem[] dialogItems = new DialogItem[20];
            int currentIndex = 0;

            // Reserved action names open built-in legal pages; any other name is looked up as a
            // feature key in the app manifest.
            for(String action : obj.getActions()) {
                if(action.equals("ocvAccessibilityStatement"))
                    dialogItems[currentIndex++] = new DialogItem("View Accessibility Statement", () -> {
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                new Pair<>("title", "Accessibility Statement"),
                                new Pair<>("feed", "https://cdn.vendor.example/legal/accessibilityStatement.json"),
                                new Pair<>("manifest", builder.appManifest)),
                                mAct));
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });
                else if(action.equals("ocvEULA"))
                    dialogItems[currentIndex++] = new DialogItem("View EULA", () -> {
                        mAct.transactionCoordinator.openLink("https://cdn.vendor.example/legal/apps-eula-english.html");
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });
                else if(action.equals("ocvPII"))
                    dialogItems[currentIndex++] = new DialogItem("View PII", () -> {
                        mAct.transactionCoordinator.openLink("https://vendor.example/pii");
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });
                else if(action.equals("ocvPrivacyPolicy"))
                    dialogItems[currentIndex++] = new DialogItem("View Privacy Policy", () -> {
                        mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(new OCVArgs(
                                new Pair<>("title", "Privacy Policy"),
                                new Pair<>("link", "https://cdn.vendor.example/legal/apps-privacy-english.html")),
                                mAct));
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });
                else {
                    final FeatureObject feature = builder.appManifest.getFeatures().get(action);
                    // feature is captured so the delegate runs the feature resolved when the popup
                    // was built.
                    dialogItems[currentIndex] = new DialogItem(feature.getTitle(), () -> {
                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(builder.appManifest, feature, OCVDialog.currentDialog);
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });

                    currentIndex++;
                }
            }

            // All 20 slots are scanned and only filled ones become buttons, so unused slots add
            // nothing.
            for(int i = 0; i < 20; i++) {
                DialogItem item = dialogItems[i];
                if(item != null) {
                    Button btn = new Button(mAct, null, 0, R.style.OCVOption);
                    btn.setText(item.getText());
                    btn.setForeground(mAct.getResources().getDrawable(R.drawable.ripple_bg_rounded));
                    btn.setTextSize(20);
                    btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    btn.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                    // Each item's delegate already dismisses the dialog and clears the current
                    // flag; the listener repeats both steps after it.
                    btn.setOnClickListener(view -> {
                        item.getDelegate().execute();
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    });
                    actionContainer.addView(btn);
                    View divider = new View(mAct);
                    divider.setBackgroundColor(Color.GRAY);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(-1, mAct.getDP(1)));
                    actionContainer.addView(divider);
                }
            }

            // Accept is the only path that records the popup as shown, in the cache for show-once
            // popups and in the builder for others. Other buttons close it unmarked, so it can
            // appear again on a later resume.
            dialog.findViewById(R.id.launch_popup_accept).setOnClickListener(view -> {
                mAct.transactionCoordinator.cache("manifest", "launchPopupShown", true);
                builder.setLaunchPopupShown(true);
                dialog.dismiss();
                builder.setLaunchPopupCurrent(false);
            });

            dialog.show();
        }
    }

    /**
     * The arguments are stored as a Serializable under the "args" key, and the coordinator
     * activity is set directly on the new fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs arguments) {
        BaseFragment frag = new ManifestFragment();
        frag.setCoordinatorAct(coordinatorAct);
        Bundle args = new Bundle();
        args.putSerializable("args", arguments);
        frag.setArguments(args);
        return frag;
    }
}
