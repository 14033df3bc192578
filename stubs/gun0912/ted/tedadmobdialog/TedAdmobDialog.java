// Plain stand-in for the TedAdmobDialog library: the exit dialog on Back, without any ad (loadAd()
// loads nothing, so onAdShow() is never called). show() opens an AlertDialog whose "종료" button
// calls OnBackPressListener.onFinish() and whose "취소" button only closes it.
package gun0912.ted.tedadmobdialog;

import android.app.Activity;
import android.app.AlertDialog;

public class TedAdmobDialog {
    private final Builder b;
    private AlertDialog dialog;

    private TedAdmobDialog(Builder b) {
        this.b = b;
    }

    public void loadAd() {
    }

    public void show() {
        if (b.activity.isFinishing() || dialog != null && dialog.isShowing()) return;
        dialog = new AlertDialog.Builder(b.activity).setMessage("앱을 종료하시겠습니까?")
                .setPositiveButton("종료", (d, w) -> {
                    if (b.listener != null) b.listener.onFinish();
                })
                .setNegativeButton("취소", null).show();
    }

    public static class Builder {
        private final Activity activity;
        private OnBackPressListener listener;

        public Builder(Activity activity, int adType, String unitId) {
            this.activity = activity;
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
