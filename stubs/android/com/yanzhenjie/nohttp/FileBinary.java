package com.yanzhenjie.nohttp;

import java.io.File;

/**
 * Part of the NoHttp replacement: a file sent as one part of a multipart form.
 */
public class FileBinary {

    private final File file;

    public FileBinary(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
