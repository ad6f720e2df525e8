/*
 * Base list adapter over the children of a FolderItem: the count and items come straight from
 * getChildren(), the position serves as the id, and setListing swaps in another folder without
 * notifying the list. ImportListAdapter overrides getView to build the rows.
 */
package com.dranezo.unrar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dranezo.unrar.model.files.FolderItem;

public class FileListAdapter extends BaseAdapter {
    final protected Context context;
    FolderItem listing;
    /**
     * Package-private, so only adapters in this package can construct it.
     */
    FileListAdapter(FolderItem listing, Context context) {
        this.listing = listing;
        this.context = context;
    }

    public void setListing(FolderItem listing) {
        this.listing = listing;
    }

    @Override
    public int getCount() {
        return this.listing.getChildren().size();
    }

    @Override
    public Object getItem(int position) {
        return this.listing.getChildren().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
