/*
 * A storage folder whose children are read once and then cached, so an instance keeps showing the
 * folder as it was on first read; the browser builds a new one to see changes.
 */
package com.dranezo.unrar.model.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderItem extends FileItem {
    private List<FileItem> children;

    public FolderItem(File file) {
        super(file);
    }

    /**
     * Read from the folder on the first call: sub-folders first, then files, each sorted by name.
     */
    public List<FileItem> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
            // listFiles returns null for a missing or unreadable folder, which leaves the list
            // empty.
            File[] files = new File(getPath()).listFiles();
            if (files != null) {
                // File ordering compares pathnames, which within one folder orders entries by
                // name, case-sensitively.
                Arrays.sort(files);
                for (File f : files)
                    if (f.isDirectory())
                        children.add(new FolderItem(f));
                for (File f : files)
                    if (!f.isDirectory())
                        children.add(new ImportFileItem(f));
            }
        }
        return children;
    }

    /**
     * Number of entries in the folder, sub-folders included.
     */
    public int getFileCount() {
        // Counted from disk on every call rather than from the cache, with hidden entries
        // included.
        String[] names = new File(getPath()).list();
        return names == null ? 0 : names.length;
    }
}
