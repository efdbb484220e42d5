/*
 * Lets the user pick an image from the camera or the gallery and passes it to a ReturnDelegate as
 * an OCVImage. A click on either option dismisses the dialog and starts an activity for result.
 * The camera writes to a temp file shared through FileProvider, and the gallery returns a content
 * URI. onActivityResult hands the result to the delegate and then removes this view from the
 * activity's delegates.
 */
package com.norvario.core.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.FileProvider;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.File;

public class ImagePickerView extends BaseView implements View.OnClickListener {

    /**
     * Only the activity-and-delegate constructor sets this; onActivityResult calls it, so results
     * need that constructor.
     */
    private final ReturnDelegate<OCVImage> delegate;
    /**
     * Absolute path of the last temp file made for the camera, or empty after a failed attempt.
     */
    private String currentPhotoPath = "";

    public ImagePickerView(Context context) {
        super(context);
        delegate = null;
    }

    public ImagePickerView(Context c, AttributeSet attr) {
        super(c, attr);
        delegate = null;
    }

    public ImagePickerView(Context c, AttributeSet attr, int def) {
        super(c, attr, def);
        delegate = null;
    }

    public ImagePickerView(CoordinatorActivity activity, ReturnDelegate<OCVImage> delegate) {
        super(activity);

        this.delegate = delegate;
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.image_picker, this);

        setOnClickRecursive(this, this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before either picker starts.
        OCVDialog.dismiss();

        if(v.getId() == R.id.image_picker_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The file is created before the intent fires so that EXTRA_OUTPUT can carry a
            // FileProvider URI, with the package name plus ".provider" as the authority. If no
            // file was made, nothing is launched.
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 matches the camera case in onActivityResult; 20 is the gallery.
                mAct.startActivityForResult(intent, 1);
            }
        } else if(v.getId() == R.id.image_picker_gallery) {

            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                mAct.startActivityForResult(intent, 20);

            } catch (Exception e) {
                OCVLog.d("OCV - Gallery Load Error", e.getMessage());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that is not RESULT_OK sends nothing to the delegate for either code.
        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera result is read from the file at currentPhotoPath, not from
                        // the returned intent. Any exception shows a toast instead.
                        final Uri path = Uri.fromFile(new File(currentPhotoPath));
                        delegate.receive(new OCVImage(path));
                    } catch (Exception e) {
                        mAct.displayToast("There was an issue getting the image from the camera.");
                    }
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    // A null URI is reported through delegate.error.
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        delegate.receive(new OCVImage(selectedImageUri));
                    } else {
                        delegate.error("Result returned a null data set");
                    }
                }

                break;
        }

        // This runs for every result code, so the view stops receiving results after its first
        // one.
        mAct.removeDelegate(this);
    }

    private File createImageFile() {

        File image = null;
        try {
            // Permission is requested before the file is created; any exception from here on goes
            // to the catch block.
            mAct.permissionCoordinator.requestPermissionWithForce(60);
            // createTempFile adds unique characters between this timestamped prefix and the .png
            // suffix.
            String imageFileName = "FORM_" + System.currentTimeMillis() + "_";
            File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
            currentPhotoPath = image.getAbsolutePath();
        } catch(Exception e) {
            OCVLog.d("OCV - Camera Image Error", e.getMessage());
            currentPhotoPath = "";
            mAct.displayToast("Camera permissions denied. Image file could not be created");
        }
        return image;
    }

}
