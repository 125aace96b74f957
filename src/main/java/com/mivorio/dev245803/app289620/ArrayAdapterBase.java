/*
 * List adapter for the dashboard rows. Titles and subtitles come from two string-array resources,
 * and each row's thumbnail is fetched through an IconArrayLoader backed by an LruIconCache.
 * getView reuses rows through a ViewHolder and shows a cached icon at once. Otherwise it queues an
 * IconLoadRequest carrying a TaggedImageCallback and keeps the loader's worker thread running. Row
 * ids are positions, and release and refreshIcons let the owner clear or reload the loader's
 * icons.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ArrayAdapterBase extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected int rowLayout;
    protected int titleId;
    protected int thumbnailId;
    protected int subtitleId;
    private IconArrayLoader loader = null;
    private String[] titles;
    private String[] subtitles;
    private Bitmap placeholder = null;
    private int fallbackColor;
    private TypedArray typedArray;
    private final Context context;

    /**
     * Sets the default row layout and view ids. Subclasses can change the protected ids before
     * rows are first inflated, because getView reads them only when it inflates a new row.
     */
    public ArrayAdapterBase(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowLayout = R.layout.mivorio_dashboard_list_row;
        thumbnailId = R.id.dashboard_thumbnail;
        titleId = R.id.dashboard_title;
        subtitleId = R.id.dashboard_subtitle;

        Resources resources = context.getResources();
        if (resources != null) {
            titles = resources.getStringArray(R.array.activity_titles);
            subtitles = resources.getStringArray(R.array.activity_subtitles);

            // The loader is created only when resources were found; getView then uses it for every
            // thumbnail.
            loader = new IconArrayLoader(new LruIconCache(context), context);

            try {
                fallbackColor = resources.getColor(R.color.secondary_color);
            } catch (Resources.NotFoundException e) {
                fallbackColor = 0xFF0084C1;
            }
        } else {
            fallbackColor = 0xFF0084C1;
        }
    }

    public final void release() {
        if (typedArray != null) {
            typedArray.recycle();
        }

        if (loader != null) {
            loader.clearIcons();
        }
    }

    public final void refreshIcons(Context context) {
        Resources resources;
        if (context != null && loader != null && (resources = context.getResources()) != null) {
            loader.reloadIcons(resources);
        }
    }

    /**
     * Ids are positions, which stay stable because the rows come from fixed resource arrays; this
     * is what hasStableIds reports.
     */
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return null;
    }

    public int getCount() {
        return titles.length;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when no recycled view is offered, so findViewById runs once
            // per row and its results are kept in the tag.
            view = inflater.inflate(rowLayout, parent, false);

            if (view != null) {
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(titleId);
                holder.subtitleView = (TextView) view.findViewById(subtitleId);
                holder.thumbnailView = (ImageView) view.findViewById(thumbnailId);
                view.setTag(holder);
            }
        }

        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                if (holder.thumbnailView != null) {
                    TaggedImageCallback callback = new TaggedImageCallback(holder.thumbnailView, position);
                    // The view is tagged with its row position while an icon may still arrive, and
                    // the tag is cleared as soon as a cached icon is set.
                    holder.thumbnailView.setTag(position);

                    Drawable icon = null;
                    if (loader.iconCache.hasIcon(position)) {
                        icon = loader.iconCache.getIcon(position);
                    }
                    if (icon == null) {
                        // Not cached yet: queue the icon and make sure the worker thread is running
                        IconLoadRequest request = new IconLoadRequest(loader, (byte) 0);
                        request.iconIndex = position;
                        request.callback = callback;
                        loader.pendingRequests.add(request);
                        // A Thread can be started only once. A finished worker is replaced by a
                        // new Thread on the same loaderRunnable; restarting it would throw
                        // IllegalThreadStateException.
                        if (loader.loaderThread.getState() == Thread.State.NEW) {
                            loader.loaderThread.start();
                        } else if (loader.loaderThread.getState() == Thread.State.TERMINATED) {
                            loader.loaderThread = new Thread(loader.loaderRunnable);
                            loader.loaderThread.start();
                        }
                    }

                    if (icon != null) {
                        holder.thumbnailView.setImageDrawable(icon);
                        holder.thumbnailView.setTag(null);
                    } else {
                        // A recycled row could still show the previous row's icon, so the image is
                        // cleared until this row's icon loads.
                        holder.thumbnailView.setImageBitmap(null);
                    }
                }

                // Set the subtitle
                if (holder.subtitleView != null) {
                    // Subtitles are indexed by the same position as titles, so the subtitle array
                    // must be at least as long as the title array that getCount uses.
                    String subtitle = subtitles[position];
                    holder.subtitleView.setText(subtitle);
                    // Visibility is set in both branches because a recycled row may arrive hidden
                    // from an earlier empty subtitle.
                    if (subtitle.equals("")) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }

                if (holder.titleView != null) {
                    holder.titleView.setText(titles[position]);
                }
            }
        }

        return view;
    }
}
