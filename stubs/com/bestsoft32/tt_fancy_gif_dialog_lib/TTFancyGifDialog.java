// Small working replacement for the TTFancyGifDialog library: Builder(activity) with the setters
// the app calls; build() shows an android.app.Dialog with a small programmatic layout: the image
// (an ImageView with the given drawable; no animation), the title, the message and two buttons
// (positive, negative) that call their listener's OnClick() and dismiss the dialog.
package com.bestsoft32.tt_fancy_gif_dialog_lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTFancyGifDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final ImageView imageView;
    private final Button positiveButton;
    private final Button negativeButton;

    private TTFancyGifDialog(final Builder b) {
        final Activity activity = b.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (b.gifResource != 0) {
            imageView.setImageResource(b.gifResource);
        } else {
            imageView.setVisibility(View.GONE);
        }
        root.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (160 * density)));

        titleView = new TextView(activity);
        titleView.setText(b.title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(activity);
        messageView.setText(b.message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, pad);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(activity);
        negativeButton.setText(b.negativeBtnText != null ? b.negativeBtnText : "Cancel");
        positiveButton = new Button(activity);
        positiveButton.setText(b.positiveBtnText != null ? b.positiveBtnText : "OK");
        if (b.positiveBtnBackground != null) {
            positiveButton.setBackgroundColor(Color.parseColor(b.positiveBtnBackground));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(negativeButton, lp);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(b.cancellable);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.positiveListener != null) {
                    b.positiveListener.OnClick();
                }
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.negativeListener != null) {
                    b.negativeListener.OnClick();
                }
                dialog.dismiss();
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String positiveBtnBackground;
        private int gifResource;
        private boolean cancellable = true;
        private TTFancyGifDialogListener positiveListener;
        private TTFancyGifDialogListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            this.positiveBtnText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            this.negativeBtnText = text;
            return this;
        }

        /** A colour string such as "#22b573". */
        public Builder setPositiveBtnBackground(String colour) {
            this.positiveBtnBackground = colour;
            return this;
        }

        /** A drawable resource (gif, png or jpg); it is shown as a still image. */
        public Builder setGifResource(int drawableRes) {
            this.gifResource = drawableRes;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(TTFancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(TTFancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public TTFancyGifDialog build() {
            TTFancyGifDialog d = new TTFancyGifDialog(this);
            d.dialog.show();
            return d;
        }
    }
}
