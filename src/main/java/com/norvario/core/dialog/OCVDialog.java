/*
 * Builds, shows and tracks the app's dialogs on a CoordinatorActivity. These include row pickers,
 * forms for info contacts, checklist items, vendors and assets, a PIN prompt, an error countdown,
 * confirmations, alerts and bottom sheets. Most static builders create a Dialog, push it onto the
 * shared static stack `dialogs`, make it `currentDialog`, set a layout, wire its buttons and show
 * it. The static dismiss() closes currentDialog, pops the stack and makes the new top current, so
 * stacked dialogs unwind in order. Form dialogs copy each field edit into a model object and pass
 * that object to a ReturnDelegate when save is tapped. AlertDialog builders never touch the stack;
 * the instance form fills a RecyclerView from the given rows, or from a social media feed parsed
 * asynchronously when no rows are given.
 */
package com.norvario.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.features.asset_tracker.AssetTrackerAppDatabase;
import com.norvario.core.features.vendor_scanner.VendorItem;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.EmergencyChecklistItem;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.parsers.SocialMediaParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.OCVArgs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.joda.time.LocalDate;

public class OCVDialog {
    /**
     * Host activity of the instance form. It supplies theming (nav bar colour, light-colour
     * check), drawables and the context for the dialog and its adapters.
     */
    private final CoordinatorActivity activity;
    private String title;
    private String analyticsId;
    /**
     * Rows of the instance list. It stays null when the factory passes null. That is the signal in
     * initDialog to load rows from the "feed" argument, and the parser's result replaces this
     * vector.
     */
    private Vector<DialogItem> items;
    private final OCVArgs args;
    /**
     * Shared by every static builder across all callers. Builders push each new dialog, so the top
     * normally equals currentDialog. dismiss() pops it and makes the next entry current.
     */
    public static final Stack<Dialog> dialogs = new Stack<>();
    /**
     * The dialog that dismiss() closes. Each builder that pushes onto `dialogs` overwrites it. The
     * vendor, note, checklist and asset builders read their save and close views through it right
     * after the generic builder sets it.
     */
    public static Dialog currentDialog;
    /**
     * Gate for pinProtect. While true, further calls return without building a prompt. It becomes
     * true only when a prompt is actually shown, and false again on a verified PIN or on cancel.
     */
    private static Boolean pinActive = false;

    /**
     * Copies the given rows into a Vector only when they are non-null. It then calls
     * initDialog(true), which builds and shows the dialog, so constructing through a factory also
     * displays it with image rows.
     */
    private OCVDialog(CoordinatorActivity activity, OCVArgs args, DialogItem[] items) {
        if (items != null) this.items = new Vector<>(Arrays.asList(items));
        this.activity = activity;
        this.args = args;
        initDialog(true);
    }

    /**
     * Same as the three-argument constructor, but withImages picks the row layout (dialog_item or
     * dialog_item_no_images) and whether onBind touches row icons at all.
     */
    private OCVDialog(CoordinatorActivity activity, OCVArgs args, DialogItem[] items, Boolean withImages) {
        if (items != null) this.items = new Vector<>(Arrays.asList(items));
        this.activity = activity;
        this.args = args;
        initDialog(withImages);
    }

    /**
     * Dismisses currentDialog, then sets currentDialog to the entry popped off the stack. Both
     * must hold something: a null currentDialog throws NullPointerException, and Stack.pop on an
     * empty stack throws EmptyStackException.
     */
    public static void dismissCurrentDialog() {
        currentDialog.dismiss();
        currentDialog = dialogs.pop();
    }

    /**
     * Passes null rows, so initDialog takes the social media branch. It needs args holding a
     * "feed" value for SocialMediaParser; with null args the loading view is just hidden.
     */
    public static OCVDialog createSocialMediaDialog(CoordinatorActivity activity, OCVArgs args) {
        return new OCVDialog(activity, args, null);
    }

    /**
     * Varargs entry point for a plain row list. Rows are bound with icons (withImages true), and
     * each row's delegate runs before the dialog closes.
     */
    public static OCVDialog createDialog(CoordinatorActivity activity, OCVArgs args, DialogItem... items) {
        return new OCVDialog(activity, args, items);
    }


    /**
     * Same as the varargs overload, but the caller chooses whether row icons are bound and which
     * row layout is inflated.
     */
    public static OCVDialog createDialog(CoordinatorActivity activity, OCVArgs args, Boolean withImages, DialogItem... items) {
        return new OCVDialog(activity, args, items, withImages);
    }

    /**
     * Shows a restart prompt with a ten-second countdown. It is pushed onto the stack and made
     * current like other dialogs, so a later static dismiss() will close it. The throwable
     * parameter is not read by the code shown here.
     */
    public static void showErrorDialog(final Activity activity, Throwable throwable) {

        final Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dialogs.push(dialog);
        currentDialog = dialog;
        dialog.setContentView(R.layout.error_dialog);

        TextView countdown = dialog.findViewById(R.id.error_countdown);
        // The Timer runs its task on its own thread, first after a 1000 ms delay and then every
        // 1000 ms. The counter therefore reaches 1 at one second and 10 at ten seconds.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // The count lives inside the anonymous task, so each error dialog keeps its own count,
            // independent of any other dialog.
            int secondsElapsed = 0;

            @Override
            public void run() {
                secondsElapsed++;
                // Remaining seconds are 10 minus the ticks so far. On the first tick the text
                // reads "Automatically closing in 9 seconds...", and on the ninth tick it reads 1
                // seconds.
                String message = "Automatically closing in " + (10 - secondsElapsed) + " seconds...";
                countdown.setText(message);

                // An exact match with 10 means finish() is called once, on the tenth tick. Later
                // ticks only keep updating the text with negative counts if the timer still runs.
                if (secondsElapsed == 10) {
                    activity.finish();
                }
            }
        }, 1000, 1000);
        // The affirmative button relaunches the app through its own package's launch intent. It
        // cancels the timer first, so the countdown can no longer finish the activity while the
        // restart happens.
        dialog.findViewById(R.id.error_affirmative).setOnClickListener(v -> {
            Intent mStartActivity = activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

            timer.cancel();

            if (mStartActivity != null) {
                // FLAG_ACTIVITY_CLEAR_TOP makes the launch activity, if already in the task, come
                // to the front with the activities above it cleared, instead of stacking a second
                // copy.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mStartActivity);
            } else {
                // When the package has no launch intent, the button falls back to simply finishing
                // the current activity.
                activity.finish();
            }
        });

        dialog.show();
    }

    /**
     * Creates a dialog with the cache layout, pushes it and makes it current, but does not show it
     * here. Anything wanting it visible must show currentDialog. The feed argument is not read.
     */
    public static void createDownloadDialog(CoordinatorActivity activity, String feed) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.cache_dialog);
    }

    /**
     * Full-image viewer. The background follows the nav bar colour, Glide loads the URL into the
     * image view asynchronously, and close goes through the static dismiss(), which pops this
     * dialog off the stack.
     */
    public static void createImageDialog(CoordinatorActivity activity, String imageUrl) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_image);
        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        ImageView image = dialog.findViewById(R.id.dialog_image);
        Glide.with(activity)
                .load(imageUrl)
                .into(image);

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> dismiss());

        dialog.show();
    }

    /**
     * PIN gate in front of onSuccess. If a prompt is already active, the call does nothing. With
     * rememberPin, the stored PIN is checked first, and the prompt appears only if that check's
     * response lacks the verified text. Otherwise the prompt is shown at once. The dialog is
     * pushed onto the stack in both paths, before any network reply.
     */
    public static void pinProtect(final CoordinatorActivity activity, final String pinID, final Delegate onSuccess, final boolean rememberPin){
        if (pinActive){
            return;
        }else {

            final Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
            currentDialog = dialog;
            dialogs.push(dialog);
            dialog.setContentView(R.layout.pin_dialog);

            // Back presses and outside touches are both disabled, so only the submit and cancel
            // buttons can end the prompt.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.pin_submit).setOnClickListener(l -> {

                EditText pin = dialog.findViewById(R.id.pinField);
                // The request body is the entered text, a slash and the pin ID, e.g. PIN "1234"
                // with pinID "gate" sends "1234/gate". Success is judged only by the response
                // containing the text "PIN verified".
                activity.apiCoordinator.POST("https://api.appvendor.example/apps/pin/check/", pin.getText().toString() + "/" + pinID, new ReturnDelegate<String>() {
                    @Override
                    public void receive(String value) {
                        if (value.contains("PIN verified")) {
                            // The accepted PIN is saved under the key pinID + "String", e.g.
                            // "gateString". The rememberPin branch reads that same key, so a later
                            // call can skip the prompt.
                            activity.getPreferences().edit().putString(pinID + "String", pin.getText().toString()).apply();
                            // This calls the dialog's own dismiss(), not the static
                            // OCVDialog.dismiss(). The gate reset and onSuccess are then posted
                            // together through runOnUiThread.
                            dialog.dismiss();
                            activity.runOnUiThread(() -> {
                                pinActive = false;
                                onSuccess.execute();
                            });
                        } else {
                            // A wrong PIN keeps the prompt open with the typed text in place, so
                            // the user can retry.
                            activity.displayToast("Incorrect PIN");
                        }
                    }

                    @Override
                    public void error(String error) {

                    }
                });

            });

            // Cancel reopens the gate and closes the prompt without running onSuccess.
            dialog.findViewById(R.id.pin_cancel).setOnClickListener(l -> {
                pinActive = false;
                dialog.cancel();
            });

            if (rememberPin) {
                // The empty-string default is what gets sent when no PIN has been saved for this
                // pinID.
                String storedString = activity.getPreferences().getString(pinID + "String", "");

                activity.apiCoordinator.POST("https://api.appvendor.example/apps/pin/check/", storedString + "/" + pinID, new ReturnDelegate<String>() {
                    @Override
                    public void receive(String value) {
                        // A verified stored PIN runs onSuccess without ever showing the prompt.
                        // pinActive was never set in this path, so setting it false keeps it
                        // false.
                        if (value.contains("PIN verified")) {
                            activity.runOnUiThread(() -> {
                                pinActive = false;
                                onSuccess.execute();
                            });

                        } else {
                            activity.runOnUiThread(() -> {
                                // The gate is closed only here and in the non-remember branch
                                // below, i.e. only when the prompt is actually displayed.
                                pinActive = true;
                                dialog.show();
                            });
                        }
                    }

                    @Override
                    public void error(String error) {

                    }
                });

            } else {
                pinActive = true;
                dialog.show();
            }

        }
    }

    /**
     * Exit confirmation. The new Dialog is created first, then the static dismiss() closes and
     * pops whatever was current, and only then is the new dialog pushed. It therefore replaces the
     * previous top instead of stacking on it.
     */
    public static void createConfirmExitDialog(final CoordinatorActivity activity, final ReturnDelegate<Boolean> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dismiss();
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.narcan_confirm_back);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the theme's window box.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancel = dialog.findViewById(R.id.narcan_popup_cancel);
        cancel.setOnClickListener(l -> {
            dismiss();
        });
        Button back = dialog.findViewById(R.id.narcan_popup_back);
        back.setOnClickListener(l -> {
            // The order matters: the delegate hears true first, then silenceBack is cleared on the
            // activity, then onBackPressed runs, and only then is this dialog dismissed. The
            // activity must be a ManifestActivity or the cast throws ClassCastException.
            delegate.receive(true);
            ((ManifestActivity)activity).silenceBack = false;
            activity.onBackPressed();

            dismiss();
        });
        dialog.show();
    }

    /**
     * Clear-all confirmation. Like the exit dialog, it first dismisses the current dialog and
     * takes its place on the stack, with a transparent window so the layout's shape shows.
     */
    public static void createConfirmClearAllDialog(final CoordinatorActivity activity, final ReturnDelegate<Boolean> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dismiss();
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.confirm_clear_all);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancel = dialog.findViewById(R.id.confirm_clear_all_cancel);
        cancel.setOnClickListener(l -> {
            dismiss();
        });
        Button clearAll = dialog.findViewById(R.id.confirm_clear_all_yes);
        clearAll.setOnClickListener(l -> {
            // The dialog is dismissed before the delegate runs, so a dialog the delegate opens
            // becomes the new top and is not the one closed here.
            dismiss();
            delegate.receive(true);
        });
        dialog.show();
    }

    /**
     * Same flow as the clear-all confirmation but with the clear-checks layout. It reuses the
     * confirm_clear_all_cancel and confirm_clear_all_yes ids, so that layout must define them.
     */
    public static void createConfirmClearAllChecksDialog(final CoordinatorActivity activity, final ReturnDelegate<Boolean> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dismiss();
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.confirm_clear_checks);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancel = dialog.findViewById(R.id.confirm_clear_all_cancel);
        cancel.setOnClickListener(l -> {
            dismiss();
        });
        Button clearAll = dialog.findViewById(R.id.confirm_clear_all_yes);
        clearAll.setOnClickListener(l -> {
            dismiss();
            delegate.receive(true);
        });
        dialog.show();
    }

    /**
     * Delete confirmation on the confirm_delete layout with the same button ids as clear-all. The
     * previous current dialog is dismissed and replaced first.
     */
    public static void createConfirmDeleteDialog(final CoordinatorActivity activity, final ReturnDelegate<Boolean> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dismiss();
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.confirm_delete);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button cancel = dialog.findViewById(R.id.confirm_clear_all_cancel);
        cancel.setOnClickListener(l -> {
            dismiss();
        });
        Button clearAll = dialog.findViewById(R.id.confirm_clear_all_yes);

        clearAll.setOnClickListener(l -> {
            // Here the delegate runs before dismiss(), while this dialog is still the top of the
            // stack and still current.
            delegate.receive(true);
            dismiss();
        });
        dialog.show();
    }

    /**
     * Asks which kind of info contact to create. Spinner labels are turned into an InfoType, and
     * create passes the last choice to the delegate after the dialog closes.
     */
    public static void createInitialInfoContactDialog(final CoordinatorActivity activity, final ReturnDelegate<InfoType> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.emergency_info_status_dialog);
        TextView create = dialog.findViewById(R.id.dialog_create);
        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        // A one-slot array acts as a mutable holder the lambdas can write to. It stays null until
        // the spinner reports a selection, and null is what create passes on in that case.
        final InfoType[] status_chosen = new InfoType[1];

        Spinner spinner = dialog.findViewById(R.id.status_type_spinner);
        // Labels come from the status_types string array, so the switch below depends on that
        // array's exact wording.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.status_types,
                R.layout.spinner_item);

        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Labels are matched literally, e.g. "Out of Town" gives OUT_OF_TOWN. Any
                    // label not listed keeps the FAMILY default set just before the switch.
                    if (view instanceof TextView) {
                        String value = ((TextView) view).getText().toString();
                        InfoType result = InfoType.FAMILY;
                        switch (value) {
                            case "Family":
                                result = InfoType.FAMILY;
                                break;
                            case "Medical":
                                result = InfoType.MEDICAL;
                                break;
                            case "Out of Town":
                                result = InfoType.OUT_OF_TOWN;
                                break;
                            case "Important Numbers":
                                result = InfoType.IMPORTANT_NUMBERS;
                                break;
                            case "Locations":
                                result = InfoType.LOCATIONS;
                                break;
                            case "Insurance":
                                result = InfoType.INSURANCE;
                                break;
                        }
                        status_chosen[0] = result;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The listener is attached before the adapter, so a selection reported when the
            // adapter is set is already caught.
            spinner.setAdapter(adapter);
        }


        // Create dismisses first, then hands on the chosen type, so a follow-up dialog opened by
        // the delegate stays on top.
        create.setOnClickListener(v -> {
            dismiss();
            delegate.receive(status_chosen[0]);
        });

        cancel.setOnClickListener(v -> dismiss());

        dialog.show();
    }

    /**
     * Add or edit form for one info contact of the given type. A type-specific template is
     * inflated into the myinfo shell, and a fresh InfoItem of that type is filled from
     * currentItem[0] when one is given. Text watchers keep the InfoItem current, and Done hands
     * that new instance, not the passed one, to the delegate. The dialog is returned after it is
     * shown.
     */
    public static Dialog createInfoContactItemDialog(final CoordinatorActivity activity, final ReturnDelegate<InfoItem> delegate, InfoType type, InfoItem... currentItem) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_myinfo);
        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        TextView title = dialog.findViewById(R.id.dialog_title);

        InfoItem item;
        // Each of the six handled types sets a layout id below, and templateID stays -1 otherwise.
        // type must be non-null, because a switch on a null enum throws NullPointerException.
        int templateID = -1;
        View templateView = null;
        RelativeLayout container = null;
        RelativeLayout.LayoutParams layoutParams = null;

        View dialogUploadView;
        ImageView uploadImageView;
        Button dialogImageButton;
        EditText name = null;
        EditText emailAddress = null;
        EditText address = null;
        EditText medicalInfo = null;
        EditText phoneNumber = null;
        EditText birthday = null;
        EditText description = null;
        EditText policyNo = null;
        EditText homePhone = null;
        ArrayAdapter adapter = null;
        Spinner spinner = null;

        switch (type) {
            case FAMILY:
                templateID = R.layout.info_family_setup_view;
                break;
            case MEDICAL:
                templateID = R.layout.info_medical_setup_view;
                break;
            case INSURANCE:
                templateID = R.layout.info_insurance_setup_view;
                break;
            case OUT_OF_TOWN:
                templateID = R.layout.info_out_of_town_setup_view;
                break;
            case LOCATIONS:
                templateID = R.layout.info_location_setup_view;
                break;
            case IMPORTANT_NUMBERS:
                templateID = R.layout.info_important_numbers_setup_view;
                break;
        }

        container = new RelativeLayout(activity, null, R.style.OCVMain);

        // The wrapper only wraps its content, so the ScrollView below sizes to the chosen
        // template.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(activity);

        // With attachToRoot true, inflate returns the root it attached to, here the container.
        // templateView is the wrapper, and the findViewById calls below search its children.
        templateView = inflater.inflate(templateID, container, true);

        ScrollView dialogView = dialog.findViewById(R.id.dialog_view_container);
        // A ScrollView accepts only one direct child, which is why the template goes in through
        // the single wrapper.
        dialogView.addView(container);

        item = new InfoItem();
        // The type is set before the optional copy, so the item has its type even when no existing
        // entry is passed.
        item.setItemType(type);

        if (currentItem != null && currentItem.length > 0) {
            // Only the first varargs entry is used. An empty varargs array skips this and leaves a
            // blank item of the given type.
            item.copy(currentItem[0]);
            title.setText(item.getTitle());
        }

        dialogUploadView = dialog.findViewById(R.id.dialog_upload);
        uploadImageView = dialog.findViewById(R.id.dialog_image_upload);
        dialogImageButton = dialog.findViewById(R.id.dialog_image_button);

        // each entry type uses its own subset of input fields
        switch (type) {
            case FAMILY:
                name = templateView.findViewById(R.id.family_name_input);
                address = templateView.findViewById(R.id.family_address_input);
                medicalInfo = templateView.findViewById(R.id.family_medical_info_input);
                phoneNumber = templateView.findViewById(R.id.family_phone_input);
                birthday = templateView.findViewById(R.id.family_birthday_input);
                spinner = templateView.findViewById(R.id.family_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity, R.array.family_types,
                        R.layout.spinner_item);
                title.setText("Family Contact Entry");
                break;
            case MEDICAL:
                name = templateView.findViewById(R.id.medical_name_input);
                description = templateView.findViewById(R.id.medical_description_input);
                phoneNumber = templateView.findViewById(R.id.medical_phone_input);
                spinner = templateView.findViewById(R.id.medical_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity, R.array.medical_types,
                        R.layout.spinner_item);
                title.setText("Medical Contact Entry");
                break;
            case INSURANCE:
                name = templateView.findViewById(R.id.insurance_name_input);
                phoneNumber = templateView.findViewById(R.id.insurance_phone_input);
                policyNo = templateView.findViewById(R.id.insurance_policy_input);
                spinner = templateView.findViewById(R.id.insurance_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity, R.array.insurance_types,
                        R.layout.spinner_item);
                title.setText("Insurance Info Entry");
                break;
            case OUT_OF_TOWN:
                name = templateView.findViewById(R.id.out_of_town_name_input);
                phoneNumber = templateView.findViewById(R.id.out_of_town_phone_input);
                homePhone = templateView.findViewById(R.id.out_of_town_home_phone_input);
                emailAddress = templateView.findViewById(R.id.out_of_town_email_input);
                title.setText("Out of Town Contact Entry");
                break;
            case LOCATIONS:
                description = templateView.findViewById(R.id.location_description_input);
                spinner = templateView.findViewById(R.id.location_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity, R.array.location_types,
                        R.layout.spinner_item);
                title.setText("Locations Entry");
                break;
            case IMPORTANT_NUMBERS:
                description = templateView.findViewById(R.id.important_numbers_description_input);
                name = templateView.findViewById(R.id.important_numbers_name_input);
                phoneNumber = templateView.findViewById(R.id.important_numbers_phone_input);
                spinner = templateView.findViewById(R.id.important_numbers_type_spinner);
                adapter = ArrayAdapter.createFromResource(activity, R.array.important_number_types,
                        R.layout.spinner_item);
                // Important numbers have no picture, so the whole upload area is hidden for that
                // type.
                dialogUploadView.setVisibility(View.GONE);
                title.setText("Important Number Entry");
                break;
        }

        // Fields absent from the chosen template stay null and are skipped, and null item values
        // are not written. A family entry, for example, never touches policyNo or emailAddress.
        if (item.getTitle() != null && name != null) {
            name.setText(item.getTitle());
        }

        if (item.getAddress() != null && address != null) {
            address.setText(item.getAddress());
        }

        if (item.getMedInfo() != null && medicalInfo != null) {
            medicalInfo.setText(item.getMedInfo());
        }

        if (item.getPhone() != null && phoneNumber != null) {
            phoneNumber.setText(item.getPhone());
        }

        if (item.getBirthday() != null && birthday != null) {
            birthday.setText(item.getBirthday());
        }

        if (item.getHomePhone() != null && homePhone != null) {
            homePhone.setText(item.getHomePhone());
        }

        if (item.getPolicyNo() != null && policyNo != null) {
            policyNo.setText(item.getPolicyNo());
        }

        if (item.getEmail() != null && emailAddress != null) {
            emailAddress.setText(item.getEmail());
        }

        // An existing picture is shown by loading its file path into the preview with Glide.
        if (item.getImage() != null && uploadImageView != null) {
            Glide.with(activity)
                    .load(item.getImage().getFilePath())
                    .into(uploadImageView);
        }

        TextView done = dialog.findViewById(R.id.dialog_save);
        ImageView close = dialog.findViewById(R.id.dialog_close);

        // The watchers write every edit straight into item, so at save time item already holds the
        // latest text and nothing is read from the fields again.
        if (name != null) {
            name.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setTitle(text);
                }
            });
        }

        if (address != null) {
            address.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setAddress(text);
                }
            });
        }

        if (description != null) {
            description.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setDescription(text);
                }
            });
        }

        if (birthday != null) {
            birthday.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setBirthday(text);
                }
            });
        }

        if (medicalInfo != null) {
            medicalInfo.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setMedInfo(text);
                }
            });
        }

        if (phoneNumber != null) {
            phoneNumber.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setPhone(text);
                }
            });
        }

        if (homePhone != null) {
            homePhone.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setHomePhone(text);
                }
            });
        }

        if (policyNo != null) {
            policyNo.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setPolicyNo(text);
                }
            });
        }

        if (emailAddress != null) {
            emailAddress.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setEmail(text);
                }
            });
        }

        if (dialogImageButton != null) {
            // The image button asks the transaction coordinator for an image. A received image is
            // stored on the item and previewed in uploadImageView.
            dialogImageButton.setOnClickListener(v -> activity.transactionCoordinator.askForImageUploadTake(new ReturnDelegate<OCVImage>() {
                @Override
                public void receive(OCVImage image) {
                    item.setImage(image);
                    Glide.with(activity)
                            .load(image.getFilePath())
                            .into(uploadImageView);
                }

                @Override
                public void error(String error) {

                }
            }));
        }

        // The spinner stores the selected label text as the item's type. Listener first, then
        // adapter, so a selection reported when the adapter is set is captured.
        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (view instanceof TextView) {
                        item.setType(((TextView) view).getText().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner.setAdapter(adapter);
            // Preselects the stored type by comparing it with each adapter label. If the label at
            // index 2 equals the stored type, setSelection(2) runs; with several equal labels the
            // last one wins.
            if (item.getType() != null && adapter != null) {
                for (int i = 0; i < adapter.getCount(); ++i) {
                    if (adapter.getItem(i).equals(item.getType())) {
                        spinner.setSelection(i);
                    }
                }
            }
        }

        // On a light nav bar, the close and save controls are drawn black so they stay readable.
        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(close, Color.BLACK);
            activity.overrideTextAndImageColors(done, Color.BLACK);
        }
        done.setOnClickListener(v -> {
            // Done closes the form before handing on item, so any dialog the delegate opens
            // remains the top of the stack.
            dismiss();
            delegate.receive(item);
        });
        close.setOnClickListener((v) -> dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * Section picker for a new checklist item. It reuses the info-status layout, replacing its
     * title and subtitle, and lists the given section names.
     */
    public static void createInitialInfoChecklistDialog(final CoordinatorActivity activity, final Vector<String> sections, final ReturnDelegate<String> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.emergency_info_status_dialog);
        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView subtitle = dialog.findViewById(R.id.dialog_subtitle);
        TextView create = dialog.findViewById(R.id.dialog_create);
        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        title.setText("Create New Checklist Item");
        subtitle.setText("What section would you like to create a \nnew checklist item for?");
        final String[] sectionTitle = new String[1];

        Spinner spinner = dialog.findViewById(R.id.status_type_spinner);
        // The adapter uses the same vector as the listener below, so spinner index i always maps
        // to sections.get(i).
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, sections);

        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting index 1 of ["Home", "Car"] stores "Car". With an empty sections
                    // vector nothing is selected and create passes null.
                    sectionTitle[0] = sections.get(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner.setAdapter(adapter);
        }

        create.setOnClickListener(v -> {
            // The dialog closes first, then the delegate gets the chosen section title.
            dismiss();
            delegate.receive(sectionTitle[0]);
        });

        cancel.setOnClickListener(v -> dismiss());
        dialog.show();
    }

    /**
     * Form for a custom checklist item in the myinfo shell. Two watched fields fill a temporary
     * OCVItem, and Done builds an EmergencyChecklistItem from its title and description. The
     * dialog is returned after it is shown.
     */
    public static Dialog createInfoChecklistItemDialog(final CoordinatorActivity activity, final ReturnDelegate<EmergencyChecklistItem> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_myinfo);
        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());
        TextView title = dialog.findViewById(R.id.dialog_title);
        int templateID = R.layout.info_add_custom_checklist;

        View templateView = null;

        RelativeLayout container = new RelativeLayout(activity, null, R.style.OCVMain);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(activity);

        // As in the info form, inflate returns the wrapper because attachToRoot is true, and the
        // field lookups search beneath it.
        templateView = inflater.inflate(templateID, container, true);

        ScrollView dialogView = dialog.findViewById(R.id.dialog_view_container);
        dialogView.addView(container);

        EditText name = templateView.findViewById(R.id.add_custom_title);
        EditText description = templateView.findViewById(R.id.add_custom_description);
        OCVItem tempItem = new OCVItem();

        title.setText("Create Checklist Item");

        TextView done = dialog.findViewById(R.id.dialog_save);
        ImageView close = dialog.findViewById(R.id.dialog_close);

        // Watchers are attached only when both fields exist in the template. If either is missing,
        // the temporary item keeps its initial values.
        if (name != null && description != null) {
            name.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    tempItem.setTitle(text);
                }
            });
            if (description != null) {
                description.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        tempItem.setDescription(text);
                    }
                });
            }
        }

        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(close, Color.BLACK);
            activity.overrideTextAndImageColors(done, Color.BLACK);
        }
        done.setOnClickListener(v -> {

            dismiss();
            // The checklist item is built from whatever the watchers last stored. A field never
            // typed into gives whatever the new OCVItem's getter returns.
            EmergencyChecklistItem checklistItem = new EmergencyChecklistItem(tempItem.getTitle(), tempItem.getDescription());
            delegate.receive(checklistItem);
        });
        close.setOnClickListener((v) -> dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * Generic titled container for a caller's view. The background uses the app colour and the
     * title uses the nav bar text colour. Close clears the activity's wizard-showing flag before
     * dismissing.
     */
    public static void createDialog(final CoordinatorActivity activity, String title, final View view) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_view);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        LinearLayout dialogView = dialog.findViewById(R.id.dialog_view_container);
        dialogView.removeAllViews();
        // A view that already has a parent makes addView throw IllegalStateException, so callers
        // pass a detached view, such as one freshly inflated with a null root.
        dialogView.addView(view);

        TextView titleText = dialog.findViewById(R.id.dialog_title);

        titleText.setText(title);

        titleText.setTextColor(activity.getNavBarTextColor());

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            dismiss();
        });

        dialog.show();
    }

    /**
     * Same container, but the caller gives the root background colour and the title text colour
     * instead of the activity's theme colours.
     */
    public static void createDialog(final CoordinatorActivity activity, String title, final View view, int titleBgColor, int titleTextColor) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_view);
        dialog.findViewById(R.id.dialog_root).setBackgroundColor(titleBgColor);
        LinearLayout dialogView = dialog.findViewById(R.id.dialog_view_container);
        dialogView.removeAllViews();
        dialogView.addView(view);

        TextView titleText = dialog.findViewById(R.id.dialog_title);

        titleText.setText(title);

        titleText.setTextColor(titleTextColor);

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            dismiss();
        });

        dialog.show();
    }

    /**
     * Weather variant. The caller's view is inserted into the root LinearLayout at child index 3,
     * i.e. as its fourth child, which requires the weather layout's root to already have at least
     * three children.
     */
    public static void createDialogWeather(final CoordinatorActivity activity, String title, View view) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_weather);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        LinearLayout dialogRoot = dialog.findViewById(R.id.dialog_root);
        dialogRoot.addView(view, 3, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView titleText = dialog.findViewById(R.id.dialog_title);

        titleText.setText(title);

        titleText.setTextColor(activity.getNavBarTextColor());

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            dismiss();
        });

        dialog.show();
    }

    /**
     * Container whose close button first reports true to the delegate and then dismisses. It does
     * not clear the container first, so any children the layout declares stay above the added
     * view.
     */
    public static void createDialog(final CoordinatorActivity activity, String title, View view, final ReturnDelegate<Boolean> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_view);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        LinearLayout dialogView = dialog.findViewById(R.id.dialog_view_container);

        dialogView.addView(view);

        TextView titleText = dialog.findViewById(R.id.dialog_title);

        titleText.setText(title);

        titleText.setTextColor(activity.getNavBarTextColor());

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            delegate.receive(true);
            dismiss();
        });

        dialog.show();
    }

    /**
     * Container whose content keeps the height it first laid out at, so later content changes do
     * not resize the dialog.
     */
    public static void createDialogFixedHeight(final CoordinatorActivity activity, String title, final View view) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_view);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        LinearLayout dialogView = dialog.findViewById(R.id.dialog_view_container);
        dialogView.removeAllViews();
        dialogView.addView(view);

        TextView titleText = dialog.findViewById(R.id.dialog_title);
        titleText.setText(title);
        titleText.setTextColor(activity.getNavBarTextColor());

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            dismiss();
        });

        dialog.show();

        // once laid out, pin the content to its measured height
        dialogView.post(() -> {
            int height = view.getMeasuredHeight();
            dialogView.removeAllViews();
            dialogView.addView(view, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        });
    }

    /**
     * Add or edit form for a vendor. A new entry starts from a fresh VendorItem; an edit writes
     * into the passed vendorIn itself. The save and close views are found through currentDialog,
     * which createDialogFixedHeight has just set to this dialog.
     */
    public static void createVendorDialog(final ReturnDelegate<VendorItem> delegate, final CoordinatorActivity mAct, VendorItem vendorIn, final boolean isNew) {
        final VendorItem item = isNew ? new VendorItem() : vendorIn;
        View view = LayoutInflater.from(mAct).inflate(R.layout.vendor_scanner_manual_entry, null);
        createDialogFixedHeight(mAct, isNew ? "Create Item" : "Edit Item", view);
        AppCompatTextView dialogSave = currentDialog.findViewById(R.id.dialog_save);
        // The shared container layout has a save control, which is made visible here for this
        // form.
        dialogSave.setVisibility(View.VISIBLE);
        AppCompatTextView dialogClose = currentDialog.findViewById(R.id.dialog_close);

        EditText nameEditText = view.findViewById(R.id.name_edit_text);
        EditText titleEditText = view.findViewById(R.id.title_edit_text);
        EditText addressEditText = view.findViewById(R.id.address_edit_text);
        EditText phoneEditText = view.findViewById(R.id.phone_edit_text);
        EditText emailEditText = view.findViewById(R.id.email_edit_text);

        item.getName();
        // TextView.setText treats null as empty, so a new item's missing name shows as a blank
        // field.
        nameEditText.setText(item.getName());
        if (item.getTitle() != null) titleEditText.setText(item.getTitle());
        if (item.getAddress() != null) addressEditText.setText(item.getAddress());
        if (item.getPhone() != null) phoneEditText.setText(item.getPhone());
        if (item.getEmail() != null) emailEditText.setText(item.getEmail());

        dialogSave.setOnClickListener((v) -> {
            // Save requires a non-empty name. On failure a toast is shown and the dialog stays
            // open, with nothing written to the item.
            if (nameEditText.getText() != null && !nameEditText.getText().toString().equals("")) {
                // All five fields are trimmed and written, including empty ones, so clearing a
                // field stores an empty string. The delegate runs before the dialog is dismissed.
                item.setName(nameEditText.getText().toString().trim());
                item.setTitle(titleEditText.getText().toString().trim());
                item.setAddress(addressEditText.getText().toString().trim());
                item.setPhone(phoneEditText.getText().toString().trim());
                item.setEmail(emailEditText.getText().toString().trim());

                delegate.receive(item);

                dismiss();
            } else {
                mAct.displayToast("Name is a required field");
            }
        });
        dialogClose.setOnClickListener((v) -> {
            dismiss();
        });
    }

    /**
     * Notes editor for one vendor. It always edits vendorIn in place, and an empty note is
     * accepted and saved as an empty string.
     */
    public static void createVendorNoteDialog(final ReturnDelegate<VendorItem> delegate, final CoordinatorActivity mAct, VendorItem vendorIn) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.vendor_scanner_note_entry, null);
        createDialogFixedHeight(mAct, "Notes", view);
        AppCompatTextView dialogSave = currentDialog.findViewById(R.id.dialog_save);
        dialogSave.setVisibility(View.VISIBLE);
        AppCompatTextView dialogClose = currentDialog.findViewById(R.id.dialog_close);

        EditText noteEditText = view.findViewById(R.id.note_edit_text);

        if (vendorIn.getNotes() != null) noteEditText.setText(vendorIn.getNotes());

        dialogSave.setOnClickListener(v -> {
            // The note is trimmed before storing, then the same vendor object is passed to the
            // delegate and the dialog closes.
            vendorIn.setNotes(noteEditText.getText().toString().trim());
            delegate.receive(vendorIn);
            dismiss();
        });
        dialogClose.setOnClickListener((v) -> {
            dismiss();
        });
    }

    /**
     * Single-field form. The delegate gets the untrimmed name, and only an empty name is rejected
     * with a toast, leaving the dialog open.
     */
    public static void createChecklistDialog(final ReturnDelegate<String> delegate, final CoordinatorActivity mAct) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.checklist_custom_entry, null);
        createDialog(mAct, "Create Item", view);
        AppCompatTextView dialogSave = currentDialog.findViewById(R.id.dialog_save);
        dialogSave.setVisibility(View.VISIBLE);
        AppCompatTextView dialogClose = currentDialog.findViewById(R.id.dialog_close);

        EditText nameEditText = view.findViewById(R.id.checklist_name_edit_text);

        dialogSave.setOnClickListener(v -> {
            if (nameEditText.getText() != null && !nameEditText.getText().toString().equals("")) {
                delegate.receive(nameEditText.getText().toString());
                dismiss();
            } else {
                mAct.displayToast("Name is a required field");
            }
        });
        dialogClose.setOnClickListener((v) -> {
            dismiss();
        });
    }

    /**
     * Add or edit form for an asset, with up to three photos and a purchase date. Save writes the
     * fields into the asset, then inserts or updates it in the database and reloads assetList from
     * the database.
     */
    public static void createAssetDialog(final CoordinatorActivity mAct, final List<AssetTracker> assetList, final RecyclerView assetRecycler, final AssetTrackerAppDatabase db, final TextView emptyAssets, AssetTracker assetIn, final boolean isNew) {
        final AssetTracker asset;

        // A new asset starts blank. An edit works on assetIn itself, so its fields change even
        // before the database update completes.
        if (isNew) {
            asset = new AssetTracker();
        } else {
            asset = assetIn;
        }

        View view = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_edit_item, null);
        createDialog(mAct, "Edit Item", view);
        AppCompatTextView dialogSave = currentDialog.findViewById(R.id.dialog_save);
        dialogSave.setVisibility(View.VISIBLE);
        AppCompatTextView dialogClose = currentDialog.findViewById(R.id.dialog_close);

        EditText itemField = view.findViewById(R.id.et_item);
        EditText roomField = view.findViewById(R.id.et_room);
        EditText descriptionField = view.findViewById(R.id.et_description);
        EditText purchaseAmountField = view.findViewById(R.id.et_purchase_amount);
        TextView purchaseDateField = view.findViewById(R.id.et_purchase_date);
        EditText serialNumberField = view.findViewById(R.id.et_serial_number);
        ImageView uploadImage = view.findViewById(R.id.imageview_one);
        // The odd names stand as written: uploadImage previews slot one, uploadImageOne previews
        // slot two and uploadImageThree previews slot three.
        ImageView uploadImageOne = view.findViewById(R.id.imageview_two);
        ImageView uploadImageThree = view.findViewById(R.id.imageview_three);
        TextView uploadImageTextOne = view.findViewById(R.id.tv_image_one);
        TextView uploadImageTextTwo = view.findViewById(R.id.tv_image_two);
        TextView uploadImageTextThree = view.findViewById(R.id.tv_image_three);

        if (asset.getItemName() != null) itemField.setText(asset.getItemName());
        if (asset.getRoomName() != null) roomField.setText(asset.getRoomName());
        if (asset.getItemDescription() != null)
            descriptionField.setText(asset.getItemDescription());
        if (asset.getItemAmount() != null)
            purchaseAmountField.setText(String.format(Locale.ENGLISH, "%.2f", asset.getItemAmount()));
        if (asset.getDate() != null)
            purchaseDateField.setText(new SimpleDateFormat("MMMM d, y", Locale.ENGLISH).format(asset.getDate()));
        if (asset.getSerialNumber() != null)
            serialNumberField.setText(asset.getSerialNumber());

        // Photos load only for non-empty paths, so slots without a picture keep the layout's
        // placeholder.
        if (!mAct.isNullOrEmpty(asset.getImageOneFilePath())) {
            Glide.with(mAct)
                    .load(asset.getImageOneFilePath())
                    .into(uploadImage);
        }
        if (!mAct.isNullOrEmpty(asset.getImageTwoFilePath())) {
            Glide.with(mAct)
                    .load(asset.getImageTwoFilePath())
                    .into(uploadImageOne);
        }
        if (!mAct.isNullOrEmpty(asset.getImageThreeFilePath())) {
            Glide.with(mAct)
                    .load(asset.getImageThreeFilePath())
                    .into(uploadImageThree);
        }

        final AssetTracker finalAssetTracker = asset;
        purchaseDateField.setOnClickListener(v -> {
            // The field is cleared as soon as the picker opens. If no date is picked, the field
            // stays blank while the asset keeps its earlier date.
            purchaseDateField.setText("");

            final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        // The picker reports months zero-based and Joda's LocalDate is one-based,
                        // so monthOfYear 0 becomes month 1 (January).
                        LocalDate localDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        // LocalDate.toDate gives midnight of that day in the default time zone,
                        // which is what the asset stores.
                        finalAssetTracker.setDate(localDate.toDate());

                        purchaseDateField.setText(localDate.toString("MMMM d, y"));
                    });
            datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0);
            // The picker is shown through the activity's framework fragment manager under the tag
            // "date".
            datePickerDialog.show(mAct.getFragmentManager(), "date");
        });

        // Each "add image" label fills its own slot: the text view for slot one writes the first
        // path and previews in uploadImage.
        uploadImageTextOne.setOnClickListener(v -> mAct.transactionCoordinator.askForImageUploadTake(new ReturnDelegate<OCVImage>() {
            @Override
            public void receive(OCVImage image) {
                Uri imagePath = image.getFilePath();

                // The URI is stored as a string path, the same form the prefill above loads back
                // with Glide.
                finalAssetTracker.setImageOneFilePath(imagePath.toString());

                Glide.with(mAct)
                        .load(imagePath)
                        .into(uploadImage);
            }

            @Override
            public void error(String error) {

            }
        }));

        // The second label writes the second path and previews in the view named uploadImageOne.
        uploadImageTextTwo.setOnClickListener(v -> mAct.transactionCoordinator.askForImageUploadTake(new ReturnDelegate<OCVImage>() {
            @Override
            public void receive(OCVImage image) {
                Uri imagePath = image.getFilePath();

                finalAssetTracker.setImageTwoFilePath(imagePath.toString());

                Glide.with(mAct)
                        .load(imagePath)
                        .into(uploadImageOne);
            }

            @Override
            public void error(String error) {

            }
        }));

        // The third label writes the third path and previews in uploadImageThree.
        uploadImageTextThree.setOnClickListener(v -> mAct.transactionCoordinator.askForImageUploadTake(new ReturnDelegate<OCVImage>() {
            @Override
            public void receive(OCVImage image) {
                Uri imagePath = image.getFilePath();

                finalAssetTracker.setImageThreeFilePath(imagePath.toString());

                Glide.with(mAct)
                        .load(imagePath)
                        .into(uploadImageThree);
            }

            @Override
            public void error(String error) {

            }
        }));

        final AssetTracker finalAssetTracker1 = asset;
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);

        dialogSave.setOnClickListener((v) -> {

            // Only non-blank fields overwrite the asset, so a field cleared by the user leaves the
            // stored value unchanged.
            if (itemField.getText().toString().trim().length() > 0)
                finalAssetTracker1.setItemName(itemField.getText().toString().trim());

            if (roomField.getText().toString().trim().length() > 0)
                finalAssetTracker1.setRoomName(roomField.getText().toString().trim());

            if (descriptionField.getText().toString().trim().length() > 0)
                finalAssetTracker1.setItemDescription(descriptionField.getText().toString().trim());

            // The amount text must parse as a double. "12.50" becomes 12.5, while text
            // Double.parseDouble can't read throws NumberFormatException here.
            if (purchaseAmountField.getText().toString().trim().length() > 0)
                finalAssetTracker1.setItemAmount(Double.parseDouble(purchaseAmountField.getText().toString().trim()));

            if (serialNumberField.getText().toString().trim().length() > 0)
                finalAssetTracker1.setSerialNumber(serialNumberField.getText().toString().trim());

            if (finalAssetTracker1.getImageOneFilePath() != null)
                finalAssetTracker1.setImageOneFilePath(finalAssetTracker1.getImageOneFilePath());

            if (finalAssetTracker1.getImageTwoFilePath() != null)
                finalAssetTracker1.setImageTwoFilePath(finalAssetTracker1.getImageTwoFilePath());

            if (finalAssetTracker1.getImageThreeFilePath() != null)
                finalAssetTracker1.setImageThreeFilePath(finalAssetTracker1.getImageThreeFilePath());

            // A new asset is added to assetList at once. Its insert runs as the first runnable of
            // runAsync, and the second runnable starts another runAsync that reloads the full list
            // from the database.
            if (isNew) {
                assetList.add(finalAssetTracker1);
                mAct.networkCoordinator.runAsync(null,
                        () -> db.assetTrackerDAO().insert(finalAssetTracker1),
                        () -> {
                            mAct.networkCoordinator.runAsync(null,
                                    () -> {
                                        // The list is cleared and refilled from getAll, so after
                                        // the insert it mirrors the database, including fields the
                                        // database itself sets.
                                        assetList.clear();

                                        assetList.addAll(db.assetTrackerDAO().getAll());
                                    },
                                    () -> {
                                        ((BaseAdapter)assetRecycler.getAdapter()).setItems(new Vector<>(assetList));

                                        // The empty-state text is hidden and the list shown only
                                        // once at least one asset exists.
                                        if (assetList.size() > 0) {
                                            assetRecycler.setVisibility(View.VISIBLE);
                                            emptyAssets.setVisibility(View.GONE);
                                        }
                                    });
                        });
            } else {
                // An existing asset is updated, and then assetList is refilled from the database
                // the same way as after an insert.
                mAct.networkCoordinator.runAsync(null,
                        () -> db.assetTrackerDAO().update(finalAssetTracker1),
                        () -> {
                            mAct.networkCoordinator.runAsync(null, () -> {
                                                assetList.clear();

                                                assetList.addAll(db.assetTrackerDAO().getAll());
                                            },
                                            () -> {
                                            });
                        });
            }

            // Dismiss runs right after the database work is started, without waiting for it to
            // finish.
            dismiss();
        });
        dialogClose.setOnClickListener((v) -> {
            dismiss();
        });
    }

    /**
     * Convenience overload: a bottom sheet without an icon, coloured by the activity's nav bar
     * colours.
     */
    public static void createBottomDialog(final CoordinatorActivity activity, final String title, final View view) {
        createBottomDialog(activity, title, view, null);
    }

    /**
     * Bottom sheet holding the caller's view, coloured with the nav bar colour, with an optional
     * icon. The close control calls the sheet's own dismiss() rather than the static one, so the
     * stack entry pushed here is left as is.
     */
    public static void createBottomDialog(final CoordinatorActivity activity, final String title, final View view, final Drawable drawable) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);
        ViewGroup dialogContainer = dialog.findViewById(R.id.dialog_view_container);
        dialogContainer.addView(view);

        View dialogRoot = dialog.findViewById(R.id.dialog_root);
        dialogRoot.setBackgroundColor(activity.getNavBarColor());

        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setTextColor(activity.getNavBarTextColor());

        if (drawable != null) {
            ImageView icon = dialog.findViewById(R.id.dialog_icon);
            icon.setImageDrawable(drawable);
        } else {
            // With no drawable, the icon view is removed from the layout (GONE) instead of being
            // left as an empty gap.
            dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.dialog_close).setOnClickListener(view1 -> dialog.dismiss());
        dialog.setOnShowListener(di -> {
            // design_bottom_sheet is the Material library's sheet container inside
            // BottomSheetDialog. Its parent is the CoordinatorLayout that hosts the sheet
            // behaviour.
            FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            // Setting the peek height to the sheet's full height makes it open showing all of its
            // content instead of a partial peek. requestLayout then applies the new height.
            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });

        dialog.show();
    }

    /**
     * Same bottom sheet, but the root background and title text use the caller's colours instead
     * of the nav bar colours.
     */
    public static void createBottomDialog(final CoordinatorActivity activity, final String title, final View view, final Drawable drawable, int titleBgHex, int titleTextHex) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);
        ViewGroup dialogContainer = dialog.findViewById(R.id.dialog_view_container);
        dialogContainer.addView(view);

        View dialogRoot = dialog.findViewById(R.id.dialog_root);
        dialogRoot.setBackgroundColor(titleBgHex);

        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setTextColor(titleTextHex);

        if (drawable != null) {
            ImageView icon = dialog.findViewById(R.id.dialog_icon);
            icon.setImageDrawable(drawable);
        } else {
            dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.dialog_close).setOnClickListener(view1 -> dialog.dismiss());
        dialog.setOnShowListener(di -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });

        dialog.show();
    }

    /**
     * Bottom sheet sized to fill the window. Once shown it can't be swiped away (not hideable) and
     * fits its content. The title colour is left to the layout.
     */
    public static void createBottomDialogFullScreen(final CoordinatorActivity activity, final String title, final View view, final Drawable drawable) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);
        // The window is stretched to MATCH_PARENT in both directions before content is added, so
        // the sheet can use the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup dialogContainer = dialog.findViewById(R.id.dialog_view_container);
        dialogContainer.addView(view);

        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        if (drawable != null) {
            ImageView icon = dialog.findViewById(R.id.dialog_icon);
            icon.setImageDrawable(drawable);
        } else {
            dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.dialog_close).setOnClickListener(view1 -> dialog.dismiss());
        dialog.setOnShowListener(di -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setFitToContents(true);
            coordinatorLayout.getParent().requestLayout();
        });

        dialog.show();
    }

    /**
     * Two-button alert with the default title "Alert".
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message, String buttonText, final String cancelText, final Delegate buttonClick) {
        createAlertDialog("Alert", activity, message, buttonText, cancelText, buttonClick);
    }

    /**
     * Two-button AlertDialog, not pushed onto the stack, so the static dismiss() never closes it.
     * An empty or null message is left out, via isNullOrEmpty, rather than shown blank.
     */
    public static void createAlertDialog(String title, CoordinatorActivity activity, String message, String buttonText, final String cancelText, final Delegate buttonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);
        if (!activity.isNullOrEmpty(message))
            builder.setMessage(message);

        builder.setPositiveButton(buttonText, (dialogInterface, i) -> {
            // With no callback, the positive button simply cancels. With a callback, the callback
            // runs, and the standard AlertDialog button handling then closes the dialog.
            if (buttonClick != null)
                buttonClick.execute();
            else
                dialogInterface.cancel();
        });
        builder.setNegativeButton(cancelText, (dialogInterface, i) -> dialogInterface.cancel());

        AlertDialog alert = builder.create();

        // The alert is shown only while the activity is not finishing, and show is posted through
        // runOnUiThread, so it always runs on the UI thread.
        if (!activity.isFinishing())
            activity.runOnUiThread(alert::show);
    }

    /**
     * Non-cancelable notice for an inactive form. Its close button clears the wizard flag,
     * dismisses, pops the fragment back stack and only then runs buttonClick, which must be
     * non-null.
     */
    public static void createInactiveFormDialog(final CoordinatorActivity activity, String title, View view, final Delegate buttonClick) {
        Dialog dialog = new Dialog(activity, R.style.OCVAlertDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.inactive_form_alert_dialog);

        TextView titleText = dialog.findViewById(R.id.dialog_title);

        titleText.setText(title);

        // Back cannot close it, so the close button, with its back-stack pop, is the only way out.
        dialog.setCancelable(false);

        TextView closeButton = dialog.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener((v) -> {
            activity.setWizardShowing(false);
            dismiss();
            activity.fragmentCoordinator.popBackStack();
            buttonClick.execute();
        });

        dialog.show();
    }

    /**
     * One-button alert titled "Alert" whose OK just dismisses it.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);

        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog alert = builder.create();

        if (!activity.isFinishing())
            activity.runOnUiThread(alert::show);
    }

    /**
     * Returns the alert. When not cancelable it has no button and back does not close it, so the
     * returned handle is the only way provided to close it.
     */
    public static AlertDialog createAlertDialog(CoordinatorActivity activity, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);
        if (cancelable)
            builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        else
            builder.setCancelable(false);

        AlertDialog alert = builder.create();

        if (!activity.isFinishing())
            activity.runOnUiThread(alert::show);

        return alert;
    }

    /**
     * Titled alert that is always cancelable with an OK button.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String title, String message) {
        createAlertDialog(activity, title, message, true);
    }

    /**
     * Like the message-only variant with the same flag, but with a caller-given title. It returns
     * the created alert even when it was not shown because the activity is finishing.
     */
    public static AlertDialog createAlertDialog(CoordinatorActivity activity, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);
        builder.setMessage(message);
        if (cancelable)
            builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        else
            builder.setCancelable(false);
        AlertDialog alert = builder.create();
        if (!activity.isFinishing())
            activity.runOnUiThread(alert::show);
        return alert;
    }

    /**
     * The message is used as the title. The alert can't be cancelled by back, so OK is the only
     * exit: it dismisses and then runs onClose, which must be non-null.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message, final Delegate onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            onClose.execute();
        });

        AlertDialog alert = builder.create();

        if (!activity.isFinishing())
            activity.runOnUiThread(alert::show);
    }

    /**
     * Closes the current dialog and makes the next one down current. For a stack [A, B] with B
     * current, B is dismissed and popped and A becomes current; a second call dismisses A and sets
     * current to null.
     */
    public static void dismiss() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            // If the stack is already empty, currentDialog is dismissed but keeps its reference.
            if (dialogs.size() > 0) {
                dialogs.pop();
                if (dialogs.size() > 0) {
                    currentDialog = dialogs.peek();
                } else {
                    currentDialog = null;
                }
            }
        }
    }

    /**
     * Dismisses currentDialog and empties the stack.
     */
    public static void dismissAll() {
        if (currentDialog != null)
            currentDialog.dismiss();
        while (dialogs.size() > 0)
            dialogs.pop();
    }

    /**
     * Builds and shows the instance list, as a bottom sheet when the "subtype" argument equals "1"
     * and as a centred dialog otherwise. Rows come from items, or, if items is null and args
     * exist, from the social media feed named by the "feed" argument.
     */
    private void initDialog(final Boolean withImages) {
        // subtype "1" shows the list as a bottom sheet
        Boolean isBottomSheet = args != null && args.getArguments().containsKey("subtype") && args.getArguments().get("subtype").equals("1");
        Dialog dialog;
        if (isBottomSheet)
            dialog = new BottomSheetDialog(activity);
        else
            dialog = new Dialog(activity, R.style.OCVDefaultDialog);

        currentDialog = dialog;
        dialogs.push(dialog);
        if (isBottomSheet)
            dialog.setContentView(R.layout.bottom_sheet_dialog);
        else
            dialog.setContentView(R.layout.dialog_layout);
        // The root takes the nav bar colour, whether it is the sheet or the centred dialog layout.
        activity.updateBGToColor(dialog.findViewById(R.id.dialog_root), activity.getNavBarColor());

        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        ImageView dialogIcon = dialog.findViewById(R.id.dialog_icon);
        TypedValue textcolor = new TypedValue();
        int[] attribute = {android.R.attr.foreground};
        TypedArray array = activity.obtainStyledAttributes(textcolor.data, attribute);
        // Reads the theme's android:foreground colour for the share icon, falling back to -1,
        // which as an ARGB int is opaque white.
        int color = array.getColor(0, -1);
        if (dialogIcon != null) {
            // The share icon appears only for a bottom sheet that has a "feed" argument. Any other
            // case hides the icon view.
            if (isBottomSheet && args.getArguments().get("feed") != null) {
                dialogIcon.setImageDrawable(
                        MaterialDrawableBuilder.with(activity)
                                .setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
                                .setColor(color)
                                .build());
            } else {
                dialogIcon.setVisibility(View.GONE);
            }
        }

        if (isBottomSheet) {
            dialog.setOnShowListener(di -> {
                FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                // As in createBottomDialog, the peek height is set to the sheet's full height so
                // it opens fully showing its content.
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            });
        }

        // The title text is set only when args carry a "title" entry; otherwise the layout's own
        // title text stays.
        if (args != null && args.getArguments().containsKey("title"))
            dialogTitle.setText((String) this.args.getArguments().get("title"));

        RecyclerView list = dialog.findViewById(R.id.dialog_list);

        int layoutID = withImages ? R.layout.dialog_item : R.layout.dialog_item_no_images;

        // The adapter is given the RecyclerView, the rows and the row layout, and no reference to
        // it is kept here. For the social media path it receives a null rows vector at this point.
        new BaseAdapter<DialogViewHolder, DialogItem>(this.activity, list, items, layoutID) {
            @Override
            protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new DialogViewHolder(getView(parent));
            }

            @Override
            public void onBind(final DialogViewHolder holder, final DialogItem item, int position) {
                holder.text.setText(item.getText());
                // Null check for icons
                if (withImages) {
                    // Icon precedence: a resource id other than -1 wins, then a drawable. With
                    // neither, the icon is made INVISIBLE, which keeps its space so row text stays
                    // aligned.
                    if (item.getResId() != -1) {
                        holder.icon.setImageDrawable(OCVDialog.this.activity.getResources().getDrawable(item.getResId()));
                    } else if (item.getIcon() != null) {
                        holder.icon.setImageDrawable(item.getIcon());
                    } else {
                        holder.icon.setVisibility(View.INVISIBLE);
                    }
                }
                holder.itemView.setOnClickListener(v -> {
                    // The row's delegate runs before the dialog closes. The close calls the
                    // dialog's own dismiss(), not the static one.
                    item.getDelegate().execute();
                    dialog.dismiss();
                });
            }
        };

        // With no rows and no args there is nothing to load, so only the loading indicator is
        // hidden and the list stays empty.
        if (items == null) {
            if (this.args != null) {
                final boolean isBottom = isBottomSheet;
                SocialMediaParser.parse(new ReturnDelegate<Vector<SocialMediaItem>>() {
                    @Override
                    public void receive(Vector<SocialMediaItem> value) {
                        // A new vector replaces the null rows on every result, so a second
                        // callback would not append to an earlier one.
                        items = new Vector<>();

                        // A null result is handled as an error: the toast shows the message and
                        // the static dismiss() closes the current dialog.
                        if (value == null) {
                            error("No Social Media were found, try again later");
                            return;
                        }

                        for (SocialMediaItem item : value) {
                            Drawable drawable = null;
                            MaterialDrawableBuilder.IconValue type = null;
                            // Type strings are matched case-sensitively, e.g. "linkedIn" and
                            // "googlePlus" exactly. An unknown type leaves both icon and drawable
                            // null, so the row's icon is made invisible.
                            switch (item.getType()) {
                                case "twitter":
                                    type = MaterialDrawableBuilder.IconValue.TWITTER;

                                    break;
                                case "facebook":
                                    type = MaterialDrawableBuilder.IconValue.FACEBOOK;
                                    break;
                                case "linkedIn":
                                    type = MaterialDrawableBuilder.IconValue.LINKEDIN;
                                    break;
                                case "vimeo":
                                    type = MaterialDrawableBuilder.IconValue.VIMEO;
                                    break;
                                case "pinterest":
                                    type = MaterialDrawableBuilder.IconValue.PINTEREST;
                                    break;
                                case "instagram":
                                    type = MaterialDrawableBuilder.IconValue.INSTAGRAM;
                                    break;
                                case "googlePlus":
                                    type = MaterialDrawableBuilder.IconValue.GOOGLE_PLUS;
                                    break;
                                case "snapchat":
                                    type = MaterialDrawableBuilder.IconValue.SNAPCHAT;
                                    break;
                                case "periscope":
                                    type = MaterialDrawableBuilder.IconValue.PERISCOPE;
                                    break;
                                case "website":
                                    type = MaterialDrawableBuilder.IconValue.WEB;
                                    break;
                                case "youtube":
                                    type = MaterialDrawableBuilder.IconValue.YOUTUBE;
                                    break;
                                case "flickr":
                                    type = MaterialDrawableBuilder.IconValue.IMAGE_ALBUM;
                                    break;
                                case "neighbors":
                                    // These two types use bundled drawables instead of icon-font
                                    // glyphs, so type stays null and the black glyph step below
                                    // skips them.
                                    drawable = OCVDialog.this.activity.getDrawable(R.drawable.neighbors);
                                    break;
                                case "nextdoor":
                                    drawable = OCVDialog.this.activity.getDrawable(R.drawable.nextdoor);
                                    break;
                                case "text":
                                    type = MaterialDrawableBuilder.IconValue.TEXTBOX;
                                    break;
                                case "contacts":
                                    type = MaterialDrawableBuilder.IconValue.CONTACTS;
                                    break;
                                case "email":
                                    type = MaterialDrawableBuilder.IconValue.EMAIL;
                                    break;
                                case "phone":
                                    type = MaterialDrawableBuilder.IconValue.PHONE;
                                    break;
                                case "share":
                                    type = MaterialDrawableBuilder.IconValue.SHARE_VARIANT;
                                    break;
                            }
                            if (type != null) {
                                drawable = MaterialDrawableBuilder.with(OCVDialog.this.activity)
                                        .setIcon(type)
                                        .setColor(Color.BLACK)
                                        .build();
                            }

                            // A missing message becomes an empty string before it is passed to
                            // SocialMediaDelegate.
                            String message = item.getMessage() != null ? item.getMessage() : "";
                            items.add(new DialogItem(item.getTitle(), new SocialMediaDelegate(OCVDialog.this.activity, item.getType(), item.getTitle(), item.getId(), message), drawable));
                        }

                        // With exactly one entry, the list is skipped: the current dialog is
                        // dismissed and that entry's action runs at once, e.g. a feed with only a
                        // phone entry starts the phone action directly.
                        if (items.size() == 1) {
                            OCVDialog.dismiss();
                            items.get(0).getDelegate().execute();
                        }

                        // A second adapter is created on the same list with the parsed rows. The
                        // bottom-sheet variant uses the list_bar_sm row layout, and the centred
                        // dialog uses dialog_item.
                        new BaseAdapter<DialogViewHolder, DialogItem>(OCVDialog.this.activity, list, items, isBottom ? R.layout.list_bar_sm : R.layout.dialog_item) {

                            @Override
                            protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                                return new DialogViewHolder(getView(parent));
                            }

                            @Override
                            public void onBind(final DialogViewHolder holder, final DialogItem item, int position) {
                                holder.text.setText(item.getText());

                                if (item.getResId() != -1) {
                                    holder.icon.setImageDrawable(OCVDialog.this.activity.getResources().getDrawable(item.getResId()));
                                } else if (item.getIcon() != null) {
                                    holder.icon.setImageDrawable(item.getIcon());
                                } else {
                                    holder.icon.setVisibility(View.INVISIBLE);
                                }

                                holder.itemView.setOnClickListener(v -> {
                                    item.getDelegate().execute();
                                    dialog.dismiss();
                                });

                                // In the sheet variant, every row bind also forces the sheet to
                                // STATE_EXPANDED, so the grown list is fully visible.
                                if (isBottom)
                                    BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        };

                        // The loading indicator is hidden only after the parsed rows have been
                        // handed to the list.
                        dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
                    }


                    @Override
                    public void error(String error) {
                        // Parse failures show the message as a toast and close the current dialog
                        // through the static dismiss(), which also pops it.
                        OCVDialog.this.activity.displayToast(error);
                        OCVDialog.dismiss();
                    }
                }, (String) args.getArguments().get("feed"));
            } else {
                dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
            }
        }

        ImageView close = dialog.findViewById(R.id.dialog_close);

        if (activity.isLightColor(activity.getNavBarColor())) {
            activity.overrideTextAndImageColors(close, Color.BLACK);
        }
        // Close uses the static dismiss(), which closes currentDialog and pops the stack, unlike
        // row taps, which close this dialog directly.
        close.setOnClickListener((v) -> dismiss());


        // The dialog is shown at the end of construction, so a factory call displays it. The
        // social media rows may arrive later, while it is already visible.
        dialog.show();
    }
}
