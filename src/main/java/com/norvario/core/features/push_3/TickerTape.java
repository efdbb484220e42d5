/*
 * Shows a single-line scrolling ticker of active push notifications that opens the push history
 * page when tapped. update() fetches push history through Push3Handler, keeps each active item
 * once by id and caches them, falling back to the cached list when none are found. It then builds
 * newest-first marquee text, and updateActive switches between active and inactive colours based
 * on how many items were kept. The view registers onPushReceived with Push3Handler, so each
 * incoming push reruns update().
 */
package com.norvario.core.features.push_3;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.PushModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class TickerTape extends BaseView {
    /**
     * Guard for inflate(): it stays false until the constructor has stored the colours, so a call
     * made earlier returns without touching any views.
     */
    boolean inflate = false;
    String defaultMessage = "Push History";
    TextView message;

    /**
     * pushHistory and pushIDs are cleared in place on each update; pushModels may be replaced by
     * the cached list, so it is not final.
     */
    final ArrayList<PushHistoryGetDataPushHistoryItem> pushHistory = new ArrayList<>();
    ArrayList<PushModel> pushModels = new ArrayList<>();
    final ArrayList<String> pushIDs = new ArrayList<>();
    /**
     * Colour strings go to Color.parseColor, which throws IllegalArgumentException for text it
     * cannot parse.
     */
    private final String activeTextHex;
    private final String activeBGHex;
    private final String inactiveTextHex;
    private final String inactiveBGHex;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public TickerTape(Context context,String text, String activeTextHex, String activeBGHex, String inactiveTextHex, String inactiveBGHex) {
        super(context);
        defaultMessage = text;
        this.activeTextHex = activeTextHex;
        this.activeBGHex = activeBGHex;
        this.inactiveTextHex = inactiveTextHex;
        this.inactiveBGHex = inactiveBGHex;
        inflate = true;
        inflate();
    }

    @Override
    protected void inflate() {
        if(inflate) {
            Push3Handler.addPushCallback(onPushReceived, "TickerTape");
            inflate(mAct, R.layout.push3_ticker_tape, this);
            this.setOnClickListener(v->{
                mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct,new OCVArgs("title","Push History")));
            });

            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));
            findViewById(R.id.ticker_div).setBackgroundColor(Color.parseColor(activeTextHex));

            message = findViewById(R.id.ticker_message);
            // The TextView must be selected for the marquee to scroll; a repeat limit of -1 makes
            // it scroll without end.
            message.setSelected(true);
            message.setClickable(false);
            message.setTextColor(Color.parseColor(inactiveTextHex));
            message.setText(defaultMessage);
            message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            message.setFocusable(true);
            message.setFocusableInTouchMode(true);
            message.setFreezesText(false);
            message.setMarqueeRepeatLimit(-1);
            message.setHorizontallyScrolling(true);
            message.setSingleLine(true);
            // update() works asynchronously; updateActive() runs now so the look is set before its
            // result arrives.
            update();
            updateActive();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes each time the view is attached, so a reattached ticker picks up new history.
        update();
    }


    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Chooses the look from how many active items the last fetch kept: 1 to 99 shows the number
     * (e.g. 7 shows "7"), 100 or more shows a glyph instead, and 0 uses the inactive colours and
     * restores the default text. The count comes from pushHistory, which stays empty when the
     * models come from the cache.
     */
    public void updateActive(){
        if( pushHistory.size() > 0 && pushHistory.size() < 100 ) {
            TextView activePushText = findViewById(R.id.active_push_count);
            activePushText.setText(pushHistory.size() + "");
            activePushText.setTextColor(Color.parseColor(activeTextHex));
            message.setTextColor(Color.parseColor(activeTextHex));
            findViewById(R.id.ticker_div).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(activeTextHex));
            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(activeBGHex));
            findViewById(R.id.active_push_layout).setVisibility(View.VISIBLE);
        }else if( pushHistory.size() >= 100 ){
            TextView activePushText = findViewById(R.id.active_push_count);
            // "100" emoji once the count no longer fits
            activePushText.setText(new String(Character.toChars(128175)) + " ");
            activePushText.setTextColor(Color.parseColor(activeTextHex));
            message.setTextColor(Color.parseColor(activeTextHex));
            findViewById(R.id.ticker_div).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(activeTextHex));
            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(activeBGHex));
            findViewById(R.id.active_push_layout).setVisibility(View.VISIBLE);
        }else {
            message.setTextColor(Color.parseColor(inactiveTextHex));
            findViewById(R.id.ticker_div).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(inactiveTextHex));
            findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));
            findViewById(R.id.active_push_layout).setVisibility(View.GONE);

            updateMessage(defaultMessage);
        }
    }

    public void updateMessage(String text){
        message.setText(text);
    }

    /**
     * Registered with Push3Handler under "TickerTape" in inflate().
     */
    public final Delegate onPushReceived = TickerTape.this::update;

    public void update(){
        NetworkCoordinator.getInstance().runAsync(
                () -> Push3Handler.initClient(mAct),
                () -> {
                    // Old results are dropped only when something is held from a previous run.
                    if(pushIDs.size() > 0 || pushModels.size() > 0){
                        pushHistory.clear();
                        pushModels = new ArrayList<>();
                        pushIDs.clear();
                    }
                    try {
                        for(PushHistoryGetDataPushHistoryItem pushHistoryItem : Push3Handler.getPushHistory()){
                            // Keeps items whose active value equals 1 and whose id has not been
                            // seen yet, so an item repeated in the history appears once.
                            if(pushHistoryItem.getActive().equals(1)
                                    && !pushIDs.contains(pushHistoryItem.getId())){
                                pushIDs.add(pushHistoryItem.getId());
                                pushHistory.add(pushHistoryItem);
                                pushModels.add(new PushModel(pushHistoryItem));
                                OCVLog.i("OCV - Ticker Tape", "Active: " + pushHistoryItem.getChannelName());
                            }
                        }

                        // Only a non-empty result is cached, so an empty fetch leaves the last
                        // stored list in place.
                        if(pushModels.size() != 0)
                            mAct.transactionCoordinator.cache("ticker", "history", pushModels);
                    } catch (Exception e) { e.printStackTrace(); }

                    try {
                        // When pushModels is still empty here, the cached models are used instead;
                        // a missing cache gives an empty list.
                        if (pushModels.size() == 0)
                            if ((pushModels = (ArrayList<PushModel>) mAct.transactionCoordinator.load("ticker", "history")) == null)
                                pushModels = new ArrayList<>();
                    } catch (Exception e) { e.printStackTrace(); }
                },
                () -> {
                    try {
                        // Newest first: comparing date2 minus date1 puts the later date ahead,
                        // e.g. dates 100 and 200 end up ordered 200, 100.
                        Collections.sort(pushModels,
                                (pushModel, pushModel2) ->
                                        (int) (pushModel2.date - pushModel.date));

                        StringBuilder sb = new StringBuilder();

                        // Each entry is the title, the long date, then "~" and the time
                        // difference; date is multiplied by 1000 to give the milliseconds
                        // DateFormat expects. A difference ending in "now" is followed by " -- ",
                        // any other by " ago -- ", e.g. "3 hours" gives "~3 hours ago -- ".
                        for (PushModel model : pushModels)
                            sb.append(model.getTitle())
                                    .append(" ")
                                    .append(DateFormat.getDateInstance(DateFormat.LONG).format(model.date * 1000))
                                    .append(" ~")
                                    .append(mAct.getTimeDifference(model.date))
                                    .append(mAct.getTimeDifference(model.date).endsWith("now") ? " -- " : " ago -- ");

                        // The text is set only when it differs, so a repeated update with the same
                        // items leaves the TextView untouched.
                        if(!sb.toString().equals(message.getText().toString()))
                            updateMessage(sb.toString());

                        updateActive();
                    } catch (Exception e){ e.printStackTrace(); }
                }
        );
    }
}
