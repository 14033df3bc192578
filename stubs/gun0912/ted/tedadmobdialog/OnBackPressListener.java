// Plain stand-in for the TedAdmobDialog library's back-press callback.
package gun0912.ted.tedadmobdialog;

public interface OnBackPressListener {
    void onFinish();

    void onAdShow();

    void onReviewClick();
}
