/*
 * Keeps a disk cache of Java-serialised values and launches the app's outgoing intents, including
 * a photo picker whose result comes back asynchronously. Each cache entry is one file whose name
 * is a hash of its section and key, written through a temporary file and read back through a
 * class-loader-aware stream. Every plain launch goes through start, which turns a missing handler
 * app into a toast instead of a crash. The photo flow keeps one pending delegate, plus photoFile
 * and a camera-permission flag, across the dialog, the permission prompt and the result. The host
 * activity must forward onActivityResult and onPermissions here for that flow to finish.
 */
package com.norvario.core.base.coordinators;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVCalendarItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;

/**
 * Persistent cache and the app's outgoing intents (links, calls, email, maps, texts, sharing,
 * contacts, calendar events, photos).
 *
 * Cached values are Java-serialised into one file per section and key under the app's files
 * directory, so they survive restarts.
 */
public class TransactionCoordinator implements ExtraLifecycleDelegate {

    /**
     * onActivityResult ignores any request code other than these two. Code 37 is the one
     * PermissionCoordinator maps to the CAMERA permission and echoes back to onPermissions.
     */
    private static final int CAMERA_REQUEST = 71;
    private static final int GALLERY_REQUEST = 72;
    private static final int CAMERA_PERMISSION = 37;

    private final CoordinatorActivity mAct;
    private final File cacheDir;

    /**
     * At most one of these two delegates is set at a time; each ask method sets one and clears the
     * other, and every delivery or cancelled result clears both.
     */
    private ReturnDelegate<OCVImage> pendingImage;
    private ReturnDelegate<String> pendingPath;
    /**
     * The file the camera app writes into; onActivityResult checks its length to tell whether a
     * photo actually arrived.
     */
    private File photoFile;
    /**
     * Set only when takePhoto had to wait for the permission dialog, so onPermissions retries the
     * camera only for a prompt this class started.
     */
    private boolean cameraAwaitingPermission;

    public TransactionCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
        // The directory is not created here; cache calls mkdirs before each write, and load simply
        // finds no file when it is absent.
        this.cacheDir = new File(mAct.getFilesDir(), "ocv_cache");
    }

    // ----- cache -----

    /**
     * Stores the value under section and key; a null value removes the entry.
     */
    public synchronized void cache(String section, String key, Object value) {
        File file = fileFor(section, key);
        // A null value removes the entry; deleting a file that does not exist just returns false,
        // so removing an absent key is harmless.
        if (value == null) {
            file.delete();
            return;
        }
        cacheDir.mkdirs();
        // Writing to a sibling .tmp file and then renaming it means load never reads a
        // half-written entry, and a failed write leaves the earlier value in place.
        File temp = new File(cacheDir, file.getName() + ".tmp");
        // The value must be Serializable; otherwise writeObject throws NotSerializableException,
        // an IOException, which is caught below.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(value);
        } catch (IOException e) {
            temp.delete();
            OCVLog.e("OCV - Caching Error", "Could not cache " + section + "/" + key + ": " + e);
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            OCVLog.e("OCV - Caching Error", "Could not store " + section + "/" + key);
        }
    }

    /**
     * The value stored under section and key, or null when there is none or it cannot be read.
     */
    public synchronized Object load(String section, String key) {
        File file = fileFor(section, key);
        if (!file.exists()) {
            return null;
        }
        // cache and load both lock this instance, so a read never interleaves with a write of the
        // same entry from another thread.
        try (ObjectInputStream in = new AppObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            OCVLog.d("OCV - Caching Error", "Could not read " + section + "/" + key + ": " + e);
            return null;
        }
    }

    /**
     * The file name is the 64 lowercase hex characters of SHA-256 over section, a newline and key.
     * The newline keeps section "ab" with key "c" apart from section "a" with key "bc".
     */
    private File fileFor(String section, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((section + "\n" + key).getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, new String(Hex.encodeHex(hash)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only rethrows and is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves cached classes with the app's class loader.
     */
    private static final class AppObjectInputStream extends ObjectInputStream {
        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Looks classes up first with the loader that loaded this class, without running static
         * initialisers, and falls back to the default resolution if that fails.
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, TransactionCoordinator.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }

    // ----- intents -----

    /**
     * Opens the URL in a browser or the app that handles it; a URL without a scheme is opened as
     * http.
     */
    public void openLink(String url) {
        if (mAct.isNullOrEmpty(url)) {
            return;
        }
        String target = url.trim();
        if (!target.contains(":")) {
            target = "http://" + target;
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void call(String phone) {
        if (mAct.isNullOrEmpty(phone)) {
            return;
        }
        // Uri.fromParts encodes the number, so characters such as '#' survive. ACTION_DIAL only
        // fills in the dialer and does not place the call.
        start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    public void email(String address) {
        if (mAct.isNullOrEmpty(address)) {
            return;
        }
        // SENDTO with a mailto URI is answered only by apps that handle mailto, such as email
        // clients.
        start(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /**
     * Opens a maps app searching for the address.
     */
    public void getDirections(String address) {
        if (mAct.isNullOrEmpty(address)) {
            return;
        }
        // The address is URI-encoded into the geo query, so a space becomes %20.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Opens the messaging app with the recipients and body filled in.
     */
    public void sendTextMessage(String body, ArrayList<String> recipients) {
        // Recipients are joined with ';' and nulls skipped: ["555", null, "777"] gives "555;777".
        // A null or empty list gives "smsto:" with no recipient.
        StringBuilder to = new StringBuilder();
        if (recipients != null) {
            for (String recipient : recipients) {
                if (recipient == null) continue;
                if (to.length() > 0) to.append(';');
                to.append(recipient);
            }
        }
        // Uri.encode is told to leave ';' unescaped, so the separators stay readable to the
        // messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to.toString(), ";")));
        // The messaging app reads the text from this extra; a null body is sent as an empty
        // string.
        intent.putExtra("sms_body", body != null ? body : "");
        start(intent);
    }

    /**
     * Shares plain text through the system share sheet.
     */
    public void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time instead of reusing a default share target.
        start(Intent.createChooser(intent, "Share"));
    }

    /**
     * Shares the app's store link.
     */
    public void shareApp() {
        // The shared text is the app name followed by the store page for this package id.
        share(mAct.getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=" + mAct.getPackageName());
    }

    /**
     * Opens the contacts app's insert screen filled with the item's details.
     */
    public void addContact(OCVItem item) {
        // putIfPresent skips null and empty fields, so the insert screen leaves those fields
        // blank.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfPresent(intent, ContactsContract.Intents.Insert.NAME, item.getTitle());
        putIfPresent(intent, ContactsContract.Intents.Insert.JOB_TITLE, item.getJobTitle());
        putIfPresent(intent, ContactsContract.Intents.Insert.PHONE, item.getPhone());
        putIfPresent(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE, item.getSecondaryPhone());
        putIfPresent(intent, ContactsContract.Intents.Insert.EMAIL, item.getEmail());
        putIfPresent(intent, ContactsContract.Intents.Insert.POSTAL, item.getAddress());
        start(intent);
    }

    /**
     * Shares the item's details as text.
     */
    public void shareContact(OCVItem item) {
        // Only non-empty fields are added, one per line, with no blank lines for missing ones: a
        // title and email alone give "title\nemail".
        StringBuilder text = new StringBuilder();
        appendLine(text, item.getTitle());
        appendLine(text, item.getJobTitle());
        appendLine(text, item.getPhone());
        appendLine(text, item.getEmail());
        appendLine(text, item.getAddress());
        appendLine(text, item.getUrl());
        share(text.toString());
    }

    /**
     * Opens the calendar app's new-event screen filled with the item's details.
     */
    public void addCalendarEvent(OCVCalendarItem item) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        putIfPresent(intent, CalendarContract.Events.TITLE, item.getTitle());
        putIfPresent(intent, CalendarContract.Events.DESCRIPTION, item.getDescription());
        putIfPresent(intent, CalendarContract.Events.EVENT_LOCATION, item.getAddress());
        // The raw dates are taken as seconds and multiplied by 1000 for the millisecond extras, so
        // 1700000000 becomes 1700000000000. A missing time is left for the calendar app to fill.
        Long start = item.getStartDateRaw();
        Long end = item.getEndDateRaw();
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start * 1000);
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end * 1000);
        }
        start(intent);
    }

    /**
     * Every non-photo launch comes through here.
     */
    private void start(Intent intent) {
        try {
            mAct.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mAct.displayToast("No app on this device can open this.");
        }
    }

    private static void putIfPresent(Intent intent, String name, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(name, value);
        }
    }

    private static void appendLine(StringBuilder sb, String value) {
        if (value != null && !value.isEmpty()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(value);
        }
    }

    // ----- photos -----

    /**
     * Lets the user take a photo or pick one from the gallery; the delegate gets it as an OCVImage.
     */
    public void askForImageUploadTake(ReturnDelegate<OCVImage> delegate) {
        // Only the latest request's delegate is kept.
        pendingImage = delegate;
        pendingPath = null;
        askForSource();
    }

    /**
     * Lets the user take a photo or pick one from the gallery; the delegate gets the photo's file
     * path, or the picked image's content URI as text.
     */
    public void askForImageTake(ReturnDelegate<String> delegate) {
        pendingPath = delegate;
        pendingImage = null;
        askForSource();
    }

    /**
     * Choice 0 goes to the camera; any other choice opens ACTION_GET_CONTENT for images, whose
     * result arrives as GALLERY_REQUEST.
     */
    private void askForSource() {
        new AlertDialog.Builder(mAct)
                .setTitle("Add Image")
                .setItems(new CharSequence[]{"Take Photo", "Choose from Gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        takePhoto();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startForResult(intent, GALLERY_REQUEST);
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The forced request prompts even after an earlier denial and returns false until CAMERA
        // is granted. The flag lets onPermissions call takePhoto again once the user answers.
        if (!mAct.permissionCoordinator.requestPermissionWithForce(CAMERA_PERMISSION)) {
            cameraAwaitingPermission = true;
            return;
        }
        try {
            // The app-specific pictures directory is null when shared storage is unavailable, so
            // the file falls back to the internal cache directory. createTempFile adds random
            // digits between the prefix and ".jpg".
            File dir = mAct.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            photoFile = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir != null ? dir : mAct.getCacheDir());
        } catch (IOException e) {
            deliverError("Could not create a file for the photo");
            return;
        }
        // The authority is the package name plus ".provider" and must match a FileProvider whose
        // paths cover the chosen directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".provider", photoFile);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        // The flags let the camera app write the photo through the content URI and read it back.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Both photo sources launch through here; if no app can take the intent, the pending delegate
     * gets an error instead.
     */
    private void startForResult(Intent intent, int requestCode) {
        try {
            mAct.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            deliverError("No app on this device can provide an image");
        }
    }

    /**
     * The OCVImage delegate wins when set; the path delegate gets the path or URI text. Clearing
     * both afterwards makes each request answer at most once.
     */
    private void deliverImage(Uri uri, String path) {
        if (pendingImage != null) {
            pendingImage.receive(new OCVImage(uri));
        } else if (pendingPath != null) {
            pendingPath.receive(path);
        }
        pendingImage = null;
        pendingPath = null;
    }

    private void deliverError(String message) {
        if (pendingImage != null) {
            pendingImage.error(message);
        } else if (pendingPath != null) {
            pendingPath.error(message);
        }
        pendingImage = null;
        pendingPath = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other delegates of the activity.
        if (requestCode != CAMERA_REQUEST && requestCode != GALLERY_REQUEST) {
            return;
        }
        // A cancelled or failed pick drops the pending delegates without calling them.
        if (resultCode != Activity.RESULT_OK) {
            pendingImage = null;
            pendingPath = null;
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // createTempFile left an empty file, so a zero length means the camera reported
            // success without writing a photo.
            if (photoFile != null && photoFile.length() > 0) {
                deliverImage(Uri.fromFile(photoFile), photoFile.getAbsolutePath());
            } else {
                deliverError("The camera returned no photo");
            }
        } else {
            // The gallery returns a content URI in the result data; the path delegate receives
            // that URI's string form.
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                deliverImage(uri, uri.toString());
            } else {
                deliverError("Result returned a null data set");
            }
        }
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the camera result, because code 37 asks only for CAMERA. When it is
        // granted, takePhoto runs again and now passes the permission check.
        if (requestCode == CAMERA_PERMISSION && cameraAwaitingPermission) {
            cameraAwaitingPermission = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                deliverError("Camera permission denied");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
