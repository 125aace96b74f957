package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;

/**
 * Radio40167's cache-sync task. The screen only declares and cancels one; nothing creates it.
 */
final class PendingTask extends AsyncTask<Object, Integer, Boolean> {
    @Override
    protected Boolean doInBackground(Object... params) {
        return Boolean.FALSE;
    }
}
