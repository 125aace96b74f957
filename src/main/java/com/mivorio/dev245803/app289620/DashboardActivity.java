/*
 * Lists the stations through HighlightedListAdapter, and a tap at position n starts the activity
 * in STATIONS[n].
 */
package com.mivorio.dev245803.app289620;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The launcher: the dashboard list of stations ({@code R.array.activity_titles}); a tap opens the
 * station's screen.
 */
public class DashboardActivity extends ListActivity {
    /**
     * Indexed directly by list position, so its order and length must match the adapter's rows. A
     * fifth row would throw ArrayIndexOutOfBoundsException.
     */
    static final Class<?>[] STATIONS = {Radio40164.class, Radio40165.class, Radio40166.class, Radio40167.class};

    private HighlightedListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new HighlightedListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, STATIONS[position]));
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
