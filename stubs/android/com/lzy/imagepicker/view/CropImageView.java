package com.lzy.imagepicker.view;

/**
 * Part of the image picker stand-in, which crops nothing: only the crop shapes.
 */
public class CropImageView {

    /**
     * Only CIRCLE; the library's Style also has RECTANGLE.
     */
    public enum Style {
        CIRCLE
    }
}
