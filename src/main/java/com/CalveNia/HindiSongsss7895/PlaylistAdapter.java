/*
 * Feeds a Playlist to a RecyclerView: the view asks getItemCount for the row count,
 * onCreateViewHolder inflates playlist_item rows, and onBindViewHolder fills each recycled holder
 * from the track at its position. The playlist field is the only data source and can be swapped at
 * any time through setPlaylist, which redraws every row. Taps and long presses are passed to the
 * two listeners given at construction, identified by the row position.
 */
package com.CalveNia.HindiSongsss7895;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist, title over description. The current track's title is bold. A
 * tap plays a track and a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {

    /**
     * Receives the adapter position that the tapped row had when it was last bound.
     */
    interface ItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Lets the owner fill the context menu of a long-pressed row, with the position identifying
     * the track.
     */
    interface ItemContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    /**
     * The views of one list item.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            description = itemView.findViewById(R.id.item_description);
        }
    }

    /**
     * May be null; getItemCount then reports no rows, so onBindViewHolder never reads it.
     */
    Playlist playlist;
    private final Context context;
    private final ItemClickListener clickListener;
    private final ItemContextMenuListener contextMenuListener;

    PlaylistAdapter(Context context, ItemClickListener clickListener, ItemContextMenuListener contextMenuListener,
                    Playlist playlist) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
    }

    /**
     * notifyDataSetChanged rebinds every row, since the new playlist may differ in length, content
     * and current index.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != playlist) ? playlist.size() : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // The bold title and the selected state both follow getCurrentIndex, so a change of
        // current track shows only after the row is bound again, for example through setPlaylist.
        boolean current = position == playlist.getCurrentIndex();
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setSelected(current);
        // Both listeners are replaced on each bind, so a recycled holder reports the position of
        // the track it now shows and not its earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                contextMenuListener.onCreateItemContextMenu(menu, position);
            }
        });
    }
}
