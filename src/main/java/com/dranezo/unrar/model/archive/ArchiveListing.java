/*
 * Lists a zip, rar or 7z file once, at construction, and extracts from it later. Both jobs go
 * through forEach, which opens the file, walks its entries in archive order and hands each one to
 * a Visitor along with a lazy stream opener. The constructor's visitor collects ArchiveEntry
 * objects and the encrypted flag. The visitor in extract writes the selected entries to disk and
 * reports progress through a Listener, which can stop the walk. Each forEach call opens the file
 * again.
 */
package com.dranezo.unrar.model.archive;

import com.dranezo.unrar.model.FileType;
import com.dranezo.unrar.util.FileTypeResolver;
import com.github.junrar.Archive;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The entries of a zip, rar (4.x) or 7z file, and their extraction. Each format is read in one place, forEach.
 */
public class ArchiveListing {
    public interface Listener {
        /**
         * Called after each written entry; returning false stops the extraction.
         */
        boolean onEntry(int done, int total);
    }

    /**
     * Returning false ends forEach early; data opens the entry's stream only when called, so
     * entries that are skipped are never decompressed.
     */
    private interface Visitor {
        boolean visit(String path, boolean directory, long size, boolean encrypted, Callable<InputStream> data)
                throws Exception;
    }

    private final File file;
    private final List<ArchiveEntry> entries = new ArrayList<>();
    private boolean encrypted = false;

    public ArchiveListing(File file) throws Exception {
        this.file = file;
        try {
            // Listing passes no password; encrypted entries are still listed from their headers,
            // except in a 7z whose headers are encrypted.
            forEach(null, (path, directory, size, entryEncrypted, data) -> {
                entries.add(directory ? new ArchiveEntry(path) : new ArchiveFileEntry(path, size));
                // One encrypted entry marks the whole archive, which makes the browser ask for a
                // password before extracting.
                encrypted |= entryEncrypted;
                return true;
            });
        } catch (PasswordRequiredException e) {
            // A 7z with encrypted headers can only be listed with its password.
            encrypted = true;
        }
    }

    private void forEach(String password, Visitor visitor) throws Exception {
        // The reader is chosen by extension alone; any name that isn't zip or rar goes to the 7z
        // reader.
        FileType type = FileTypeResolver.getFileType(file.getName());
        if (type == FileType.zip) {
            ZipFile zip = new ZipFile(file);
            // The password is set only when the zip reports encryption.
            if (password != null && zip.isEncrypted())
                zip.setPassword(password);
            for (Object header : zip.getFileHeaders()) {
                FileHeader h = (FileHeader) header;
                if (!visitor.visit(h.getFileName(), h.isDirectory(), h.getUncompressedSize(), h.isEncrypted(),
                        () -> zip.getInputStream(h)))
                    return;
            }
        } else if (type == FileType.rar) {
            // Backslash separators in rar names become '/', so they compare with selected paths
            // and produce nested files under the destination.
            try (Archive rar = new Archive(file, password)) {
                for (com.github.junrar.rarfile.FileHeader h : rar.getFileHeaders())
                    if (!visitor.visit(h.getFileName().replace('\\', '/'), h.isDirectory(), h.getFullUnpackSize(),
                            h.isEncrypted(), () -> rar.getInputStream(h)))
                        return;
            }
        } else {
            try (SevenZFile sevenZ = SevenZFile.builder().setFile(file).setPassword(password).get()) {
                // Encrypted contents show on the first read only, so the first file is tried once.
                boolean locked = false;
                // The probe runs only when listing without a password, and only on the first entry
                // that has data; with a password, locked stays false.
                if (password == null)
                    for (SevenZArchiveEntry e : sevenZ.getEntries())
                        if (e.hasStream()) {
                            try {
                                sevenZ.getInputStream(e).read();
                            } catch (PasswordRequiredException passwordRequired) {
                                locked = true;
                            }
                            break;
                        }
                for (SevenZArchiveEntry e : sevenZ.getEntries())
                    if (!visitor.visit(e.getName(), e.isDirectory(), e.getSize(), locked, () -> sevenZ.getInputStream(e)))
                        return;
            }
        }
    }

    /**
     * Writes the given entries, or all when none is given, into destination, keeping their inner paths. A file
     * that fails, as with a wrong password, is removed.
     */
    public void extract(List<ArchiveEntry> selected, File destination, String password, Listener listener)
            throws Exception {
        // Selection is matched by path string, exactly as the archive names each entry.
        List<String> paths = new ArrayList<>();
        for (ArchiveEntry entry : selected)
            paths.add(entry.getPath());
        // Held in an array so the lambdas can update it. Example: two ticked entries give total 2;
        // nothing ticked in a three-entry zip gives 3.
        int[] total = {paths.isEmpty() ? entries.size() : paths.size()};
        // A 7z with encrypted headers was listed without entries: its entries are counted with the password.
        if (total[0] == 0)
            forEach(password, (path, directory, size, entryEncrypted, data) -> ++total[0] > 0);
        int[] done = {0};
        forEach(password, (path, directory, size, entryEncrypted, data) -> {
            // Unticked entries are skipped without counting toward done, so the percentage runs
            // over the ticked entries only.
            if (!paths.isEmpty() && !paths.contains(path))
                return true;
            // The inner path is kept under destination; copyInputStreamToFile creates the missing
            // parent folders of a nested file.
            File out = new File(destination, path);
            if (directory) {
                out.mkdirs();
            } else {
                try {
                    FileUtils.copyInputStreamToFile(data.call(), out);
                } catch (Exception e) {
                    // The partial file is deleted and the error rethrown, which ends the walk and
                    // reaches the caller; files written earlier stay.
                    out.delete();
                    throw e;
                }
            }
            // done counts written entries only, so the second of three gives onEntry(2, 3); false
            // from the listener stops forEach.
            return listener.onEntry(++done[0], total[0]);
        });
    }

    public String getName() {
        return file.getName();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public ArchiveEntry getEntry(int position) {
        return entries.get(position);
    }

    public int getEntryCount() {
        return entries.size();
    }
}
