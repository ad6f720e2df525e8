/*
 * Robolectric tests that drive CompressDialog through its own widgets and then open the written
 * zip with zip4j to check what was packed. Every test builds the dialog the same way: files become
 * items, the destination is the shared root folder, the total size is computed, and the dialog is
 * shown. The compress helper types a name, clicks the compress button and calls finishTasks before
 * any check reads the result. The activity and root are fields, so each test instance gets its
 * own.
 */
package com.dranezo.unrar.dialog;

import static com.dranezo.TestFiles.finishTasks;
import static com.dranezo.TestFiles.root;
import static com.dranezo.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dranezo.unrar.activity.BrowseSdcardActivity;
import com.dranezo.unrar.model.files.FileItem;
import com.dranezo.unrar.model.files.FolderItem;
import com.dranezo.unrar.model.files.ImportFileItem;
import com.dranezo.zipextractor.lite.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CompressDialogTest {
    /**
     * Destination folder for every archive, and the folder some tests list afterwards to count
     * what was written.
     */
    private final File root = root();
    /**
     * setup() takes the activity through its creation steps, so the dialogs below have a running
     * host for views, strings and toasts.
     */
    private final BrowseSdcardActivity activity =
            Robolectric.buildActivity(BrowseSdcardActivity.class).setup().get();

    /**
     * Folders become FolderItem and everything else ImportFileItem. computeTotalSize runs after
     * the items are set, since the multipart test expects the size field to start at the file's
     * 200000 bytes.
     */
    private CompressDialog dialog(File... files) {
        List<FileItem> items = new ArrayList<>();
        for (File file : files)
            items.add(file.isDirectory() ? new FolderItem(file) : new ImportFileItem(file));
        CompressDialog dialog = new CompressDialog(activity);
        dialog.setSelectedItems(items);
        dialog.setDestinationPath(root.getPath());
        dialog.computeTotalSize();
        dialog.show();
        return dialog;
    }

    private static EditText edit(CompressDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void toggle(CompressDialog dialog, int id) {
        ((ToggleButton) dialog.findViewById(id)).setChecked(true);
    }

    /**
     * Clicks even when the name is empty, which the refusal test relies on to reach the name
     * check.
     */
    private static void compress(CompressDialog dialog, String name) throws Exception {
        edit(dialog, R.id.editTextArchiveNom).setText(name);
        dialog.findViewById(R.id.btnCompress).performClick();
        finishTasks();
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    @Test
    public void writesTheChosenLevelAndEncryption() throws Exception {
        // The file lies in root's parent, outside the destination, and is 24 bytes long, which the
        // extraction check below compares against.
        File file = write(new File(root.getParentFile(), "a.txt"), "aaaaaaaaaaaaaaaaaaaaaaaa");
        // level position, encryption position (-1: none), compression method, AES strength (0: not AES)
        int[][] cases = {{0, -1, 8, 0}, {5, 0, 0, 0}, {1, 1, 8, 1}, {4, 2, 8, 3}};
        // Positions 0, 5, 1 and 4 differ, so each case writes its own caseN.zip. Position 5 is
        // expected to store (method 0) and the others to deflate (8). Encryption 0 gives zip
        // encryption with no AES record, 1 gives AES strength 1 and 2 gives strength 3, zip4j's
        // codes for 128-bit and 256-bit keys.
        for (int[] c : cases) {
            CompressDialog dialog = dialog(file);
            ((Spinner) dialog.findViewById(R.id.spinnerRapiditeCompress)).setSelection(c[0]);
            if (c[1] >= 0) {
                toggle(dialog, R.id.toggleButtonEcrypt);
                ((Spinner) dialog.findViewById(R.id.spinnerTypeCrypt)).setSelection(c[1]);
                edit(dialog, R.id.editTextPassword).setText("pw");
            }
            compress(dialog, "case" + c[0]);

            // Only the first header is read, because the dialog was given a single file.
            ZipFile zip = new ZipFile(new File(root, "case" + c[0] + ".zip"));
            FileHeader header = (FileHeader) zip.getFileHeaders().get(0);
            // The entry carries the bare file name, not the parent folder's path.
            assertEquals("a.txt", header.getFileName());
            assertEquals(c[1] >= 0, header.isEncrypted());
            // With AES, zip4j keeps the real compression method in the AES extra record rather
            // than in the header itself, so the check reads it from there.
            if (c[3] > 0) {
                assertEquals(c[2], header.getAesExtraDataRecord().getCompressionMethod());
                assertEquals(c[3], header.getAesExtraDataRecord().getAesStrength());
            } else {
                assertNull(header.getAesExtraDataRecord());
                assertEquals(c[2], header.getCompressionMethod());
            }
            if (c[1] >= 0)
                zip.setPassword("pw");
            // Extracting, with the password when encrypted, proves all 24 bytes come back whatever
            // the settings.
            zip.extractFile(header, root.getPath() + "/out" + c[0]);
            assertEquals(24, new File(root, "out" + c[0] + "/a.txt").length());
        }
    }

    @Test
    public void addsZipToTheNameUnlessItHasIt() throws Exception {
        File file = write(new File(root, "a.txt"), "a");
        // "one.ZIP" keeps its name, so the suffix check ignores case, while "two.rar" gets ".zip"
        // appended.
        compress(dialog(file), "one.ZIP");
        compress(dialog(file), "two.rar");
        assertTrue(new File(root, "one.ZIP").exists());
        assertTrue(new File(root, "two.rar.zip").exists());
    }

    @Test
    public void namesEntriesFromTheFolderThatHoldsThemAll() throws Exception {
        File docs = write(new File(root, "docs/a.txt"), "a").getParentFile();
        File pictures = write(new File(root, "pictures/b.txt"), "b").getParentFile();
        // Both folders sit directly in root, so entry names are taken relative to root and keep
        // the folder names. They are sorted before comparing because the test does not rely on
        // header order.
        compress(dialog(docs, pictures), "both");
        List<String> names = new ArrayList<>();
        for (Object header : new ZipFile(new File(root, "both.zip")).getFileHeaders())
            names.add(((FileHeader) header).getFileName());
        names.sort(null);
        assertEquals(List.of("docs/a.txt", "pictures/b.txt"), names);
    }

    @Test
    public void refusesAnEmptyNameAnEmptyPasswordAndNothingToPack() throws Exception {
        File empty = new File(root, "empty");
        empty.mkdirs();
        CompressDialog dialog = dialog(write(new File(root, "a.txt"), "a"));
        // Each refusal leaves a toast, and only the latest toast is compared, so the checks must
        // follow each click directly.
        compress(dialog, "");
        assertEquals(toast(R.string.archive_name_not_empty), ShadowToast.getTextOfLatestToast());
        // Encryption stays switched on for the next click, and the name "x" is no longer empty, so
        // the password check is the one that fails.
        toggle(dialog, R.id.toggleButtonEcrypt);
        compress(dialog, "x");
        assertEquals(toast(R.string.password_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        compress(dialog(empty), "x");
        assertEquals(toast(R.string.invalid_compress_list_file), ShadowToast.getTextOfLatestToast());
        // Only a.txt and the empty folder remain, so none of the refused attempts wrote an
        // archive.
        assertEquals(2, root.list().length);
    }

    @Test
    public void keepsPartCountAndSizeInStepAndSplits() throws Exception {
        // A fixed seed makes the 200000 bytes the same on every run.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        File file = new File(root, "big.bin");
        FileUtils.writeByteArrayToFile(file, data);
        CompressDialog dialog = dialog(file);
        EditText count = edit(dialog, R.id.editTextNbrFichier);
        EditText size = edit(dialog, R.id.editTextTailleFichier);

        // Switching multipart on starts at one part holding the whole 200000 bytes.
        toggle(dialog, R.id.toggleButtonMultipart);
        assertEquals("1", count.getText().toString());
        assertEquals("200000", size.getText().toString());
        size.setText("100000");
        // 200000 / 100000 gives 2 parts.
        assertEquals("2", count.getText().toString());
        // Four parts would mean 50000 bytes each, so the dialog shows a toast and raises the size
        // to 65536, zip4j's smallest split size.
        count.setText("4");
        assertEquals(toast(R.string.part_file_size), ShadowToast.getTextOfLatestToast());
        assertEquals("65536", size.getText().toString());
        // A part larger than the 200000-byte total is refused, and the fields reset to one part of
        // the full size.
        size.setText("300000");
        assertEquals(toast(R.string.size_part_sub_file), ShadowToast.getTextOfLatestToast());
        assertEquals("200000", size.getText().toString());
        assertEquals("1", count.getText().toString());

        // With parts of 80000 bytes, the roughly 200000-byte archive needs three pieces, written
        // as .z01, .z02 and the final .zip.
        size.setText("80000");
        compress(dialog, "parts");
        assertTrue(new File(root, "parts.z01").exists());
        assertTrue(new File(root, "parts.z02").exists());
        assertTrue(new File(root, "parts.zip").exists());
    }
}
