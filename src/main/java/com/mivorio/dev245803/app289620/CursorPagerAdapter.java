/*
 * Pager adapter that makes one fragment per cursor row through createFragment. Each instantiated
 * fragment is mapped to its row's _id. getItemPosition turns that id back into a position through
 * positionIds, so a changed cursor can move or drop pages. A missing cursor gives zero pages.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    /**
     * Keyed by the fragment object returned from instantiateItem; destroyItem removes its entry.
     */
    protected HashMap objectIds = new HashMap();
    protected Cursor cursor;
    protected Context context;
    protected int idColumn;
    protected boolean cursorValid;
    protected SparseIntArray positionIds;

    public abstract Fragment createFragment(Context context, Cursor cursor);

    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        boolean present = cursor != null;
        this.cursor = cursor;
        this.cursorValid = present;
        this.context = context;
        // Throws if the cursor has no _id column; with no cursor the column stays -1 and
        // cursorValid is false.
        idColumn = present ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (cursorValid) {
            count = cursor.getCount();
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (cursorValid) {
            // The cursor is moved first so that createFragment reads this row.
            cursor.moveToPosition(position);
            fragment = createFragment(context, cursor);
        }

        return fragment;
    }

    public long getItemId(int position) {
        if (cursorValid && cursor.moveToPosition(position)) {
            // FragmentPagerAdapter tags its fragments by this id, so returning _id ties a fragment
            // to its row rather than to its position.
            return cursor.getInt(idColumn);
        }

        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = POSITION_NONE;
        Integer id = (Integer) objectIds.get(object);
        if (id != null && positionIds != null) {
            // Until positionIds is filled, every page reports POSITION_NONE.
            position = positionIds.get(id, POSITION_NONE);
        }

        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            int id = cursor.getInt(idColumn);
            Object item = super.instantiateItem(container, position);
            objectIds.put(item, id);
            return item;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        objectIds.remove(object);
        super.destroyItem(container, position, object);
    }
}
