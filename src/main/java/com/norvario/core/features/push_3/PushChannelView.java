/*
 * Renders one push channel row and drives its registration switch. The constructor inflates
 * push3_channel_view into the row and lets a tap anywhere on the row flip the switch while the
 * switch is enabled. refreshLayout copies the item's title, protection and registration state into
 * the views and rebinds the switch listener. Turning on a protected channel goes through
 * askForPin; every other change goes straight to register, which runs
 * Push3Handler.setChannelRegistration in the background and then refreshes from the item.
 */
package com.norvario.core.features.push_3;

import android.media.SoundPool;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.PushChannelItem;

/**
 * One push channel in the registration list: its title, whether it is PIN protected, and a switch
 * that registers or deregisters the device for it. A protected channel asks for its PIN before
 * registering.
 */
public class PushChannelView extends LinearLayout {
    private final CoordinatorActivity mAct;
    private final PushChannelItem item;
    /**
     * Shared by all rows of one registration screen; a channel carries no sound of its own to
     * preview, so rows only keep it.
     */
    private final SoundPool soundPool;
    private final TextView title;
    private final TextView subtitle;
    private final SwitchCompat toggle;
    /**
     * True while a registration request is running; refreshLayout then disables the switch, so
     * both switch taps and row taps are ignored.
     */
    private boolean busy = false;

    public PushChannelView(CoordinatorActivity activity, SoundPool soundPool, PushChannelItem item) {
        super(activity);
        this.mAct = activity;
        this.soundPool = soundPool;
        this.item = item;
        LayoutInflater.from(activity).inflate(R.layout.push3_channel_view, this, true);
        title = findViewById(R.id.push_channel_title);
        subtitle = findViewById(R.id.push_channel_subtitle);
        toggle = findViewById(R.id.push_channel_switch);
        setOnClickListener(v -> {
            // toggle() fires the checked listener just as a direct tap on the switch would.
            if (toggle.isEnabled())
                toggle.toggle();
        });
    }

    /**
     * Shows the item's current state.
     */
    public void refreshLayout() {
        title.setText(item.getTitle());
        boolean isProtected = !mAct.isNullOrEmpty(item.getProtection());
        subtitle.setVisibility(isProtected ? View.VISIBLE : View.GONE);
        subtitle.setText(isProtected ? "PIN protected" : "");
        // The listener is removed before setChecked so that showing the stored state is not taken
        // as a user change that starts another request.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.isRegistered());
        toggle.setEnabled(!busy);
        toggle.setOnCheckedChangeListener((button, checked) -> {
            // A change that already matches the item's state needs no request.
            if (checked == item.isRegistered())
                return;
            // Only registering a protected channel asks for a PIN; deregistering passes the stored
            // PIN.
            if (checked && isProtected)
                askForPin();
            else
                register(checked, item.getPin());
        });
    }

    private void askForPin() {
        EditText pinField = new EditText(mAct);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setHint("PIN");
        // The entered PIN is trimmed, so " 1234 " is sent as "1234". Cancel or dismissing the
        // dialog calls refreshLayout, which moves the switch back to the unregistered state.
        new AlertDialog.Builder(mAct)
                .setTitle(item.getTitle())
                .setMessage("Enter the PIN for this channel.")
                .setView(pinField)
                .setPositiveButton("Register", (dialog, which) -> register(true, pinField.getText().toString().trim()))
                .setNegativeButton("Cancel", (dialog, which) -> refreshLayout())
                .setOnCancelListener(dialog -> refreshLayout())
                .show();
    }

    private void register(boolean register, String pin) {
        // Marking the row busy and refreshing before the request disables the switch, so a second
        // toggle cannot start a concurrent request.
        busy = true;
        refreshLayout();
        // A one-element array lets the background lambda hand its result to the completion lambda.
        final boolean[] done = {false};
        mAct.networkCoordinator.runAsync(null,
                () -> done[0] = Push3Handler.setChannelRegistration(mAct, item, register, pin),
                () -> {
                    busy = false;
                    if (!done[0])
                        mAct.displayToast(register ? "Unable to register for " + item.getTitle() + "." :
                                "Unable to unregister from " + item.getTitle() + ".");
                    // setChannelRegistration changes the item only on success, so after a failure
                    // this refresh moves the switch back to the item's previous state.
                    refreshLayout();
                });
    }
}
