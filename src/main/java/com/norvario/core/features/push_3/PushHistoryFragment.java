/*
 * Shows the user's push notification history as a list with sticky "Active" and "Inactive"
 * sections, and can open one chosen push straight away. onViewInflated reads an optional pushID
 * argument, loads the cached history, registers for incoming pushes and starts runHistoryAsync.
 * That method fetches history through Push3Handler, caches it, falls back to the cache or a
 * registration check if the fetch fails, and ends in setupRecycler. setupRecycler turns
 * pushHistory from raw models into the displayed list, with headers and placeholders, and binds a
 * new PushHistoryAdapter. checkForUpdates redraws only when a new fetch's size differs from the
 * oldPushHistory that runHistoryAsync recorded.
 */
package com.norvario.core.features.push_3;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.PushHeader;
import com.norvario.core.models.PushModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class PushHistoryFragment extends OCVFragment {

    /**
     * Holds the raw fetched models after addHistoryItems, but setupRecycler replaces it with the
     * displayed list, which includes PushHeader rows and placeholders, so what it contains depends
     * on which step ran last.
     */
    private ArrayList<PushModel> pushHistory = new ArrayList<PushModel>();

    /**
     * Set from the "pushID" argument; setupRecycler opens the matching push and clears this only
     * when it actually opens it.
     */
    private boolean openToPush = false;
    private String pushID = "";

    /**
     * oldPushHistory is the list from the last runHistoryAsync fetch and newPushHistory the one
     * from checkForUpdates; only their sizes are compared.
     */
    private List<PushHistoryGetDataPushHistoryItem> oldPushHistory, newPushHistory;

    /**
     * Counts failed registration checks: failures one and two re-run runHistoryAsync, and the
     * third shows the final error dialog.
     */
    int retryAttempts = 0;

    public PushHistoryFragment() {
        super();
        header = "Push History";
    }

    /**
     * Stores the OCVArgs as a serializable under "args" in the fragment's Bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity inst, OCVArgs args) {
        BaseFragment frag = new PushHistoryFragment();
        frag.setCoordinatorAct(inst);
        Bundle args1 = new Bundle();
        args1.putSerializable("args", args);
        frag.setArguments(args1);
        return frag;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push3_history_frag;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Resets the header title each time the fragment comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        header = "Push History";
    }

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Registered with Push3Handler in onViewInflated, so an incoming push triggers
     * checkForUpdates, which starts its own async work.
     */
    public final Delegate onPushReceived = () -> mAct.runOnUiThread(() -> checkForUpdates());

    @Override
    public void onViewInflated() {
        // Paired with the stopLoading calls in setupRecycler, which run only once a non-null list
        // has been laid out.
        mAct.startLoading();
        setHasOptionsMenu(true);
        header = "Push History";

        // The key is removed after it is read, so a later inflation with the same arguments does
        // not try to open the same push again.
        if(arguments.containsKey("pushID")) {
            if (arguments.get("pushID") != null) {
                openToPush = true;
                pushID = (String)arguments.get("pushID");
                arguments.remove("pushID");
            }
        }

        swipeRefreshLayout = findViewById(R.id.history_swipe);
        // Pull-to-refresh re-runs the full fetch; setupRecycler and updatePushHistory turn the
        // spinner off.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            runHistoryAsync();
        });

        try {
            // Without a push to open, the cached list is loaded first; nothing is drawn from it
            // until setupRecycler runs. A failed load or cast sets loading so the first async step
            // calls startLoading again.
            if(!openToPush) {
                pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
            } else {
                checkForUpdates();
                loading = true;
            }
        } catch (Exception e) {
            loading = true;
        }
        Push3Handler.addPushCallback(onPushReceived, "PushHistoryFragment");
        // Runs in both branches, so a fresh fetch always follows, whatever came from the cache.
        runHistoryAsync();

    }

    /**
     * The first step sets up the client and token; the second fetches and redraws only on a size
     * change, and its exceptions are just printed. No completion step is given.
     */
    private void checkForUpdates() {
        mAct.networkCoordinator.runAsync(() -> {
            Push3Handler.initClient(mAct);
            Push3Handler.loadToken(mAct);
        }, () -> {
            try {
                Push3Handler.updatePushHistory();

                newPushHistory = Push3Handler.getPushHistory();
                if (oldPushHistory.size() != newPushHistory.size()) {
                    updatePushHistory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, null);
    }

    /**
     * A null list leaves pushHistory as it was, even if it is the decorated display list; an empty
     * list gives an empty ArrayList.
     */
    private void addHistoryItems(List<PushHistoryGetDataPushHistoryItem> items) {
        if (items != null) {
            pushHistory = new ArrayList<>();
            for (PushHistoryGetDataPushHistoryItem item: items) {
                pushHistory.add(new PushModel(item));
            }
        }
    }

    private void updatePushHistory() {
        // Keeps the current list before addHistoryItems may replace the field; if the fetch
        // returned null, both names still point to the same object.
        ArrayList<PushModel> tempHistory = pushHistory;
        addHistoryItems(Push3Handler.getPushHistory());
        // After setupRecycler the shown list also holds the "Active"/"Inactive" headers and any
        // placeholder rows, so only its real pushes are counted. A list with the same count as the
        // fresh one is kept without its headers. Any other count is replaced and re-cached.
        if(tempHistory == null || countPushes(tempHistory) != pushHistory.size()) {
            mAct.transactionCoordinator.cache("push", "history", pushHistory);
        } else {
            // Copies before removing headers so the list held by the current adapter is not
            // changed under it.
            pushHistory = new ArrayList<>(tempHistory);
            removeHeaders();
        }
        mAct.runOnUiThread(() -> {
            setupRecycler();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * loading is consumed by the first step of runHistoryAsync; offline and verify are set on its
     * failure path and read by its completion step.
     */
    boolean loading = false;
    private boolean offline = false;
    private boolean verify = false;

    /**
     * Three steps go to networkCoordinator.runAsync: client setup, then fetch and cache, then the
     * UI outcome: a cache notice, a registration check, or setupRecycler.
     */
    private void runHistoryAsync() {
        mAct.networkCoordinator.runAsync(() -> {
            Push3Handler.initClient(mAct);
            Push3Handler.loadToken(mAct);
            if(loading) {
                mAct.startLoading();
                loading = false;
            }
        }, () -> {
            try {
                Push3Handler.updatePushHistory();
                oldPushHistory = Push3Handler.getPushHistory();
                addHistoryItems(oldPushHistory);

                // Only a non-empty result is cached, so an empty fetch does not overwrite earlier
                // cached history.
                if (!pushHistory.isEmpty()) {
                    mAct.transactionCoordinator.cache("push", "history", pushHistory);
                }
            } catch (Exception e) {
                e.printStackTrace();
                OCVLog.e("OCV - Push", "Something went wrong in Push History. Starting verify process!");
                // On a failed fetch the cached list is shown instead. An empty cache, or a load
                // that throws (including a null result failing isEmpty), switches to the
                // registration check.
                try {
                    pushHistory = (ArrayList<PushModel>) mAct.transactionCoordinator.load("push", "history");
                    offline = true;
                    if (pushHistory.isEmpty()) {
                        verify = true;
                    }
                } catch (Exception ex) {
                    verify = true;
                }
            }
        }, () -> {
            // The cache notice is hidden on every successful fetch, so it shows only while cached
            // data is on screen.
            if (offline) {
                mAct.displayToast("It seems you are offline. You are viewing cached data.");
                mAct.showCacheMessage();
            } else mAct.hideCacheMessage();
            if(verify) {
                // On success the verified state is reported and whatever pushHistory holds is
                // drawn. On failure the whole fetch is retried until retryAttempts reaches 3.
                Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                    @Override
                    public void onSuccess() {
                        OCVDialog.createAlertDialog(mAct, "Error", "Failed to get Push History, but your push registration is verified. Try restarting the app.");
                        setupRecycler();
                    }

                    @Override
                    public void onFailure() {
                        retryAttempts++;
                        if (retryAttempts < 3) runHistoryAsync();
                        else OCVDialog.createAlertDialog(mAct, "Error", "Failed to get Push History, and we were unable to verify your push registration. Try restarting the app.");
                    }
                }, "");
            } else {
                setupRecycler();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Resolves the theme's foregroundColor so the menu icons are tinted to match the theme.
        TypedValue typedValue = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int color = typedValue.data;

        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_push, menu);

        menu.findItem(R.id.menu_wizard).setOnMenuItemClickListener(menuItem -> {
            Registration reg = new Registration(mAct);
            reg.initDialog();
            // Returning false does not consume the click, so normal menu handling still receives
            // it after the registration dialog opens.
            return false;
        });

    }

    /**
     * Rebuilt by every setupRecycler run. PageFragment gets one of these as "items" so the detail
     * page can move between pushes of the same state.
     */
    Vector<OCVItem> activePushes = new Vector<>(), inactivePushes = new Vector<>();

    /**
     * A null pushHistory skips everything, including stopLoading and the refresh spinner reset.
     */
    private void setupRecycler() {
        if (pushHistory != null) {
            mAct.stopLoading();
            swipeRefreshLayout.setRefreshing(false);

            ArrayList<PushModel> tempActive = new ArrayList<>();
            ArrayList<PushModel> tempInactive = new ArrayList<>();

            // sort all of the push items by their date in descending order
            pushHistory.sort((pushModel, other) -> -Long.valueOf(pushModel.date).compareTo(Long.valueOf(other.date)));

            // iterate through and add each push model to our active and inactive lists
            for(PushModel current: pushHistory ) {
                // Only active == 1 counts as active; any other value puts the push in the inactive
                // section.
                if(current.active == 1) {
                    tempActive.add(current);
                    OCVLog.i("OCV - Push", "Active: " + current.channel);
                } else {
                    tempInactive.add(current);
                }
            }

            // initialize the pushhistory list
            pushHistory = new ArrayList<>();

            // add our header and then all of the active pushes to the pushhistory list
            pushHistory.add(new PushHeader("Active"));
            // Each empty section gets a placeholder row with channel "None". countPushes and the
            // adapter use that value to leave it out of counts, the "Via" text and click handling.
            if(tempActive.size()==0) {
                PushModel placeholder = new PushModel();
                placeholder.active = 1;
                placeholder.channel = "None";
                placeholder.push = "No entry available";
                placeholder.summary = "No active notifications.";
                tempActive.add(placeholder);
            }
            pushHistory.addAll(tempActive);

            // add our header and then all of the inactive pushes to the pushhistory list
            pushHistory.add(new PushHeader("Inactive"));
            if(tempInactive.size()==0) {
                PushModel placeholder = new PushModel();
                placeholder.active = 0;
                placeholder.channel = "None";
                placeholder.push = "No entry available";
                placeholder.summary = "No inactive notifications.";
                tempInactive.add(placeholder);
            }
            pushHistory.addAll(tempInactive);

            activePushes = new Vector<>();
            inactivePushes = new Vector<>();
            PushModel openedPush = null;
            // Only rows with a non-null title become OCVItems. When several rows match pushID, the
            // last in date order wins.
            for (PushModel push: pushHistory) {
                if(push.getTitle() != null) {
                    OCVItem item = new OCVItem();
                    item.setTitle((push.active == 1 ? "Active - " : "Inactive - ") + push.getTitle());
                    item.setDescription(push.getDescription());
                    Calendar cal = Calendar.getInstance();
                    // Stored dates are in seconds, so they are multiplied by 1000 for Date's
                    // milliseconds; for example 60 becomes 60000.
                    cal.setTime(new Date(push.date*1000L));
                    item.setDate(cal);
                    item.setImageUrls(new Vector<>(push.imageUrls));
                    item.setThumbUrls(new Vector<>(push.imageUrls));
                    item.setLang_content(push.getLang_content());
                    item.setLang_title(push.getLang_title());

                    if(push.active == 1) {
                        activePushes.add(item);
                    } else {
                        inactivePushes.add(item);
                    }

                    if(push.id != null) {
                        if (push.id.equalsIgnoreCase(pushID)) {
                            openedPush = push;
                        }
                    }
                }
            }
            if(openToPush) {
                // An inactive or missing match only shows a toast, and openToPush stays set, so
                // later redraws look for it again.
                if(openedPush != null && openedPush.active == 1) {
                    OCVItem item = new OCVItem();
                    item.setTitle(openedPush.getTitle());
                    item.setDescription(openedPush.getDescription());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(openedPush.date*1000L));
                    item.setDate(cal);
                    item.setImageUrls(new Vector<>(openedPush.imageUrls));
                    item.setThumbUrls(new Vector<>(openedPush.imageUrls));
                    item.setLang_content(openedPush.getLang_content());
                    item.setLang_title(openedPush.getLang_title());
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(new SerialPair<>("title", openedPush.getTitle()),
                            new SerialPair<>("showDate", true),
                            new SerialPair<>("item", item),
                            new SerialPair<>("items", openedPush.active == 1 ? activePushes : inactivePushes)), mAct));
                    openToPush = false;
                } else {
                    mAct.displayToast("This notification is no longer active.");
                }
            }

            // set up the recyclerview
            RecyclerView pushHistory_recycler = findViewById(R.id.history);
            // A new adapter is built on each redraw over the decorated list. The same adapter is
            // the StickyHeaderHandler the sticky layout manager reads from.
            PushHistoryAdapter pushHistoryAdapter = new PushHistoryAdapter(mAct, pushHistory);
            pushHistory_recycler.setAdapter(pushHistoryAdapter);
            pushHistory_recycler.setLayoutManager(new StickyLayoutManager(mAct, pushHistoryAdapter));
            mAct.stopLoading();
        }
    }

    /**
     * Removes only PushHeader rows; placeholder rows remain and are sorted back into a section by
     * setupRecycler.
     */
    private void removeHeaders() {
        pushHistory.removeIf(pushModel -> (pushModel instanceof PushHeader));
    }

    /**
     * Counts real pushes only. For [Active header, A, B, Inactive header, placeholder "None"] the
     * result is 2.
     */
    private int countPushes(ArrayList<PushModel> list) {
        int count = 0;
        for (PushModel push : list) {
            if (!(push instanceof PushHeader) && !"None".equals(push.channel)) count++;
        }
        return count;
    }

    /**
     * View type 0 is a push row and 1 is a header row. getAdapterData exposes the same list to the
     * sticky header library.
     */
    class PushHistoryAdapter extends RecyclerView.Adapter<PushHistoryAdapter.PushHistoryItemVM> implements StickyHeaderHandler {

        private final CoordinatorActivity mAct;
        private final ArrayList<PushModel> pushHistoryItems;

        class PushHistoryItemVM extends RecyclerView.ViewHolder {

            final TextView title;
            final TextView description;
            final TextView via;
            final ImageView image;
            final ConstraintLayout pushContainer;

            public PushHistoryItemVM(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.push_title);
                description = itemView.findViewById(R.id.push_description);
                via = itemView.findViewById(R.id.push_channel);
                image = itemView.findViewById(R.id.push_image);
                pushContainer = itemView.findViewById(R.id.push_container);
                // Binding sets some views to GONE and attaches click listeners without undoing
                // them, so holders are never reused for another row.
                setIsRecyclable(false);
            }

        }

        public PushHistoryAdapter(CoordinatorActivity mAct, ArrayList<PushModel> pushHistoryItems) {
            this.mAct = mAct;
            this.pushHistoryItems = pushHistoryItems;
        }

        @Override
        public PushHistoryAdapter.PushHistoryItemVM onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PushHistoryAdapter.PushHistoryItemVM(LayoutInflater.from(mAct).inflate(viewType == 0 ? R.layout.push_item : R.layout.push_header, parent, false));
        }

        @Override
        public void onBindViewHolder(PushHistoryItemVM holder, final int position) {

            PushModel pushHistoryItem = pushHistoryItems.get(position);
            if(!(pushHistoryItem instanceof PushHeader)) {

                holder.description.setText(Html.fromHtml(pushHistoryItem.summary));

                // Only the first image URL is shown, center-cropped with 20px rounded corners.
                // Without images any pending load is cleared and the image container is hidden.
                if(pushHistoryItem.imageUrls != null && pushHistoryItem.imageUrls.size() > 0) {
                    RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
                    Glide.with(mAct)
                            .load(pushHistoryItem.imageUrls.get(0))
                            .apply(options)
                            .into(holder.image);
                    holder.image.setContentDescription("image");
                    holder.pushContainer.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(mAct).clear(holder.image);
                    holder.pushContainer.setVisibility(View.GONE);
                }

                holder.via.setText(!pushHistoryItem.channel.equals("None") ? "Via " + pushHistoryItem.channel : "");

                SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ENGLISH);
                Date curDate = new Date(System.currentTimeMillis());
                // One week in milliseconds, 604,800,000, which fits in an int.
                long week = 7*24*60*60*1000;
                // Pushes older than a week show an absolute English date; newer ones show
                // getTimeDifference of the date in seconds, cast to int.
                if(curDate.getTime() - (pushHistoryItem.date*1000L) > week) {
                    holder.via.setText(holder.via.getText() + " | " + formatDate.format(new Date(pushHistoryItem.date*1000L)));
                } else {
                    holder.via.setText(holder.via.getText() + " | " + mAct.getTimeDifference((int)pushHistoryItem.date));
                }
                // An empty channel part leaves the text starting with " |", as for placeholders,
                // and then the whole line is hidden.
                if(holder.via.getText().toString().subSequence(0, 2).equals(" |")) holder.via.setVisibility(View.GONE);

                // Placeholders get no click listener. The OCVItem's title is first set plain, then
                // replaced with the "Active - " or "Inactive - " prefixed title for the detail
                // page.
                if(!pushHistoryItem.channel.equals("None")) {
                    holder.itemView.setOnClickListener(v -> {
                        OCVItem item = new OCVItem();
                        item.setTitle(pushHistoryItem.getTitle());
                        item.setDescription(pushHistoryItem.getDescription());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(pushHistoryItem.date*1000L));
                        item.setDate(cal);
                        item.setImageUrls(new Vector<>(pushHistoryItem.imageUrls));
                        item.setThumbUrls(new Vector<>(pushHistoryItem.imageUrls));
                        item.setLang_content(pushHistoryItem.getLang_content());
                        item.setLang_title(pushHistoryItem.getLang_title());
                        item.setTitle((pushHistoryItem.active == 1 ? "Active - " : "Inactive - ") + pushHistoryItem.getTitle());
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(new SerialPair<>("title", pushHistoryItem.getTitle()),
                                new SerialPair<>("item", item),
                                new SerialPair<>("extra", DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
                                        .format(pushHistoryItem.date*1000) + "\nChannel: " + pushHistoryItem.channel),
                                new SerialPair<>("items", pushHistoryItem.active == 1 ? activePushes : inactivePushes)), mAct));
                    });
                }
            } else {
                // Header rows get only the app-colored background on their title; their text is
                // set from push below, like regular rows.
                mAct.updateBGToAppColor(holder.title);
            }
            holder.title.setText(Html.fromHtml(pushHistoryItem.push));
        }

        @Override
        public int getItemViewType(int position) {
            return pushHistoryItems.get(position) instanceof PushHeader ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return pushHistoryItems.size();
        }

        @Override
        public List<?> getAdapterData() {
            return pushHistoryItems;
        }
    }
}
