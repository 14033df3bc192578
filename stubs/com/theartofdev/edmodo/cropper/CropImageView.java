// Small working replacement for the Android Image Cropper library's CropImageView: only the option
// enums the app passes to CropImage.ActivityBuilder (CropImageActivity does the cropping).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }
}
