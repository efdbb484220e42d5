/*
 * Wraps the Amazon Mobile Analytics SDK in a lazily created singleton that records app-open,
 * feature and language events and times how long each feature is in use. Timing goes through
 * timeStorage: openFeature starts an entry, pauseFeature folds elapsed time into it, resumeFeature
 * restarts the clock, and closeFeature reports the total and removes the entry. Calls for one
 * feature are therefore expected in that order. featureKeys, filled by addFeatureKey, maps the
 * names callers pass to the keys used for timing. If SDK setup fails, mobileAnalyticsManager and
 * timeStorage stay null, and the methods that check them do nothing.
 */
package com.norvario.core.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;

import java.util.HashMap;

public class AnalyticsManager {
  private static final String TAG = "AnalyticsManager";
  /*
    Configuration section for analytic services
   */
  private static final boolean analyticsEnabled = true;

  /*
    The string used within the report Event
   */
  private static final String OPEN_APP = "OpenApp",
          ACTIVE_DURATION = "secondsInUse",
          OPEN_FEATURE = "openFeature";

  /**
   * Created by getInstance on first use; the application context of that first call is the one
   * handed to the SDK.
   */
  private static AnalyticsManager analyticsManager;

  /**
   * Maps a caller's feature key to the analytics name; an unregistered key stands for itself.
   * timeStorage is keyed by the analytics name.
   */
  private static final HashMap<String, String> featureKeys = new HashMap<>();

  /**
   * Index into each timeStorage array: element 0 is accumulated milliseconds, element 1 is the
   * start time in milliseconds of the interval being timed.
   */
  private static final int POS_DURATION = 0,
          POS_EPOCH = 1;
  private MobileAnalyticsManager mobileAnalyticsManager;

  /**
   * Assigned only after the SDK is set up and the OpenApp event is recorded; it stays null if
   * either throws.
   */
  private HashMap<String, long[]> timeStorage;


  private static AnalyticsManager getInstance(Context context) {
    if (analyticsManager == null) {
      synchronized (AnalyticsManager.class) {
        // Construction has side effects: it sets up the SDK and records an OpenApp event.
        analyticsManager = new AnalyticsManager(context);
      }
    }
    return analyticsManager;
  }

  private AnalyticsManager(Context context) {
    // Initialize the Amazon Mobile Analytics SDK
    if (analyticsEnabled) {
      try {
        // AWS keys are stored in APICoordinator
        mobileAnalyticsManager =
                MobileAnalyticsManager.getOrCreateInstance(
                        context.getApplicationContext(),
                        APICoordinator.getInstance().getAwsMAId(),   //Amazon Mobile Analytics App ID
                        APICoordinator.getInstance().getAwsPool()    //Amazon Cognito Identity Pool ID
                );
        // Submit an OpenApp event
        AnalyticsEvent event = mobileAnalyticsManager.getEventClient().createEvent(OPEN_APP);
        mobileAnalyticsManager.getEventClient().recordEvent(event);
        timeStorage = new HashMap<>();
      } catch (InitializationException exception) {
        // Failures are only logged; the instance is still stored and returned with null fields.
        OCVLog.e("OCV - Critical Error", "Failed to initialize Amazon Mobile Analytics\n" + exception.getMessage());
      } catch (Exception e) {
        OCVLog.e("OCV - Critical Error", "Unknown exception during Amazon Mobile Analytics initialization\n" + e.getMessage());
      }
    }
  }


  public static void onResume(Context context) {
    MobileAnalyticsManager manager = getInstance(context).mobileAnalyticsManager;
    if(manager != null) {
      manager.getSessionClient().resumeSession();
    }
  }

  public static void onPause(Context context) {
    MobileAnalyticsManager manager = getInstance(context).mobileAnalyticsManager;
    if(manager != null) {
      manager.getSessionClient().pauseSession();
      // Queued events are submitted after the session is paused.
      EventClient ec = manager.getEventClient();
      ec.submitEvents();
    }
  }

  public static void openFeature(Context context, String featureName) {
    if (!StringUtil.isNullOrEmpty(featureName)) {
      AnalyticsManager manager = getInstance(context);
      MobileAnalyticsManager m = manager.mobileAnalyticsManager;

      if (m != null) {
        // A feature already being timed is ignored, so a second open records no event and does not
        // reset its time.
        if (!manager.timeStorage.containsKey(analyticsKey(featureName))) {
          EventClient eventClient = m.getEventClient();
          // The event is named by featureName as passed, while the timing entry uses its mapped
          // key.
          AnalyticsEvent openFeature = eventClient.createEvent(featureName).withAttribute(OPEN_FEATURE, featureName);
          eventClient.recordEvent(openFeature);
          // Starts with zero accumulated time and the clock set to now.
          manager.timeStorage.put(analyticsKey(featureName), new long[]{0L, System.currentTimeMillis()});
        }
      }
    }
  }

  public static void openLang(Context context, String languageKey) {
    // getKey returns null for an unknown code, giving "nullLanguageSet"; a null languageKey throws
    // from getKey's switch.
    String languageKeyFull = LanguageManager.getKey(languageKey)+"LanguageSet";

    AnalyticsManager manager = getInstance(context);
    MobileAnalyticsManager m = manager.mobileAnalyticsManager;

    if(m != null) {
      EventClient eventClient = m.getEventClient();
      AnalyticsEvent openFeature = eventClient.createEvent(languageKeyFull).withAttribute(OPEN_FEATURE, languageKeyFull);
      eventClient.recordEvent(openFeature);
      Log.i(TAG, "Analytics Recorded: " + languageKeyFull);
    }

  }

  public static void resumeFeature(Context context, String featureName) {
    if (!StringUtil.isNullOrEmpty(featureName)) {
      AnalyticsManager manager = getInstance(context);

      // Checks timeStorage directly, which stays null when setup failed.
      if (manager.timeStorage != null && manager.timeStorage.containsKey(analyticsKey(featureName))) {
        // Moves only the epoch, so any time since the last pause is dropped rather than added.
        manager.timeStorage.get(analyticsKey(featureName))[POS_EPOCH] = System.currentTimeMillis();
      }
    }
  }

  public static void pauseFeature(Context context, String featureName) {
    if (!StringUtil.isNullOrEmpty(featureName)) {
      AnalyticsManager manager = getInstance(context);
      if (manager.mobileAnalyticsManager != null) {
        if (manager.timeStorage.containsKey(analyticsKey(featureName))) {
          long[] times = manager.timeStorage.get(analyticsKey(featureName));
          long currentTime = System.currentTimeMillis();
          // Example: open at 1000 ms gives [0, 1000]; pause at 4000 gives [3000, 4000]; resume at
          // 10000 gives [3000, 10000]; close then reports 3.0 seconds.
          times[POS_DURATION] += currentTime - times[POS_EPOCH];
          times[POS_EPOCH] = currentTime;
          Log.i(TAG, "pause " + analyticsKey(featureName) + " duration is " + times[POS_DURATION] / 1000.0 + " sec");
        }
      }
    }
  }

  public static void closeFeature(Context context, String featureName) {
    if (!StringUtil.isNullOrEmpty(featureName)) {
      Log.i(TAG,"closeFeature "+analyticsKey(featureName)+" called with analyticsEnabled");
      AnalyticsManager manager = getInstance(context);
      MobileAnalyticsManager m = manager.mobileAnalyticsManager;

      if (m != null) {
        Log.i(TAG,"MobileAnalyticsManager is not null");
        EventClient eventClient = m.getEventClient();
        if(manager.timeStorage.containsKey(analyticsKey(featureName))) {
          Log.i(TAG,"manager.timeStorage contains key "+analyticsKey(featureName));
          // Reports only the accumulated duration, in seconds, so time that no pauseFeature folded
          // in is not counted; open followed by close with no pause reports 0.0.
          AnalyticsEvent closeFeature = eventClient.createEvent(analyticsKey(featureName)).withMetric(ACTIVE_DURATION, manager.timeStorage.get(analyticsKey(featureName))[POS_DURATION] / 1000.0);
          eventClient.recordEvent(closeFeature);
          Log.i(TAG, "closed " + analyticsKey(featureName) + " duration was " + manager.timeStorage.get(analyticsKey(featureName))[POS_DURATION] / 1000.0 + " sec");
          manager.timeStorage.remove(analyticsKey(featureName));
        }else{
          Log.i(TAG,"manager.timeStorage does not contain key "+analyticsKey(featureName));
          Log.i(TAG, "closed " + analyticsKey(featureName) + " unknown duration");
          manager.timeStorage.remove(analyticsKey(featureName));
        }
      } else {
        Log.i(TAG,"MobileAnalyticsManager is null");
      }
    }
  }

  public static void addFeatureKey(String key, String analyticsKey){
    // Registering the same key again replaces its mapping; the map is static and shared by every
    // caller.
    featureKeys.put(key, analyticsKey);
  }

  /**
   * The analytics name registered for featureName, or featureName itself when none is registered.
   */
  private static String analyticsKey(String featureName) {
    String key = featureKeys.get(featureName);
    return key != null ? key : featureName;
  }


  public static void openApp(Context context, String manifestVersion) {

    AnalyticsManager manager = getInstance(context);
    MobileAnalyticsManager m = manager.mobileAnalyticsManager;

    if(m == null) return;

    EventClient eventClient = m.getEventClient();
    // The event is named "manifestVersion" and always carries that attribute; build attributes are
    // added only if the package lookup succeeds.
    AnalyticsEvent openApp = eventClient.createEvent("manifestVersion").withAttribute("manifestVersion", manifestVersion);
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // Dots become underscores, so versionName "2.3.1" is sent as "2_3_1".
      openApp = openApp.withAttribute("appBuildVersion", packageInfo.versionName.replaceAll("\\.", "_"))
              .withAttribute("appBuildNumber", Integer.toString(packageInfo.versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } finally {
      // Runs even if the lookup throws, so the event is recorded with whatever attributes were
      // added by then.
      eventClient.recordEvent(openApp);
    }
  }

}
