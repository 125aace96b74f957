package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's web page when the About dialog's logo or banner is tapped.
 */
final class AboutLinkListener implements View.OnClickListener {
    private final Context context;

    AboutLinkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.about_dialog_link_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
