/*
 * Turns one configured entry into an action when execute runs. The type string picks the case, and
 * each case records an analytics feature open through AnalyticsManager. It then places a call,
 * sends a text, starts an email, shares the app, opens a contacts screen, or opens a social or web
 * link. Most link cases try an app-specific URI or package first and fall back to a web address
 * built from the same id when starting it throws. The CoordinatorActivity supplies startActivity
 * plus the transactionCoordinator and fragmentCoordinator that several cases hand work to. Only
 * the text case reads message, and only the facebookPost case changes id after construction.
 */
package com.norvario.core.transactions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Collections;

public class SocialMediaDelegate implements Delegate {

    /**
     * type selects the case in execute; title feeds the analytics key and, in some cases, a link
     * or screen name; both are fixed at construction.
     */
    final String type, title;
    /**
     * Not final: the facebookPost case overwrites it with a shortened form, so a later execute on
     * the same instance starts from that shorter value.
     */
    String id;
    final CoordinatorActivity context;
    /**
     * Body for the text case only; every other case ignores it.
     */
    String message;

    /**
     * Leaves message empty, so a text case built this way sends an empty body unless setMessage is
     * called first.
     */
    public SocialMediaDelegate(CoordinatorActivity context, String type, String title, String id) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.context = context;
        this.message = "";
    }

    public SocialMediaDelegate(CoordinatorActivity context, String type, String title, String id, String message) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.context = context;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Every case first registers its analytics key as mapping to itself and then opens it.
     * The key is title with spaces removed plus a
     * suffix, e.g. "City Hall" becomes "CityHallPhone". A null type throws from the switch.
     */
    @Override
    public void execute() {
        // Labels match exactly and case-sensitively; any type not listed, such as "web", lands in
        // default and is opened as a link.
        switch (type) {
            case "phone":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Phone",
                        title.replaceAll(" ", "")+"Phone");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Phone");
                try {
                    // id is the number handed to call; any exception is logged and swallowed, so
                    // the caller gets no signal of failure.
                    context.transactionCoordinator.call(id);
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
            case "contacts":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Contacts",
                        title.replaceAll(" ", "")+"Contacts");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Contacts");
                // Opens an in-app contacts screen rather than an external app, with title as its
                // "name" argument and id as its "feed" argument.
                context.fragmentCoordinator.newFragment(ContactsFragment.newInstance(context, new OCVArgs(new SerialPair("name", title), new SerialPair("feed", id))));
                break;
            case "text":
                // The analytics key derives from id here, so an id of "555 1234" gives
                // "5551234Text".
                AnalyticsManager.addFeatureKey(id.replaceAll(" ", "")+"Text",
                        id.replaceAll(" ", "")+"Text");
                AnalyticsManager.openFeature(this.context, id.replaceAll(" ", "")+"Text");
                try {
                    // id is the sole recipient, placed in a mutable ArrayList; message is the body
                    // and may be empty.
                    context.transactionCoordinator.sendTextMessage(message, new ArrayList<>(Collections.singletonList(id)));
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
            case "email":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Email",
                        title.replaceAll(" ", "")+"Email");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Email");
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The rfc822 MIME type asks for apps that handle mail messages, and
                    // EXTRA_EMAIL takes an array, here holding id as the one address.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {id});
                    context.startActivity(Intent.createChooser(intent, "Send mail in:"));
                } catch (Exception e) {
                    // Any failure to start the chooser is reported to the user as missing email
                    // clients, whatever the exception was.
                    context.displayToast("There are no email clients installed.");
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
            case "share":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Share",
                        title.replaceAll(" ", "")+"Share");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Share");
                try {
                    // Shares the app itself; neither title nor id reaches the share call.
                    context.transactionCoordinator.shareApp();
                }
                catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
            case "facebookPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Facebook",
                        title.replaceAll(" ", "")+"Facebook");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Facebook");
                try {
                    // Throws NameNotFoundException when the package is absent, which jumps to the
                    // web fallback before any app URI is tried.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    id = id.substring(0, id.indexOf('_'));
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id)));
                } catch (Exception e) {
                    // Uses id as it stands at this point: untouched if the package check or
                    // substring threw, shortened if starting the app URI threw. A failure here
                    // escapes execute.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
                }
                break;
            case "facebook":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Facebook",
                        title.replaceAll(" ", "")+"Facebook");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Facebook");
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Same app-or-web choice as facebookPost, but with id used whole.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id)));
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
                }
                break;
            case "twitterPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Twitter",
                        title.replaceAll(" ", "")+"Twitter");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Twitter");
                try {
                    // There is no package check here; only a failing startActivity, for example
                    // when nothing handles the twitter scheme, leads to the fallback.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?id=" + id)));
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + title.substring(1) + "/status/" + id)));
                }
                break;
            case "twitter":
            // twitterSp shares twitter's handling, with id as the screen name in both URIs.
            case "twitterSp":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Twitter",
                        title.replaceAll(" ", "")+"Twitter");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Twitter");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id)));
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + id)));
                }
                break;
            case "youtube":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Youtube",
                        title.replaceAll(" ", "")+"Youtube");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Youtube");
                try {
                    // id must be a full URI. Pinning the package makes a missing app raise
                    // ActivityNotFoundException, and the fallback repeats the intent without a
                    // package so any handler may take it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    intent.setPackage("com.google.android.youtube");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            case "googlePlus":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"GooglePlus",
                        title.replaceAll(" ", "")+"GooglePlus");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"GooglePlus");
                // There is no try block here or in linkedIn, so an ActivityNotFoundException
                // propagates out of execute.
                Intent gp = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                gp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gp);
                break;
            case "linkedIn":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"LinkedIn",
                        title.replaceAll(" ", "")+"LinkedIn");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"LinkedIn");
                Intent li = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                li.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(li);
                break;
            case "vimeo":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Vimeo",
                        title.replaceAll(" ", "")+"Vimeo");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Vimeo");
                try {
                    // Only ActivityNotFoundException is caught here and in the periscope, snapchat
                    // and instagram cases; other exceptions pass out of execute.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vimeo://app.vimeo.com/" + id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vimeo.com/" + id));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                break;
            case "periscope":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Periscope",
                        title.replaceAll(" ", "")+"Periscope");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Periscope");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pscp://add/" + id));
                    intent.setPackage("tv.periscope.android");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://periscope.tv/" + id));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                break;
            case "snapchat":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Snapchat",
                        title.replaceAll(" ", "")+"Snapchat");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Snapchat");
                try {
                    // The app attempt uses an https link pinned to the app's package; the fallback
                    // is the same path over http with no package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + id));
                    intent.setPackage("com.snapchat.android");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://snapchat.com/add/" + id));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                break;
            case "instagram":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Instagram",
                        title.replaceAll(" ", "")+"Instagram");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Instagram");
                try {
                    // The /_u/ path is tried in the app's package first; the fallback drops both
                    // the /_u/ segment and the package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + id));
                    intent.setPackage("com.instagram.android");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + id));
                    context.startActivity(i);
                }
                break;
            case "pinterest":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Pinterest",
                        title.replaceAll(" ", "")+"Pinterest");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Pinterest");
                try {
                    // Catches any Exception, so the web URL is used whenever the pinterest scheme
                    // cannot be started.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/"+ id));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/" + id));
                    context.startActivity(i);
                }
                break;
            // An empty type also lands here; the key takes the suffix "Website" and id is handed
            // to openLink as the address.
            default:
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "")+"Website",
                        title.replaceAll(" ", "")+"Website");
                AnalyticsManager.openFeature(this.context, title.replaceAll(" ", "")+"Website");
                try {
                    context.transactionCoordinator.openLink(id);
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
        }
    }
}
