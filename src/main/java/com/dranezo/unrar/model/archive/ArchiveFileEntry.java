/*
 * A file entry of an archive, carrying the uncompressed size read from the archive headers.
 */
package com.dranezo.unrar.model.archive;

public class ArchiveFileEntry extends ArchiveEntry {
    private final long size;

    public ArchiveFileEntry(String path, long size) {
        super(path);
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
