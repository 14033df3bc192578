// Small working replacement for the Android Image Cropper library's crop screen, started by
// CropImage.ActivityBuilder. Without a source uri it first asks for an image (ACTION_GET_CONTENT,
// image/*). It shows the image with a cancel and a crop button (the builder's title, default
// "Crop"). Crop decodes the image (at most 2048 px), cuts the centred rectangle of a fixed aspect
// ratio (else keeps it whole), writes a JPEG into cacheDir and finishes with RESULT_OK and its
// file uri, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's crop screen, where the user drags and resizes the crop window, this stub
 * never lets the user adjust the crop: with a fixed aspect ratio it always cuts the largest
 * centred rectangle of that ratio, and otherwise it keeps the whole image. It also returns plain
 * "uri" and "error" extras, where the library returns a CropImage.ActivityResult that
 * CropImage.getActivityResult reads.
 */
public class CropImageActivity extends Activity {
    private Uri source;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Intent in = getIntent();
        if (in.hasExtra("title")) setTitle(in.getCharSequenceExtra("title"));
        LinearLayout root = new LinearLayout(this), buttons = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        root.addView(imageView, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(buttons);
        Button cancel = new Button(this), crop = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        CharSequence title = in.getCharSequenceExtra("cropTitle");
        crop.setText(title != null ? title : "Crop");
        crop.setOnClickListener(v -> crop());
        buttons.addView(cancel);
        buttons.addView(crop);
        setContentView(root);
        source = state != null ? state.getParcelable("source") : in.getParcelableExtra("source");
        if (source != null) {
            preview();
        } else if (state == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), 200);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("source", source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            source = data.getData();
            preview();
        } else {
            finish();
        }
    }

    private void preview() {
        try {
            imageView.setImageBitmap(decode());
        } catch (Exception ignored) {
        }
    }

    private void crop() {
        Intent result = new Intent();
        try {
            Bitmap b = decode();
            Intent in = getIntent();
            if (in.getBooleanExtra("fix", false)) {
                int w = b.getWidth(), h = b.getHeight(), ax = in.getIntExtra("x", 1), ay = in.getIntExtra("y", 1);
                int cw = Math.max(1, Math.min(w, h * ax / ay)), ch = Math.max(1, Math.min(h, cw * ay / ax));
                b = Bitmap.createBitmap(b, (w - cw) / 2, (h - ch) / 2, cw, ch);
            }
            File f = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(f)) {
                if (!b.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("could not write " + f);
            }
            setResult(RESULT_OK, result.putExtra("uri", Uri.fromFile(f)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra("error", e));
        }
        finish();
    }

    private Bitmap decode() throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        read(o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
        Bitmap b = read(o);
        if (b == null) throw new IOException("not an image: " + source);
        return b;
    }

    private Bitmap read(BitmapFactory.Options o) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }
}
