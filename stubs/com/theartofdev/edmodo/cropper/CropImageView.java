// Small working replacement for the Android Image Cropper library's CropImageView: only the two
// option enums the app passes to CropImage.ActivityBuilder (the cropping itself is done by
// CropImageActivity).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
