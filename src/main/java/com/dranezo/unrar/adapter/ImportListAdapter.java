/*
 * Lists a folder's children for choosing files to import, with one of three row layouts per item:
 * folders show name, file count and check box; rar, zip and 7z archives show name and size; other
 * files add a type icon chosen from the file name. Each row's holder carries a ViewType saying
 * which layout it belongs to, so a recycled row is reused only for an item of the same kind and
 * inflated afresh otherwise. Selection lives in the items list and is matched by path on every
 * bind; check boxes stay hidden until setShowCheckBoxes(true) and the list is redrawn.
 */
package com.dranezo.unrar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranezo.unrar.model.FileType;
import com.dranezo.unrar.model.files.FileItem;
import com.dranezo.unrar.model.files.FolderItem;
import com.dranezo.unrar.model.files.ImportFileItem;
import com.dranezo.unrar.util.FileSizeFormatter;
import com.dranezo.unrar.util.FileTypeResolver;
import com.dranezo.zipextractor.lite.R;

import java.util.List;

public class ImportListAdapter extends FileListAdapter {
    /**
     * Selected items, matched to rows by path; this adapter only reads the list.
     */
    private final List<FileItem> items;
    /**
     * Starts false, so rows render without check boxes until the caller turns them on.
     */
    private boolean showCheckBoxes;

    /**
     * Marks which layout a row holder belongs to; Dossier is the folder row.
     */
    enum ViewType {
        Rar,
        Mime,
        Dossier
    }

    static class FolderViewHolder extends ItemTag {
        CheckBox checkBox;
        TextView countView;
        TextView nameView;
    }

    /**
     * Common base that lets getView read the layout kind from any row's tag before casting it to
     * the concrete holder.
     */
    static class ItemTag {
        ViewType type;
    }

    static class MimeViewHolder extends ItemTag {
        CheckBox checkBox;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
    }

    static class RarViewHolder extends ItemTag {
        CheckBox checkBox;
        TextView nameView;
        TextView sizeView;
    }

    public ImportListAdapter(FolderItem listing, Context context, List<FileItem> items) {
        super(listing, context);
        this.showCheckBoxes = false;
        this.items = items;
    }

    /**
     * Maps the type resolved from the name to a drawable; any FileType without a case here keeps
     * the mime_misc icon.
     */
    private void applyMimeIcon(ImageView icon, String fileName) {
        FileType fileType = FileTypeResolver.getFileType(fileName);
        int resource = R.drawable.mime_misc;
        switch (fileType) {
            case pdf:
                resource = R.drawable.mime_pdf;
                break;
            case image:
                resource = R.drawable.mime_png;
                break;
            case video:
                resource = R.drawable.mime_avi;
                break;
            case doc:
                resource = R.drawable.mime_doc;
                break;
            case excel:
                resource = R.drawable.mime_xls;
                break;
            case ppt:
                resource = R.drawable.mime_ppt;
                break;
            case zip:
                resource = R.drawable.mime_zip;
                break;
            case music:
                resource = R.drawable.mime_mp3;
                break;
            case html:
                resource = R.drawable.mime_html;
                break;
            case txt:
                resource = R.drawable.mime_txt;
                break;
            case apk:
                resource = R.drawable.mime_apk;
                break;
        }
        icon.setImageResource(resource);
    }

    /**
     * Linear scan over the selection for each bound row; a null path on either side never matches,
     * so such an item always shows unchecked.
     */
    private boolean isItemSelected(FileItem currentItem) {
        if (currentItem == null || currentItem.getPath() == null) {
            return false;
        }
        for (FileItem item : this.items) {
            if (item == null || item.getPath() == null) {
                continue;
            }
            if (currentItem.getPath().equals(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void setShowCheckBoxes(boolean show) {
        this.showCheckBoxes = show;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int i) {
        return this.listing.getChildren().get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RarViewHolder rHolder;
        MimeViewHolder mHolder;
        FolderViewHolder fHolder;
        // The row kind is decided per item: a FolderItem first, then an archive type resolved from
        // the name, and any other file last.
        FileItem item = this.listing.getChildren().get(position);
        if (item instanceof FolderItem) {
            // A recycled row is reused only when its tag has the same ViewType; a row of another
            // kind is dropped and a new layout inflated.
            if (convertView == null || ((ItemTag) convertView.getTag()).type != ViewType.Dossier) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.list_view_item, null);
                fHolder = new FolderViewHolder();
                fHolder.nameView = (TextView) convertView.findViewById(R.id.textViewNomSousDossier);
                fHolder.countView = (TextView) convertView.findViewById(R.id.textViewNbrFichierItem);
                fHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSousDossierItem);
                convertView.setTag(fHolder);
                fHolder.type = ViewType.Dossier;
            } else {
                fHolder = (FolderViewHolder) convertView.getTag();
            }
            fHolder.nameView.setText(item.getName());
            fHolder.countView.setText(String.valueOf(((FolderItem) item).getFileCount()));
            // The position tag lets a check box listener map back to the child; no listener is
            // attached in this adapter.
            fHolder.checkBox.setTag(position);
            if (isItemSelected((FileItem) getItem(position))) {
                fHolder.checkBox.setChecked(true);
            } else {
                fHolder.checkBox.setChecked(false);
            }
            if (this.showCheckBoxes) {
                fHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the box from the layout so the row closes up; its checked state is
                // still bound, so it is correct once boxes are shown again.
                fHolder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        } else if (FileTypeResolver.getFileType(item.getName()) == FileType.rar || FileTypeResolver.getFileType(item.getName()) == FileType.zip || FileTypeResolver.getFileType(item.getName()) == FileType.sevenZip) {
            if (convertView == null || ((ItemTag) convertView.getTag()).type != ViewType.Rar) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.file_import_item, null);
                rHolder = new RarViewHolder();
                rHolder.nameView = (TextView) convertView.findViewById(R.id.textViewNomFichierImport);
                rHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxImportFichier);
                rHolder.sizeView = (TextView) convertView.findViewById(R.id.textViewFileSize);
                convertView.setTag(rHolder);
                rHolder.type = ViewType.Rar;
            } else {
                rHolder = (RarViewHolder) convertView.getTag();
            }
            // Every child that is not a folder is cast to ImportFileItem for its size; any other
            // FileItem subtype would throw ClassCastException here.
            rHolder.sizeView.setText(FileSizeFormatter.format(((ImportFileItem) item).getSize(), this.context));
            rHolder.checkBox.setTag(position);
            if (isItemSelected((FileItem) getItem(position))) {
                rHolder.checkBox.setChecked(true);
            } else {
                rHolder.checkBox.setChecked(false);
            }
            rHolder.nameView.setText(item.getName());
            if (this.showCheckBoxes) {
                rHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                rHolder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        } else {
            if (convertView == null || ((ItemTag) convertView.getTag()).type != ViewType.Mime) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.file_import_item_mime, null);
                mHolder = new MimeViewHolder();
                mHolder.nameView = (TextView) convertView.findViewById(R.id.textViewNomFichierImportMime);
                mHolder.sizeView = (TextView) convertView.findViewById(R.id.textViewFileSizeMime);
                mHolder.iconView = (ImageView) convertView.findViewById(R.id.imageViewMime);
                mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxMimeItem);
                convertView.setTag(mHolder);
                mHolder.type = ViewType.Mime;
            } else {
                mHolder = (MimeViewHolder) convertView.getTag();
            }
            // The icon is set on every bind because a recycled Mime row still shows the previous
            // file's icon.
            applyMimeIcon(mHolder.iconView, item.getName());
            mHolder.sizeView.setText(FileSizeFormatter.format(((ImportFileItem) item).getSize(), this.context));
            mHolder.nameView.setText(item.getName());
            mHolder.checkBox.setTag(position);
            if (isItemSelected((FileItem) getItem(position))) {
                mHolder.checkBox.setChecked(true);
            } else {
                mHolder.checkBox.setChecked(false);
            }
            if (this.showCheckBoxes) {
                mHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                mHolder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
