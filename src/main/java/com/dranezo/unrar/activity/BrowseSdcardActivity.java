/*
 * Shows a storage folder as a list, and switches the same list to an archive's entries when an
 * archive row is tapped or the activity is started with a file: URI. The two modes are told apart
 * by whether archive is null. Folder mode uses folderAdapter and selectedItems, which feed
 * compression through CompressDialog. Archive mode uses archiveAdapter and selectedEntries, which
 * feed extraction through UncompressTask, after PasswordDialog when the archive is encrypted. The
 * options menu is rebuilt before each display so it matches the mode. Back leaves an archive for
 * its folder, climbs to the parent folder, or opens RateAppDialog at the top.
 */
package com.dranezo.unrar.activity;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dranezo.ads.AdManager;
import com.dranezo.ads.RateAppDialog;
import com.dranezo.unrar.adapter.ArchiveFileAdapter;
import com.dranezo.unrar.adapter.ImportListAdapter;
import com.dranezo.unrar.dialog.CompressDialog;
import com.dranezo.unrar.dialog.PasswordDialog;
import com.dranezo.unrar.model.FileType;
import com.dranezo.unrar.model.archive.ArchiveEntry;
import com.dranezo.unrar.model.archive.ArchiveListing;
import com.dranezo.unrar.model.files.FileItem;
import com.dranezo.unrar.model.files.FolderItem;
import com.dranezo.unrar.nativeinterface.UncompressTask;
import com.dranezo.unrar.util.FileTypeResolver;
import com.dranezo.zipextractor.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file browser: a folder of the storage, or the entries of an archive when one is open.
 */
public class BrowseSdcardActivity extends ListActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Menu item ids that onOptionsItemSelected dispatches on; the tests click menu items by these
     * values.
     */
    public static final int MENU_COMPRESS = 1;
    public static final int MENU_SELECT_ALL = 2;
    public static final int MENU_EXTRACT = 3;

    /**
     * Top of browsing: back at this folder opens RateAppDialog instead of climbing, and it is the
     * start folder when no file URI is given.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Folder rows ticked for compression, matched by absolute path so a row is held at most once;
     * the list object is handed to the adapter and to CompressDialog.
     */
    private final List<FileItem> selectedItems = new ArrayList<>();
    /**
     * Archive rows ticked for extraction, cleared by every openArchive so ticks never carry over
     * between archives; empty means extract everything.
     */
    private final List<ArchiveEntry> selectedEntries = new ArrayList<>();
    private FolderItem currentFolder;
    private ImportListAdapter folderAdapter;
    /**
     * Extraction writes into this file's parent folder.
     */
    private File archiveFile;
    /**
     * Non-null exactly while an archive is shown; openFolder resets it, and the click, menu,
     * refresh and back handlers branch on it.
     */
    private ArchiveListing archive;
    private ArchiveFileAdapter archiveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_sdcard);
        // Only a file: URI is opened; any other scheme, or no data, starts at root.
        Uri uri = getIntent().getData();
        File start = uri != null && "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        folderAdapter = new ImportListAdapter(new FolderItem(root), this, selectedItems);
        // The archive's folder is opened first, so back from the archive returns to it, and if
        // openArchive fails that folder stays on screen.
        openFolder(start == null ? root : start.getParentFile());
        if (start != null)
            openArchive(start);
        // A long press on any row shows the check boxes; returning true consumes the press so no
        // item click follows it.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            folderAdapter.setShowCheckBoxes(true);
            folderAdapter.notifyDataSetChanged();
            return true;
        });
        new AdManager(this).showBanner();
    }

    /**
     * A new FolderItem is built each time, so its cached children are read from disk again;
     * refresh and leaving an archive rely on this.
     */
    private void openFolder(File folder) {
        archive = null;
        currentFolder = new FolderItem(folder);
        folderAdapter.setListing(currentFolder);
        setListAdapter(folderAdapter);
        setTitle(currentFolder.getPath());
    }

    /**
     * If listing throws, archive is never assigned and the method returns before the adapter is
     * swapped, so the previous view stays shown.
     */
    private void openArchive(File file) {
        try {
            archive = new ArchiveListing(file);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.failed, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        archiveFile = file;
        selectedEntries.clear();
        archiveAdapter = new ArchiveFileAdapter(this, archive, this, selectedEntries);
        setListAdapter(archiveAdapter);
        setTitle(file.getPath());
    }

    /**
     * Reads the current folder again, as after a compression.
     */
    public void refresh() {
        // Skipped while an archive is shown, so a finished compression doesn't pull the user out
        // of it.
        if (archive == null)
            openFolder(new File(currentFolder.getPath()));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Archive rows react only through their check boxes; taps on them are ignored.
        if (archive != null)
            return;
        FileItem item = (FileItem) folderAdapter.getItem(position);
        // The type comes from the extension, and the instanceof test comes first, so a folder
        // named like an archive still opens as a folder.
        FileType type = FileTypeResolver.getFileType(item.getName());
        if (item instanceof FolderItem)
            openFolder(new File(item.getPath()));
        else if (type == FileType.zip || type == FileType.rar || type == FileType.sevenZip)
            openArchive(new File(item.getPath()));
    }

    /**
     * android:onClick of the folder rows' check boxes, which carry their position in their tag.
     */
    public void onCheckBoxClick(View view) {
        // Removing any copy before adding keeps selectedItems free of duplicates when the same box
        // is clicked repeatedly.
        FileItem item = (FileItem) folderAdapter.getItem((Integer) view.getTag());
        selectedItems.removeIf(selected -> selected.getPath().equals(item.getPath()));
        if (((CheckBox) view).isChecked())
            selectedItems.add(item);
    }

    /**
     * The archive rows' check boxes. Restoring a row fires this too, so an entry is added only once.
     */
    @Override
    public void onCheckedChanged(CompoundButton box, boolean isChecked) {
        ArchiveEntry entry = archiveAdapter.getEntry((Integer) box.getTag());
        selectedEntries.removeIf(selected -> selected.getPath().equals(entry.getPath()));
        if (isChecked)
            selectedEntries.add(entry);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first because this runs before each menu display; without it, items from the
        // other mode would pile up.
        menu.clear();
        if (archive == null) {
            menu.add(Menu.NONE, MENU_COMPRESS, Menu.NONE, R.string.compress);
        } else {
            menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.select_all);
            menu.add(Menu.NONE, MENU_EXTRACT, Menu.NONE, R.string.extract);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_COMPRESS)
            compress();
        else if (item.getItemId() == MENU_SELECT_ALL) {
            // Reachable only in archive mode, because onPrepareOptionsMenu adds this item only
            // when archive is set, so archiveAdapter exists.
            archiveAdapter.setAllChecked(true);
            archiveAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == MENU_EXTRACT)
            extract();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    private void compress() {
        // With nothing ticked only a toast is shown and no dialog is created.
        if (selectedItems.isEmpty()) {
            Toast.makeText(this, R.string.invalid_compress_list_file, Toast.LENGTH_LONG).show();
            return;
        }
        CompressDialog dialog = new CompressDialog(this);
        dialog.setSelectedItems(selectedItems);
        dialog.setDestinationPath(currentFolder.getPath());
        dialog.computeTotalSize();
        // Selection is reset only when the dialog actually started a compression; cancelling keeps
        // the ticks for another try.
        dialog.setOnDismissListener(d -> {
            if (dialog.isStarted()) {
                selectedItems.clear();
                folderAdapter.setShowCheckBoxes(false);
                folderAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Extracts the ticked entries, or all when none is ticked, into the archive's folder.
     */
    private void extract() {
        // Copied so that ticks changed on the list while the task runs don't alter the entries it
        // extracts.
        List<ArchiveEntry> entries = new ArrayList<>(selectedEntries);
        // True when any listed entry is encrypted, or when a 7z needed a password just to be
        // listed.
        if (!archive.isEncrypted()) {
            new UncompressTask(this, archive, entries, archiveFile.getParentFile(), null).execute();
            return;
        }
        PasswordDialog dialog = new PasswordDialog(this);
        // The task starts only if the dialog closes without being cancelled; a wrong password then
        // surfaces as the task's failure toast.
        dialog.setOnDismissListener(d -> {
            if (!dialog.isCancelled())
                new UncompressTask(this, archive, entries, archiveFile.getParentFile(), dialog.getPassword()).execute();
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // parent is null at the filesystem root, which is treated like the storage root.
        File parent = new File(currentFolder.getPath()).getParentFile();
        // Inside an archive, back reopens the folder that was showing under it, reading it again.
        if (archive != null)
            openFolder(new File(currentFolder.getPath()));
        else if (currentFolder.getPath().equals(root.getAbsolutePath()) || parent == null)
            new RateAppDialog(this);
        else
            openFolder(parent);
    }
}
