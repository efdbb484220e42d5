/*
 * Builds and shows the push channel registration dialog. initDialog inflates the layout, binds
 * four section holders and wires five info buttons that each open a feed page. It then has
 * Push3Handler load the user's channels and fills the holders through setupChannelViews. An empty
 * result falls back to verifyUserPush and, if that fails, to channels cached on an earlier load. A
 * static building flag makes repeat initDialog calls do nothing while a load is pending, and
 * returning from an opened page releases the sound pool and opens a fresh Registration dialog.
 */
package com.norvario.core.features.push_3;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.PushChannelData;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;

public class Registration
   {
   /**
    * Activity used for inflation, dialogs, caching and toasts; each info button replaces it with
    * the clicked view's context cast to CoordinatorActivity.
    */
   private           CoordinatorActivity mAct;
   /**
    * Section holders bound in initDialog; setupChannelViews and the verify callback add channel
    * views into them, so initDialog must run first or they are null.
    */
   private           LinearLayout        publicHolder;
   private           LinearLayout        protectedHolder;
   private           LinearLayout        contentHolder;
   private           LinearLayout        massHolder;
   /**
    * Shared by every PushChannelView built here; created lazily in the load callback and released
    * by onBackArrived before a new Registration takes over.
    */
   private           SoundPool           soundPool;
   /**
    * Static, so it is shared across Registration instances: set when initDialog starts and cleared
    * at the start of the load callback; while true, further initDialog calls return without doing
    * anything.
    */
   static            boolean             building = false;


   public Registration(CoordinatorActivity activity)
      {
      mAct = activity;
      }

   /**
    * Builds the JSON page feed address for the current app from the app ID held by apiCoordinator
    * and the given feed name, e.g. feed "pushInfo" gives a path ending in page_pushInfo.json.
    */
   private String generatorPageFeed(String feed)
      {
      return "https://cdn.mobileapps.example/ocvapps/" +
              mAct.apiCoordinator.getAppID() +
              "/public/page_" + feed + ".json";
      }

   /**
    * Sorts each channel into a section by type and protection, hides headers of empty sections,
    * then swaps the loading alert for the registration dialog. Type 0 with null or empty
    * protection goes to public, type 0 with a protection value to protected, 1 to content, 2 to
    * mass; any other type gets no view. Example: channels of types 0 (no protection), 0
    * (protection set) and 2 fill public, protected and mass, and only the content header is
    * hidden.
    */
   private void setupChannelViews(ArrayList<PushChannelItem> userChannels,final View builder,AlertDialog alertDialog){
      for (PushChannelItem item : userChannels) {
         // refreshLayout runs before the view is added, so it shows its item's state when placed.
         PushChannelView pushView = new PushChannelView(mAct, soundPool, item);
         pushView.refreshLayout();
         if (item.getType() == 0) {
            if (StringUtil.isNullOrEmpty(item.getProtection())) {
               publicHolder.addView(pushView);
            } else {
               protectedHolder.addView(pushView);
            }
         } else if (item.getType() == 1) {
            contentHolder.addView(pushView);
         } else if (item.getType() == 2) {
            massHolder.addView(pushView);
         }
      }


      // Each header is tinted to the app colour even if it is then hidden; the hide checks run
      // after the loop so the child counts are final.
      mAct.updateBGToAppColor(builder.findViewById(R.id.contentHeader));
      if (contentHolder.getChildCount() == 0) builder.findViewById(R.id.contentHeader).setVisibility(View.GONE);
      mAct.updateBGToAppColor(builder.findViewById(R.id.massHeader));
      if (massHolder.getChildCount() == 0) builder.findViewById(R.id.massHeader).setVisibility(View.GONE);
      mAct.updateBGToAppColor(builder.findViewById(R.id.publicHeader));
      if (publicHolder.getChildCount() == 0) builder.findViewById(R.id.publicHeader).setVisibility(View.GONE);
      mAct.updateBGToAppColor(builder.findViewById(R.id.protectedHeader));
      if (protectedHolder.getChildCount() == 0) builder.findViewById(R.id.protectedHeader).setVisibility(View.GONE);

      // The loading alert is dismissed before the registration dialog is created, so the two are
      // not shown together.
      alertDialog.dismiss();
      OCVDialog.createDialog(mAct, "Registration", builder);
   }

   public void initDialog()
      {
      // Re-entry guard; the flag is cleared only in the load callback below, so a call made while
      // a load is running does nothing.
      if(!building) {
         building = true;
         // Inflated without a parent; the same view is later handed to OCVDialog.createDialog as
         // the dialog's content.
         final View builder = LayoutInflater.from(mAct).inflate(R.layout.push3_registration, null, false);
         publicHolder = builder.findViewById(R.id.public_holder);
         protectedHolder = builder.findViewById(R.id.protected_holder);
         contentHolder = builder.findViewById(R.id.content_holder);
         massHolder = builder.findViewById(R.id.mass_holder);
         mAct.updateBGToAppColor(builder.findViewById(R.id.title));

         // Runs when the page opened by an info button is popped: frees this instance's sound pool
         // and opens a new Registration, whose own pool is created in its load callback. The new
         // dialog only appears if building is false by then.
         Delegate onBackArrived = () ->{
            if (soundPool != null) soundPool.release();
            Registration push3Registration = new Registration(mAct);
            push3Registration.initDialog();
         };

         // All five info buttons follow the same order: take the activity from the clicked view,
         // close the dialog, push a PageFragment with a title and feed URL, then set
         // onFragmentPopped so going back reopens registration.
         builder.findViewById(R.id.button_verify).setOnClickListener(v -> {
            mAct = (CoordinatorActivity) v.getContext();
            OCVDialog.dismiss();
            FragmentCoordinator.getInstance().newFragment(PageFragment
                    .newInstance(new OCVArgs(
                                    new SerialPair<>("title", "Push Info"),
                                    new SerialPair<>("feed", generatorPageFeed("pushInfo"))
                            ),
                            mAct));
            FragmentCoordinator.getInstance().onFragmentPopped = onBackArrived;
         });

         builder.findViewById(R.id.button_public).setOnClickListener(v -> {
            mAct = (CoordinatorActivity) v.getContext();
            OCVDialog.dismiss();
            FragmentCoordinator.getInstance().newFragment(PageFragment
                    .newInstance(new OCVArgs(
                                    new SerialPair<>("title", "Public Channels"),
                                    new SerialPair<>("feed", generatorPageFeed("pushPublicChannels"))
                            ),
                            mAct));
            FragmentCoordinator.getInstance().onFragmentPopped = onBackArrived;
         });

         builder.findViewById(R.id.button_protect).setOnClickListener(v -> {
            mAct = (CoordinatorActivity) v.getContext();
            OCVDialog.dismiss();
            FragmentCoordinator.getInstance().newFragment(PageFragment
                    .newInstance(new OCVArgs(
                                    new SerialPair<>("title", "Protected Channels"),
                                    new SerialPair<>("feed", generatorPageFeed("pushProtectedChannels"))
                            ),
                            mAct));

            FragmentCoordinator.getInstance().onFragmentPopped = onBackArrived;
         });

         builder.findViewById(R.id.button_content).setOnClickListener(v -> {
            mAct = (CoordinatorActivity) v.getContext();
            OCVDialog.dismiss();
            FragmentCoordinator.getInstance().newFragment(PageFragment
                    .newInstance(new OCVArgs(
                                    new SerialPair<>("title", "Content Updates"),
                                    new SerialPair<>("feed", generatorPageFeed("pushContentUpdates"))
                            ),
                            mAct));
            FragmentCoordinator.getInstance().onFragmentPopped = onBackArrived;
         });

         builder.findViewById(R.id.button_mass).setOnClickListener(v -> {
            mAct = (CoordinatorActivity) v.getContext();
            OCVDialog.dismiss();
            FragmentCoordinator.getInstance().newFragment(PageFragment
                    .newInstance(new OCVArgs(
                                    new SerialPair<>("title", "Mass Notifications"),
                                    new SerialPair<>("feed", generatorPageFeed("pushMassNotifications"))
                            ),
                            mAct));
            FragmentCoordinator.getInstance().onFragmentPopped = onBackArrived;
         });

         // Loading alert shown while channels load; setupChannelViews or one of the verifyUserPush
         // callbacks dismisses it.
         final AlertDialog alertDialog = OCVDialog.createAlertDialog(mAct, "Checking pin-protected channels for updates...", false);
         // The second lambda loads the user's channels through Push3Handler.initUserChannels; the
         // third reads the result back with getUserChannels.
         NetworkCoordinator.getInstance().runAsync(
                 null,
                 () -> Push3Handler.initUserChannels(mAct, true),
                 () -> {
                    // Cleared first, so the flag is reset even when the channel list turns out
                    // null or empty.
                    building = false;

                    if (soundPool == null) {
                       // The pool plays at most one stream at a time, on the notification stream;
                       // its load-complete listener does nothing.
                       soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                       soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                       });
                    }

                    if(Push3Handler.getUserChannels()!=null) {
                       if(!Push3Handler.getUserChannels().isEmpty()) {
                          // Cached before the views are built so the onFailure branch below can
                          // fall back to this list on a later run.
                          mAct.transactionCoordinator.cache("Push 3 Channels", "Cached channels", Push3Handler.getUserChannels());
                          setupChannelViews(Push3Handler.getUserChannels(),builder,alertDialog);
                       }
                       // Runs only when the loaded list is empty, so exactly one of the two
                       // branches applies; the callbacks given to verifyUserPush decide what is
                       // shown.
                       if(Push3Handler.getUserChannels().isEmpty()) Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                             public void onSuccess() {
                                alertDialog.dismiss();
                                // The list is read again after verification; if it is still empty
                                // only the alert is dismissed and no dialog appears.
                                if (!Push3Handler.getUserChannels().isEmpty()) {
                                   for (PushChannelItem item : Push3Handler.getUserChannels()) {
                                      PushChannelView pushView = new PushChannelView(mAct, soundPool, item);
                                      pushView.refreshLayout();
                                      // Same sorting as setupChannelViews, but the headers are not
                                      // tinted here and the alert was already dismissed above.
                                      if (item.getType() == 0) {
                                         if (StringUtil.isNullOrEmpty(item.getProtection())) {
                                            publicHolder.addView(pushView);
                                         } else {
                                            protectedHolder.addView(pushView);
                                         }
                                      } else if (item.getType() == 1) {
                                         contentHolder.addView(pushView);
                                      } else if (item.getType() == 2) {
                                         massHolder.addView(pushView);
                                      }
                                   }


                                   if (contentHolder.getChildCount() == 0)
                                      builder.findViewById(R.id.contentHeader).setVisibility(View.GONE);
                                   if (massHolder.getChildCount() == 0)
                                      builder.findViewById(R.id.massHeader).setVisibility(View.GONE);
                                   if (publicHolder.getChildCount() == 0)
                                      builder.findViewById(R.id.publicHeader).setVisibility(View.GONE);
                                   if (protectedHolder.getChildCount() == 0)
                                      builder.findViewById(R.id.protectedHeader).setVisibility(View.GONE);

                                   OCVDialog.createDialog(mAct, "Registration", builder);
                                }
                             }

                             public void onFailure() {
                                alertDialog.dismiss();
                                OCVLog.e("OCV - Push",
                                        "Couldn't verify push in the Registration dialog");

                                mAct.displayToast("Unable to verify your push registration.");

                                // Falls back to the channels cached on an earlier load and to the
                                // registered channel records cached under "Push".
                                ArrayList<PushChannelItem> cached = (ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("Push 3 Channels",
                                        "Cached channels");
                                ArrayList<PushChannelData> cachedRegistered = (ArrayList<PushChannelData>) mAct.transactionCoordinator.load("Push",
                                        "RegisteredChannel");
                                // With no cached channels nothing more happens after the toast, so
                                // no registration dialog is shown.
                                if(cached!=null&&!cached.isEmpty()){
                                   for(PushChannelItem pushChannelItem:cached){
                                      // A cached channel counts as registered when the registered
                                      // list contains a PushChannelData built from its id, true
                                      // and its pin, so the match follows PushChannelData's
                                      // equals; a null registered list marks every channel
                                      // unregistered.
                                      pushChannelItem.setRegistered(cachedRegistered != null && cachedRegistered.contains(new PushChannelData(pushChannelItem.getId(),true,pushChannelItem.getPin())));
                                   }
                                   mAct.displayToast("You are viewing cached content");
                                   setupChannelViews(cached,builder,alertDialog);
                                }
                             }
                          }, "false");
                    }
                 });
      }
   }
   }
