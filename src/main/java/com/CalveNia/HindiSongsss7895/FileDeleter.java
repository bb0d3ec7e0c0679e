package com.CalveNia.HindiSongsss7895;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and reports on the main thread whether it
 * was deleted.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean> {
    /**
     * Told the result of a delete.
     */
    interface DeleteCallback {
        void onDeleteResult(boolean success);
    }

    private final DeleteCallback callback;

    FileDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Deletes the file named by the first path. A missing path, or a file that could not be
     * deleted, gives false.
     */
    @Override
    protected Boolean doInBackground(String... paths) {
        if (null == paths || paths.length == 0 || null == paths[0] || paths[0].length() == 0) {
            return Boolean.FALSE;
        }
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (null != callback) {
            callback.onDeleteResult(null != deleted && deleted.booleanValue());
        }
    }
}
