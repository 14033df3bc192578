// Small working replacement for the Android Image Cropper library's crop screen (declare it in
// the app manifest: <activity android:name="com.theartofdev.edmodo.cropper.CropImageActivity"/>).
// Started by CropImage.ActivityBuilder.start. Without a source uri it first asks for an image
// (Intent.ACTION_GET_CONTENT for image/*, or ACTION_PICK when nothing handles that) and crops the
// picked one. It shows the image with a crop button (the builder's crop-menu title, default
// "Crop") and a cancel button. Crop decodes the image (bounded to 2048 px), cuts the centred
// rectangle of the fixed aspect ratio (the centre square for 1:1; the whole image when the ratio
// is not fixed), writes it as a JPEG into cacheDir and finishes with RESULT_OK and the file uri;
// a failure finishes with CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception;
// cancel or back finishes with RESULT_CANCELED and no data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int MAX_SIDE = 2048;
    private static final String STATE_SOURCE = "crop_source";

    private Uri source;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        CharSequence title = in.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        CharSequence cropTitle = in.getCharSequenceExtra(CropImage.EXTRA_CROP_BUTTON_TITLE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button crop = new Button(this);
        crop.setText(cropTitle != null ? cropTitle : "Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });
        buttons.addView(cancel);
        buttons.addView(crop);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (savedInstanceState != null) {
            source = savedInstanceState.getParcelable(STATE_SOURCE);
        } else {
            source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        }
        if (source != null) {
            showPreview();
        } else if (savedInstanceState == null) {
            pickImage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (source != null) {
            outState.putParcelable(STATE_SOURCE, source);
        }
    }

    /** Shows the source image (decoded here, so a failure only leaves the preview empty). */
    private void showPreview() {
        try {
            imageView.setImageBitmap(decode(source));
        } catch (Exception e) {
            imageView.setImageDrawable(null);
        }
    }

    private void pickImage() {
        Intent get = new Intent(Intent.ACTION_GET_CONTENT);
        get.setType("image/*");
        get.addCategory(Intent.CATEGORY_OPENABLE);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        Intent chosen = get;
        if (get.resolveActivity(getPackageManager()) == null
                && pick.resolveActivity(getPackageManager()) != null) {
            chosen = pick;
        }
        startActivityForResult(chosen, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            source = data.getData();
            showPreview();
        } else {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void cropImage() {
        try {
            if (source == null) {
                throw new IOException("no image to crop");
            }
            Bitmap bitmap = decode(source);
            Intent in = getIntent();
            Bitmap cropped = bitmap;
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                int ax = Math.max(1, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1));
                int ay = Math.max(1, in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
                cropped = centreCrop(bitmap, ax, ay);
            }
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    throw new IOException("could not write " + out);
                }
            } finally {
                os.close();
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(is, null, bounds);
        } finally {
            is.close();
        }
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        is = getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("cannot open " + uri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    /** The largest centred rectangle of ratio ax:ay inside the bitmap. */
    static Bitmap centreCrop(Bitmap src, int ax, int ay) {
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        if (cw == w && ch == h) {
            return src;
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
