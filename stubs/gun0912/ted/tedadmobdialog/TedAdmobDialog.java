// Plain stand-in for the TedAdmobDialog library: the app's exit dialog on Back, without any ad.
// show() opens an android.app.AlertDialog whose "종료" button calls OnBackPressListener.onFinish()
// and whose "취소" button only closes it. loadAd() loads nothing, so onAdShow() is never called;
// makes no network calls.
package gun0912.ted.tedadmobdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class TedAdmobDialog {
    public static final String FINISH_TEXT = "종료";
    public static final String CANCEL_TEXT = "취소";
    public static final String MESSAGE = "앱을 종료하시겠습니까?";

    private final Activity activity;
    private final int adType;
    private final String unitId;
    private final OnBackPressListener listener;
    private AlertDialog dialog;

    private TedAdmobDialog(Builder builder) {
        this.activity = builder.activity;
        this.adType = builder.adType;
        this.unitId = builder.unitId;
        this.listener = builder.listener;
    }

    public void loadAd() {
        // No ad network here: nothing is loaded.
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(MESSAGE)
                .setCancelable(true)
                .setPositiveButton(FINISH_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                })
                .setNegativeButton(CANCEL_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The dialog that the last show() opened, or null. */
    public AlertDialog getDialog() {
        return dialog;
    }

    public static class Builder {
        private final Activity activity;
        private final int adType;
        private final String unitId;
        private OnBackPressListener listener;

        public Builder(Activity activity, int adType, String unitId) {
            this.activity = activity;
            this.adType = adType;
            this.unitId = unitId;
        }

        public Builder setOnBackPressListener(OnBackPressListener listener) {
            this.listener = listener;
            return this;
        }

        public TedAdmobDialog create() {
            return new TedAdmobDialog(this);
        }
    }
}
