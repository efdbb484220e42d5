/*
 * Serves as an abstract fragment base that inflates the layout a subclass picks and, when an
 * "adFeed" argument is given, nests it inside an ad frame filled from a downloaded ad feed. The
 * host activity is resolved lazily through validate. The lifecycle callbacks reapply the "toolbar"
 * argument to the activity toolbar and open, pause and close an analytics feature whenever
 * analyticsId is set. onCreate may show a popup dialog built from a "popup" argument, keeping
 * shown titles in a cached vector so that show-once popups appear a single time. The inflated view
 * is kept across onCreateView calls and detached from its parent in onDestroyView so it can be
 * returned again.
 */
package com.norvario.core.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.Ad;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.PopupObject;
import com.norvario.core.parsers.AdController;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;

import java.net.URLEncoder;
import java.util.Vector;

public abstract class OCVFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // validate runs first because updateToolbar and the coordinator call below dereference
        // mAct, which is null if setCoordinatorAct was never called.
        validate();
        updateToolbar();
        mAct.fragmentCoordinator.setChildFragmentManager(getChildFragmentManager());

        try {
            // Inflation happens only once; a later call returns the same retained view.
            if (view == null) {

                // With an ad feed, ad_root becomes the root and the subclass layout goes into its
                // frag_container. setupAds starts after view is assigned because its callback
                // looks up ad views inside it.
                if(arguments.get("adFeed") != null) {
                    view = inflater.inflate(R.layout.ad_root, null);
                    setupAds();
                    FrameLayout frameLayout = findViewById(R.id.frag_container);
                    frameLayout.addView(inflater.inflate(layoutID, null));
                } else {
                    view = inflater.inflate(layoutID, null);
                }
                // Stored before onViewInflated so subclasses can read the saved state from inside
                // that hook.
                this.savedInstanceState = savedInstanceState;
                onViewInflated();
                OCVLog.i("OCV - Information", "[" + this.getClass().getSimpleName() + " opened]");
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("OCV - Critical Error", e.getMessage());
            e.printStackTrace();
            // Any failure in inflation or in onViewInflated leaves an empty View, so the fragment
            // shows blank content instead of crashing the activity.
            view = new View(mAct);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (view != null) {
            // Removing the retained view from its old parent lets the next onCreateView hand it to
            // a new container, since a view may have only one parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    protected void finishLoading() {
        mAct.stopLoading();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu means this fragment contributes no option items; onCreate also turns
        // the options menu off.
        if (menu != null) {
            menu.clear();
        }
    }

    /**
     * Fills mAct from getActivity only when unset, casting to ManifestActivity; it stays null
     * while the fragment is detached.
     */
    public void validate() {
        if (mAct == null) {
            mAct = (ManifestActivity) getActivity();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        updateToolbar();
        return super.getUserVisibleHint();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        updateToolbar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible rereads the "toolbar" argument and applies it; becoming
        // hidden leaves the toolbar untouched.
        if (isVisibleToUser) {

            if (arguments != null && arguments.containsKey("toolbar"))
                usesToolbar = (boolean) arguments.get("toolbar");
            updateToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        validate();
        if (arguments != null && arguments.containsKey("toolbar"))
            usesToolbar = (boolean) arguments.get("toolbar");
        updateToolbar();

        // Analytics run only with a non-empty analyticsId, and failures are printed, not rethrown.
        // The single-argument encode uses the platform default charset, so "My Feature" becomes
        // "My+Feature".
        if (!StringUtil.isNullOrEmpty(analyticsId)) {
            try { // Starts session for Demographic Details
                AnalyticsManager.onResume(mAct);
                AnalyticsManager.openFeature(mAct, URLEncoder.encode(analyticsId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the toolbar is used, the single-feature toolbar is chosen if the manifest names an
     * open-to feature and the fragment stack holds 0 or 1 entries; otherwise header and subheader
     * are shown. toolbar_root is then made visible or gone.
     */
    private void updateToolbar() {
        if (usesToolbar) {
            ManifestActivity manAct = (ManifestActivity) mAct;

            if (!mAct.isNullOrEmpty(manAct.getManifest().getOpenToFeature()) && mAct.fragmentCoordinator.getFragStack().size() < 2)
                manAct.setSingleFeatureToolbar(header);
            else
                mAct.setToolbar(header, subheader, null);

            mAct.findViewById(R.id.toolbar_root).setVisibility(View.VISIBLE);
        } else
            mAct.findViewById(R.id.toolbar_root).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        validate();
        // Only the session is paused here; the feature itself is paused and closed in onDestroy.
        if (!StringUtil.isNullOrEmpty(analyticsId)) {
            try {
                AnalyticsManager.onPause(mAct);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        validate();
        OCVLog.i("OCV - Information", "[" + this.getClass().getSimpleName() + " closed]");

        if (!StringUtil.isNullOrEmpty(analyticsId)) {
            try {
                // Pausing and then closing use the same encoded id that onResume opened, so the
                // analytics feature is ended under a matching name.
                AnalyticsManager.pauseFeature(mAct, URLEncoder.encode(analyticsId));
                AnalyticsManager.closeFeature(mAct, URLEncoder.encode(analyticsId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the key is absent or maps to null; arguments must not be null when this is called.
     */
    protected boolean isArgumentNull(String arg) {
        return !arguments.containsKey(arg) || arguments.get(arg) == null;
    }


    protected Bundle savedInstanceState;
    /**
     * Set from the ad feed in setupAds.
     */
    protected boolean extend = false;


    /**
     * Must assign layoutID; it is called from setCoordinatorAct before any view exists.
     */
    public abstract void setLayoutID();
    public abstract void onViewInflated();

    //BaseFragment Context Method
    public static BaseFragment newInstance(CoordinatorActivity coordinatorActivity, OCVArgs args) {
        // Builds a plain BaseFragment, attaches the coordinator, and stores the OCVArgs serialized
        // under the key "args".
        BaseFragment frag = new BaseFragment();
        frag.setCoordinatorAct(coordinatorActivity);

        Bundle mArgs = new Bundle();
        mArgs.putSerializable("args", args);
        frag.setArguments(mArgs);

        return frag;
    }

    @Override
    public void setCoordinatorAct(CoordinatorActivity act){
        mAct = act;
        // The layout ID is only chosen while no view exists, so a reused fragment keeps its
        // inflated layout.
        if(view == null)
            setLayoutID();
        // A true result from the activity triggers the warning log.
        if(mAct.addExtraLifecycleDelegate(this))
            Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting regular arguments
        if(arguments != null && arguments.containsKey("toolbar"))
            usesToolbar = (boolean) arguments.get("toolbar");

        if(arguments != null && arguments.containsKey("popup"))
            popup = (PopupObject) arguments.get("popup");

        // Popup Management
        if(popup != null) {
            String popupTitle = popup.getPopupTitle();
            // The tracking key is the popup title followed by the title and analyticsID arguments,
            // for example "Welcome" + "News" + "n1" gives "WelcomeNewsn1", so one popup used by
            // different features is tracked per feature.
            popupTitle = !isArgumentNull("title") ?  popupTitle.concat((String) arguments.get("title")) : popupTitle;
            popupTitle = !isArgumentNull("analyticsID") ?  popupTitle.concat((String) arguments.get("analyticsID")) : popupTitle;
            // The vector comes from the transaction cache under "popup"/"showOnce" and is null
            // before anything has been cached.
            Vector<String> shownPopups = (Vector<String>) mAct.transactionCoordinator.load("popup", "showOnce");
            if(shownPopups == null)
                shownPopups = new Vector<>();

            // The popup is shown when it is not show-once or its key is not yet recorded; the key
            // is recorded and cached again before the dialog opens.
            if(popup != null && (!popup.getPopupShowOnce() || !shownPopups.contains(popupTitle))) {
                shownPopups.add(popupTitle);
                mAct.transactionCoordinator.cache("popup", "showOnce", shownPopups);
                handlePopup();
            }
        }

        // Keeps this fragment out of options-menu creation.
        this.setHasOptionsMenu(false);
    }

    /**
     * Each of description, call, email and website is hidden when its string is empty; otherwise
     * its button starts a SocialMediaDelegate of type "phone", "email" or "website" with that
     * value.
     */
    void handlePopup() {
        LayoutInflater inflater = LayoutInflater.from(mAct);
        ScrollView v = (ScrollView) inflater.inflate(R.layout.feature_dialog, null, false);

        TextView description = v.findViewById(R.id.feature_dialog_description);
        if (!popup.getPopupDesc().equals(""))
            description.setText(popup.getPopupDesc());
        else
            description.setVisibility(View.GONE);

        Button call = v.findViewById(R.id.feature_dialog_call);
        if(!popup.getPopupCall().equals("")) {
            call.setText("Call: " + popup.getPopupCall());
            call.setOnClickListener( t -> {
                SocialMediaDelegate send = new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", popup.getPopupCall());
                send.execute();
            });
        } else
            call.setVisibility(View.GONE);

        Button email = v.findViewById(R.id.feature_dialog_email);
        if(!popup.getPopupEmail().equals("")) {
            email.setText("Email: " + popup.getPopupEmail());
            email.setOnClickListener(t -> {
                SocialMediaDelegate send = new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", popup.getPopupEmail());
                send.execute();
            });
        } else
            email.setVisibility(View.GONE);

        Button website = v.findViewById(R.id.feature_dialog_website);
        if(!popup.getPopupWebsite().equals("")) {
            website.setText("Website: " + popup.getPopupWebsite());
            website.setOnClickListener(t -> {
                SocialMediaDelegate send = new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", popup.getPopupWebsite());
                send.execute();
            });
        } else
            website.setVisibility(View.GONE);

        MainManifestFeed mMan = ((ManifestActivity)mAct).getManifest();
        LinearLayout linearRoot = v.findViewById(R.id.linearRoot);
        if(popup.getItems() != null && !popup.getItems().isEmpty()) {
            // Each item string is used as a key into the manifest features map; its button runs
            // that feature and then dismisses the dialog.
            for (final String s : popup.getItems()) {
                Button clickableItem = (Button) inflater.inflate(R.layout.popup_item_button, null);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the spacing is 10 px regardless of screen
                // density.
                p.setMargins(10, 10, 10, 10);
                clickableItem.setLayoutParams(p);

                clickableItem.setText(mMan.getFeatures().get(s).getTitle());
                clickableItem.setOnClickListener( t -> {
                    mAct.fragmentCoordinator.actionRunner.runFeature(mMan, mMan.getFeatures().get(s), OCVDialog.currentDialog);
                    OCVDialog.dismiss();
                });
                linearRoot.addView(clickableItem);
            }
        }
        // The dialog title is the plain popup title, not the composed tracking key.
        OCVDialog.createDialog(mAct, popup.getPopupTitle(), v);
    }

    protected void setupAds() {
        AdController adControl = new AdController(mAct);
        // Results arrive through receive or error; until receive runs, the ad card is not made
        // visible by this code.
        adControl.download((String) arguments.get("adFeed"), new ReturnDelegate<AdsFeed>() {
            @Override
            public void receive(AdsFeed ads) {
                extend = ads.getExtend();
                findViewById(R.id.ad_card).setVisibility(View.VISIBLE);
                ViewFlipper vf = (ViewFlipper) findViewById(R.id.ad_flipper);
                ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) findViewById(R.id.ad_card).getLayoutParams();
                int width = mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth();
                // Card height is the screen width times the feed ratio, for example 1080 px wide
                // with ratio 0.5 gives 540 px.
                p.height = (int) (width* ads.getRatio());
                findViewById(R.id.ad_card).setLayoutParams(p);

                // The feed delay is in seconds and the flipper expects milliseconds, so 5 becomes
                // 5000.
                vf.setFlipInterval(ads.getDelay() * 1000);
                vf.setInAnimation(mAct.animationCoordinator.getAnimation(R.anim.enter_left));
                vf.setOutAnimation(mAct.animationCoordinator.getAnimation(R.anim.leave_right));
                vf.setAutoStart(true);

                for(Ad ad : ads.getAds()) {
                    ImageView im = new ImageView(mAct);
                    // Each image gets a freshly generated id so flipper children do not collide.
                    im.setId(ImageView.generateViewId());
                    im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    Glide.with(mAct).load(ad.getAdImageURL()).into(im);

                    // Tapping an ad runs its feature from the manifest with no dialog to dismiss.
                    im.setOnClickListener((v) -> {
                        FeatureObject feat = ad.getFeatureItem();
                        mAct.fragmentCoordinator.actionRunner.runFeature(((ManifestActivity) mAct).getManifest(), feat, null);
                    });

                    vf.addView(im);
                }
                vf.startFlipping();
            }

            @Override
            public void error(String error) {
                // Download or parse errors are only logged, and no ads are added.
                OCVLog.d("OCV - Parse Error", error);
            }
        });
    }
}
