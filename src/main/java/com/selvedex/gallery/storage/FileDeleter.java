package com.selvedex.gallery.storage;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletion starts on an AsyncTask queued by the constructor for the main thread's next turn, so
 * setListener has to follow at once.
 */
public class FileDeleter {
    private DeleteProgressListener listener;

    public interface DeleteProgressListener {
        void onProgress(File file, int totalCount, int deletedCount, boolean finished);
    }

    public void setListener(DeleteProgressListener listener) {
        this.listener = listener;
    }

    public FileDeleter(ArrayList<String> paths) {
        DeleteTask deleteTask = new DeleteTask();
        new Handler(Looper.getMainLooper()).post(() -> deleteTask.execute(new ArrayList[]{paths}));
    }

    public class DeleteTask extends AsyncTask {
        private RecursiveDeleter deleter;

        protected Integer runDelete(ArrayList<String>... paths) {
            System.out.println(">>>>> deleting::::" + paths[0].size());
            // The listener is read when the background work starts, after the caller has set it.
            this.deleter = new RecursiveDeleter(listener);
            deleter.deleteAll(paths[0]);

            return 0;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runDelete((ArrayList[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onDeleteFinished((Integer) result);
        }

        public void onDeleteFinished(Integer integer) {
            // The last argument is true on normal completion too, so it marks finishing, not
            // failure.
            reportProgress(null, 0, 0, true);
        }

        private void reportProgress(File file, int totalCount, int deletedCount, boolean finished) {
            listener.onProgress(file, totalCount, deletedCount, finished);
        }
    }
}
