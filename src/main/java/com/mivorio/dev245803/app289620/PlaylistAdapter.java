/*
 * Turns a Playlist into list rows: getCount and getItem read the playlist on every call, so the
 * rows show its current tracks and player state. getView inflates a row once, keeps its child
 * views in a TrackViewHolder set as the row's tag, and refills them on each reuse. With no
 * playlist the list is empty.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List rows for a playlist's tracks. The row layout holds @android:id/text1 (title),
 * @android:id/text2 (description) and @android:id/icon, which marks the current track with a
 * play or pause sign from the playlist's player state; any of them may be left out.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /**
     * Swapping the playlist redraws every row at once; a null playlist empties the list.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    /**
     * The position doubles as the id, so ids follow track order rather than which track sits
     * there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TrackViewHolder holder;
        // Only a freshly inflated row looks up its children; a recycled row reuses the holder
        // stored in its tag.
        if (row == null) {
            row = inflater.inflate(rowLayoutResId, parent, false);
            holder = new TrackViewHolder();
            holder.titleView = row.findViewById(android.R.id.text1);
            holder.subtitleView = row.findViewById(android.R.id.text2);
            holder.iconView = row.findViewById(android.R.id.icon);
            row.setTag(holder);
        } else {
            holder = (TrackViewHolder) row.getTag();
        }

        AudioItem item = getItem(position);
        if (holder.titleView != null) {
            holder.titleView.setText(item.getTitle());
        }
        if (holder.subtitleView != null) {
            holder.subtitleView.setText(item.getDescription());
        }
        if (holder.iconView != null) {
            PlaybackState state = playlist.getPlaybackState();
            // Example: with current index 2 and state Paused, row 2 shows the pause sign and every
            // other row hides its icon; while Stopped, no row shows a sign.
            if (playlist.isCurrentIndex(position) && state != PlaybackState.Stopped) {
                holder.iconView.setImageResource(state == PlaybackState.Paused
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space so rows stay aligned, and it
                // clears a sign left on a recycled row.
                holder.iconView.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
