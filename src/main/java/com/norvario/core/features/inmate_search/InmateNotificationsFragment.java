/*
 * Builds a form that registers email, voice-phone and SMS contacts for notifications about one
 * inmate record passed in the fragment arguments. On inflation it reads flags from the arguments
 * to decide which sections show, fills a language spinner from a remote JSON list, and wires the
 * submit button. Submit checks the PIN (classic mode only), each switched-on contact and the
 * language choice, gathering every problem into one error dialog. When all checks pass it POSTs
 * the parameters with an API-key header and pops the fragment on HTTP 200. The spinner callbacks
 * and the submit handler share the chosen language through the language field.
 */
package com.norvario.core.features.inmate_search;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.components.LoadingView;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.ApprissInmateItem;
import com.norvario.core.models.InmateSearchNotification;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.InmateLanguageParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class InmateNotificationsFragment extends OCVFragment {
    LoadingView loadingView;

    /**
     * Holds the display name and the code sent as language_cd. It stays null until the language
     * list loads and either contains "English" or the user picks an item; submit refuses to send
     * while it is null.
     */
    Pair<String, String> language = null;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewInflated() {
        // Loading starts before the language request and is stopped in that request's receive or
        // error callback.
        startLoading();
        loadingView = findViewById(R.id.inmate_loading_view);
        // Each flag is checked for null before the cast because unboxing a missing value would
        // throw; a missing "appriss" or "classic" counts as false.
        boolean Apprissinmate = arguments.get("appriss") != null;
        boolean isAppriss = false;
        boolean isClassic = arguments.get("classic") != null ? (boolean) arguments.get("classic") : false;
        if (Apprissinmate)
            isAppriss = (boolean) arguments.get("appriss");

        // Unlike the other flags, a missing "useSMS" defaults to true, so the SMS section is
        // hidden only when the argument is explicitly false.
        boolean hasSMS = arguments.get("useSMS") != null ? (boolean) arguments.get("useSMS") : true;

        EditText emailField = findViewById(R.id.email_field);
        EditText phoneField = findViewById(R.id.phone_voice_field);
        EditText smsField = findViewById(R.id.phone_sms_field);
        EditText pinField = (((EditText) findViewById(R.id.et_pin)));
        EditText pinVerifyField = (((EditText) findViewById(R.id.et_pin_verify)));
        LinearLayout pinsContainer = findViewById(R.id.registration_pin_fields);
        SwitchCompat emailSwitch = findViewById(R.id.receive_email);
        SwitchCompat phoneSwitch = findViewById(R.id.receive_phone);
        SwitchCompat smsSwitch = findViewById(R.id.receive_sms);

        if (!hasSMS) {
            findViewById(R.id.sms_register_container).setVisibility(View.GONE);
        }

        OCVItem inmateItem = null;

        // In appriss mode the argument is an ApprissInmateItem wrapped into an OCVItem so later
        // code uses the same getters; the PIN fields are hidden unless classic is also set.
        if (isAppriss) {
            ApprissInmateItem appriss = (ApprissInmateItem) arguments.get("inmate");
            inmateItem = new OCVItem(appriss);
            if (!isClassic) {
                pinsContainer.setVisibility(View.GONE);
            }
        } else {
            inmateItem = (OCVItem) arguments.get("inmate");
        }

        InmateSearchNotification notificationModel = new InmateSearchNotification();

        // The switches only toggle visibility here; submit separately checks each switch, so a
        // contact in a hidden section is neither validated nor sent.
        emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            findViewById(R.id.email_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        phoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            findViewById(R.id.phone_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        smsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            findViewById(R.id.sms_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });


        ((TextView) findViewById(R.id.tv_inmate_name)).setText(inmateItem.getTitle());

        // Effectively final copies are needed because the submit lambda cannot capture the
        // reassigned locals.
        OCVItem finalInmateItem = inmateItem;


        AppCompatSpinner languageSpinner = findViewById(R.id.language_spinner);

        // The delegate receives (name, code) pairs; a null list leaves the spinner empty. A
        // repeated name appears twice in the spinner, while the map keeps the code from the last
        // pair with that name.
        InmateLanguageParser.parse(new ReturnDelegate<Vector<Pair<String, String>>>() {
            @Override
            public void receive(Vector<Pair<String, String>> languages) {
                ArrayList<String> languageStrings = new ArrayList<>();
                Map<String, String> termMap = new HashMap<>();
                if (languages != null) {
                    for (Pair<String, String> pair : languages) {
                        termMap.put(pair.first, pair.second);
                        languageStrings.add(pair.first);
                    }
                }
                stopLoading();
                languageSpinner.setAdapter(new ArrayAdapter(mAct, R.layout.spinner_item, languageStrings));
                // English is preselected and language is set directly so a default exists even if
                // the user never touches the spinner; without English, language stays null until a
                // selection is made.
                if (languageStrings.contains("English")) {
                    languageSpinner.setSelection(languageStrings.indexOf("English"));
                    language = new Pair<>("English", termMap.get("English"));
                }

                languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The cast assumes each row from R.layout.spinner_item is a TextView; the
                        // row text is then used to look up the code.
                        String languageString = ((TextView) view).getText().toString();
                        language = new Pair<>(languageString, termMap.get(languageString));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void error(String errorMessage) {
                // On failure the spinner gets no adapter and language stays null, so every submit
                // reports the language error.
                stopLoading();
            }
        }, "https://cdn.vendor.example/apps/files/vine-language-map.json");

        boolean finalIsClassic = isClassic;
        boolean finalIsAppriss = isAppriss;
        findViewById(R.id.submit).setOnClickListener((v) -> {
            startLoading();
            String errors = "";
            boolean hasError = false;
            int[] pinNum = new int[4];
            int[] verifyNum = new int[4];

            // In classic mode both fields must hold exactly 4 characters; otherwise a toast is
            // shown and none of the other checks run.
            if (finalIsClassic && (pinField.getText().length() != 4 || pinVerifyField.getText().length() != 4)) {
                mAct.displayToast("Must enter 4-digit PIN & Confirm");
                stopLoading();
            } else {
                if (finalIsClassic) {
                    // convert digit characters to their numeric values
                    for (int i = 0; i < 4; i++) {
                        pinNum[i] = pinField.getText().charAt(i) - 0x30;
                        verifyNum[i] = pinVerifyField.getText().charAt(i) - 0x30;
                    }
                    notificationModel.setPin(pinNum);
                    notificationModel.setPinVerify(verifyNum);

                    // With four single digits the rebuilt string is 4 characters, for example
                    // "0427" gives {0,4,2,7} and then "0427".
                    if (!isPinValid(notificationModel)) {
                        hasError = true;
                        errors += "Pin less than 4 characters long\n";
                        pinField.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    }

                    // Both messages are built from the same two conditions, so one attempt can add
                    // mismatch and length lines together.
                    if (!Arrays.equals(notificationModel.getPin(), notificationModel.getPinVerify()) || !isPinValid(notificationModel)) {
                        hasError = true;
                        errors +=
                                (!Arrays.equals(notificationModel.getPin(), notificationModel.getPinVerify()) ? "Pins do not match\n" : "") +
                                        (notificationModel.getPinVerify().length < 4 ? "Verification pin less than 4 digits long\n" : "");
                        pinVerifyField.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    }
                }
                // Trimmed values are stored for all three fields whether or not their switches are
                // on.
                notificationModel.setEmail(emailField.getText().toString().trim());
                notificationModel.setPhoneVoice(phoneField.getText().toString().trim());
                notificationModel.setPhoneSMS(smsField.getText().toString().trim());

                // The else branch restores the normal background and hides the message, clearing
                // the red marking left by an earlier failed attempt once the field is fixed.
                if (emailSwitch.isChecked() && !isEmailValid(notificationModel.getEmail())) {
                    errors += "Invalid Email\n";
                    findViewById(R.id.invalid_email).setVisibility(View.VISIBLE);
                    findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    hasError = true;
                } else {
                    findViewById(R.id.invalid_email).setVisibility(View.GONE);
                    findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }


                // android.util.Patterns.PHONE is loose and accepts separators such as spaces,
                // dashes, parentheses and a leading plus, so formatted numbers pass.
                if (phoneSwitch.isChecked() && !isPhoneValid(notificationModel.getPhoneVoice())) {
                    hasError = true;
                    errors += "Invalid Phone Number (Call)\n";
                    findViewById(R.id.invalid_number).setVisibility(View.VISIBLE);
                    findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                } else {
                    findViewById(R.id.invalid_number).setVisibility(View.GONE);
                    findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }
                if (smsSwitch.isChecked() && !isPhoneValid(notificationModel.getPhoneSMS())) {
                    hasError = true;
                    errors += "Invalid Phone Number (SMS)\n";
                    findViewById(R.id.invalid_number_sms).setVisibility(View.VISIBLE);
                    findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                } else {
                    findViewById(R.id.invalid_number_sms).setVisibility(View.GONE);
                    findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                }


                // At least one channel must be switched on even if every field is valid.
                if (!phoneSwitch.isChecked() && !emailSwitch.isChecked() && !smsSwitch.isChecked()) {
                    hasError = true;
                    errors += "You must select at least one notification type!\n";
                }

                if (language == null) {
                    hasError = true;
                    errors += "You must select a language!\n";
                }

                // All collected messages are shown together, one per line, and loading is stopped
                // so the user can correct the form.
                if (hasError) {
                    OCVDialog.createAlertDialog(mAct, "Error", "One or more problems were found when attempting to submit your form. Errors: \n" + errors);
                    stopLoading();
                } else {
                    // The inmate item supplies the site, agency and offender identifiers;
                    // offender_id comes from getTwitID.
                    ArrayList<Pair<String, String>> params = new ArrayList<>(Arrays.asList(
                            new Pair<>("siteId", finalInmateItem.getSiteID()),
                            new Pair<>("agencyId", finalInmateItem.getAgencyID()),
                            new Pair<>("offender_id", finalInmateItem.getTwitID()),
                            new Pair<>("language_cd", language.second)
                    ));
                    // The PIN is sent as the raw field text, not the int array built above.
                    if (finalIsClassic)
                        params.add(new Pair<>("pin", pinField.getText().toString()));

                    // Contact values are added only when their switch is on and they are valid.
                    if (smsSwitch.isChecked() && isPhoneValid(notificationModel.getPhoneSMS())) {
                        params.add(new Pair<>("sms", notificationModel.getPhoneSMS()));
                    }
                    if (emailSwitch.isChecked() && isEmailValid(notificationModel.getEmail()))
                        params.add(new Pair<>("email", notificationModel.getEmail()));
                    if (phoneSwitch.isChecked() && isPhoneValid(notificationModel.getPhoneVoice()))
                        params.add(new Pair<>("phone", notificationModel.getPhoneVoice()));
                    // The stage parameter is added only when the "apprissStage" argument exists
                    // and is cast to String.
                    if (arguments.get("apprissStage") != null)
                        params.add(new Pair<>("stage", (String) arguments.get("apprissStage")));


                    String url = "";


                    // The appriss flag alone picks which of the two register endpoints receives
                    // the POST.
                    if (finalIsAppriss) {
                        url = "https://dev-api.vendor.example/dev/register";
                    } else {
                        url = "https://prod-api.vendor.example/Prod/register";
                    }

                    // The api key is read from the "apiKey" argument and passed as the x-api-key
                    // header pair alongside the form parameters.
                    mAct.apiCoordinator.POST(url, new ReturnDelegate<Pair<StatusLine, String>>() {
                        @Override
                        public void receive(Pair<StatusLine, String> response) {
                            // Only a non-null response with status 200 counts as success; any
                            // other status shows the generic toast and leaves the form open for
                            // retry.
                            if (response != null && response.first.getStatusCode() == HttpStatus.SC_OK) {
                                mAct.displayToast("Registration Success");
                                mAct.fragmentCoordinator.popBackStack();
                            } else {
                                mAct.displayToast("An unknown error occurred, try again later.");
                            }

                            // Stopping the loader is posted to the UI thread through
                            // runOnUiThread.
                            mAct.runOnUiThread(() -> stopLoading());
                        }

                        @Override
                        public void error(String errorMessage) {
                            // Transport errors show the same generic message as a non-200
                            // response.
                            mAct.displayToast("An unknown error occurred, try again later.");
                            stopLoading();
                        }
                    }, new Pair("x-api-key", (String) arguments.get("apiKey")), params);
                }
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.inmate_search_notifications;
    }

    private void startLoading() {
        mAct.startLoading();
    }

    private void stopLoading() {
        mAct.stopLoading();
    }


    /**
     * The details are stored serialized under the "args" key of the Bundle, and the coordinator
     * activity is attached before the fragment is returned.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs details) {
        BaseFragment fragment = new InmateNotificationsFragment();
        fragment.setCoordinatorAct(act);
        Bundle args = new Bundle();
        args.putSerializable("args", details);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isEmailValid(CharSequence email) {
        // matches() requires the whole string to match, so an empty or partly valid value fails.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPhoneValid(CharSequence phone) {
        // An empty value fails, which is why a switched-on channel with a blank field is reported.
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Concatenates the decimal form of each element and is true only when the result is 4
     * characters, for example {1,2,3,4} gives "1234" and passes, while {1,2,3,10} gives "12310"
     * and fails.
     */
    private boolean isPinValid(InmateSearchNotification notification) {
        int[] pinSource = notification.getPin();
        String pinStr = "";
        for (int i : pinSource) pinStr += Integer.toString(i);

        if ((pinStr).length() == 4) return true;
        else return false;
    }
}
