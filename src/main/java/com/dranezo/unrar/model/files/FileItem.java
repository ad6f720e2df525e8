/*
 * A storage file or folder, exposing its absolute path and name; FolderItem adds children and
 * ImportFileItem adds size.
 */
package com.dranezo.unrar.model.files;

import java.io.File;

/**
 * An entry of a folder listing on storage.
 */
public class FileItem {
    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }
}
