/*
 * Uses the base adapter's row views and gives each non-null one the light dash list selector as
 * its background.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class HighlightedListAdapter extends ArrayAdapterBase {
    public HighlightedListAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A null view from the base adapter is returned as is, with no background set.
        if (view != null) {
            view.setBackgroundResource(R.drawable.dash_list_selector_holo_light);
        }
        return view;
    }
}
