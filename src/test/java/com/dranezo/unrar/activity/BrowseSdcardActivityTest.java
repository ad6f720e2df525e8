/*
 * Drives BrowseSdcardActivity under Robolectric against real files on the test storage. It covers
 * folder listing and navigation, the banner, compression of ticked rows, opening and extracting
 * zips with stop and passwords, starting on an archive URI, and the rating flow on back. Archives
 * are built with zip4j, background work is completed with TestFiles.finishTasks, and dialogs and
 * toasts are read through Robolectric's shadows. Count assertions such as root.list() expect the
 * storage to hold only what each test wrote.
 */
package com.dranezo.unrar.activity;

import static com.dranezo.TestFiles.finishTasks;
import static com.dranezo.TestFiles.read;
import static com.dranezo.TestFiles.root;
import static com.dranezo.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranezo.zipextractor.lite.R;
import com.facebook.ads.AdView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BrowseSdcardActivityTest {
    private final File root = root();

    private BrowseSdcardActivity browser(Intent intent) {
        return Robolectric.buildActivity(BrowseSdcardActivity.class, intent).setup().get();
    }

    /**
     * Each row is built fresh from the adapter with no recycled view, so it reflects the current
     * ticks and check-box visibility.
     */
    private static View row(BrowseSdcardActivity activity, int position) {
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ticks the row's check box, the first view of each row layout. */
    private static void tick(BrowseSdcardActivity activity, int position) {
        ((ViewGroup) row(activity, position)).getChildAt(0).performClick();
    }

    /**
     * The extract item either starts UncompressTask, which shows the progress dialog, or shows the
     * password prompt; in both cases the newest dialog is returned.
     */
    private static Dialog extract(BrowseSdcardActivity activity) {
        shadowOf(activity).clickMenuItem(BrowseSdcardActivity.MENU_EXTRACT);
        return ShadowDialog.getLatestDialog();
    }

    /** two.txt, x/ and x/one.txt, in that order, zipped into name in the storage root. */
    private File archive(String name, ZipParameters parameters) throws Exception {
        // Sources sit beside the storage root rather than in it, so they never appear in the
        // browsed listing or in count assertions.
        File src = new File(root.getParentFile(), "src");
        File x = new File(src, "x");
        ArrayList<File> files = new ArrayList<>(List.of(write(new File(src, "two.txt"), "2"), x,
                write(new File(x, "one.txt"), "one")));
        // Entry names are made relative to src, giving two.txt, x/ and x/one.txt.
        parameters.setDefaultFolderPath(src.getPath());
        new ZipFile(new File(root, name)).createZipFile(files, parameters);
        return new File(root, name);
    }

    @Test
    public void listsTheFolderAndNavigates() throws Exception {
        // c.zip holds ten bytes of text rather than a zip; listing the folder doesn't open it, so
        // its row only shows the size.
        write(new File(root, "docs/a.txt"), "a");
        write(new File(root, "docs/b.txt"), "b");
        write(new File(root, "c.zip"), "0123456789");
        write(new File(root, "d.rar"), "r");
        write(new File(root, "e.PDF"), "p");
        BrowseSdcardActivity activity = browser(null);

        assertEquals(root.getAbsolutePath(), activity.getTitle());
        // Four rows: docs, c.zip, d.rar and e.PDF, with the folder first and then the files by
        // name.
        assertEquals(4, activity.getListAdapter().getCount());
        assertEquals("docs", text(row(activity, 0), R.id.textViewNomSousDossier));
        // The folder row shows its entry count: 2, for a.txt and b.txt.
        assertEquals("2", text(row(activity, 0), R.id.textViewNbrFichierItem));
        assertEquals("c.zip", text(row(activity, 1), R.id.textViewNomFichierImport));
        assertEquals("10 B", text(row(activity, 1), R.id.textViewFileSize));
        assertEquals("d.rar", text(row(activity, 2), R.id.textViewNomFichierImport));
        ImageView icon = row(activity, 3).findViewById(R.id.imageViewMime);
        // The upper-case extension still resolves to the pdf icon.
        assertEquals(R.drawable.mime_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Row 0 is docs, so the click opens it as a folder, and back returns to the root.
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(new File(root, "docs").getAbsolutePath(), activity.getTitle());
        assertEquals("a.txt", text(row(activity, 0), R.id.textViewNomFichierImportMime));
        activity.onBackPressed();
        assertEquals(root.getAbsolutePath(), activity.getTitle());
    }

    @Test
    public void showsTheBannerInItsContainer() {
        LinearLayout banner = browser(null).findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void compressesTheTickedItemsIntoAZip() throws Exception {
        // dir sorts first, so rows 0 to 2 are dir, a.txt and b.txt, and left.txt stays unticked.
        write(new File(root, "dir/c.txt"), "c");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "left.txt"), "not ticked");
        BrowseSdcardActivity activity = browser(null);
        ListView list = activity.getListView();
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.checkBoxMimeItem).getVisibility());
        // Check boxes stay hidden until a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.checkBoxMimeItem).getVisibility());
        tick(activity, 0);
        tick(activity, 1);
        tick(activity, 2);

        shadowOf(activity).clickMenuItem(BrowseSdcardActivity.MENU_COMPRESS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextArchiveNom)).setText("out");
        // The name is typed without an extension, yet the zip is expected at out.zip.
        dialog.findViewById(R.id.btnCompress).performClick();
        finishTasks();

        List<String> names = new ArrayList<>();
        for (Object header : new ZipFile(new File(root, "out.zip")).getFileHeaders())
            names.add(((FileHeader) header).getFileName());
        names.sort(null);
        // Ticking the dir folder puts its contents in the zip under dir/.
        assertEquals(List.of("a.txt", "b.txt", "dir/c.txt"), names);
        // After the refresh, out.zip is a fifth row, and the check boxes are hidden again because
        // the dialog started a compression.
        assertEquals(5, activity.getListAdapter().getCount());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.checkBoxMimeItem).getVisibility());
    }

    @Test
    public void compressWithNothingTickedIsToldSo() {
        BrowseSdcardActivity activity = browser(null);
        shadowOf(activity).clickMenuItem(BrowseSdcardActivity.MENU_COMPRESS);
        assertEquals(activity.getString(R.string.invalid_compress_list_file), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensAnArchiveAndExtractsTheTickedEntryThenAll() throws Exception {
        archive("a.zip", new ZipParameters());
        BrowseSdcardActivity activity = browser(null);
        // a.zip is the only item at the root, so row 0 opens it.
        activity.getListView().performItemClick(null, 0, 0);

        // Three entries, in header order: two.txt, x/ and x/one.txt.
        assertEquals(3, activity.getListAdapter().getCount());
        assertEquals("two.txt", text(row(activity, 0), R.id.textViewFileArchiveName));
        assertEquals("1 B", text(row(activity, 0), R.id.textViewFileArchiveSize));
        assertEquals("x", text(row(activity, 1), R.id.textViewFileArchiveName));
        // A folder entry shows no size.
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.textViewFileArchiveSize).getVisibility());
        tick(activity, 0);
        // Only two.txt is ticked, so it alone is written into the zip's folder, the storage root,
        // and x is not created.
        Dialog progress = extract(activity);
        finishTasks();
        assertEquals("2", read(new File(root, "two.txt")));
        assertFalse(new File(root, "x").exists());
        // One of one entries gives 100 %.
        assertEquals("100 %", text(progress.findViewById(android.R.id.content), R.id.textViewPourcent));
        // Once extraction has finished, the stop button closes the dialog.
        progress.findViewById(R.id.butStopOk).performClick();
        assertFalse(progress.isShowing());

        // Select all followed by extract writes every entry, nested paths included.
        shadowOf(activity).clickMenuItem(BrowseSdcardActivity.MENU_SELECT_ALL);
        extract(activity);
        finishTasks();
        assertEquals("one", read(new File(root, "x/one.txt")));

        activity.onBackPressed();
        assertEquals(root.getAbsolutePath(), activity.getTitle());
        // Back leaves the archive for the root, which now holds a.zip, two.txt and x.
        assertEquals(3, activity.getListAdapter().getCount());
    }

    @Test
    public void stopEndsTheExtractionBeforeTheNextEntry() throws Exception {
        archive("a.zip", new ZipParameters());
        BrowseSdcardActivity activity = browser(null);
        activity.getListView().performItemClick(null, 0, 0);
        // A task blocking the serial executor keeps the extraction queued, so stop is pressed
        // before any entry is written; counting down the latch then lets it run.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> {
            hold.await();
            return null;
        }));

        Dialog progress = extract(activity);
        progress.findViewById(R.id.butStopOk).performClick();
        hold.countDown();
        finishTasks();
        // Stop is checked only after an entry is written, so the first entry, two.txt, is still
        // extracted, and the root holds a.zip and two.txt.
        assertEquals(2, root.list().length);
    }

    @Test
    public void anEncryptedArchiveAsksForItsPassword() throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        // Every file is encrypted with the password secret, so the listing marks the archive
        // encrypted and extract asks for a password.
        parameters.setEncryptionMethod(99);
        parameters.setAesKeyStrength(3);
        parameters.setPassword("secret");
        archive("a.zip", parameters);
        BrowseSdcardActivity activity = browser(null);
        activity.getListView().performItemClick(null, 0, 0);

        Dialog prompt = extract(activity);
        // Cancelling the prompt starts no task, so no newer dialog appears.
        prompt.findViewById(R.id.butAnnulePass).performClick();
        finishTasks();
        assertSame(prompt, ShadowDialog.getLatestDialog());

        prompt = extract(activity);
        ((EditText) prompt.findViewById(R.id.editTextPassword)).setText("wrong");
        // A wrong password fails on the first file, which is deleted, and the failure toast starts
        // with Failed.
        prompt.findViewById(R.id.butPasswordOk).performClick();
        finishTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed"));
        // Nothing is left behind, because the failing file is removed and the walk stops there.
        assertFalse(new File(root, "two.txt").exists() || new File(root, "x/one.txt").exists());

        prompt = extract(activity);
        ((EditText) prompt.findViewById(R.id.editTextPassword)).setText("secret");
        prompt.findViewById(R.id.butPasswordOk).performClick();
        finishTasks();
        // With the right password and nothing ticked, every entry is extracted.
        assertEquals("one", read(new File(root, "x/one.txt")));
    }

    @Test
    public void opensTheArchiveItWasStartedWith() throws Exception {
        File zip = archive("a.zip", new ZipParameters());
        BrowseSdcardActivity activity = browser(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)));
        // Started on an archive URI, the title is the archive's path and its three entries are
        // listed.
        assertEquals(zip.getPath(), activity.getTitle());
        assertEquals(3, activity.getListAdapter().getCount());
    }

    @Test
    public void backAtTheTopFolderAsksToRateOnce() {
        BrowseSdcardActivity activity = browser(null);
        // At the root, back opens a first dialog, and its positive button leads to the AlertDialog
        // with the rating buttons.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts an activity, whose data the next assertion checks.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market://details?id=com.dranezo.zipextractor.lite",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.onBackPressed();
        // A second back shows no new dialog and doesn't finish the activity.
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notNowClosesTheBrowser() {
        BrowseSdcardActivity activity = browser(null);
        // With "yes" stored under AppLove, back is expected to show the AlertDialog directly, and
        // its negative button finishes the activity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("AppLove", "yes").apply();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
