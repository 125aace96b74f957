/*
 * AsyncTask that deletes the file at the first path passed to execute and reports the outcome to a
 * DeleteCallback on the main thread. Cancelling drops the callback, and onPostExecute also checks
 * isCancelled, so a cancelled task never reports.
 */
package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancellable {
    private DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        String[] paths = (String[]) objects;
        File file = null;

        file = new File(paths[0]);

        boolean isDeleted = false;
        if (!isCancelled()) {
            isDeleted = file.delete();
        }

        return new Boolean(isDeleted);
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean isDeleted = (Boolean) o;
        if (!isCancelled() && callback != null) {
            callback.onDeleted(isDeleted);
        }
    }
}
