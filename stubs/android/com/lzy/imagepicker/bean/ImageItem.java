package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Part of the image picker stand-in: one chosen picture, by its file path.
 */
public class ImageItem implements Serializable {

    /**
     * Only the path; the library's item also holds name, size, dimensions and type.
     */
    public String path;
}
