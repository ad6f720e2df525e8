/*
 * A plain file of a folder listing; its size is read from disk on each call.
 */
package com.dranezo.unrar.model.files;

import java.io.File;

public class ImportFileItem extends FileItem {
    public ImportFileItem(File file) {
        super(file);
    }

    public long getSize() {
        return new File(getPath()).length();
    }
}
