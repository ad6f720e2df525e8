/*
 * Plain JUnit tests of ArchiveListing on RAR4 and 7z files, covering the entry list, sizes and
 * encryption, and extract(entries, folder, password, progress). Fixtures are copied from test
 * resources or built with commons-compress into a TemporaryFolder, which is emptied after each
 * test. An empty entry list extracts the whole archive. The progress callback gets done and total
 * counts and returns a boolean.
 */
package com.dranezo.unrar.model.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ArchiveListingTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Test
    public void readsARar4WithSlashPathsAndExtractsIt() throws Exception {
        File rar = new File(temp.getRoot(), "sample.rar");
        FileUtils.copyURLToFile(getClass().getResource("/sample.rar"), rar);
        ArchiveListing listing = new ArchiveListing(rar);

        // Of the three entries, entry 0 is not a file entry. The path keeps its folder with a
        // slash, and the name is its last segment.
        assertEquals(3, listing.getEntryCount());
        assertFalse(listing.getEntry(0) instanceof ArchiveFileEntry);
        assertEquals("docs/readme.txt", listing.getEntry(1).getPath());
        assertEquals("readme.txt", listing.getEntry(1).getName());
        assertEquals(15, ((ArchiveFileEntry) listing.getEntry(1)).getSize());
        assertFalse(listing.isEncrypted());

        // An empty list and a null password extract every file, and folders are recreated on disk.
        listing.extract(new ArrayList<>(), temp.getRoot(), null, (done, total) -> true);
        assertEquals("hello from rar\n", read(new File(temp.getRoot(), "docs/readme.txt")));
        assertEquals("second file in the archive\n", read(new File(temp.getRoot(), "notes.txt")));
    }

    @Test
    public void readsA7zAndExtractsTheSelectedEntry() throws Exception {
        File sevenZ = temp.newFile("a.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            // Each entry's content is its own name, so "d/f.txt" is 7 bytes long.
            for (String name : new String[]{"d/f.txt", "g.txt"}) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(name);
                out.putArchiveEntry(entry);
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        ArchiveListing listing = new ArchiveListing(sevenZ);
        assertEquals(2, listing.getEntryCount());
        assertEquals(7, ((ArchiveFileEntry) listing.getEntry(0)).getSize());

        List<Integer> progress = new ArrayList<>();
        // Progress is stored as a whole percentage. With one entry selected, a single call
        // reporting 100 is expected.
        listing.extract(List.of(listing.getEntry(0)), temp.getRoot(), null, (done, total) -> progress.add(done * 100 / total));
        assertEquals("d/f.txt", read(new File(temp.getRoot(), "d/f.txt")));
        // The entry that was not selected is not written.
        assertFalse(new File(temp.getRoot(), "g.txt").exists());
        assertEquals(List.of(100), progress);
    }

    @Test
    public void an7zWithEncryptedHeadersOrContentsNeedsItsPassword() throws Exception {
        // One fixture hides its listing and the other only its contents. Both must report
        // encryption.
        for (String name : new String[]{"headers.7z", "contents.7z"}) {
            File sevenZ = new File(temp.getRoot(), name);
            FileUtils.copyURLToFile(getClass().getResource("/" + name), sevenZ);
            ArchiveListing listing = new ArchiveListing(sevenZ);
            assertTrue(listing.isEncrypted());

            File out = temp.newFolder();
            try {
                // A wrong password must throw and leave the output folder empty, which also lets
                // the same folder be reused for the correct password.
                listing.extract(new ArrayList<>(), out, "wrong", (done, total) -> true);
                fail();
            } catch (Exception expected) {
                assertEquals(0, out.list().length);
            }
            listing.extract(new ArrayList<>(), out, "secret", (done, total) -> true);
            assertEquals("locked\n", read(new File(out, "note.txt")));
        }
    }
}
