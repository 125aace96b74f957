/*
 * Builds the About dialog. The about_dialog layout is inflated with a themed context, and its
 * version and developer lines are filled from HTML string resources. Link text is made clickable,
 * the logo and banner share one AboutLinkListener, and the separator and analytics notice are
 * hidden. The result is wrapped in an AlertDialog with an OK button. Every view lookup is
 * null-checked, so a layout without one of these ids just skips that step.
 */
package com.mivorio.dev245803.app289620;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
    static AlertDialog create(Context context) {
        String title =
            String.format("About %s", context.getString(R.string.app_name));

        // The themed context both inflates the layout and builds the dialog, so the content and
        // the dialog frame use the same AboutDialog style.
        ContextThemeWrapper themedContext =
            new ContextThemeWrapper(context, R.style.AboutDialog);
        View content = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView linkView = (TextView) content.findViewById(R.id.app_version);
        if (linkView != null) {
            // The version name from getVersionName is put into the string resource before the HTML
            // is parsed; an unknown package name gives an empty version.
            linkView.setText(
                Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }

        linkView = (TextView) content.findViewById(R.id.app_developer);
        if (linkView != null) {
            // LinkMovementMethod is what makes the HTML links in this text respond to taps.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            linkView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            linkView.setVisibility(View.VISIBLE);
        }

        AboutLinkListener linkHandler = new AboutLinkListener(context);

        View divider = content.findViewById(R.id.about_separator);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        linkView = (TextView) content.findViewById(R.id.about_mivorio);
        if (linkView != null) {
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            linkView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
        }

        View mivorioLogo = content.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setOnClickListener(linkHandler);
        }

        View mivorioBanner =
            content.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setOnClickListener(linkHandler);
        }

        View analyticsNotice =
            content.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A null listener on the OK button still closes the dialog, because AlertDialog dismisses
        // itself on a button click.
        return new AlertDialog.Builder(themedContext)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName =
                context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
