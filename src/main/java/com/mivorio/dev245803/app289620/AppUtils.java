package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Helpers the station screens share. A screen's theme index is its position in the dashboard list
 * ({@code R.array.activity_titles}), found by the screen's title; -1 when it is not listed.
 */
final class AppUtils {
    private static final int DIALOG_ABOUT_ID = 0;

    static int getDefaultThemeIndex(Context context) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        return Arrays.asList(titles).indexOf(String.valueOf(((Activity) context).getTitle()));
    }

    static void configureActionBar(ActionBar actionBar, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The action bar takes the station's colour ({@code R.array.activity_colors}). */
    static void applyActionBarStyle(ActionBar actionBar, int themeIndex) {
        TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_colors);
        if (themeIndex >= 0 && themeIndex < colors.length()) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(themeIndex, 0)));
        }
        colors.recycle();
    }

    static String getActivityTitle(Context context, int themeIndex) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        return themeIndex >= 0 && themeIndex < titles.length ? titles[themeIndex] : context.getString(R.string.app_name);
    }

    /** Handles the items of {@code R.menu.default_options_menu} that every screen has. */
    @SuppressWarnings("deprecation")
    static boolean handleCommonMenuOption(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(DIALOG_ABOUT_ID);
            return true;
        }
        return false;
    }
}
