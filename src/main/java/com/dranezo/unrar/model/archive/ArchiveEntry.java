/*
 * An archive entry identified by its inner path; getName gives the last segment of that path.
 */
package com.dranezo.unrar.model.archive;

/**
 * An entry of an archive; folders are plain entries, files are ArchiveFileEntry.
 */
public class ArchiveEntry {
    private final String path;

    public ArchiveEntry(String path) {
        this.path = path;
    }

    /**
     * The path inside the archive, '/' separated.
     */
    public String getPath() {
        return path;
    }

    public String getName() {
        // A folder entry's trailing slash is dropped first, so "x/" and "a/x/" both give "x".
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
}
