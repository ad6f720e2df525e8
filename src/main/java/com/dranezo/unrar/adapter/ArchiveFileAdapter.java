/*
 * Feeds the entries of an ArchiveListing into a ListView, one row per entry with its name, a check
 * box and, for file entries only, a formatted size. Row count and contents are read from the
 * listing on each call, and setArchive swaps it without notifying the list, so the caller has to
 * refresh it. Checked state is not stored in the rows: every bind recomputes it by comparing the
 * entry's path with the shared items list, and the check box is tagged with its position so the
 * supplied listener can tell which entry changed.
 */
package com.dranezo.unrar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranezo.unrar.model.archive.ArchiveEntry;
import com.dranezo.unrar.model.archive.ArchiveFileEntry;
import com.dranezo.unrar.model.archive.ArchiveListing;
import com.dranezo.unrar.util.FileSizeFormatter;
import com.dranezo.zipextractor.lite.R;

import java.util.List;

public class ArchiveFileAdapter extends BaseAdapter {
    private final Context context;
    private ArchiveListing archive;
    private final CompoundButton.OnCheckedChangeListener checkChangeListener;
    /**
     * Selected entries, matched to rows by path rather than by identity; this adapter only reads
     * the list.
     */
    private final List<ArchiveEntry> items;

    public ArchiveFileAdapter(Context context, ArchiveListing archive, CompoundButton.OnCheckedChangeListener checkChangeListener, List<ArchiveEntry> items) {
        this.context = context;
        this.archive = archive;
        this.checkChangeListener = checkChangeListener;
        this.items = items;
    }

    /**
     * Linear scan over the selection for each bound row; a null path on either side never matches,
     * so an entry without a path always shows unchecked.
     */
    private boolean isItemSelected(ArchiveEntry currentItem) {
        if (currentItem == null || currentItem.getPath() == null) {
            return false;
        }
        for (ArchiveEntry item : this.items) {
            if (item == null || item.getPath() == null) {
                continue;
            }
            if (currentItem.getPath().equals(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    public ArchiveEntry getEntry(int position) {
        return this.archive.getEntry(position);
    }

    public void setArchive(ArchiveListing archive) {
        this.archive = archive;
    }

    public void setAllChecked(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            ((CheckBox) getView(i, null, null).findViewById(R.id.checkBoxArchiveFile)).setChecked(checked);
        }
    }

    @Override
    public int getCount() {
        return this.archive.getEntryCount();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever setArchive installs
        // another listing.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArchiveFileViewHolder vHolder;
        ArchiveEntry entry = getEntry(position);
        // A recycled row that lacks a holder tag is treated like a missing one and inflated
        // afresh.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.archive_file, null);
            TextView textName = (TextView) convertView.findViewById(R.id.textViewFileArchiveName);
            CheckBox ckBox = (CheckBox) convertView.findViewById(R.id.checkBoxArchiveFile);
            TextView textSize = (TextView) convertView.findViewById(R.id.textViewFileArchiveSize);
            vHolder = new ArchiveFileViewHolder();
            vHolder.nameView = textName;
            vHolder.sizeView = textSize;
            vHolder.checkBox = ckBox;
            convertView.setTag(vHolder);
        } else {
            vHolder = (ArchiveFileViewHolder) convertView.getTag();
        }
        vHolder.nameView.setText(entry.getName());
        // The listener reads this tag to learn which position was toggled.
        vHolder.checkBox.setTag(position);
        // The listener is attached before setChecked, so restoring the state fires it whenever the
        // recycled box's previous state differs.
        vHolder.checkBox.setOnCheckedChangeListener(this.checkChangeListener);
        vHolder.checkBox.setChecked(isItemSelected(entry));
        if (entry instanceof ArchiveFileEntry) {
            vHolder.sizeView.setText(FileSizeFormatter.format(((ArchiveFileEntry) entry).getSize(), this.context));
        }
        // INVISIBLE rather than GONE keeps the row layout the same for entries that are not files;
        // the size text left from an earlier binding stays hidden.
        vHolder.sizeView.setVisibility(entry instanceof ArchiveFileEntry ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ArchiveFileViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView sizeView;
    }
}
