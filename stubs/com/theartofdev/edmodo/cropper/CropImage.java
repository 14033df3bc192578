// Small working replacement for the Android Image Cropper library's CropImage entry point.
// CropImage.activity() / activity(uri) give an ActivityBuilder; start(activity) opens
// CropImageActivity (declare it in the app manifest:
// <activity android:name="com.theartofdev.edmodo.cropper.CropImageActivity"/>) with request code
// CROP_IMAGE_ACTIVITY_REQUEST_CODE (203). Without a uri that activity first lets the user pick an
// image (image/*), then crops it (to the centre of the fixed aspect ratio, e.g. the centre square
// for 1:1; the whole image when the ratio is not fixed), writes a JPEG to the cache dir and
// returns RESULT_OK with its file uri; on failure it returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
// (204) with the error. getActivityResult(intent) reads either (never null: with no intent both
// getUri() and getError() are null).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_CROP_BUTTON_TITLE = "CROP_IMAGE_EXTRA_CROP_BUTTON_TITLE";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_CROP_SHAPE = "CROP_IMAGE_EXTRA_CROP_SHAPE";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /** Starts with an image picker, then crops the picked image. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** Crops the given image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return new ActivityResult(null, null);
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
        return new ActivityResult(uri, error);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CharSequence activityTitle;
        private CharSequence cropButtonTitle;
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.activityTitle = title;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.cropButtonTitle = title;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            this.fixAspectRatio = fix;
            return this;
        }

        /** Also fixes the ratio, as the real builder does. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            if (x <= 0 || y <= 0) {
                throw new IllegalArgumentException("aspect ratio must be positive");
            }
            this.aspectX = x;
            this.aspectY = y;
            this.fixAspectRatio = true;
            return this;
        }

        public Intent getIntent(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            if (source != null) {
                intent.putExtra(EXTRA_SOURCE, source);
            }
            if (activityTitle != null) {
                intent.putExtra(EXTRA_TITLE, activityTitle);
            }
            if (cropButtonTitle != null) {
                intent.putExtra(EXTRA_CROP_BUTTON_TITLE, cropButtonTitle);
            }
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_CROP_SHAPE, cropShape.name());
            return intent;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The file uri of the cropped image, or null. */
        public Uri getUri() {
            return uri;
        }

        /** The error when cropping failed, or null. */
        public Exception getError() {
            return error;
        }
    }
}
