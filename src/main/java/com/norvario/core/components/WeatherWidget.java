/*
 * Shows the current temperature in a small view, taken from the first item of an hourly forecast
 * fetched over the network. On inflate the view asks for location permission, registers for
 * location updates and reads any known coordinates. It seeds a cached flag that chooses between
 * device and default coordinates, then calls refreshData. refreshData runs the request on a
 * background thread, parses the JSON with Moshi into the Hourly holder, and bindData writes the
 * formatted value on the UI thread. The loading flag lets only one fetch run at a time, and
 * location changes trigger new fetches within distance and time limits.
 */
package com.norvario.core.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.features.weather.TemperatureUnits;
import com.norvario.core.models.WeatherHourlyFeed;
import com.norvario.core.models.WeatherHourlyItem;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class WeatherWidget extends BaseView implements LocationUpdateDelegate
{
    /**
     * Static, so one fetch thread is shared by every WeatherWidget; refreshData interrupts a live
     * one before it replaces the reference.
     */
    static Thread thread;
    /**
     * Static result of the permission request made in inflate, read by checkIfUsingLocalWeather.
     */
    static boolean hasPermission;
    /**
     * Volatile because the request thread and its callbacks write it while refreshData reads it on
     * the calling thread; startLoading is the only test-and-set.
     */
    private volatile boolean loading = false;
    private boolean isUsingLocal = false;
    /**
     * 0.0 means no device position is known yet; checkIfUsingLocalWeather rejects local weather if
     * either coordinate is 0.0.
     */
    private double lat = 0.0;
    private double lon = 0.0;
    /**
     * Only carried through saved instance state; bindData reads hourly, not this field.
     */
    private WeatherItem data;
    private final Hourly hourly = new Hourly();
    /**
     * Milliseconds at construction, then at each distance-triggered refresh; onLocationChanged
     * needs more than 10000 ms since this before it acts on movement.
     */
    long lastCheck = System.currentTimeMillis();

    /**
     * Returns false when the view is not shown. Otherwise it checks whether the view's global
     * visible rectangle overlaps a rectangle from (0,0) to the display size. For example, a rect
     * from (0,2000) to (1080,2200) on a 1080x1920 display does not overlap, so the result is
     * false.
     */
    public boolean isVisible()
    {
        if (!isShown())
            return false;
        Rect actualPosition = new Rect();
        this.getGlobalVisibleRect(actualPosition);
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Rect screen = new Rect(0, 0, size.x, size.y);
        return actualPosition.intersect(screen);
    }

    public WeatherWidget(Context mConxtext, String hex, boolean hasNavBar)
    {
        super(mConxtext, false);
        initView();

        ImageView bg = findViewById(R.id.background);
        bg.setVisibility(VISIBLE);
        // The dark foreground (#121212 text, black tint) is used only when the given colour is
        // light and there is either no nav bar or a light one; in every other case it is white.
        // Color.parseColor throws IllegalArgumentException on a malformed hex string.
        if (mAct.isLightColor(Color.parseColor(hex)) && (!hasNavBar || mAct.isLightColor(mAct.getNavBarColor())))
        {
            mAct.overrideTextAndImageColors(this, Color.parseColor("#121212"));
            bg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
        }
        else
        {
            mAct.overrideTextAndImageColors(this, Color.parseColor("#FFFFFF"));
            bg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }
        // The tinted background is kept faint at 15% opacity whichever tint was chosen.
        bg.setAlpha(.15f);
    }

    @Override
    protected void inflate()
    {
        inflate(this.mContext, R.layout.micro_weather, this);
        // The permission result is stored in the static field, so every instance sees the value
        // from the latest request.
        hasPermission = mAct.permissionCoordinator.requestLocationPermissions();
        mAct.locationCoordinator.addLocationUpdateDelegate(this);
        mAct.locationCoordinator.askForLocation();
        mAct.locationCoordinator.getLocation();
        // When no position is known, lat and lon stay 0.0, so local weather stays off until
        // onLocationChanged supplies coordinates.
        if (mAct.locationCoordinator.getLatLon() != null)
        {
            lat = mAct.locationCoordinator.getLatLon().first;
            lon = mAct.locationCoordinator.getLatLon().second;
        }

        mAct.getPreferences().edit().putBoolean("has_weather", true).apply();
        // The key is seeded only when absent, so an earlier saved choice is kept. The default is
        // false, and checkIfUsingLocalWeather unboxes this value, which would throw on null.
        Object loc = mAct.transactionCoordinator.load("weather_location", "isUsingLocal");
        if (loc == null)
        {
            mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", isUsingLocal);
        }
        refreshData();
    }

    /**
     * True only when permission was granted, both coordinates are non-zero and the cached flag is
     * true. The cast throws ClassCastException if something other than a Boolean is stored.
     */
    private boolean checkIfUsingLocalWeather()
    {
        boolean localCache = (boolean) mAct.transactionCoordinator.load("weather_location", "isUsingLocal");
        return hasPermission && lat != 0.0 && lon != 0.0 && localCache;
    }

    /**
     * Synchronized test-and-set: it returns true to exactly one caller until a callback clears
     * loading again.
     */
    private synchronized boolean startLoading()
    {
        if (loading)
            return false;
        loading = true;
        return true;
    }

    public void refreshData()
    {
        // A call made while a fetch is in progress does nothing; it does not queue.
        if (!loading)
        {
            if (thread != null && thread.isAlive())
                thread.interrupt();

            thread = new Thread(() ->
            {
                // Priority 10 is Android's background thread priority, so the fetch yields to UI
                // work.
                android.os.Process.setThreadPriority(10);
                // Checked again inside the thread because two refreshData calls can both pass the
                // outer check before either thread runs.
                if (startLoading())
                {
                    ArrayList<Pair<String, String>> params = new ArrayList<>();
                    // Recomputed on each fetch. If local weather is not allowed, the coordinates
                    // held by apiCoordinator are sent instead.
                    isUsingLocal = checkIfUsingLocalWeather();
                    if (isUsingLocal)
                    {
                        params.add(new Pair<>("latitude", String.valueOf(lat)));
                        params.add(new Pair<>("longitude", String.valueOf(lon)));
                    }
                    else
                    {
                        params.add(new Pair<>("latitude", String.valueOf(mAct.apiCoordinator.getLat())));
                        params.add(new Pair<>("longitude", String.valueOf(mAct.apiCoordinator.getLon())));
                    }

                    mAct.apiCoordinator.GET("https://weather-api.example/dev/forecastHourly",
                            new ReturnDelegate<String>()
                            {
                                @Override
                                public void receive(String entity)
                                {
                                    // Cleared before parsing so that a new refresh can start even
                                    // if parsing fails.
                                    loading = false;
                                    // A null body leaves the view unchanged and shows no message.
                                    if (entity != null)
                                    {
                                        try
                                        {
                                            hourly.fullJSON = getHourlyFeed(entity);
                                        }
                                        catch (IOException e)
                                        {
                                            error("There was an error loading the weather. Try again later");
                                        }
                                        // Only a response that parsed and has no message replaces
                                        // the feed; otherwise the previous feed stays and is bound
                                        // again.
                                        hourly.setFeed();
                                        mAct.runOnUiThread(() -> bindData());
                                    }
                                }

                                @Override
                                public void error(String error)
                                {
                                    // The failure path shows the cached-data message and a toast
                                    // on the UI thread, and any exception they throw is swallowed.
                                    loading = false;
                                    mAct.runOnUiThread(() ->
                                            {
                                                try
                                                {
                                                    mAct.showCacheMessage();
                                                    mAct.displayToast("There was an error loading the weather. Try again later");
                                                }
                                                catch (Exception e)
                                                {
                                                    // ignored
                                                }
                                            }
                                    );
                                }
                            }, null, params, "");
                }
            });
            thread.start();
            mAct.networkCoordinator.addThread(thread);
        }
    }

    /**
     * A new Moshi instance is built on each call, with the string-list adapter and Kotlin
     * reflection support, and the JSON is decoded into WeatherHourlyFeed. Malformed JSON surfaces
     * as an IOException, and a literal null body decodes to null.
     */
    private WeatherHourlyFeed getHourlyFeed(String jsonStr) throws IOException
    {

        WeatherHourlyFeed result;

        Moshi moshi = new Moshi.Builder()
                                       .add(new StringArrayListMoshiAdapter())
                                       .add(new KotlinJsonAdapterFactory())
                                       .build();

        JsonAdapter<WeatherHourlyFeed> jsonAdapter = moshi.adapter(WeatherHourlyFeed.class);
        result = jsonAdapter.fromJson(jsonStr);
        return result;
    }

    private void bindData()
    {
        mAct.runOnUiThread(() ->
        {
            // Without a parsed feed nothing is written, and the view keeps its previous text.
            if (hourly.feed != null)
            {
                loading = false;

                DecimalFormat df = new DecimalFormat("#");
                TextView tv = findViewById(R.id.weather_widget_current_temp);

                int temp = 0;
                String degUnit = "F";
                // The unit comes from the cached Weather/Temperature value: FAHRENHEIT gives F,
                // any other value gives C, and when nothing is stored it defaults to F.
                if (mAct.transactionCoordinator.load("Weather", "Temperature") != null)
                {
                    if ((TemperatureUnits) mAct.transactionCoordinator.load("Weather", "Temperature") == TemperatureUnits.FAHRENHEIT)
                    {
                        degUnit = "F";
                        temp = hourly.feed.get(0).getTempF();
                    }
                    else
                    {
                        temp = hourly.feed.get(0).getTempC();
                        degUnit = "C";
                    }
                }
                else
                {
                    temp = hourly.feed.get(0).getTempF();
                }

                // The "#" pattern prints the whole number without grouping, so 72 in Fahrenheit
                // shows as "72°F" and -3 in Celsius shows as "-3°C".
                String data = df.format(temp);
                String deg = data + "\u00B0";

                tv.setText(deg + degUnit);

                if (StringUtil.isNullOrEmpty(deg + degUnit))
                    showError();
            }
        });
    }

    private void showError()
    {
        ((TextView) findViewById(R.id.weather_widget_current_temp)).setText("");
    }

    @Override
    public void onLocationChanged(double lat, double lon)
    {
        // A move of more than 0.01 degrees in either coordinate starts a refresh only if more than
        // 10 s have passed since lastCheck. For example, 40.000 to 40.015 twelve seconds later
        // refreshes and stores the new position, while the same move after 5 s falls through to
        // the else branch.
        if ((Math.abs(this.lat - lat) > 0.01 || Math.abs(this.lon - lon) > 0.01) && System.currentTimeMillis() - lastCheck > 10000)
        {
            this.lat = lat;
            this.lon = lon;
            refreshData();
            lastCheck = System.currentTimeMillis();
        }
        else if (isUsingLocal != checkIfUsingLocalWeather())
        {
            isUsingLocal = checkIfUsingLocalWeather();
            refreshData();
        }
    }

    @Override
    public void onLocationNotFound()
    {
        mAct.displayToast("There was an error loading your location. Try again later");
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // WeatherItem must be Serializable for putSerializable. The parent's state goes under its
        // own key so that restore can unwrap it.
        bundle.putSerializable("data", data);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // A Bundle is unwrapped: data is restored, the view is rebound from hourly, and only the
        // inner parent state is passed to super. Any other Parcelable goes to super unchanged.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            data = (WeatherItem) bundle.getSerializable("data");

            bindData();

            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    //HELPER CLASSES//
    class Hourly
    {
        /**
         * fullJSON holds the whole parsed response, and feed holds its data list once setFeed
         * accepts it.
         */
        WeatherHourlyFeed fullJSON = null;
        List<WeatherHourlyItem> feed = null;

        /**
         * Returns true and copies the data list only when a response exists and its message is
         * null; a non-null message counts as a failed response.
         */
        public boolean setFeed()
        {
            if (fullJSON != null && fullJSON.getMessage() == null)
            {
                feed = fullJSON.getData();
                return true;
            }
            return false;
        }
    }
}
