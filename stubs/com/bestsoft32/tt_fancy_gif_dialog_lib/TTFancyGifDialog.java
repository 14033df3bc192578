// Small working replacement for the TTFancyGifDialog library: Builder(activity).build() shows an
// android.app.Dialog with the image (still, not animated), the title, the message and a negative
// and a positive button that call their listener's OnClick() and dismiss the dialog.
package com.bestsoft32.tt_fancy_gif_dialog_lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTFancyGifDialog {
    private TTFancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText = "OK", negativeText = "Cancel", positiveBackground;
        private int gif;
        private boolean cancellable = true;
        private TTFancyGifDialogListener positive, negative;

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
            positiveText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeText = text;
            return this;
        }

        /** A colour such as "#22b573". */
        public Builder setPositiveBtnBackground(String colour) {
            positiveBackground = colour;
            return this;
        }

        public Builder setGifResource(int drawableRes) {
            gif = drawableRes;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(TTFancyGifDialogListener listener) {
            positive = listener;
            return this;
        }

        public Builder OnNegativeClicked(TTFancyGifDialogListener listener) {
            negative = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public TTFancyGifDialog build() {
            Dialog dialog = new Dialog(activity);
            LinearLayout root = new LinearLayout(activity), buttons = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(32, 32, 32, 32);
            root.setBackgroundColor(Color.WHITE);
            ImageView image = new ImageView(activity);
            if (gif != 0) image.setImageResource(gif);
            root.addView(image, new LinearLayout.LayoutParams(-1, 320));
            for (String s : new String[]{title, message}) {
                TextView tv = new TextView(activity);
                tv.setText(s);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                root.addView(tv, new LinearLayout.LayoutParams(-1, -2));
            }
            for (int i = 0; i < 2; i++) {
                Button b = new Button(activity);
                TTFancyGifDialogListener l = i == 0 ? negative : positive;
                b.setText(i == 0 ? negativeText : positiveText);
                if (i == 1 && positiveBackground != null) b.setBackgroundColor(Color.parseColor(positiveBackground));
                b.setOnClickListener(v -> {
                    if (l != null) l.OnClick();
                    dialog.dismiss();
                });
                buttons.addView(b, new LinearLayout.LayoutParams(0, -2, 1f));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(cancellable);
            dialog.show();
            return new TTFancyGifDialog();
        }
    }
}
